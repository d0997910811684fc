/*
 * Hosts the map screen that finds car parks near the user. onCreate shows a splash and queues a
 * check that the car park database holds the expected number of records, copying it from assets
 * through CopyAssetsToSqliteTask when it does not. It then wires up the map, the location tracker,
 * the drawer and two filter seek bars. The distance and minimum-cost filters are kept in fields
 * and in UserPreferences, and are fed to SearchBriraLioTask when the search action runs. The
 * splash closes only once both its timer and the asset copy are done, and back navigation stays
 * blocked until then.
 */
package briralio.uk.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import briralio.uk.R;
import briralio.uk.asynctasks.CopyAssetsToSqliteTask;
import briralio.uk.asynctasks.SearchBriraLioTask;
import briralio.uk.interfaces.IDistance;
import briralio.uk.interfaces.ILocation;
import briralio.uk.interfaces.IMinCost;
import briralio.uk.listeners.FilterChangeListener;
import briralio.uk.listeners.MainActivityClickListener;
import briralio.uk.listeners.SeekbarTouchListener;
import briralio.uk.models.CarPark;
import briralio.uk.utils.AdsManager;
import briralio.uk.utils.GoogleMapUtils;
import briralio.uk.utils.IntentManager;
import briralio.uk.utils.LocationTracker;
import briralio.uk.utils.SplashUtils;
import briralio.uk.utils.SqliteUtils;
import briralio.uk.utils.ToastUtils;
import briralio.uk.utils.UserPreferences;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/**
 * Main Activity
 * @see AppCompatActivity
 * @see ILocation
 * @see IDistance
 * @see IMinCost
 */
public class MainActivity extends AppCompatActivity implements ILocation, IDistance, IMinCost
{
    /**
     * The car park table must contain exactly this many rows. Any other count, including a partial
     * copy, starts CopyAssetsToSqliteTask with the current count.
     */
    public static final int CAR_PARKS_RECORDS = 22076;
    private SplashUtils splashUtils;
    private ActionBar actionBar;
    private SearchBriraLioTask briraLioTask;
    private MenuItem miSearch;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private SqliteUtils sqliteUtils;
    private HashMap<String, CarPark> briraLioHashMap;
    private GoogleMapUtils googleMapUtils;
    private IntentManager intentManager;
    private CopyAssetsToSqliteTask assetsToSqliteTask;
    private ToastUtils toastUtils;
    private UserPreferences preferences;
    private LocationTracker locationTracker;
    private MainActivityClickListener clickListener;
    private TextView tvDistanceFilter;
    private TextView tvMinCostFilter;
    private int distance;
    private int minCost;
    private ImageView ivRoadCheck;
    private ImageView ivSatelliteCheck;
    private AdsManager adsManager;

    /**
     * closeSplash requires both splashTimeCompleted and assetsCopied, and is skipped once
     * activityDestroyed is set. backAllowed gates onBackPressed. userDeniedLocationRequest stops
     * onResume from registering for location updates.
     */
    public boolean activityDestroyed = false;
    public boolean splashTimeCompleted = false;
    public boolean assetsCopied = false;
    public boolean backAllowed = false;
    public boolean userDeniedLocationRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        showSplash();

        // Order matters: this step creates sqliteUtils and toastUtils, which initialize then
        // passes to SearchBriraLioTask.
        copyAssetsToSqlite();

        setTitle(R.string.car_parks);
        setContentView(R.layout.activity_main);

        initialize();
    }

    private void showSplash()
    {
        actionBar = getSupportActionBar();
        splashUtils = new SplashUtils(actionBar, this);
        splashUtils.show();
    }

    private void copyAssetsToSqlite()
    {
        /** check to see if the database has been copied from the assets folder */
        toastUtils = new ToastUtils(this);
        sqliteUtils = new SqliteUtils(this);

        Handler handler = new Handler();
        // The check is posted to this thread's handler, so it runs after onCreate returns rather
        // than inside it.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                sqliteUtils.openDatabase();
                int numOfRows = sqliteUtils.getCarParkCount();

                // If the count is lower, for example, the copy task is started with that count as
                // its argument. An exact match marks the copy as already done, so closeSplash may
                // close the splash.
                if (numOfRows != CAR_PARKS_RECORDS)
                {
                    assetsToSqliteTask = new CopyAssetsToSqliteTask(MainActivity.this, sqliteUtils, toastUtils);
                    assetsToSqliteTask.execute(numOfRows);
                }
                else
                {
                    assetsCopied = true;
                }
            }
        });
    }

    /**
     * Builds the ad banner, preferences, tracker, drawer, map and filters. It also creates a first
     * SearchBriraLioTask, so briraLioTask is never null for the status checks in searchBriraLio,
     * closeDatabaseSafely and onDestroy. miSearch is still unset at that point, because the menu
     * is inflated later.
     */
    private void initialize()
    {
        adsManager = AdsManager.getInstance(this);
        adsManager.setUpAndLoadBanner(this, R.id.adView);

        preferences = new UserPreferences(this);

        /** initialize the location tracker */
        locationTracker = new LocationTracker(this, preferences);
        intentManager = new IntentManager(this);

        /** Navigation drawer stuff starts here */
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_opened, R.string.drawer_closed);
        drawerLayout.setDrawerListener(drawerToggle);

        ScrollView leftDrawer = findViewById(R.id.left_drawer);
        ivRoadCheck = findViewById(R.id.road_check);
        ivSatelliteCheck = findViewById(R.id.satellite_check);

        // This empty map is shared by reference with GoogleMapUtils.
        briraLioHashMap = new HashMap<>();

        googleMapUtils = new GoogleMapUtils(this, preferences, briraLioHashMap, ivRoadCheck, ivSatelliteCheck, locationTracker);
        googleMapUtils.setupMap();

        clickListener = new MainActivityClickListener(googleMapUtils, drawerLayout, leftDrawer, ivRoadCheck, ivSatelliteCheck);

        // One touch listener and one change listener serve both seek bars. FilterChangeListener
        // receives this activity, which implements IDistance and IMinCost.
        SeekbarTouchListener touchListener = new SeekbarTouchListener();
        FilterChangeListener filterChangeListener = new FilterChangeListener(this);

        /** set up the distance seek bar */
        distance = preferences.getDistanceFilter();
        // The saved distance is both the seek bar position and the label value; 5, for example,
        // shows the distance string, then 5, then the km string.
        tvDistanceFilter = findViewById(R.id.distance_filter);
        tvDistanceFilter.setText(getString(R.string.distance) + distance + getString(R.string.km));

        SeekBar distanceSeekbar = findViewById(R.id.distance_seekbar);
        distanceSeekbar.setProgress(distance);
        distanceSeekbar.setOnTouchListener(touchListener);
        distanceSeekbar.setOnSeekBarChangeListener(filterChangeListener);

        /** set up the min cost seek bar */
        minCost = preferences.getMinCostFilter();
        tvMinCostFilter = findViewById(R.id.min_cost_filter);
        // Zero shows the free string. Any other value shows the pound sign before the whole-pound
        // figure, so 3 gives the pound sign followed by 3.
        tvMinCostFilter.setText(getString(R.string.min_cost) + (minCost == 0 ? getString(R.string.free) : getString(R.string.pound_sign) + minCost));

        SeekBar minCostSeekbar = findViewById(R.id.cost_seekbar);
        minCostSeekbar.setProgress(minCost);
        minCostSeekbar.setOnTouchListener(touchListener);
        minCostSeekbar.setOnSeekBarChangeListener(filterChangeListener);

        /** Attach click listener to the map type layouts */
        findViewById(R.id.roads).setOnClickListener(clickListener);
        findViewById(R.id.satellite).setOnClickListener(clickListener);

        /** get the action bar to set home button enabled */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        /** create the search car parks task */
        briraLioTask = new SearchBriraLioTask(this, sqliteUtils, toastUtils, miSearch, googleMapUtils);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore keeps the drawer indicator in step with the drawer's open state.
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.actions_main, menu);
        // The search item is kept so that each new SearchBriraLioTask receives it.
        miSearch = menu.findItem(R.id.action_search);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer toggle handles the home button press first; all other items fall through to
        // the switch.
        if(drawerToggle.onOptionsItemSelected(item))
            return true;

        switch(item.getItemId())
        {
            case R.id.action_search:
                searchBriraLio();
                break;

            case R.id.action_show_location:
                locationTracker.showLocation(googleMapUtils);
                break;

            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.rate:
                intentManager.startRateIntent();
                break;

            case R.id.more_apps:
                intentManager.startMoreAppsIntent();
                break;

            case R.id.privacy_policy:
                intentManager.startPrivacyPolicyIntent();
                break;

            case R.id.share:
                intentManager.startShareIntent();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When this method is called, the Search Car Parks Task is called to look for car parks within the user's specified selection
     */
    private void searchBriraLio()
    {
        // A search needs both a ready map and a known user position; without a position, the
        // tracker shows its message instead.
        if (googleMapUtils.getMap() != null)
        {
            LatLng latLng = locationTracker.getUserLatLng();
            if(latLng != null)
            {
                // A running search is neither interrupted nor duplicated. Otherwise a new task is
                // built, because an AsyncTask instance can execute only once.
                if(briraLioTask.getStatus() != AsyncTask.Status.RUNNING)
                {
                    briraLioTask = new SearchBriraLioTask(this, sqliteUtils, toastUtils, miSearch, googleMapUtils);
                    // The task takes its parameters in the order latitude, longitude, distance,
                    // minimum cost, all as doubles.
                    briraLioTask.execute(latLng.latitude, latLng.longitude, (double)distance, (double)minCost);
                }
            }
            else
                locationTracker.showAppropriateMsg();
        }

    }

    /**
     * This method is called to close the splash screen
     */
    public void closeSplash()
    {
        // Both conditions must hold, so whichever of the splash timer and the asset copy finishes
        // last triggers the close. From then on, back presses are accepted.
        if(!activityDestroyed)
        {
            if(splashTimeCompleted && assetsCopied)
            {
                backAllowed = true;
                splashUtils.close();
            }
        }
    }

    @Override
    public void onLocationChanged(LatLng latLng, float accuracy)
    {
        locationTracker.updateLocation(googleMapUtils, latLng, accuracy);
    }

    @Override
    public void onDistanceChanged(int distance)
    {
        // Each filter change updates, together, the field used by the next search, the label and
        // the stored preference.
        this.distance = distance;
        tvDistanceFilter.setText(getString(R.string.distance) + distance + getString(R.string.km));
        preferences.setDistanceFilter(distance);
    }

    @Override
    public void onMinCostChanged(int minCost)
    {
        this.minCost = minCost;
        tvMinCostFilter.setText(getString(R.string.min_cost) + (minCost == 0 ? getString(R.string.free) : getString(R.string.pound_sign) + minCost));
        preferences.setMinCostFilter(minCost);
    }

    /**
     * When this Activity is in the foreground, set location tracker to register for location updates
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // The database is reopened on every resume because onPause may have closed it.
        sqliteUtils.openDatabase();
        if(!userDeniedLocationRequest)
            locationTracker.registerForLocationUpdates();
    }

    /**
     * When this Activity is in the background, set location tracker to stop location updates
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // The database may stay open after a pause while a background task is still working with
        // it.
        closeDatabaseSafely();
        locationTracker.unregisterForLocationUpdates();
    }

    private void closeDatabaseSafely()
    {
        /** only close database if neither the copy assets task nor the search task is running */
        if (assetsToSqliteTask != null && assetsToSqliteTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        // Unlike assetsToSqliteTask, which stays null when no copy was needed, briraLioTask needs
        // no null check because initialize always creates one.
        if(briraLioTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        sqliteUtils.closeDatabase();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fine and coarse location requests are handled identically, and only the first grant
        // result decides between grant and denial.
        if(requestCode == LocationTracker.PERMISSION_ACCESS_FINE_LOCATION || requestCode == LocationTracker.PERMISSION_ACCESS_COARSE_LOCATION)
        {
            if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                // On grant the map is set up again and updates start. On denial, the flag stops
                // onResume from registering.
                googleMapUtils.setupMap();
                locationTracker.registerForLocationUpdates();
                userDeniedLocationRequest = false;
            }
            else
                userDeniedLocationRequest = true;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back presses are ignored until closeSplash has closed the splash.
        if(backAllowed)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // This is set first so that a later closeSplash call does nothing once the activity is
        // gone. The database is then closed, unless the copy task is still writing to it; the
        // task closes it when it ends.
        activityDestroyed = true;
        briraLioTask.cancelIfRunning();
        if (assetsToSqliteTask == null || assetsToSqliteTask.getStatus() != AsyncTask.Status.RUNNING)
            sqliteUtils.closeDatabase();
        super.onDestroy();
    }
}
