/*
 * Drives the lookup screen under Robolectric against the loopback servers: a domain lookup, an AS
 * number lookup, a lookup replaced by a newer one, and input that must start nothing. Each test
 * types a query, presses search, and reads the screen once the main looper has run the app's work.
 */
package net.alsazo.whois;

import static net.alsazo.whois.LoopbackServers.idleUntil;
import static net.alsazo.whois.LoopbackServers.search;
import static net.alsazo.whois.LoopbackServers.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.alsazo.whois.util.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WhoisLookupTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        LoopbackServers.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs the looper for up to 20 seconds until the result panel shows, then returns the WHOIS
     * text.
     */
    private String whoisResult() throws InterruptedException {
        View result = activity.findViewById(R.id.whois_layout_result);
        idleUntil(() -> result.getVisibility() == View.VISIBLE);
        return ((TextView) activity.findViewById(R.id.txt_whois_result)).getText().toString();
    }

    @Test
    public void domainLookupShowsRegistrarThenRegistryReplyAndStoresQueryableDomain() throws Exception {
        search(activity, "www.example.com");

        String result = whoisResult();
        // The registrar's reply comes first and the registry's comes after the divider. The
        // loading line still names the last server asked.
        int divider = result.indexOf("\n\n============================\n\n");
        assertTrue(result.startsWith("Domain Name: example.com"));
        assertTrue(result.contains("Registrant Organization: Example Holdings"));
        assertTrue(divider > 0 && result.indexOf("Domain Name: EXAMPLE.COM") > divider);
        assertEquals("Asking whois.registrar.test…",
                ((TextView) activity.findViewById(R.id.txt_whois_loading_info)).getText().toString());
        assertEquals("example.com", new DBHelper(activity).getLastHistory());
    }

    @Test
    public void asNumberLookupShowsOnlyTheWhoisPanelWithTheRirRecord() throws Exception {
        search(activity, "as64500");

        String result = whoisResult();
        assertTrue(result.startsWith("ASNumber:       64500"));
        // An AS number gets only the WHOIS panel; the tab strip and the DNS panel stay gone.
        assertEquals(View.GONE, activity.findViewById(R.id.lookup_tabs).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_layout_whois).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout_dns).getVisibility());
    }

    @Test
    public void newLookupCancelsTheWhoisLookupStillRunning() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        // From here AsyncTasks queue instead of running. The test relies on each search queuing
        // exactly one task, in search order.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        search(activity, "as64501");
        search(activity, "as64500");

        // the second lookup finishes first; the first one's reply must not replace it
        queued.get(1).run();
        assertTrue(whoisResult().startsWith("ASNumber:       64500"));
        queued.get(0).run();
        assertTrue(whoisResult().startsWith("ASNumber:       64500"));
        // The newer query is expected last in the history even though its task ran first.
        assertEquals("as64500", new DBHelper(activity).getLastHistory());
    }

    @Test
    public void invalidInputOrNoNetworkStartsNothing() {
        search(activity, "exa_mple");
        // Invalid input is refused with a snackbar before any lookup starts.
        assertEquals("Please enter a valid domain, IP address or AS number", snackbarText(activity));

        // With no active network the valid query is refused too, so the start panel stays up and
        // the loading panel never shows.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(activity, "example.com");
        assertEquals("No network connection", snackbarText(activity));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.whois_layout_start).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.whois_layout_loading).getVisibility());
    }
}
