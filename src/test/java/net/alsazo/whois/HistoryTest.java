/*
 * Robolectric tests of lookup history through the toolbar's history dialog, the drawer's history
 * screen, and DBHelper itself. The test's DBHelper opens the same database the activity reads, so
 * rows it adds show up in the dialog. Each UI test then picks a past query, checks that a new
 * lookup starts, and clears the history only after it has been confirmed.
 */
package net.alsazo.whois;

import static net.alsazo.whois.LoopbackServers.idleUntil;
import static net.alsazo.whois.LoopbackServers.openDrawerItem;
import static net.alsazo.whois.LoopbackServers.snackbarText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import net.alsazo.whois.util.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private DBHelper db;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        LoopbackServers.start();
        // Uses the application context, so it opens the same whois.db file as the activity.
        db = new DBHelper(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Dialogs appear through posted work, so the looper is drained before the latest dialog is
     * read.
     */
    private AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String searchBox() {
        return ((TextView) activity.findViewById(R.id.inputWhoisLookup)).getText().toString();
    }

    @Test
    public void historyDialogRunsAPastLookupAndClearsAfterConfirmation() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.nav_history);
        // With no history, a snackbar is shown instead of the dialog.
        assertEquals("No lookup history yet", snackbarText(activity));

        db.addHistory("example.xyz");
        db.addHistory("example.com");
        // Adding example.xyz a second time moves it back to the top, so the list shows xyz and
        // then com: two entries.
        db.addHistory("example.xyz");
        shadowOf(activity).clickMenuItem(R.id.nav_history);
        ListView items = latestDialog().getListView();
        assertEquals(2, items.getCount());
        assertEquals("example.xyz", items.getItemAtPosition(0));
        // Position 1 is example.com; clicking it fills the search box and starts a lookup at once.
        items.performItemClick(null, 1, 1);
        assertEquals("example.com", searchBox());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.whois_layout_loading).getVisibility());
        idleUntil(() -> activity.findViewById(R.id.whois_layout_result).getVisibility() == View.VISIBLE);

        shadowOf(activity).clickMenuItem(R.id.nav_history);
        // The neutral button asks for confirmation. Answering with the negative button must leave
        // both entries in place.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.getHistory().length);
        shadowOf(activity).clickMenuItem(R.id.nav_history);
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Confirming with the positive button this time empties the table.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getHistory().length);
    }

    @Test
    public void historyScreenListsClearsAndRunsPastLookups() throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        openDrawerItem(activity, R.id.nav_history);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        // While the history is empty, the screen shows its empty view and the toolbar has no clear
        // item.
        assertNull(toolbar.getMenu().findItem(R.id.nav_clear_history));

        openDrawerItem(activity, R.id.nav_home);
        LoopbackServers.search(activity, "www.example.com");
        idleUntil(() -> activity.findViewById(R.id.whois_layout_result).getVisibility() == View.VISIBLE);
        openDrawerItem(activity, R.id.nav_history);
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("example.com", ((TextView) list.getChildAt(0)).getText().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.nav_clear_history));

        list.getChildAt(0).performClick();
        assertEquals("example.com", searchBox());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.whois_layout_loading).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a row hides the history fragment as well as starting the lookup.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("history").isHidden());
        idleUntil(() -> activity.findViewById(R.id.whois_layout_result).getVisibility() == View.VISIBLE);

        openDrawerItem(activity, R.id.nav_history);
        shadowOf(activity).clickMenuItem(R.id.nav_clear_history);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertNull(toolbar.getMenu().findItem(R.id.nav_clear_history));
    }

    @Test
    public void dbHelperKeepsEachQueryOnceNewestFirst() {
        // An empty table gives "" rather than null.
        assertEquals("", db.getLastHistory());
        db.addHistory("a.example");
        db.addHistory("b.example");
        db.addHistory("a.example");
        // The apostrophe survives because the query is bound as an argument, not spliced into the
        // SQL text.
        db.addHistory("it's.example");
        assertArrayEquals(new String[] {"it's.example", "a.example", "b.example"}, db.getHistory());
        assertEquals("it's.example", db.getLastHistory());
        db.clearHistory();
        assertEquals(0, db.getHistory().length);
        assertEquals("", db.getLastHistory());
    }
}
