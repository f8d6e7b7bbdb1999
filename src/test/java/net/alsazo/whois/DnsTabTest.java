/*
 * Robolectric tests of the DNS tab's record list. The first test searches example.com, waits until
 * no section is still loading, then checks every row, the copy on long press, and the new lookup
 * started by tapping a name. The second test feeds records straight into the lookup fragment and
 * builds SOA items, to show when MX and SOA strings are split into fields. The helpers read the
 * adapter's mixed row objects as text and find a row's view by its title.
 */
package net.alsazo.whois;

import static net.alsazo.whois.LoopbackServers.idleUntil;
import static net.alsazo.whois.LoopbackServers.search;
import static net.alsazo.whois.LoopbackServers.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.alsazo.whois.adapter.DnsListRecyclerAdapter;
import net.alsazo.whois.fragment.WhoisLookupFragment;
import net.alsazo.whois.model.DnsListHeaderItem;
import net.alsazo.whois.model.DnsListItem;
import net.alsazo.whois.model.DnsListSOAItem;
import net.alsazo.whois.task.DNSAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class DnsTabTest {

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        LoopbackServers.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.tab_layout_dns);
    }

    /**
     * The rows are header, record and SOA objects mixed in one list, in display order.
     */
    private List<?> rows() {
        return ((DnsListRecyclerAdapter) list.getAdapter()).getAdapterData();
    }

    /**
     * Each row as its text: a header's title, an item's title and message, an SOA's fields.
     */
    private List<String> rowTexts() {
        List<String> texts = new ArrayList<>();
        for (Object row : rows()) {
            if (row instanceof DnsListHeaderItem) {
                texts.add("# " + ((DnsListHeaderItem) row).title);
            } else if (row instanceof DnsListItem) {
                DnsListItem item = (DnsListItem) row;
                // A record without a message shows only its title; an MX record reads as
                // "mail.example.com. / Priority: 10".
                texts.add(item.title + (item.message == null ? "" : " / " + item.message));
            } else {
                // Any row that is neither a header nor a record is read as an SOA row, with its
                // lines joined by spaces.
                texts.add(row.toString().replace("\n", " "));
            }
        }
        return texts;
    }

    /**
     * Returns true once no header is still marked as loading; an empty list also counts as
     * answered.
     */
    private boolean answered() {
        for (Object row : rows()) {
            if (row instanceof DnsListHeaderItem && ((DnsListHeaderItem) row).loading) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only searches child views that exist after layout, and fails the test when no title matches.
     */
    private View rowView(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.tv_title);
            if (titleView != null && titleView.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void dnsTabListsTheZoneAndActsOnRows() throws Exception {
        search(activity, "example.com");
        for (Object row : rows()) {
            // Straight after the search every row is a header that is still loading; the cast
            // fails on any other kind of row.
            assertTrue(((DnsListHeaderItem) row).loading);
        }
        ((TabLayout) activity.findViewById(R.id.lookup_tabs)).getTabAt(1).select();
        idleUntil(this::answered);

        List<String> texts = rowTexts();
        // Indices 9 and 10 hold the two NS names. Sorting them makes the check independent of the
        // order the reply gives.
        Collections.sort(texts.subList(9, 11));
        assertEquals(Arrays.asList(
                "# A Records", "192.0.2.10",
                "# AAAA Records", "2001:db8:0:0:0:0:0:10",
                "# CNAME Records", "No DNS records found",
                "# MX Records", "mail.example.com. / Priority: 10",
                "# NS Records", "ns1.example.com.", "ns2.example.com.",
                "# TXT Records", "v=spf1 -all",
                "# SOA Record", "SOA Record: Master: ns1.example.com. Responsible: hostmaster@example.com"
                        + " Serial: 2026121701 Refresh: 7200 Retry: 3600 Expire: 1209600 TTL: 300"),
                texts);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A measure and layout pass makes the RecyclerView create the child views that rowView
        // searches.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals(View.GONE, rowView("SOA Record").findViewById(R.id.dns_loading).getVisibility());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Long-pressing the placeholder row must copy nothing and show no snackbar.
        rowView("No DNS records found").performLongClick();
        assertNull(snackbarText(activity));
        assertTrue(!clipboard.hasPrimaryClip());
        rowView("2001:db8:0:0:0:0:0:10").performLongClick();
        assertEquals("Copied to clipboard", snackbarText(activity));
        assertEquals("2001:db8:0:0:0:0:0:10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        rowView("ns1.example.com.").performClick();
        // A prefix check holds whether or not the name keeps its trailing dot in the search box.
        assertTrue(((TextView) activity.findViewById(R.id.inputWhoisLookup)).getText().toString().startsWith("ns1.example.com"));
        // The new lookup for ns1.example.com is done when its A section holds the placeholder row.
        idleUntil(() -> answered() && rowTexts().get(1).equals("No DNS records found"));
    }

    @Test
    public void mxAndSoaRecordsSplitOnlyInTheirUsualShape() {
        WhoisLookupFragment fragment = (WhoisLookupFragment) activity.getSupportFragmentManager().findFragmentByTag("lookup");
        DNSAsyncTask.DNSRecordSet records = new DNSAsyncTask.DNSRecordSet();
        records.mx = Arrays.asList("10 mail.example.com.", "20  two.example.com.");
        // Only MX data is given; it fills rows 4 and 5. "10 mail.example.com." splits into host
        // and priority, while the double-spaced entry is kept as raw text.
        fragment.onDNSLookupProgress(records);
        assertEquals(Arrays.asList("mail.example.com. / Priority: 10", "20  two.example.com."), rowTexts().subList(4, 6));

        // The first dot of the responsible name becomes '@' and its trailing dot goes. The TTL is
        // the last field. A one-label name such as "root." stays as it is, and a double space
        // leaves mname empty.
        DnsListSOAItem soa = new DnsListSOAItem("ns1.example.com. dns.admin.example.com. 1 2 3 4 5");
        assertEquals("ns1.example.com.", soa.mname);
        assertEquals("dns@admin.example.com", soa.rname);
        assertEquals("5", soa.ttl);
        assertEquals("root.", new DnsListSOAItem("a. root. 1 2 3 4 5").rname);
        assertEquals("", new DnsListSOAItem("a.  b. 1 2 3 4 5").mname);
    }
}
