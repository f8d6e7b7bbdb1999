/*
 * Robolectric tests of the screens reached from the navigation drawer: the about screen's hidden
 * switch for ads, the share chooser, the contact form with its image picker, and the back key
 * closing an open drawer. Each test starts from a fresh MainActivity built in setUp. It drives the
 * activity with clicks, then checks views, started intents, toasts and snackbars.
 */
package net.alsazo.whois;

import static net.alsazo.whois.LoopbackServers.openDrawerItem;
import static net.alsazo.whois.LoopbackServers.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aboutLogoTappedTwentyFiveTimesTurnsAdsOff() {
        openDrawerItem(activity, R.id.nav_about);
        assertEquals("v2.0.1", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        ImageView logo = activity.findViewById(R.id.about_logo);
        assertNotNull(logo.getDrawable());

        // The loop runs for taps 1 to 24, so one tap short of the threshold nothing may happen
        // yet.
        for (int tap = 1; tap < 25; tap++) {
            logo.performClick();
        }
        assertNull(snackbarText(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // The 25th tap is the one that turns ads off.
        logo.performClick();
        assertEquals("Advertising disabled", snackbarText(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // A second activity built afterwards also hides the ad, so the choice has to outlive the
        // activity that made it.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, restarted.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void shareStartsAChooserForThePlainTextMessage() {
        openDrawerItem(activity, R.id.nav_share);

        // The started intent is the chooser, and the actual send intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Native graphics make the bitmap below compress to real PNG bytes that the screen can decode
     * into a drawable.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contactFormSubmitsAndPicksAnImage() throws Exception {
        openDrawerItem(activity, R.id.nav_contact);
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_contact).isChecked());

        ((EditText) activity.findViewById(R.id.contact_name)).setText("Ann");
        ((EditText) activity.findViewById(R.id.contact_email)).setText("ann@example.com");
        ((Spinner) activity.findViewById(R.id.contact_reason)).setSelection(1);
        ((EditText) activity.findViewById(R.id.contact_message)).setText("Hello");
        activity.findViewById(R.id.contact_submit).performClick();
        // The expected toast joins the name, the email, the reason chosen at spinner position 1,
        // and the message.
        assertEquals("Form submitted by Ann / ann@example.com\nReason: Wrong lookup result\n\nHello",
                ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_upload).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A small PNG is written to the cache directory and returned as a file Uri through
        // receiveResult, the way a picker would return it.
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Work that handles the result is posted to the main looper, so the looper is drained
        // before the image view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) activity.findViewById(R.id.img_screenshot)).getDrawable());
    }

    @Test
    public void backClosesTheOpenDrawerAndStaysOnTheScreen() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false for animation opens the drawer at once, so the test starts from a settled,
        // open state.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        activity.onBackPressed();
        // nothing draws here, so the closing slide is moved on by hand once its time is up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The back press is used up by closing the drawer, so the activity must not start
        // finishing.
        assertFalse(activity.isFinishing());
    }
}
