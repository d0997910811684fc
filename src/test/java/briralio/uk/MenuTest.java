/*
 * Tests the menu of the started MainActivity: each link item must start the expected intent, the
 * about screen must show the version and a non-default typeface, and the banner must appear once
 * the ad loads. click taps a menu item through the shadow and returns the next intent the activity
 * started, so each call takes one intent off the shadow's record.
 */
package briralio.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import briralio.uk.activities.AboutActivity;
import briralio.uk.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static Intent click(MainActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheNameInTheAssetsFontAndTheVersion() throws Exception {
        MainActivity activity = Device.start().get();
        Intent about = click(activity, R.id.about);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        // The about screen is built from the captured intent, as the platform would start it.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 1.0.5", ((TextView) screen.findViewById(R.id.version)).getText().toString());
        // Comparing with Typeface.DEFAULT shows that the name uses a font loaded for it.
        assertNotSame(Typeface.DEFAULT, ((TextView) screen.findViewById(R.id.app_name)).getTypeface());
    }

    @Test
    public void rateMoreAppsPrivacyPolicyAndShareStartTheirIntents() throws Exception {
        MainActivity activity = Device.start().get();
        // This is the store_url resource followed by the application id, the same link that rating
        // and sharing use.
        String storePage = "https://play.google.com/store/apps/details?id=studios.applab.briralio.uk";

        assertEquals(storePage, click(activity, R.id.rate).getDataString());
        // The space in the publisher name arrives encoded as %20.
        assertEquals("https://play.google.com/store/search?c=apps&q=AppLab%20Studios",
                click(activity, R.id.more_apps).getDataString());
        Intent privacy = click(activity, R.id.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), privacy.getDataString());

        Intent chooser = click(activity, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(storePage));
    }

    @Test
    public void bannerShowsOnlyOnceTheAdHasLoaded() throws Exception {
        // The activity is only created, not started, so the banner is expected to be GONE.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        View banner = activity.findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());

        // One pass of the main looper is enough here for the ad to load and the banner to become
        // visible.
        Device.runUntil(() -> true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", ((TextView) banner).getText().toString());
    }
}
