/*
 * Robolectric tests for app start-up. They cover the splash fragment, the import of car parks into
 * SQLite that runs as background work, when Back is accepted, and the map type the map screen
 * opens with. carParksInDatabase opens its own SqliteUtils on the application context to count
 * rows after each step. Every import here is expected to leave 7 car parks.
 */
package briralio.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import briralio.uk.activities.MainActivity;
import briralio.uk.fragments.SplashFragment;
import briralio.uk.utils.SqliteUtils;
import briralio.uk.utils.UserPreferences;

import com.google.android.gms.maps.GoogleMap;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static int carParksInDatabase() {
        SqliteUtils sqliteUtils = new SqliteUtils(Device.app());
        sqliteUtils.openDatabase();
        int count = sqliteUtils.getCarParkCount();
        sqliteUtils.closeDatabase();
        return count;
    }

    @Test
    public void splashStaysUntilBothTimerAndImportAreDone() throws Exception {
        MainActivity activity = Device.<MainActivity>launch().get();
        Fragment splash = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(splash instanceof SplashFragment);
        assertTrue(splash.getView().isShown());
        assertFalse(activity.getSupportActionBar().isShowing());

        // The import finishing is not enough on its own. Back is still refused and the splash
        // stays until the 3-second timer has also run.
        Device.runUntil(() -> activity.assetsCopied);
        assertEquals(7, carParksInDatabase());
        activity.onBackPressed();
        assertFalse("Back is refused before the timer", activity.isFinishing());
        assertTrue(splash.isAdded());

        // Once both the import and the timer are done, the splash is removed, the action bar
        // shows, and Back finishes the activity.
        Device.wait(Duration.ofSeconds(3));
        assertFalse(splash.isAdded());
        assertTrue(activity.getSupportActionBar().isShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timerAloneDoesNotCloseTheSplashAndARestartReimports() throws Exception {
        Device.start().get().finish();
        assertEquals(7, carParksInDatabase());

        // the count differs from CAR_PARKS_RECORDS, so the next start clears and imports again
        List<Runnable> held = Device.holdBackgroundTasks();
        MainActivity activity = Device.<MainActivity>launch().get();
        // With the import held, the timer alone sets splashTimeCompleted, but backAllowed stays
        // false until the held import runs.
        Device.wait(Duration.ofSeconds(3));
        assertTrue(activity.splashTimeCompleted);
        assertFalse(activity.backAllowed);
        Device.runHeldTasks(held);
        assertTrue(activity.backAllowed);
        assertEquals(7, carParksInDatabase());
    }

    @Test
    public void leavingDuringTheFirstImportLetsTheImportFinish() throws Exception {
        List<Runnable> held = Device.holdBackgroundTasks();
        ActivityController<MainActivity> controller = Device.launch();
        // The activity is destroyed before its import runs. The held tasks still complete and
        // leave 7 rows.
        controller.pause().stop().destroy();
        Device.runHeldTasks(held);
        assertEquals(7, carParksInDatabase());
    }

    @Test
    public void mapScreenAppliesTheSavedBaseLayer() throws Exception {
        new UserPreferences(Device.app()).setBaseLayer(GoogleMap.MAP_TYPE_HYBRID);
        MainActivity activity = Device.start().get();

        // The saved hybrid type is shown as satellite. The centre 54.31407, -2.23001 at zoom 6.0
        // is the camera the map screen shows after start.
        assertEquals("Satellite map\nCentre 54.31407, -2.23001, zoom 6.0", Device.mapTexts(activity).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.satellite_check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.road_check).getVisibility());
    }

    @Test
    public void mapScreenDefaultsToRoads() throws Exception {
        MainActivity activity = Device.start().get();

        assertTrue(Device.mapTexts(activity).get(0).startsWith("Road map"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.road_check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.satellite_check).getVisibility());
    }
}
