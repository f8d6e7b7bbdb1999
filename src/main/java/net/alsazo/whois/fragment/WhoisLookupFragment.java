/*
 * Turns a typed domain, IP address or AS number into a set of lookups and shows their results in
 * three tabs: whois text, DNS records and IP details with a map. doLookup normalizes and validates
 * the input, sorts it into a query type, cancels any tasks still running, then starts a whois task
 * plus a DNS task for domains or an IP task for addresses. It also shows or hides tabs to suit the
 * query type. The tasks report back through the listener callbacks and the inner task's
 * onPostExecute, which fill the lists, map and text view. History is read and written through
 * DBHelper. A query passed in the arguments is consumed once in onStart.
 */
package net.alsazo.whois.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.yuyang.stickyheaders.StickyLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.alsazo.whois.R;
import net.alsazo.whois.adapter.DnsListRecyclerAdapter;
import net.alsazo.whois.adapter.IPInfoListAdapter;
import net.alsazo.whois.client.TLDInfo;
import net.alsazo.whois.client.WhoisClient;
import net.alsazo.whois.client.WhoisResponse;
import net.alsazo.whois.model.DnsListHeaderItem;
import net.alsazo.whois.model.DnsListItem;
import net.alsazo.whois.model.DnsListSOAItem;
import net.alsazo.whois.model.IPAddress;
import net.alsazo.whois.model.IPListItem;
import net.alsazo.whois.task.DNSAsyncTask;
import net.alsazo.whois.task.IPLookupAsyncTask;
import net.alsazo.whois.util.DBHelper;
import net.alsazo.whois.util.Validator;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Implements both task listener interfaces, so the DNS and IP tasks started in doLookup call
 * straight back into this fragment with their results.
 */
public class WhoisLookupFragment extends Fragment implements IPLookupAsyncTask.IPLookupAsyncTaskListener, DNSAsyncTask.DNSAsyncTaskListener {
    /**
     * Bundle key that getInitialQuery reads from the fragment arguments.
     */
    public static String ARG_INITIAL_QUERY = "initial_query";

    /**
     * Set in onAttach and cleared in onDetach; used by the history dialog to ask the host to
     * delete history.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Handles to the last started tasks, kept so stopRunningLookups can cancel them. Each stays
     * null until a lookup of that kind first runs, and later keeps pointing at the previous task
     * even after it finishes.
     */
    private AsyncTask mWhoisAsyncTask;
    private AsyncTask mDNSAsyncTask;
    private AsyncTask mIPAsyncTask;
    private DBHelper db;
    private MapView ipMapView;

    /**
     * Holds the classification of the most recent query; doLookup only reads its type.
     */
    private LookupResponse mLatestResponse;
    private EditText searchInput;
    private TabLayout tabLayout;
    private ScrollView ipLayoutLoading;
    private RecyclerView tabLayoutDns, listViewIpInfo;
    private LinearLayout tabLayoutIp;
    private LinearLayout tabLayoutWhois;
    private ScrollView whoisLayoutLoading;
    private ScrollView whoisLayoutResult;
    private RelativeLayout whoisLayoutStart;
    private TextView whoisResultTextView;
    private TextView whoisLoadingMessageTextView;

    private DnsListRecyclerAdapter mDnsListAdapter;
    private IPInfoListAdapter mIpListAdapter;

    public WhoisLookupFragment() {}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and with it db and the task handles, across configuration changes.
        // The views are still re-inflated, and onViewCreated looks them up again each time.
        setRetainInstance(true);

        db = new DBHelper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed before the framework will call onCreateOptionsMenu and onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_whois_lookup, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the host already put in the menu, so only the lookup menu's items show
        // while this fragment is displayed.
        menu.clear();
        inflater.inflate(R.menu.lookup_navbar_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        searchInput = view.findViewById(R.id.inputWhoisLookup);
        whoisResultTextView = view.findViewById(R.id.txt_whois_result);
        whoisLoadingMessageTextView = view.findViewById(R.id.txt_whois_loading_info);
        tabLayoutDns = view.findViewById(R.id.tab_layout_dns);
        tabLayoutIp = view.findViewById(R.id.tab_layout_ip);
        ipLayoutLoading = view.findViewById(R.id.ip_layout_loading);
        listViewIpInfo = view.findViewById(R.id.ip_info_list);
        tabLayoutWhois = view.findViewById(R.id.tab_layout_whois);
        whoisLayoutStart = view.findViewById(R.id.whois_layout_start);
        whoisLayoutLoading = view.findViewById(R.id.whois_layout_loading);
        whoisLayoutResult = view.findViewById(R.id.whois_layout_result);

        Button btnSearch = view.findViewById(R.id.btnDoLookup);
        tabLayout = view.findViewById(R.id.lookup_tabs);
        ipMapView = view.findViewById(R.id.map);

        // Uses the standard OpenStreetMap tile source bundled with osmdroid.
        ipMapView.setTileSource(TileSourceFactory.MAPNIK);
        ipMapView.setMultiTouchControls(true);

        // Applies the static filter below, which rejects single typed whitespace characters.
        searchInput.setFilters(new InputFilter[] {searchInputFilter});

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLookup();
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction(TextView v, int actionId,  android.view.KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doLookup();
                }

                return true;
            }
        });

        // Tab positions map to content panels in onClickTab: 0 whois, 1 DNS, 2 IP.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) { onClickTab(tab.getPosition()); }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // Both lists begin empty. Later callbacks replace their data wholesale rather than
        // appending to it.
        initializeStickyDnsList();
        initializeStickyIpList();
    }

    /**
     * The same adapter is given to the sticky layout manager, which needs it to pin header rows,
     * and to the RecyclerView. doLookup and onDNSLookupProgress later swap in new lists through
     * setDataList.
     */
    public void initializeStickyDnsList() {
        StickyLinearLayoutManager layoutManager;

        mDnsListAdapter = new DnsListRecyclerAdapter(this);
        layoutManager = new StickyLinearLayoutManager(getContext(), mDnsListAdapter);

        tabLayoutDns.setLayoutManager(layoutManager);

        List<Object> dataList = new ArrayList<>();

        mDnsListAdapter.setDataList(dataList);
        tabLayoutDns.setAdapter(mDnsListAdapter);
    }

    /**
     * Built like the DNS list. Its rows are replaced only in onIPLookupCompleteHandler, with
     * either the IP details or a single error row.
     */
    public void initializeStickyIpList() {
        StickyLinearLayoutManager layoutManager;

        mIpListAdapter = new IPInfoListAdapter(this);

        layoutManager = new StickyLinearLayoutManager(getContext(), mIpListAdapter);

        List<IPListItem> dataList = new ArrayList<>();

        listViewIpInfo.setLayoutManager(layoutManager);
        mIpListAdapter.setDataList(dataList);
        listViewIpInfo.setAdapter(mIpListAdapter);
    }

    /**
     * Hides all three panels first so exactly one is left visible. A position outside 0–2 leaves
     * all three hidden.
     */
    public void onClickTab(int position) {
        tabLayoutWhois.setVisibility(View.GONE);
        tabLayoutDns.setVisibility(View.GONE);
        tabLayoutIp.setVisibility(View.GONE);
        switch (position) {
            case 0:
                tabLayoutWhois.setVisibility(View.VISIBLE);
                break;
            case 1:
                tabLayoutDns.setVisibility(View.VISIBLE);
                break;
            case 2:
                tabLayoutIp.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs on every start. Because getInitialQuery hands out the argument only once, only the
     * first start after creation with a query runs a lookup. Every later start just pre-fills the
     * last history entry.
     */
    public void onStart() {
        super.onStart();

        String initialQuery = getInitialQuery();

        if (initialQuery.equals("")) {
            searchInput.setText(db.getLastHistory());
        } else {
            searchInput.setText(initialQuery);

            doLookup();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.nav_history) {
            showHistory();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * An empty history shows a snackbar instead of the dialog. Otherwise, tapping an entry reruns
     * it through trigger, and the neutral button leaves the deletion itself to the host activity.
     */
    public void showHistory() {
        final String[] items = db.getHistory();

        if (items.length == 0) {
            Snackbar.make(getView(), R.string.no_history_items, Snackbar.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.title_lookup_history));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row's index into the same array the dialog was built
                    // from, so it always picks the displayed string.
                    String selectedHistoryItem = items[which];

                    trigger(selectedHistoryItem);
                }
            });

            builder.setNeutralButton(getString(R.string.btn_clear_history), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mListener.deleteHistory();
                }
            });

            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.create().show();
        }
    }

    /**
     * Returns the argument query at most once. After reading it, the arguments are replaced with
     * an empty Bundle. For example, arguments holding "example.com" return that value on the first
     * call and "" on every call after.
     */
    private String getInitialQuery() {
        Bundle args = getArguments();

        if (args != null) {
            String initialQuery = args.getString(ARG_INITIAL_QUERY);

            if (initialQuery != null) {
                setArguments(new Bundle());

                return initialQuery;
            }
        }

        return "";
    }

    /**
     * An empty query is ignored. Otherwise the old whois text is cleared and the query is written
     * into the input, because doLookup reads the input field rather than taking a parameter.
     */
    public void trigger(String query) {
        if (!query.equals("")) {
            whoisResultTextView.setText("");
            searchInput.setText(query);

            doLookup();
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener; any other context throws right away,
     * so mListener is never null while the fragment is attached.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Cancels every running task when the fragment leaves its host, after dropping the listener
     * reference.
     */
    public void onDetach() {
        super.onDetach();

        mListener = null;

        stopRunningLookups();
    }

    private static InputFilter searchInputFilter = new InputFilter() {

        // Returning "" rejects the inserted text and returning null accepts it unchanged. matches
        // needs the whole inserted text to be exactly one whitespace character. A typed " " is
        // therefore dropped, but a pasted "a b" or "  " (two spaces) is kept.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && source.toString().matches("\\s")) {
                return "";
            }
            return null;
        }
    };

    public void doLookup()
    {
        // Trims the input and strips all trailing dots. For example, "  example.com.. " becomes
        // "example.com".
        String query = this.searchInput.getText().toString().trim().replaceAll("[.]+$", "");

        // Invalid input or no network stops here with a snackbar, before any view state changes or
        // running task is cancelled.
        if (!Validator.isValidInput(query)) {
            Snackbar.make(getView(), R.string.msg_invalid_input, Snackbar.LENGTH_SHORT).show();

            return;
        }

        if (!isNetworkAvailable()) {
            Snackbar.make(getView(), getContext().getString(R.string.msg_no_network_connection), Snackbar.LENGTH_LONG).show();

            return;
        }

        // Switches the whois panel from its start or result state to the loading state.
        whoisLayoutStart.setVisibility(View.GONE);
        whoisLayoutResult.setVisibility(View.GONE);
        whoisLayoutLoading.setVisibility(View.VISIBLE);

        // replaceAll is true so the generic message is shown as is, not wrapped in the per-URL
        // format string.
        setLoadingText(getContext().getString(R.string.indeterminate_loading_message), true);

        // Lookups still running are stopped and old DNS rows removed before any new lookup starts.
        stopRunningLookups();
        mDnsListAdapter.setDataList(new ArrayList<>());

        this.mLatestResponse = new LookupResponse(query);
        // Read before the tab strip changes so a now-hidden selected tab can be moved back to the
        // whois tab below.
        int currentTab = tabLayout.getSelectedTabPosition();

        if (mLatestResponse.getType() == LookupResponse.TYPE_DOMAIN) {
            String queryableDomain = TLDInfo.getQueryableDomain(query);

            onDNSLookupProgress(new DNSAsyncTask.DNSRecordSet());  // this clears out any existing DNS info
            // The thread-pool executor lets this task run at the same time as the whois task
            // instead of queuing behind it on AsyncTask's default serial executor.
            mDNSAsyncTask = (new DNSAsyncTask(this, null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);

            // Domains show the whois and DNS tabs and hide the IP tab. If the IP tab was selected,
            // the selection moves to whois so its hidden panel isn't left showing.
            tabLayout.setVisibility(View.VISIBLE);
            whoisResultTextView.setTypeface(Typeface.SANS_SERIF);
            setTabVisibility(0, View.VISIBLE);
            setTabVisibility(1, View.VISIBLE);
            setTabVisibility(2, View.GONE);

            if (currentTab == 2) {
                tabLayout.getTabAt(0).select();
            }

            // the whois lookup uses the queryable domain, the DNS lookup the full input
            query = queryableDomain;
        } else if (mLatestResponse.getType() == LookupResponse.TYPE_IP) {
            // IP addresses get the IP tab instead of DNS. The IP list and map stay hidden behind
            // the loading view until onIPLookupCompleteHandler runs.
            mIPAsyncTask = (new IPLookupAsyncTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);

            whoisResultTextView.setTypeface(Typeface.MONOSPACE);

            ipLayoutLoading.setVisibility(View.VISIBLE);
            listViewIpInfo.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            ipMapView.setVisibility(View.GONE);
            setTabVisibility(0, View.VISIBLE);
            setTabVisibility(1, View.GONE);
            setTabVisibility(2, View.VISIBLE);

            if (currentTab == 1) {
                tabLayout.getTabAt(0).select();
            }
        } else if (mLatestResponse.getType() == LookupResponse.TYPE_ASN) {
            // AS numbers have only a whois result, so tab 0 is selected and the whole tab strip is
            // hidden. A query that passes isValidInput but matches none of the three types skips
            // every branch, keeps the current tabs, and still gets the whois lookup.
            whoisResultTextView.setTypeface(Typeface.MONOSPACE);

            tabLayout.getTabAt(0).select();
            tabLayout.setVisibility(View.GONE);
        }

        // start whois/rdap lookup
        mWhoisAsyncTask = new WhoisLookupAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);

        // hide the soft keyboard if a view has focus
        View view = getActivity().getCurrentFocus();
        // Only a focused view has a window token to hide the keyboard from; with no focus the
        // keyboard step is skipped.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Used for task progress: the text is wrapped in the whois_loading_which format string.
     */
    public void setLoadingText(String loadingText) {
        setLoadingText(loadingText, false);
    }

    public void setLoadingText(String loadingText, Boolean replaceAll) {
        // Null or empty text clears the message whatever replaceAll says.
        if (loadingText == null || loadingText.equals("")) {
            whoisLoadingMessageTextView.setText("");
        } else {
            if (replaceAll) {
                whoisLoadingMessageTextView.setText(loadingText);
            } else {
                whoisLoadingMessageTextView.setText(getString(R.string.whois_loading_which, loadingText));
            }
        }
    }

    @Override
    public void onDNSLookupProgress(DNSAsyncTask.DNSRecordSet dnsRecords) {
        List<Object> dnsListItems = new ArrayList<>();

        dnsListItems.add(
            new DnsListHeaderItem("A Records", dnsRecords.a == null)
        );

        if (dnsRecords.a != null) {
            if (dnsRecords.a.isEmpty()) {
                dnsListItems.add(
                    new DnsListItem(getContext().getString(R.string.dns_no_records_found), null)
                );
            } else {
                for (String record : dnsRecords.a) {
                    dnsListItems.add(
                        new DnsListItem(record, null)
                    );
                }
            }
        }

        dnsListItems.add(
            new DnsListHeaderItem("AAAA Records", dnsRecords.aaaa == null)
        );
        if (dnsRecords.aaaa != null) {
            if (dnsRecords.aaaa.isEmpty()) {
                dnsListItems.add(
                        new DnsListItem(getContext().getString(R.string.dns_no_records_found), null)
                );
            } else {
                for (String record : dnsRecords.aaaa) {
                    dnsListItems.add(
                        new DnsListItem(record, null)
                    );
                }
            }
        }

        dnsListItems.add(
            new DnsListHeaderItem("CNAME Records", dnsRecords.cname == null)
        );
        if (dnsRecords.cname != null) {
            if (dnsRecords.cname.isEmpty()) {
                dnsListItems.add(
                        new DnsListItem(getContext().getString(R.string.dns_no_records_found), null)
                );
            } else {
                for (String record : dnsRecords.cname) {
                    dnsListItems.add(
                        new DnsListItem(record, null)
                    );
                }
            }
        }

        dnsListItems.add(
            new DnsListHeaderItem("MX Records", dnsRecords.mx == null)
        );
        if (dnsRecords.mx != null) {
            if (dnsRecords.mx.isEmpty()) {
                dnsListItems.add(
                        new DnsListItem(getContext().getString(R.string.dns_no_records_found), null)
                );
            } else {
                for (String record : dnsRecords.mx) {
                    // Splits on single whitespace characters. For example, "10 mail.example.com"
                    // gives two parts, shown as host "mail.example.com" with a priority subtitle
                    // of 10. "10  mail.example.com" (two spaces) gives three parts and is shown
                    // raw.
                    String[] mxParts = record.split("\\s");

                    if (mxParts.length == 2) {
                         dnsListItems.add(
                            new DnsListItem(
                                    mxParts[1],
                                    getString(R.string.mx_priority_title, mxParts[0])
                            )
                        );
                    } else {
                         dnsListItems.add(
                            new DnsListItem(record, null)
                        );
                    }
                }
            }
        }

        dnsListItems.add(
            new DnsListHeaderItem("NS Records", dnsRecords.ns == null)
        );
        if (dnsRecords.ns != null) {
            if (dnsRecords.ns.isEmpty()) {
                dnsListItems.add(
                        new DnsListItem(getContext().getString(R.string.dns_no_records_found), null)
                );
            } else {
                for (String record : dnsRecords.ns) {
                    dnsListItems.add(
                        new DnsListItem(record, null)
                    );
                }
            }
        }

        dnsListItems.add(
            new DnsListHeaderItem("TXT Records", dnsRecords.txt == null)
        );
        if (dnsRecords.txt != null) {
            if (dnsRecords.txt.isEmpty()) {
                dnsListItems.add(
                        new DnsListItem(getContext().getString(R.string.dns_no_records_found), null)
                );
            } else {
                for (String record : dnsRecords.txt) {
                    dnsListItems.add(
                        new DnsListItem(record, null)
                    );
                }
            }
        }

        dnsListItems.add(
            new DnsListHeaderItem("SOA Record", dnsRecords.soa == null)
        );
        if (dnsRecords.soa != null) {
            if (dnsRecords.soa.isEmpty()) {
                dnsListItems.add(
                        new DnsListItem(getContext().getString(R.string.dns_no_records_found), null)
                );
            } else {
                // SOA records use their own item type, unlike every other section.
                for (String record : dnsRecords.soa) {
                    dnsListItems.add(
                        new DnsListSOAItem(record)
                    );
                }
            }
        }


        mDnsListAdapter.setDataList(dnsListItems);
    }

    @Override
    public void onDNSLookupComplete(DNSAsyncTask.DNSRecordSet dnsRecords) {

    }

    @Override
    public void onIPLookupCompleteHandler(IPAddress result) {
        ipLayoutLoading.setVisibility(View.GONE);
        listViewIpInfo.setVisibility(View.VISIBLE);

        if (result == null) {
            List<IPListItem> errorInfo = new ArrayList<>();

            errorInfo.add(new IPListItem("Error", "Unable to load IP details"));
            mIpListAdapter.setDataList(errorInfo);
        } else {
            mIpListAdapter.setDataList(result.asList(getContext()));

            if (result.getLatitude() == null || result.getLongitude() == null) {
                ipMapView.setVisibility(View.GONE);
            } else {
                ipMapView.setVisibility(View.VISIBLE);

                IMapController mapController = ipMapView.getController();
                // Fixed zoom of 5 centred on the reported location.
                mapController.setZoom(5D);

                GeoPoint startPoint = new GeoPoint(result.getLatitude().floatValue(), result.getLongitude().floatValue());
                mapController.setCenter(startPoint);

                ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
                items.add(new OverlayItem("Title", "Description", startPoint));

                ItemizedIconOverlay<OverlayItem> itemizedIconOverlay = new ItemizedIconOverlay<OverlayItem>(
                    items,
                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                        // Both handlers return true, so taps and long presses on the marker are
                        // consumed and do nothing else.
                        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                            return true;
                        }

                        public boolean onItemLongPress(final int index, final OverlayItem item) {
                            return true;
                        }
                    },
                    getContext()
                );

                // Clearing first keeps markers from earlier lookups from piling up on the map.
                ipMapView.getOverlays().clear();
                ipMapView.getOverlays().add(itemizedIconOverlay);
            }
        }
    }

    /**
     * Non-static inner task: its callbacks use the fragment's views and db directly. It takes the
     * host as its parameter, publishes query URLs as progress, and returns the text to display.
     */
    class WhoisLookupAsyncTask extends AsyncTask<String, String, String>
    {
        private String host;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Saved in a field so onPostExecute can store it in history.
            host = params[0];
            String out;

            try {
                WhoisClient whois = new WhoisClient();

                // Both callbacks publish the query URL first. onResponse also sends the response,
                // but onProgressUpdate reads only values[0], so both just update the loading
                // message with the URL.
                whois.setListener(new WhoisClient.WhoisClientListener() {
                    @Override
                    public void onStartQuery(String queryUrl) {
                        if (queryUrl != null) {
                            publishProgress(queryUrl);
                        }
                    }

                    @Override
                    public void onResponse(String queryUrl, String response) {
                        if (queryUrl != null) {
                            publishProgress(queryUrl, response);
                        }
                    }
                });

                // TextUtils.join uses each response's toString. Two responses give "r1", the
                // separator line, then "r2"; an empty list gives "".
                List<WhoisResponse> responses = whois.lookup(host);

                out = TextUtils.join("\n\n============================\n\n", responses);
            } catch (Exception ex) {
                ex.printStackTrace();

                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append(getString(R.string.lookup_failed));
                errorMessage.append(":\n  ");
                errorMessage.append(ex.getMessage());

                out = errorMessage.toString();
            }

            return out;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String queryUrl = values[0];

            setLoadingText(queryUrl);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The loading view is hidden whether or not the task was cancelled.
            whoisLayoutLoading.setVisibility(View.GONE);

            if (!isCancelled()) {
                // Only lookups that reach this branch are recorded in history. The result text
                // replaces the old one and the scroll is reset to the top.
                db.addHistory(host);

                whoisResultTextView.setText("");
                whoisResultTextView.setText(result);

                whoisLayoutStart.setVisibility(View.GONE);
                whoisLayoutResult.setVisibility(View.VISIBLE);
                whoisLayoutResult.setScrollY(0);
            } else {
                whoisLayoutStart.setVisibility(View.VISIBLE);
                whoisLayoutResult.setVisibility(View.GONE);

                whoisLayoutStart.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only when there is an active network that reports itself as connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Hides the tab's view instead of removing the tab, so indices 0–2 stay stable for getTabAt
     * and onClickTab.
     */
    private void setTabVisibility(int index, int visibility) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);

        if (tab != null) {
            tab.view.setVisibility(visibility);
        }
    }

    /**
     * cancel(true) also interrupts a task's worker thread if it is running. Calling it on a task
     * that has already finished does nothing.
     */
    private void stopRunningLookups() {
        if (mWhoisAsyncTask != null) {
            mWhoisAsyncTask.cancel(true);
        }

        if (mDNSAsyncTask != null) {
            mDNSAsyncTask.cancel(true);
        }

        if (mIPAsyncTask != null) {
            mIPAsyncTask.cancel(true);
        }
    }

    /**
     * Sorts a query into a type. The checks run in order: domain, then IP, then AS number. The
     * first match wins, and input matching none stays TYPE_UNKNOWN.
     */
    private class LookupResponse implements Serializable
    {
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_DOMAIN = 1;
        public static final int TYPE_IP = 2;
        public static final int TYPE_ASN = 3;

        private List<String> responses;
        private String query;
        private int type = TYPE_UNKNOWN;
        private Object dnsRecords;

        public LookupResponse(String query)
        {
            responses = new ArrayList<>();
            this.query = query;

            if (Validator.isValidDomain(query)) {
                type = TYPE_DOMAIN;
            } else if (Validator.isValidIp(query)) {
                type = TYPE_IP;
            } else if (Validator.isValidASNumberInput(query)) {
                type = TYPE_ASN;
            }
        }

        public int getType() {
            return type;
        }

        public String getQuery() {
            return query;
        }
    }

    /**
     * The host activity must implement this (onAttach enforces it). Here only deleteHistory is
     * called, from the history dialog's neutral button.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void deleteHistory();
    }
}
