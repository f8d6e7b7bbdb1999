/*
 * Starts the main screen under Robolectric with one stored query and checks what a user first
 * sees: the toolbar title, the drawer items and which one is checked, the lookup fragment, the
 * header's version text, the query field and the ad banner.
 */
package net.alsazo.whois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import net.alsazo.whois.fragment.WhoisLookupFragment;
import net.alsazo.whois.util.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsLookupScreenWithDrawerLastQueryAndAds() {
        // The query is stored before the activity is built, so it is already the last query when
        // the screen starts; the test expects it in the lookup field.
        new DBHelper(RuntimeEnvironment.getApplication()).addHistory("example.com");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Lookup", toolbar.getTitle().toString());

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The drawer items are checked by position, so reordering the menu breaks this test.
        String[] titles = {"Lookup", "History", "About", "Contact", "Share"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], drawer.getItem(i).getTitle().toString());
        }
        assertTrue(drawer.findItem(R.id.nav_home).isChecked());

        // The fragment is found by its tag "lookup"; under any other tag this fails even if the
        // fragment shows.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("lookup") instanceof WhoisLookupFragment);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("v2.0.1", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_version)).getText().toString());
        assertEquals("example.com", ((EditText) activity.findViewById(R.id.inputWhoisLookup)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }
}
