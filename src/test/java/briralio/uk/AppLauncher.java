package briralio.uk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import briralio.uk.activities.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on Robolectric as a phone would (README: the start command). Not a test: the plain
 * test run skips it. The device's position comes from -Dlatitude and -Dlongitude (default: the
 * middle of York, where the sample car parks are).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        double latitude = Double.parseDouble(System.getProperty("latitude", "53.9600"));
        double longitude = Double.parseDouble(System.getProperty("longitude", "-1.0820"));
        MainActivity activity = Device.startAt(latitude, longitude).get();

        File screenshot = new File("target/screenshots/start.png");
        Device.screenshot(activity, screenshot);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle()
                + (activity.getSupportActionBar().isShowing() ? "" : " (action bar hidden)"));
        System.out.println("Shown: " + Device.texts(activity.getWindow().getDecorView()));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("car_parks_uk.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT name, location, min_cost FROM Car_Parks ORDER BY reference_num", null)) {
            System.out.println("Car parks in the database: " + cursor.getCount());
            while (cursor.moveToNext()) {
                System.out.println("  " + cursor.getString(0) + ", " + cursor.getString(1) + " (min cost "
                        + cursor.getInt(2) + "p)");
            }
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }
}
