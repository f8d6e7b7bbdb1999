/*
 * Adapts a mixed list of DNS header, record and SOA objects for a RecyclerView. getItemViewType
 * maps each object's class to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts by class to fill it. Tapping a record row that holds a valid hostname
 * hands it to the owning WhoisLookupFragment's trigger to start a new lookup. Long-pressing a
 * record or SOA row copies it to the clipboard and shows a Snackbar. The same list object is
 * returned to the sticky-headers library through getAdapterData, so setDataList and addDataList
 * change what both sides see.
 */
package net.alsazo.whois.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.yuyang.stickyheaders.AdapterDataProvider;

import java.util.ArrayList;
import java.util.List;

import net.alsazo.whois.R;
import net.alsazo.whois.fragment.WhoisLookupFragment;
import net.alsazo.whois.model.DnsListHeaderItem;
import net.alsazo.whois.model.DnsListItem;
import net.alsazo.whois.model.DnsListSOAItem;
import net.alsazo.whois.util.Validator;

/**
 * RecyclerViewAdapter for the DNS list
 */
public final class DnsListRecyclerAdapter extends RecyclerView.Adapter<DnsListRecyclerAdapter.BaseViewHolder>
        implements AdapterDataProvider {

    /**
     * The list is final and changed only in place, so the reference handed out by getAdapterData
     * stays current after every reset or append.
     */
    private final List<Object> dataList = new ArrayList<>();
    private WhoisLookupFragment mWhoisLookupFragment;

    /**
     * Constructor for the DNS list adapter
     */
    public DnsListRecyclerAdapter(WhoisLookupFragment whoisLookupFragment) {
        this.mWhoisLookupFragment = whoisLookupFragment;
    }

    /**
     * viewType comes from getItemViewType; any value other than header or SOA gets the plain
     * record layout.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEWTYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dns_list_header, parent, false));
        } else if (viewType == VIEWTYPE_SOA) {
            return new SOAViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dns_list_soa_item, parent, false));
        }

        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.dns_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Declared final so the click listeners below can capture it; listeners are set again on
        // every bind, so a recycled holder never keeps the previous row's item.
        final Object item = dataList.get(position);
        if (item instanceof DnsListItem) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.titleTextView.setText(((DnsListItem) item).title);

            // Hide/Show an item's message depending on its existence in the data object
            if (((DnsListItem) item).message != null) {
                viewHolder.messageTextView.setText(((DnsListItem) item).message);
                viewHolder.messageTextView.setVisibility(View.VISIBLE);
                // Padding is reset to zero here because a recycled holder may still carry the
                // 16-pixel padding from the branch below.
                viewHolder.titleTextView.setPadding(0, 0, 0, 0);
            } else {
                viewHolder.messageTextView.setVisibility(View.GONE);
                // Without a message line the title gets 16 pixels (raw px, not dp) of top and
                // bottom padding to keep the row height.
                viewHolder.titleTextView.setPadding(0, 16, 0, 16);
            }

            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The title is trimmed before validation; text that Validator rejects is
                    // ignored and no lookup starts.
                    String hostname = ((DnsListItem) item).title.trim();
                    if (Validator.isValidInput(hostname)) {
                        mWhoisLookupFragment.trigger(hostname);
                    }

                }
            });
            viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String copiedString = ((DnsListItem) item).title.trim();
                    // Do not put "No DNS records found" in the clipboard
                    if (copiedString.equals(mWhoisLookupFragment.getContext().getString(R.string.dns_no_records_found))) {
                        return true;
                    }
                    ClipboardManager clipboard = (ClipboardManager) mWhoisLookupFragment.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // If the clipboard service is unavailable nothing is copied and no Snackbar
                    // appears, but the press is still consumed.
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("copied text", copiedString);
                        clipboard.setPrimaryClip(clip);
                        Snackbar.make(view, R.string.copied_to_clipboard, Snackbar.LENGTH_SHORT)
                                .show();
                    }
                    return true;
                }
            });
        } else if (item instanceof DnsListHeaderItem) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

            viewHolder.titleTextView.setText(((DnsListHeaderItem) item).title);
            // The spinner is visible only while the header's loading flag is true, and it is
            // re-evaluated on every rebind.
            viewHolder.spinner.setVisibility(((DnsListHeaderItem) item).loading ? View.VISIBLE : View.GONE);
        } else if (item instanceof DnsListSOAItem) {
            SOAViewHolder viewHolder = (SOAViewHolder) holder;
            viewHolder.tvTtl.setText(((DnsListSOAItem) item).ttl);
            viewHolder.tvExpire.setText(((DnsListSOAItem) item).expire);
            viewHolder.tvRetry.setText(((DnsListSOAItem) item).retry);
            viewHolder.tvRefresh.setText(((DnsListSOAItem) item).refresh);
            viewHolder.tvSerial.setText(((DnsListSOAItem) item).serial);
            viewHolder.tvRname.setText(((DnsListSOAItem) item).rname);
            viewHolder.tvMname.setText(((DnsListSOAItem) item).mname);
            viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) mWhoisLookupFragment.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // Copies both a plain-text form (toString) and an HTML form
                        // (toHtmlString), so the pasting app can choose rich or plain text.
                        ClipData clip = ClipData.newHtmlText("copied text", item.toString(), ((DnsListSOAItem) item).toHtmlString());
                        clipboard.setPrimaryClip(clip);
                        Snackbar.make(view, R.string.copied_to_clipboard, Snackbar.LENGTH_SHORT)
                                .show();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * These three values only need to be distinct; getItemViewType and onCreateViewHolder must
     * agree on them.
     */
    private final int VIEWTYPE_HEADER = 0;
    private final int VIEWTYPE_ITEM = 1;
    private final int VIEWTYPE_SOA = 2;

    @Override
    public int getItemViewType(int position) {
        final Object item = dataList.get(position);
        if (item instanceof DnsListHeaderItem) {
            return VIEWTYPE_HEADER;
        } else if (item instanceof DnsListSOAItem) {
            return VIEWTYPE_SOA;
        } else {
            return VIEWTYPE_ITEM;
        }
    }

    @Override
    public List<?> getAdapterData() {
        // Returns the live list, not a copy.
        return this.dataList;
    }

    /**
     * Reset the data list
     */
    public void setDataList(List<Object> list) {
        // Clears before adding, so the argument must be a different list instance: passing the
        // list from getAdapterData would empty it first. A null argument makes addAll throw.
        this.dataList.clear();
        this.dataList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Add new data to the list
     */
    public void addDataList(List<Object> list) {
        if (list != null) {
            // The old size is the first new position; for example, with 5 rows and 3 added,
            // positions 5 to 7 are reported inserted. Null is ignored, and an empty list reports a
            // range of zero.
            int size = dataList.size();
            this.dataList.addAll(list);
            this.notifyItemRangeInserted(size, list.size());
        }
    }

    /**
     * BaseViewHolder for handling the RecyclerView's view holders
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Common base type so one adapter generic covers all three holders.
         */
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * ViewHolder for the list headers
     */
    private static final class HeaderViewHolder extends BaseViewHolder {
        TextView titleTextView;
        ProgressBar spinner;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.tv_title);
            spinner = itemView.findViewById(R.id.dns_loading);
        }

    }

    /**
     * ViewHolder for the list content items
     */
    private static final class ItemViewHolder extends BaseViewHolder {
        View layout;
        TextView titleTextView;
        TextView messageTextView;

        ItemViewHolder(View itemView) {
            super(itemView);
            // The root view is kept so the click and long-click listeners cover the whole row.
            layout = itemView;
            titleTextView = itemView.findViewById(R.id.tv_title);
            messageTextView = itemView.findViewById(R.id.tv_message);
        }

    }

    /**
     * ViewHolder for the SOA record item
     */
    private static final class SOAViewHolder extends BaseViewHolder {
        View layout;
        TextView tvMname;
        TextView tvRname;
        TextView tvSerial;
        TextView tvRefresh;
        TextView tvRetry;
        TextView tvExpire;
        TextView tvTtl;

        SOAViewHolder(View itemView) {
            super(itemView);
            // The root view is kept so a long press anywhere on the SOA block copies it.
            layout = itemView;
            tvMname = itemView.findViewById(R.id.tv_mname);
            tvRname = itemView.findViewById(R.id.tv_rname);
            tvSerial = itemView.findViewById(R.id.tv_serial);
            tvRefresh = itemView.findViewById(R.id.tv_refresh);
            tvRetry = itemView.findViewById(R.id.tv_retry);
            tvExpire = itemView.findViewById(R.id.tv_expire);
            tvTtl = itemView.findViewById(R.id.tv_ttl);
        }

    }

}
