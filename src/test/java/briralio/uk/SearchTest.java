/*
 * Robolectric tests for the map screen's search and the screens around it. Each test starts the
 * app at a location, runs a search through the action-bar item, and then checks one area: the car
 * park markers, the toasts, the filter seek bars and saved preferences, the map-type drawer, the
 * marker info windows, or the details screen that an info window opens. The helpers at the top
 * wrap steps that several tests share. search waits for the result, dragToStart fakes a finger
 * drag, openDetails taps markers until the wanted one is open, and text reads a TextView. Expected
 * counts and texts come from the car park data in the app's database.
 */
package briralio.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import briralio.uk.activities.CarParkActivity;
import briralio.uk.activities.MainActivity;
import briralio.uk.commons.ProjectionConverter;
import briralio.uk.models.CarPark;
import briralio.uk.utils.UserPreferences;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.me.jstott.jcoord.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Most tests start here. The marker counts, distances and the directions URL below are checked
     * against this point.
     */
    private static final double YORK_LATITUDE = 53.9600;
    private static final double YORK_LONGITUDE = -1.0820;

    /**
     * The wait ends on either outcome: a marker appears or any toast is shown. So the same helper
     * serves searches that find car parks and searches that only toast.
     */
    private static void search(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        Device.runUntil(() -> Device.carParkMarkers(activity) > 0 || ShadowToast.shownToastCount() > 0);
    }

    /** Drags the seek bar's thumb to its left end, as a finger would. */
    private static void dragToStart(SeekBar seekBar) {
        // DOWN lands at the bar's centre, then MOVE and UP go to x = 0 on the same height, so the
        // bar sees a drag to its left edge. Event times of 0, 50 and 100 ms after the start keep
        // the events in order.
        long time = SystemClock.uptimeMillis();
        float y = seekBar.getHeight() / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 0, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 0, y, 0));
    }

    /** Opens the info window of the car park with that name and location, then its details. */
    private static CarParkActivity openDetails(MainActivity activity, String nameLocation) {
        // The condition reads the second map text, which holds the open info window's text. Marker
        // rows are tapped in order by index i until that text equals nameLocation.
        for (int i = 0; !Device.mapTexts(activity).get(1).equals(nameLocation); i++) {
            Device.tapMarker(activity, "Marker at", i);
        }
        Device.tapInfoWindow(activity);
        // Clicking the info window should have started CarParkActivity. Its Intent is handed to a
        // Robolectric controller, so the details screen runs with the same extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarParkActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CarParkActivity.class, intent).setup().get();
    }

    /**
     * findViewById gives null for an unknown id, which makes getText throw a NullPointerException.
     * A view that is not a TextView fails the cast.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchPutsOneMarkerPerCarParkWithinDistanceAndCost() throws Exception {
        MainActivity activity = Device.startAt(YORK_LATITUDE, YORK_LONGITUDE).get();
        // Background work is held, so the search cannot finish until runHeldTasks.
        List<Runnable> held = Device.holdBackgroundTasks();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        Device.runUntil(() -> true);
        // The search is still in progress here, so exactly one ProgressBar should sit in the
        // action bar.
        assertEquals(1, Device.views(activity.findViewById(R.id.action_bar), ProgressBar.class).size());
        Device.runHeldTasks(held);

        // 2 km and £6: York Central (£1.5), Minster Street (free), Castle (£4.5), Station Road (unknown)
        assertEquals(4, Device.carParkMarkers(activity));
        assertEquals(0, Device.views(activity.findViewById(R.id.action_bar), ProgressBar.class).size());

        // a second search replaces the markers
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // The second search's work is released through the same held list. A count of 4 rather
        // than 8 shows the earlier markers were removed, not added to.
        Device.runHeldTasks(held);
        assertEquals(4, Device.carParkMarkers(activity));
    }

    @Test
    public void searchWithNothingNearSaysSo() throws Exception {
        // No car park lies within the default 2 km of this point, so the search places no marker
        // and toasts no_car_parks_found.
        MainActivity activity = Device.startAt(51.5, -0.12).get();
        search(activity);
        assertEquals(0, Device.carParkMarkers(activity));
        assertEquals(activity.getString(R.string.no_car_parks_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWithoutUserLocationShowsTheTrackersMessage() throws Exception {
        // After this set-up the test expects no known user location, so a search shows only the
        // waiting_for_location toast.
        Device.gpsPhone();
        MainActivity activity = Device.start().get();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        Device.runUntil(() -> true);
        assertEquals(activity.getString(R.string.waiting_for_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filtersUpdateLabelsSearchAndPreferencesAndSurviveARestart() throws Exception {
        MainActivity activity = Device.startAt(YORK_LATITUDE, YORK_LONGITUDE).get();
        assertEquals("Distance: 2 km", text(activity, R.id.distance_filter));
        assertEquals("Min cost: £6", text(activity, R.id.min_cost_filter));

        SeekBar distance = activity.findViewById(R.id.distance_seekbar);
        // The drag aims at x = 0, yet progress stops at 1 because the distance bar has a floor of
        // 1 km. The cost bar's left end is 0, which the label shows as Free.
        dragToStart(distance);
        assertEquals("distance never goes below 1", 1, distance.getProgress());
        assertEquals("Distance: 1 km", text(activity, R.id.distance_filter));
        dragToStart(activity.findViewById(R.id.cost_seekbar));
        assertEquals("Min cost: Free", text(activity, R.id.min_cost_filter));

        // free and unknown-cost car parks only
        search(activity);
        assertEquals(2, Device.carParkMarkers(activity));

        // The dragged values must be stored in preferences: 1 for distance and 0 for minimum cost.
        UserPreferences preferences = new UserPreferences(activity);
        assertEquals(1, preferences.getDistanceFilter());
        assertEquals(0, preferences.getMinCostFilter());
        activity.finish();
        // The restarted activity has no location set. Its labels and seek bar must come from the
        // saved preferences, not from the 2 km and £6 defaults.
        MainActivity restarted = Device.start().get();
        assertEquals("Distance: 1 km", text(restarted, R.id.distance_filter));
        assertEquals(1, ((SeekBar) restarted.findViewById(R.id.distance_seekbar)).getProgress());
        assertEquals("Min cost: Free", text(restarted, R.id.min_cost_filter));
    }

    @Test
    public void drawerSwitchesTheMapTypeAndSavesIt() throws Exception {
        MainActivity activity = Device.start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View leftDrawer = activity.findViewById(R.id.left_drawer);

        // android.R.id.home is the action bar's navigation button, and here it should open the
        // left drawer. One second of animation lets the drawer finish sliding before isDrawerOpen
        // is checked.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Device.animate(activity, Duration.ofSeconds(1));
        assertTrue(drawer.isDrawerOpen(leftDrawer));

        activity.findViewById(R.id.satellite).performClick();
        Device.animate(activity, Duration.ofSeconds(1));
        assertFalse(drawer.isDrawerOpen(leftDrawer));
        assertTrue(Device.mapTexts(activity).get(0).startsWith("Satellite map"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.satellite_check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.road_check).getVisibility());
        // 4 is GoogleMap.MAP_TYPE_HYBRID, which the map shows as satellite. The roads item below
        // saves 1, MAP_TYPE_NORMAL. No animation is needed there, because the label check only
        // depends on the click.
        assertEquals(4, new UserPreferences(activity).getBaseLayer());

        activity.findViewById(R.id.roads).performClick();
        assertTrue(Device.mapTexts(activity).get(0).startsWith("Road map"));
        assertEquals(View.GONE, activity.findViewById(R.id.satellite_check).getVisibility());
        assertEquals(1, new UserPreferences(activity).getBaseLayer());
    }

    @Test
    public void infoWindowShowsNameCostColouredByBandAndDistance() throws Exception {
        // The minimum-cost filter is set to 20 before the activity starts. That lets Riverside
        // Quay at £8 through, so all five York car parks get markers.
        new UserPreferences(Device.app()).setMinCostFilter(20);
        MainActivity activity = Device.startAt(YORK_LATITUDE, YORK_LONGITUDE).get();
        search(activity);
        assertEquals(5, Device.carParkMarkers(activity));

        // costs holds the expected text for each name, and colours holds each name's cost band. As
        // listed, £1.5 and Free are green, £4.5 is orange and £8.0 is red. Station Road has no
        // cost, so it keeps the default TextView colour.
        Map<String, String> costs = new HashMap<>();
        Map<String, Integer> colours = new HashMap<>();
        costs.put("York Central, York", "Min cost: £1.5");
        colours.put("York Central, York", R.color.cost_green);
        costs.put("Minster Street, York", "Min cost: Free");
        colours.put("Minster Street, York", R.color.cost_green);
        costs.put("Castle Multi Storey, York", "Min cost: £4.5");
        colours.put("Castle Multi Storey, York", R.color.cost_orange);
        costs.put("Riverside Quay, York", "Min cost: £8.0");
        colours.put("Riverside Quay, York", R.color.cost_red);
        costs.put("Station Road, York", "Min cost: N/A");
        int defaultColour = new TextView(activity).getCurrentTextColor();
        for (int i = 0; i < 5; i++) {
            Device.tapMarker(activity, "Marker at", i);
            View window = Device.map(activity).getView();
            String name = ((TextView) window.findViewById(R.id.name_location)).getText().toString();
            TextView minCost = window.findViewById(R.id.min_cost);
            // remove both fetches and consumes the expected text. A name shown twice, or a name
            // not in the map, meets null and fails.
            assertEquals(costs.remove(name), minCost.getText().toString());
            Integer colour = colours.get(name);
            assertEquals(name, colour == null ? defaultColour : ContextCompat.getColor(activity, colour), minCost.getCurrentTextColor());
            // The distance is digits, a dot and one digit, then "km" or "m". For example "0.8 km"
            // or "350.0 m" would match.
            assertTrue(((TextView) window.findViewById(R.id.distance)).getText().toString().matches("\\d+\\.\\d k?m"));
        }
        // An empty map means each of the five names was shown exactly once.
        assertTrue(costs.isEmpty());

        // The user's own marker is found by its title. Its window shows the accuracy instead of
        // car park fields, and tapping it must start no activity.
        Device.tapMarker(activity, "Last known location", 0);
        assertEquals("Last known location\nAccurate to 25.0 meters", Device.mapTexts(activity).get(1));
        Device.tapInfoWindow(activity);
        assertNull("the user's own marker opens no details", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void detailsShowTheSectionsWithDataAndHighlightTheTappedChargesRow() throws Exception {
        MainActivity activity = Device.startAt(YORK_LATITUDE, YORK_LONGITUDE).get();
        search(activity);
        CarParkActivity details = openDetails(activity, "York Central, York");

        // The action bar title is the bare name, while the marker text adds the town: "York
        // Central, York".
        assertEquals("York Central", details.getSupportActionBar().getTitle());
        assertEquals("YO1 6JB", text(details, R.id.postcode_value));
        assertEquals("2.10 meters", text(details, R.id.max_height_value));
        assertEquals("Short-Medium", text(details, R.id.stay_type_value));
        assertEquals("Multi Storey", text(details, R.id.park_type_value));
        assertEquals("Yorkshire", text(details, R.id.traffic_news_value));
        assertEquals("Barrier closes at midnight", text(details, R.id.notes_value));
        assertEquals("York Parking Ltd", text(details, R.id.operator_value));
        assertEquals("info@york-parking.example", text(details, R.id.operator_email_value));
        assertEquals("central@york-parking.example", text(details, R.id.car_park_email_value));
        assertEquals("+44 019-040-00101", text(details, R.id.car_park_phone_value));
        // Payment lists the method first and then one ✓ row per accepted way. Features also use ✓,
        // while concessions and facilities use ★.
        assertEquals(List.of("Pay on Exit", "✓ Coins", "✓ Card"), Device.texts(details.findViewById(R.id.payment_layout)));
        assertEquals(List.of("✓ Lifts", "✓ CCTV", "✓ Staffed"), Device.texts(details.findViewById(R.id.features_layout)));
        assertEquals(List.of("★ Annual", "★ Blue Badge"), Device.texts(details.findViewById(R.id.concessions_layout)));
        assertEquals(List.of("★ Toilets", "★ Electric charging"), Device.texts(details.findViewById(R.id.facilities_layout)));

        TableLayout charges = details.findViewById(R.id.charges_summary_table);
        // The table holds three rows: row 0, then the two charge rows checked below.
        assertEquals(3, charges.getChildCount());
        assertEquals(List.of("250", "Standard", "08:00 am", "06:00 pm", "0", "1", "£1.5", "Tariff"),
                Device.texts(charges.getChildAt(1)));
        // This charge has no tariff value, so the last cell shows N/A.
        assertEquals(List.of("12", "Disabled", "08:00 am", "06:00 pm", "1", "0", "£9.0", "N/A"),
                Device.texts(charges.getChildAt(2)));
        int offWhite = ContextCompat.getColor(details, R.color.off_white);
        int white = ContextCompat.getColor(details, R.color.white);
        // Tapping a row gives it the off_white background. Tapping another row sets the first one
        // back to white, so of these two rows only the last tapped is highlighted.
        charges.getChildAt(1).performClick();
        assertEquals(offWhite, ((ColorDrawable) charges.getChildAt(1).getBackground()).getColor());
        charges.getChildAt(2).performClick();
        assertEquals(white, ((ColorDrawable) charges.getChildAt(1).getBackground()).getColor());
        assertEquals(offWhite, ((ColorDrawable) charges.getChildAt(2).getBackground()).getColor());
    }

    @Test
    public void detailsHideTheSectionsWithoutData() throws Exception {
        MainActivity activity = Device.startAt(YORK_LATITUDE, YORK_LONGITUDE).get();
        search(activity);
        CarParkActivity details = openDetails(activity, "Minster Street, York");

        for (int id : new int[] {R.id.max_height_layout, R.id.stay_type_layout, R.id.park_type_layout, R.id.notes_layout,
                R.id.contact_header, R.id.contact_layout, R.id.payment_header, R.id.payment_layout, R.id.feaures_header,
                R.id.features_layout, R.id.concessions_header, R.id.facilities_header, R.id.charges_summary_header,
                R.id.charges_summary_table}) {
            // Minster Street has no data for any of these sections, so each must be GONE. The
            // resource entry name labels whichever id fails.
            assertEquals(details.getResources().getResourceEntryName(id), View.GONE, details.findViewById(id).getVisibility());
        }
        // The postcode section stays visible because this car park has one.
        assertEquals("YO1 7HH", text(details, R.id.postcode_value));
    }

    @Test
    public void aCarParkWithOnlyAnEntranceAndAMapPointIsPlacedAtItsMapPoint() throws Exception {
        MainActivity activity = Device.startAt(YORK_LATITUDE, YORK_LONGITUDE).get();
        search(activity);
        CarParkActivity details = openDetails(activity, "Minster Street, York");

        // The CarPark extra put into the details intent should sit at the WGS84 conversion of
        // OSGB36 easting 460350, northing 452250, to within 1e-9 degrees.
        CarPark carPark = (CarPark) details.getIntent().getSerializableExtra("CarPark");
        LatLng map = ProjectionConverter.convertOSGB36ToWGS84(460350, 452250);
        assertEquals(map.getLat(), carPark.mapLatitude, 1e-9);
        assertEquals(map.getLng(), carPark.mapLongitude, 1e-9);
    }

    @Test
    public void directionsGoFromTheUserToTheCarParkEntrance() throws Exception {
        MainActivity activity = Device.startAt(YORK_LATITUDE, YORK_LONGITUDE).get();
        search(activity);
        CarParkActivity details = openDetails(activity, "York Central, York");

        shadowOf(details).clickMenuItem(R.id.action_directions);
        Intent directions = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        CarPark carPark = (CarPark) details.getIntent().getSerializableExtra("CarPark");
        // Double.toString prints the York constants as 53.96 and -1.082, which gives the saddr
        // part. daddr must be the entrance point, not the map point.
        assertEquals("https://maps.google.com/maps?saddr=53.96,-1.082&daddr=" + carPark.entranceLatitude + ","
                + carPark.entranceLongitude, directions.getDataString());
        // The entrance and map latitudes must differ, or the URL check above could not tell the
        // two points apart.
        assertTrue(carPark.entranceLatitude != carPark.mapLatitude);
    }
}
