package briralio.uk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import briralio.uk.R;
import briralio.uk.layers.UserLocationLayer;
import briralio.uk.listeners.UserLocationListener;

import com.google.android.gms.maps.model.LatLng;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.Context.LOCATION_SERVICE;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;

public class LocationTracker {

    /**
     * This constant represents minimum time to notify location manager for receiving alerts
     */
    private static final long MIN_TIME = 10000;
    /**
     * This constant represents minimum distance to notify location manager for receiving alerts
     */
    private static final float MIN_DISTANCE = 20;
    /**
     * Constants for permissions requests
     */
    public static final int PERMISSION_ACCESS_FINE_LOCATION = 1;
    public static final int PERMISSION_ACCESS_COARSE_LOCATION = 2;
    /**
     * Instance of App's context
     */
    private Context context;
    /**
     * Instance of {@link UserPreferences}
     */
    private UserPreferences preferences;
    /**
     * Instance of location manager
     */
    private LocationManager locationManager;
    /**
     * Instance of {@link UserLocationListener}
     * To fetch gps coordinates
     */
    private UserLocationListener locationListener;
    /**
     * Last known position of the user
     */
    private LatLng userLatLng;
    private PackageManager packageManager;
    private Location location;

    /**
     * Constructor of the class LocationTracker
     * @param context of the application
     * @param preferences to store last caught location
     */
    public LocationTracker(Context context, UserPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        packageManager = context.getPackageManager();
        locationListener = new UserLocationListener(this.context);
        locationManager = (LocationManager) this.context.getSystemService(LOCATION_SERVICE);
    }

    /**
     * A method for showing last known location
     * @param locationLayer to store markers
     */
    public void showLastKnownLocation(UserLocationLayer locationLayer) {
        // Stays 0 when neither a live nor a cached fix exists; the marker is then skipped anyway.
        float lastLocationAccuracy = 0;
        // The assignment keeps the fresh fix in userLatLng; when none is available the cached one
        // from preferences is used instead, so a marker can still appear with no permission or
        // provider fix.
        if((userLatLng = getLastKnownLocation()) != null){
            // Must run after getLastKnownLocation, since it reads the location field that call
            // just set.
            lastLocationAccuracy = getLastLocationAccuracy();
            preferences.setCacheLatLng(userLatLng);
            preferences.setAccuracy(lastLocationAccuracy);
        } else {
            userLatLng = preferences.getCacheLatLng();
            lastLocationAccuracy = preferences.getAccuracy();
        }
        if(userLatLng != null) locationLayer.addMarker(userLatLng, context.getString(R.string.last_known_location), lastLocationAccuracy);
    }

    /**
     * A method to get device's location
     * @return LatLng
     */
    private LatLng getLastKnownLocation() {
        // Returns null without fine location permission, even if coarse is granted, so the caller
        // falls back to the cache.
        if (ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) return null;
        if(locationManager != null) {
            // GPS is tried first; the network provider is asked only when GPS is absent or has no
            // stored fix. The assignment inside the condition leaves the chosen fix in the
            // location field for getLastLocationAccuracy.
            if(isDeviceHasGPSProvider() && (location = locationManager.getLastKnownLocation(GPS_PROVIDER)) != null
                    || (isDeviceHasNetworkProvider() && (location = locationManager.getLastKnownLocation(NETWORK_PROVIDER)) != null)) {
                return new LatLng(location.getLatitude(), location.getLongitude());
            }
        }
        return null;
    }

    /**
     * A method to get last location's accuracy
     * @return float accuracy
     */
    private float getLastLocationAccuracy() {
        // Reports 0 when no fix has ever been read.
        return location != null ? location.getAccuracy() : 0;
    }

    /**
     * A method to move camera on user's real location
     */
    public void showLocation(GoogleMapUtils mapUtils) {
        if(mapUtils.getMap() != null){
            // userLatLng is null until a last known or updated fix arrives; the user is then told
            // why instead.
            if(userLatLng != null) {
                mapUtils.getLocationLayer().animateCamera(userLatLng);
            } else {
                showAppropriateMsg();
            }
        }
    }

    /**
     * A method to update user location
     */
    public void updateLocation(GoogleMapUtils mapUtils, LatLng latLng, float accuracy) {
        if(mapUtils.getMap() != null){
            // Saved only while a map exists, so updates arriving before the map is ready leave
            // userLatLng unchanged.
            userLatLng = latLng;
            mapUtils.getLocationLayer().moveMarker(latLng, context.getString(R.string.current_location), accuracy);
        }
    }

    /**
     * A method to start listening location changes
     */
    public void registerForLocationUpdates() {
        if(locationManager != null) {
            // Only one provider is registered: GPS when the device has it, otherwise network.
            // Without either feature nothing is registered and no message is shown.
            if(isDeviceHasGPSProvider()) {
                if (ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // The context must be an Activity here or the cast throws. Updates are not
                    // registered on this call; it has to be repeated after the permission result
                    // arrives.
                    ActivityCompat.requestPermissions((Activity)context,
                            new String[]{ACCESS_FINE_LOCATION},
                            PERMISSION_ACCESS_FINE_LOCATION);
                } else {
                    locationManager.requestLocationUpdates(GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, locationListener);
                }
            } else if(isDeviceHasNetworkProvider()) {
                if (ActivityCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity)context,
                            new String[]{ACCESS_COARSE_LOCATION},
                            PERMISSION_ACCESS_COARSE_LOCATION);
                } else {
                    locationManager.requestLocationUpdates(NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, locationListener);
                }
            }
        } else {
            // Reached only when the system returned no location service.
            Toast.makeText(context, context.getString(R.string.no_location_services), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A method to stop listening location changes
     */
    public void unregisterForLocationUpdates() {
        // Safe to call repeatedly; removing a listener that was never registered is allowed by
        // LocationManager.
        if(locationManager != null) locationManager.removeUpdates(locationListener);
    }

    /**
     * A method to return user's location
     * @return Position of the user
     */
    public LatLng getUserLatLng() {
        return userLatLng;
    }

    /**
     * A method to show appropriate message
     */
    public void showAppropriateMsg() {
        // Checks fine permission even on devices that would use the network provider, and asks for
        // it before any message is shown.
        if (ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity)context,
                    new String[]{ACCESS_FINE_LOCATION},
                    PERMISSION_ACCESS_FINE_LOCATION);
            return;
        }
        // Mirrors registerForLocationUpdates: GPS is judged when the device has it, otherwise the
        // network provider.
        if(isDeviceHasGPSProvider()) {
            if (isGPSEnabled()) {
                Toast.makeText(context, context.getString(R.string.waiting_for_location), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.enable_gps), Toast.LENGTH_SHORT).show();
            }
        } else {
            if(isNetworkEnabled()) {
                Toast.makeText(context, context.getString(R.string.waiting_for_location), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.enable_network), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Reports whether the hardware feature exists, not whether the provider is switched on.
     */
    private boolean isDeviceHasGPSProvider() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    private boolean isDeviceHasNetworkProvider() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
    }

    /**
     * A method to check if gps provider is enabled
     * @return true if it is enabled and false otherwise
     */
    private boolean isGPSEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * A method to check if network provider is enabled
     * @return true if it is enabled and false otherwise
     */
    private boolean isNetworkEnabled() {
        return  locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
