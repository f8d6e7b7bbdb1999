package net.alsazo.whois;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;

import net.alsazo.whois.fragment.AboutFragment;
import net.alsazo.whois.fragment.ContactFragment;
import net.alsazo.whois.fragment.LookupHistoryFragment;
import net.alsazo.whois.fragment.WhoisLookupFragment;
import net.alsazo.whois.util.DBHelper;

import org.osmdroid.config.Configuration;

/**
 * App's Main Activity, holding the navigation drawer menu items and their fragments.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        WhoisLookupFragment.OnFragmentInteractionListener,
        AboutFragment.OnFragmentInteractionListener,
        LookupHistoryFragment.OnHistoryFragmentInteractionListener {

    /**
     * Fragment Tags - these hold the tags assigned to the fragments assigned to the menu items
     */
    public static String FRAGTAG_WHOIS = "lookup";
    /**
     * Each tag must be unique. setActiveFragment looks fragments up by tag to reuse an existing
     * instance instead of creating a new one.
     */
    public static String FRAGTAG_CONTACT = "contact";
    public static String FRAGTAG_ABOUT = "about";
    public static String FRAGTAG_HISTORY = "history";
    /**
     * Preference variable for checking if Ads should be shown to the user in this device
     */
    private static String PREF_SHOW_ADS = "show_ads";

    /**
     * Sets up the toolbar, drawer and navigation, then opens the lookup screen. After recreation,
     * the fragment manager has already restored the fragment tagged "lookup". It is shown again
     * rather than added twice, and trigger("") is called on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enabled before setContentView so the layout inflated next can load vector drawables
        // through the compat path.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Aligns the toggle icon with the drawer's current open or closed state, including one
        // restored after recreation.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // Deals with Navigation View Layout
        View navHeaderView = navigationView.getHeaderView(0);
        TextView version = navHeaderView.findViewById(R.id.nav_header_version);
        version.setText("v2.0.1");

        // The following initiates the Whois lookup menu item in the navigation, by calling the
        // interface method with an empty string as the initial query
        onHistoryFragmentSelectItem("");

        // The preference defaults to true, so ads load unless setShouldShowAds(false) was stored
        // earlier.
        if (shouldShowAds()) {
            initAds();
        }

        // Initialize OSM map properties
        Context ctx = getApplicationContext();
        // The application context is passed so the osmdroid configuration singleton does not keep
        // this activity referenced.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
    }

    /**
     * Back closes an open drawer first and only leaves the screen when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        Class fragmentClass = null;
        String fragTag = null;

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        if (item.isChecked()) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        if (id == R.id.nav_home) {
            fragmentClass = WhoisLookupFragment.class;
            fragTag = FRAGTAG_WHOIS;
        } else if (id == R.id.nav_history) {
            fragmentClass = LookupHistoryFragment.class;
            fragTag = FRAGTAG_HISTORY;
        } else if (id == R.id.nav_about) {
            fragmentClass = AboutFragment.class;
            fragTag = FRAGTAG_ABOUT;
        } else if (id == R.id.nav_contact) {
            fragmentClass = ContactFragment.class;
            fragTag = FRAGTAG_CONTACT;
        } else {
            if (id == R.id.nav_share) {
                shareApplication();
            }
        }

        // Set active drawer link & Go to selected Nav Menu Item
        if (fragmentClass != null) {
            setActiveFragment(fragmentClass, item, fragTag, null);
        }

        return true;
    }

    /**
     * Method for returning a Fragment from a given class
     */
    private Fragment getFragmentFromClass(Class fragmentClass, @Nullable Bundle args) {
        Fragment fragment = null;

        try {
            fragment = (Fragment) fragmentClass.newInstance();
            if (args != null) {
                fragment.setArguments(args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragment;
    }

    /**
     * Method for setting a given fragment in view, accommodating for previously set fragments in
     * the Fragment Manager
     */
    private void setActiveFragment(Class fragmentClass, MenuItem menuItem,
                                   @Nullable String fragmentTag, @Nullable Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Hide all possibly active fragments
        for (Fragment f : fragmentManager.getFragments()) {
            fragmentTransaction.hide(f);
        }

        boolean firstLoad = false;

        // FIND and/or CREATE fragment to instantiate
        fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            firstLoad = true;
            fragment = getFragmentFromClass(fragmentClass, args);
            fragmentTransaction.add(R.id.fragment_container_main, fragment, fragmentTag);
        } else {
            fragmentTransaction.show(fragment);
        }

        // commit() only schedules the transaction. The trigger below can reach an existing
        // fragment before it is visible again.
        fragmentTransaction.commit();

        // Trigger a lookup in an already existing WhoisLookupFragment when args are given;
        // a newly created fragment receives them as its arguments instead
        if (!firstLoad && args != null && fragment instanceof WhoisLookupFragment) {
            ((WhoisLookupFragment) fragment).trigger(args.getString(WhoisLookupFragment.ARG_INITIAL_QUERY, ""));
        }

        // Set action bar title & check item menu item
        if (menuItem != null) {
            menuItem.setChecked(true);
            setTitle(menuItem.getTitle());
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    // Deletes the history records from the DB
    @Override
    public void deleteHistory() {
        // Shows a confirmation dialog; only the positive button clears the history. The history
        // list is refreshed only if its fragment was ever created, which is why it is found by
        // tag.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_clear_history))
                .setMessage(getString(R.string.clear_history_are_you_sure))
                .setPositiveButton(R.string.ok_clear_history, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DBHelper dbHelper = new DBHelper(getApplication());
                        dbHelper.clearHistory();
                        dialog.cancel();
                        // Rebuilds the options menu so it reflects the emptied history.
                        invalidateOptionsMenu();
                        //Update the history list fragment
                        LookupHistoryFragment historyFragment =
                                (LookupHistoryFragment) getSupportFragmentManager()
                                        .findFragmentByTag(MainActivity.FRAGTAG_HISTORY);
                        if (historyFragment != null) {
                            historyFragment.update();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Generate an intent to let an external app share the app's share message.
     */
    private void shareApplication() {
        // Sends the share text through a chooser, so the user picks the target app each time.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));

    }

    @Override
    public boolean shouldShowAds() {
        // The preference file and the key share the same name. setShouldShowAds must keep using
        // the same file and key.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREF_SHOW_ADS, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_SHOW_ADS, true);
    }

    @Override
    public void setShouldShowAds(boolean value) {
        // apply() writes in the background; the new value is already returned by the next
        // shouldShowAds call. Turning ads off hides and destroys the ad view at once. Turning them
        // back on shows nothing until initAds runs again, which happens only in onCreate.
        SharedPreferences prefs = getSharedPreferences(PREF_SHOW_ADS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(PREF_SHOW_ADS, value);
        prefsEditor.apply();
        if (!value) {
            AdView mAdView = findViewById(R.id.adView);
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
                mAdView.destroy();
            }
        }
    }

    /**
     * Initialize APP ADS
     */
    private void initAds() {
        // The completion listener is empty, and the ad request below is issued without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
    }

    @Override
    public void onHistoryFragmentSelectItem(String query) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_home);
        Bundle args = new Bundle();
        args.putString(WhoisLookupFragment.ARG_INITIAL_QUERY, query);
        setActiveFragment(WhoisLookupFragment.class, menuItem, FRAGTAG_WHOIS, args);
    }
}
