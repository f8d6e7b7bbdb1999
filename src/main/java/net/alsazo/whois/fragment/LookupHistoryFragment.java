/*
 * Lists past lookups read from DBHelper in a RecyclerView. When there are none, it switches to an
 * empty view and hides the clear-history menu. update re-reads the whole history on each call, and
 * it runs when the view is built and when the fragment is shown again. The host activity, checked
 * in onAttach, is handed to the adapter and also receives the clear-history request.
 */
package net.alsazo.whois.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import net.alsazo.whois.R;
import net.alsazo.whois.adapter.LookupHistoryAdapter;
import net.alsazo.whois.util.DBHelper;

public class LookupHistoryFragment extends Fragment {

    private OnHistoryFragmentInteractionListener mListener;
    private LookupHistoryAdapter mAdapter;

    /**
     * Set by update and read by onCreateOptionsMenu; it is true only while the history has at
     * least one entry.
     */
    private boolean showMenu = false;

    private List<String> items;

    private DBHelper db;

    private RecyclerView listView;
    private TextView emptyView;

    public LookupHistoryFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate because onCreateView reads from it right away.
        db = new DBHelper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lookuphistory, container, false);
        setHasOptionsMenu(true);

        listView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);

        // Set the adapter
        Context context = view.getContext();

        listView.setLayoutManager(new LinearLayoutManager(context));

        // Arrays.asList gives a fixed-size list backed by the array that getHistory returns.
        items = Arrays.asList(db.getHistory());
        // mListener is already set, because onAttach runs before onCreateView.
        mAdapter = new LookupHistoryAdapter(items, mListener);

        listView.setAdapter(mAdapter);

        update();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();

        // The menu is cleared every time and inflated only while history exists, so an empty list
        // shows no clear option.
        if(!showMenu){
            return;
        }

        menuInflater.inflate(R.menu.history_navbar_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.nav_clear_history){
            // This does not call update; the list changes only when update runs again.
            mListener.deleteHistory();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Shown again after being hidden: the history may have changed, so it is reloaded.
        if(!hidden){
            update();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(!(context instanceof OnHistoryFragmentInteractionListener)){
            throw new RuntimeException(context.toString()+" must implement OnHistoryFragmentInteractionListener");
        }

        mListener = (OnHistoryFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Replaces the adapter's items with a fresh read, then sets the list or empty view and the
     * menu flag to match the count.
     */
    public void update(){
        items = Arrays.asList(db.getHistory());

        mAdapter.replaceItems(items);

        if(items.size() > 0){
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            showMenu = true;
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            showMenu = false;
        }

        // Rebuilds the menu so showMenu takes effect; requires the fragment to be attached.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnHistoryFragmentInteractionListener {
        /**
         * Select an item in the activity.
         * @param item Item chosen by user
         */
        void onHistoryFragmentSelectItem(String item);
        /**
         * Called when the clear-history menu item is chosen.
         */
        void deleteHistory();
    }

}
