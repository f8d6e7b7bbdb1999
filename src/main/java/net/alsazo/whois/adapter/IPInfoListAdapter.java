/*
 * Shows IP information as a flat list of title and value rows of a single view type. Tapping a row
 * whose value passes Validator starts a new lookup of that value through the owning
 * WhoisLookupFragment. A long press copies the value to the clipboard and confirms with a
 * Snackbar. The live data list is exposed through getAdapterData for the sticky-headers library,
 * and setDataList or addDataList update it in place.
 */
package net.alsazo.whois.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.yuyang.stickyheaders.AdapterDataProvider;

import java.util.ArrayList;
import java.util.List;

import net.alsazo.whois.R;
import net.alsazo.whois.fragment.WhoisLookupFragment;
import net.alsazo.whois.model.IPListItem;
import net.alsazo.whois.util.Validator;

/**
 * RecyclerViewAdapter for the IP info list
 */
public final class IPInfoListAdapter extends RecyclerView.Adapter<IPInfoListAdapter.BaseViewHolder>
        implements AdapterDataProvider {

    /**
     * Final and changed only in place, so the reference returned by getAdapterData stays valid.
     */
    private final List<IPListItem> dataList = new ArrayList<>();
    private WhoisLookupFragment mWhoisLookupFragment;

    /**
     * Constructor for the IP info list adapter
     */
    public IPInfoListAdapter(WhoisLookupFragment whoisLookupFragment) {
        this.mWhoisLookupFragment = whoisLookupFragment;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout only, since getItemViewType returns the same value for every position.
        return new IPInfoListAdapter.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.ip_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final IPListItem item = dataList.get(position);
        IPInfoListAdapter.ItemViewHolder viewHolder = (IPInfoListAdapter.ItemViewHolder) holder;
        viewHolder.titleTextView.setText(item.title);

        // Show an empty value when the item has none
        if (item.value != null) {
            viewHolder.valueTextView.setText(item.value);
        } else {
            // An empty string replaces a null value so a recycled row never shows the previous
            // item's value.
            viewHolder.valueTextView.setText("");
        }

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the DNS adapter, the value is passed untrimmed to the validator and to
                // trigger.
                if (Validator.isValidInput(item.value)) {
                    mWhoisLookupFragment.trigger(item.value);
                }

            }
        });
        viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // If the clipboard service is null nothing is copied, and returning true still
                // consumes the press.
                ClipboardManager clipboard = (ClipboardManager) mWhoisLookupFragment.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("copied text", item.value);
                    clipboard.setPrimaryClip(clip);
                    Snackbar.make(view, R.string.copied_to_clipboard, Snackbar.LENGTH_SHORT)
                            .show();
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same constant for every row, matching the single holder type built in
        // onCreateViewHolder.
        return 1;
    }

    @Override
    public List<?> getAdapterData() {
        return this.dataList;
    }

    /**
     * Reset the data list
     */
    public void setDataList(List<IPListItem> list) {
        // Clears before adding, so the argument must not be the list from getAdapterData, and a
        // null argument makes addAll throw.
        this.dataList.clear();
        this.dataList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Add new data to the list
     */
    public void addDataList(List<IPListItem> list) {
        if (list != null) {
            // The old size marks where the inserted range starts; for example, 4 rows plus 2 new
            // ones reports positions 4 and 5. Null input is ignored.
            int size = dataList.size();
            this.dataList.addAll(list);
            this.notifyItemRangeInserted(size, list.size());
        }
    }

    /**
     * BaseViewHolder for handling the RecyclerView's view holders
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * ViewHolder for the list content items
     */
    private static final class ItemViewHolder extends IPInfoListAdapter.BaseViewHolder {
        View layout;
        TextView titleTextView;
        TextView valueTextView;

        ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView;
            titleTextView = itemView.findViewById(R.id.tv_title);
            valueTextView = itemView.findViewById(R.id.tv_value);
        }

    }

}
