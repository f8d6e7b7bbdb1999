/*
 * Shows a list of query strings as one TextView per row and hands a tapped row's text to the
 * listener given at construction. The adapter holds its own copy of the strings, so later changes
 * to the caller's list are not shown. Only replaceItems changes what is shown: it swaps the
 * contents and rebinds every row.
 */
package net.alsazo.whois.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.alsazo.whois.R;
import net.alsazo.whois.fragment.LookupHistoryFragment.OnHistoryFragmentInteractionListener;

/**
 * RecyclerViewAdapter for the lookup history list; tapping an entry hands it to the listener.
 */
public class LookupHistoryAdapter extends RecyclerView.Adapter<LookupHistoryAdapter.ViewHolder> {

    /**
     * Filled by copying, so the caller's list is never shared with the adapter.
     */
    private final List<String> items = new ArrayList<>();
    private final OnHistoryFragmentInteractionListener mListener;

    public LookupHistoryAdapter(List<String> items, OnHistoryFragmentInteractionListener listener) {
        this.items.addAll(items);
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The history_list_item layout's root must be a TextView, because both this cast and
        // ViewHolder rely on it.
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.history_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String item = items.get(position);
        holder.textView.setText(item);
        // A recycled holder gets a new listener on each bind, so a tap always reports the text
        // bound most recently.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onHistoryFragmentSelectItem(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void replaceItems(List<String> newItems) {
        items.clear();
        items.addAll(newItems);
        // Every row is rebound because the new list may differ at any position.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
