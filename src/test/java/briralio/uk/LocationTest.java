/*
 * Runs Robolectric tests of how MainActivity follows the user: last known and live fixes, the
 * cached location, the permission request and a denial, the fallback to the network provider, the
 * show-location menu item, and updates across pause and resume. Two tests hold background tasks to
 * check that the import and a search still finish after a pause, and that a search does not reach
 * a destroyed activity. The Device helpers set up the phone. Each check reads the map's text
 * lines, such as "Current location at 53.97000, -1.09000", which are formatted to five decimal
 * places.
 */
package briralio.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import briralio.uk.activities.MainActivity;
import briralio.uk.utils.LocationTracker;
import briralio.uk.utils.UserPreferences;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * simulateLocation passes the fix to the listeners registered with the shadow location
     * manager. runUntil with a condition that is already true only idles the main looper, so work
     * posted for the fix runs before the next assertion.
     */
    private static void gpsFix(double latitude, double longitude, float accuracy) {
        shadowOf(Device.locationManager()).simulateLocation(Device.fix(LocationManager.GPS_PROVIDER, latitude, longitude, accuracy));
        Device.runUntil(() -> true);
    }

    private static boolean markerShown(MainActivity activity, String line) {
        return Device.mapTexts(activity).contains(line);
    }

    @Test
    public void lastKnownFixIsShownCachedAndFollowedByLiveFixes() throws Exception {
        // startAt seeds a last-known GPS fix with accuracy 25, and the asserts that follow expect
        // both values in the preferences cache.
        MainActivity activity = Device.startAt(53.96, -1.082).get();
        assertTrue(markerShown(activity, "Last known location at 53.96000, -1.08200"));
        UserPreferences preferences = new UserPreferences(activity);
        assertEquals(53.96, preferences.getCacheLatLng().latitude, 1e-5);
        assertEquals(25, preferences.getAccuracy(), 0);

        gpsFix(53.97, -1.09, 5);
        assertTrue(markerShown(activity, "Current location at 53.97000, -1.09000"));
        // The first map line gives the map type and camera, so the camera is expected to follow
        // the live fix at zoom 16.
        assertEquals("Road map\nCentre 53.97000, -1.09000, zoom 16.0", Device.mapTexts(activity).get(0));
        Device.tapMarker(activity, "Current location", 0);
        // After the tap, the open info window is the second line, and the float accuracy 5 is
        // shown as 5.0.
        assertEquals("Current location\nAccurate to 5.0 meters", Device.mapTexts(activity).get(1));
    }

    @Test
    public void withoutPermissionTheCachedLocationIsShown() throws Exception {
        // The GPS feature is present, but no permission is granted and the provider is not turned
        // on, so only the cached location can be shown.
        shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        UserPreferences preferences = new UserPreferences(Device.app());
        // The cache is written before start so the activity finds it when it launches.
        preferences.setCacheLatLng(new LatLng(53.95, -1.08));
        preferences.setAccuracy(30);
        MainActivity activity = Device.start().get();

        assertTrue(markerShown(activity, "Last known location at 53.95000, -1.08000"));
        assertEquals(LocationTracker.PERMISSION_ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutGpsTheNetworkProviderIsUsed() throws Exception {
        shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, true);
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Device.start().get();

        // With only the network feature present, a fix from NETWORK_PROVIDER is expected to become
        // the current location.
        shadowOf(Device.locationManager()).simulateLocation(Device.fix(LocationManager.NETWORK_PROVIDER, 53.96, -1.08, 40));
        Device.runUntil(() -> true);
        assertTrue(markerShown(activity, "Current location at 53.96000, -1.08000"));
    }

    @Test
    public void deniedPermissionStopsTheRequestsAndGrantedStartsUpdates() throws Exception {
        // No permission is granted here, so starting the app makes a request, which is captured
        // next.
        shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        ActivityController<MainActivity> controller = Device.start();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};

        activity.onRequestPermissionsResult(request.requestCode, fine, new int[] {PackageManager.PERMISSION_DENIED});
        // A pause and resume would make a new request if the denial were not remembered;
        // assertSame shows that the last request is still the same object.
        controller.pause().resume();
        assertSame("no new request", request, shadowOf(activity).getLastRequestedPermission());

        // The shadow grant comes first so that a later permission check agrees with the result
        // delivered next.
        shadowOf(Device.app()).grantPermissions(fine);
        activity.onRequestPermissionsResult(request.requestCode, fine, new int[] {PackageManager.PERMISSION_GRANTED});
        // Any registration posted after the grant runs before the fix arrives.
        Device.runUntil(() -> true);
        gpsFix(53.96, -1.08, 10);
        assertTrue(markerShown(activity, "Current location at 53.96000, -1.08000"));
    }

    @Test
    public void showMyLocationMovesTheCameraToTheUser() throws Exception {
        MainActivity activity = Device.startAt(53.96, -1.082).get();
        // The camera is first moved far away at zoom 6. The expected result is the user's fix at
        // the centre with zoom still 6.0, so the menu item moves the camera without changing the
        // zoom.
        Device.map(activity).getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54, -2), 6)));
        Device.runUntil(() -> true);

        shadowOf(activity).clickMenuItem(R.id.action_show_location);
        assertEquals("Road map\nCentre 53.96000, -1.08200, zoom 6.0", Device.mapTexts(activity).get(0));
    }

    @Test
    public void showMyLocationWithoutAFixSaysWhy() throws Exception {
        PackageManager packageManager = Device.app().getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        MainActivity activity = Device.start().get();
        // The request made on resume is kept so the next click can be compared with it.
        ShadowActivity.PermissionsRequest onResume = shadowOf(activity).getLastRequestedPermission();

        shadowOf(activity).clickMenuItem(R.id.action_show_location);
        // Without permission, the menu item asks again, so the last request is a new object.
        assertFalse("permission asked again", onResume == shadowOf(activity).getLastRequestedPermission());

        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission and an enabled provider but no fix yet, the expected toast is the
        // waiting message.
        shadowOf(Device.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(activity).clickMenuItem(R.id.action_show_location);
        assertEquals(activity.getString(R.string.waiting_for_location), ShadowToast.getTextOfLatestToast());

        shadowOf(Device.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(activity).clickMenuItem(R.id.action_show_location);
        assertEquals(activity.getString(R.string.enable_gps), ShadowToast.getTextOfLatestToast());

        // With the GPS feature gone, the network feature present and its provider off, the
        // expected toast asks for the network instead.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, true);
        shadowOf(Device.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(activity).clickMenuItem(R.id.action_show_location);
        assertEquals(activity.getString(R.string.enable_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseStopsUpdatesAndResumeReopensAndRegistersAgain() throws Exception {
        ActivityController<MainActivity> controller = Device.startAt(53.96, -1.082);
        MainActivity activity = controller.get();

        // While the activity is paused, a new fix must not appear on the map.
        controller.pause();
        gpsFix(53.97, -1.09, 5);
        assertFalse(markerShown(activity, "Current location at 53.97000, -1.09000"));

        controller.resume();
        // After resume the same fix is shown, so updates are registered again.
        gpsFix(53.97, -1.09, 5);
        assertTrue(markerShown(activity, "Current location at 53.97000, -1.09000"));
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // runUntil polls for up to 20 seconds until the search adds car park markers.
        Device.runUntil(() -> Device.carParkMarkers(activity) > 0);
    }

    @Test
    public void databaseStaysOpenWhileTheImportOrASearchRuns() throws Exception {
        // The phone is set up by hand instead of with startAt, so background tasks can be held
        // before launch and the splash wait is skipped.
        Device.gpsPhone();
        shadowOf(Device.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Device.fix(LocationManager.GPS_PROVIDER, 53.96, -1.082, 25));
        List<Runnable> held = Device.holdBackgroundTasks();
        ActivityController<MainActivity> controller = Device.launch();
        // The held import runs only after the pause, and assetsCopied must still come out true.
        controller.pause();
        Device.runHeldTasks(held);
        assertTrue(controller.get().assetsCopied);

        controller.resume();
        // The search task is queued, the activity is paused, and then the task runs; 4 markers
        // near the seeded York fix are expected.
        shadowOf(controller.get()).clickMenuItem(R.id.action_search);
        controller.pause();
        Device.runHeldTasks(held);
        assertEquals(4, Device.carParkMarkers(controller.get()));
    }

    @Test
    public void destroyCancelsARunningSearch() throws Exception {
        ActivityController<MainActivity> controller = Device.startAt(53.96, -1.082);
        // Tasks are held from here on, so the search only queues its work.
        List<Runnable> held = Device.holdBackgroundTasks();
        shadowOf(controller.get()).clickMenuItem(R.id.action_search);
        controller.pause().stop().destroy();

        Device.runHeldTasks(held);
        // The search runs after the activity is destroyed, and no toast may appear from it.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
