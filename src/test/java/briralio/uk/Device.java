package briralio.uk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import briralio.uk.activities.MainActivity;

import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the phone's part for the launcher and the tests: location features, permissions and fixes,
 * starting the app from its launcher entry, and letting its threads and timers run.
 */
public final class Device {

    private Device() { }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The GPS feature with its provider on, and the location permissions granted. */
    public static void gpsPhone() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    public static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Starts the activity the manifest marks MAIN/LAUNCHER, as the phone's launcher does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<T> launcher = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    public static void runUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background tasks started from now on wait until runHeldTasks. */
    public static List<Runnable> holdBackgroundTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    public static void runHeldTasks(List<Runnable> held) {
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device's clock run on, firing the timers due. */
    public static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the clock run on for the duration, drawing a frame every 16 ms so animations move on. */
    public static void animate(Activity activity, Duration duration) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (long ms = 0; ms < duration.toMillis(); ms += 16) {
            wait(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The text of every TextView shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A GPS phone at the given fix, with the app started and its splash closed. */
    public static ActivityController<MainActivity> startAt(double latitude, double longitude) throws ClassNotFoundException {
        gpsPhone();
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(LocationManager.GPS_PROVIDER, latitude, longitude, 25));
        return start();
    }

    /** The app started from its launcher entry, with its splash closed. */
    public static ActivityController<MainActivity> start() throws ClassNotFoundException {
        ActivityController<MainActivity> controller = launch();
        wait(Duration.ofSeconds(3));
        runUntil(() -> controller.get().backAllowed);
        return controller;
    }

    public static SupportMapFragment map(AppCompatActivity activity) {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
    }

    /** What the map shows: its type and camera, the open info window, then one line per marker. */
    public static List<String> mapTexts(AppCompatActivity activity) {
        return texts(map(activity).getView());
    }

    /** How many car park markers the map shows (the user's own marker has a title). */
    public static long carParkMarkers(AppCompatActivity activity) {
        return mapTexts(activity).stream().filter(text -> text.startsWith("Marker at")).count();
    }

    /** Taps the n-th marker (from 0) whose line starts with the text. */
    public static void tapMarker(AppCompatActivity activity, String text, int n) {
        for (TextView view : views(map(activity).getView(), TextView.class)) {
            if (view.hasOnClickListeners() && view.getText().toString().startsWith(text) && n-- == 0) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no marker " + text + " in " + mapTexts(activity));
    }

    /** Taps the open info window. */
    public static void tapInfoWindow(AppCompatActivity activity) {
        for (FrameLayout view : views(map(activity).getView(), FrameLayout.class)) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no info window");
    }

    /** The views of the class under the view. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View child : views(view)) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
        }
        return found;
    }

    private static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
