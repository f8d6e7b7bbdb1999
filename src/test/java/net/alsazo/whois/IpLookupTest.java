/*
 * Robolectric tests of IP lookups. They check the raw WHOIS text, the rows of the IP details tab,
 * the map marker, copying a row and tapping one, the error row for an unknown address, and the
 * hidden map when there are no coordinates. They also check that a result is dropped after the
 * activity is destroyed, and they test IPAddress.fromIpWhois directly. lookupRows searches, waits
 * until both the details list and the WHOIS result are shown, and returns each row as "title:
 * value".
 */
package net.alsazo.whois;

import static net.alsazo.whois.LoopbackServers.idleUntil;
import static net.alsazo.whois.LoopbackServers.search;
import static net.alsazo.whois.LoopbackServers.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.alsazo.whois.adapter.IPInfoListAdapter;
import net.alsazo.whois.model.IPAddress;
import net.alsazo.whois.model.IPListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class IpLookupTest {

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        LoopbackServers.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.ip_info_list);
    }

    private List<String> lookupRows(String ip) throws InterruptedException {
        search(activity, ip);
        // The details list and the WHOIS text are both waited for before the adapter data is read.
        idleUntil(() -> list.getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.whois_layout_result).getVisibility() == View.VISIBLE);
        List<String> rows = new ArrayList<>();
        for (Object row : ((IPInfoListAdapter) list.getAdapter()).getAdapterData()) {
            rows.add(((IPListItem) row).title + ": " + ((IPListItem) row).value);
        }
        return rows;
    }

    @Test
    public void ipLookupShowsRirRepliesDetailsHostnameAndMap() throws Exception {
        List<String> rows = lookupRows("192.0.2.10");

        String whois = ((TextView) activity.findViewById(R.id.txt_whois_result)).getText().toString();
        assertTrue(whois.startsWith("inetnum:        192.0.2.0 - 192.0.2.255"));
        // The shown WHOIS text keeps the referral line as well as the first reply.
        assertTrue(whois.contains("ReferralServer: whois://whois.apnic.net"));
        TabLayout tabs = activity.findViewById(R.id.lookup_tabs);
        // The DNS tab at index 1 is hidden for an IP address.
        assertEquals(View.GONE, tabs.getTabAt(1).view.getVisibility());
        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_layout_ip).getVisibility());

        // The host name row comes first, then each detail in reply order, with its key in lower
        // case.
        assertEquals(Arrays.asList("Hostname: host.example.com.", "ip: 192.0.2.10", "country: Australia",
                "region: Victoria", "city: Melbourne", "organisation: Example Hosting Pty Ltd",
                "latitude: -37.8136", "longitude: 144.9631"), rows);

        MapView map = activity.findViewById(R.id.map);
        assertEquals(View.VISIBLE, map.getVisibility());
        // A single overlay holds exactly one marker, placed at the parsed coordinates to within
        // 1e-4.
        assertEquals(1, map.getOverlays().size());
        ItemizedIconOverlay<?> markers = (ItemizedIconOverlay<?>) map.getOverlays().get(0);
        assertEquals(1, markers.size());
        IGeoPoint point = markers.getItem(0).getPoint();
        assertEquals(-37.8136, point.getLatitude(), 1e-4);
        assertEquals(144.9631, point.getLongitude(), 1e-4);

        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Child 2 is the country row; a long press copies only its value, "Australia".
        list.getChildAt(2).performLongClick();
        assertEquals("Copied to clipboard", snackbarText(activity));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Australia", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Tapping the host name row puts that name in the search box and starts a new lookup.
        list.getChildAt(0).performClick();
        assertEquals("host.example.com.", ((TextView) activity.findViewById(R.id.inputWhoisLookup)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.whois_layout_loading).getVisibility());
    }

    @Test
    public void unknownAddressGivesErrorRowAndNoCoordinatesHideTheMap() throws Exception {
        // An address with no details gives exactly one error row.
        assertEquals(Arrays.asList("Error: Unable to load IP details"), lookupRows("198.51.100.7"));

        // This address has details but no coordinates, so the map is hidden.
        List<String> rows = lookupRows("203.0.113.5");
        assertEquals("ip: 203.0.113.5", rows.get(1));
        assertEquals(View.GONE, activity.findViewById(R.id.map).getVisibility());
    }

    @Test
    public void leavingTheScreenDuringAnIpLookupDropsItsResult() {
        List<Runnable> queued = new ArrayList<>();
        // AsyncTask work is collected here instead of running, so it can be run after the activity
        // is gone.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        search(screen.get(), "192.0.2.10");
        View ipLoading = screen.get().findViewById(R.id.ip_layout_loading);
        screen.pause().stop().destroy();

        // The queued lookup finishes after destroy, and the loading view stays visible because its
        // result is not applied.
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ipLoading.getVisibility());
    }

    @Test
    public void fromIpWhoisReadsKeyValueLinesAndCoordinates() {
        // Trace: the '%' line is skipped; "Latitude" is stored as "latitude"; "empty:" has no
        // value and is dropped. That leaves three details, plus the host name row, for four rows.
        IPAddress full = IPAddress.fromIpWhois("% comment: skipped\nip: 192.0.2.1\nLatitude: -37.5\nlongitude: 144\nempty:\n");
        full.setHostname("a.example.");
        assertEquals(-37.5, full.getLatitude(), 0);
        assertEquals(144, full.getLongitude(), 0);
        assertEquals(4, full.asList(RuntimeEnvironment.getApplication()).size());

        // "unknown" is not a number and no longitude is present, so both coordinates are null.
        IPAddress noPlace = IPAddress.fromIpWhois("ip: 192.0.2.1\nlatitude: unknown\n");
        assertNull(noPlace.getLatitude());
        assertNull(noPlace.getLongitude());

        // A reply with only a comment line holds no details, so the result is null.
        assertNull(IPAddress.fromIpWhois("% No details for 192.0.2.99\n"));
    }
}
