package briralio.uk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class UserPreferences {

    private static final String PREFERENCES_NAME = "car_parks_uk_preferences";
    private static final String BASE_LAYER = "base_layer";
    private static final String CACHE_LATITUDE = "cache_latitude";
    private static final String CACHE_LONGITUDE = "cache_longitude";
    private static final String ACCURACY = "accuracy";
    private static final String DISTANCE_FILTER = "distance_filter";
    private static final String MIN_COST_FILTER = "min_cost_filter";

    /**
     * Instance of {@link SharedPreferences}
     */
    private SharedPreferences preferences;
    /**
     * Instance of {@link android.content.SharedPreferences.Editor}
     */
    private SharedPreferences.Editor editor;

    public UserPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Committing an empty edit writes nothing; all setters share this single editor.
        editor.commit();
    }

    /**
     * A method to store base layer's name in {@link UserPreferences}
     * @param iLayer constant of base layer
     */
    public void setBaseLayer(int iLayer) {
        editor.putInt(BASE_LAYER, iLayer).commit();
    }

    /**
     * A method to get last base layer's name stored in {@link UserPreferences}
     * @return last base layer's constant name
     */
    public int getBaseLayer() {
        // The normal map type is returned when no base layer has been stored.
        return preferences.getInt(BASE_LAYER, GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * A method to store last location for cache
     * @param latLng for user
     */
    public void setCacheLatLng(LatLng latLng) {
        // Stored as floats, so coordinates lose precision beyond about seven significant digits.
        editor.putFloat(CACHE_LATITUDE, (float)latLng.latitude);
        editor.putFloat(CACHE_LONGITUDE, (float)latLng.longitude);
        editor.commit();
    }

    /**
     * A method to get last cached location
     * @return last cached location
     */
    public LatLng getCacheLatLng() {
        double latitude = preferences.getFloat(CACHE_LATITUDE, 0);
        double longitude = preferences.getFloat(CACHE_LONGITUDE, 0);
        // 0 doubles as the missing marker, so a real fix on the equator or the prime meridian is
        // treated as no cache and null is returned.
        return (latitude != 0 && longitude != 0) ? new LatLng(latitude, longitude) : null;
    }

    /**
     * A method for storing location accuracy of last known user's location
     * @param accuracy to store
     */
    public void setAccuracy(float accuracy) {
        editor.putFloat(ACCURACY, accuracy).commit();
    }

    /**
     * A method to return last known accuracy of user's location
     * @return accuracy
     */
    public float getAccuracy() {
        // 0 is returned when no accuracy was stored, matching the value used for a missing fix.
        return preferences.getFloat(ACCURACY, 0);
    }

    /**
     * A method for storing last used distance filter value by user
     * @param distanceFilter to store
     */
    public void setDistanceFilter(int distanceFilter) {
        editor.putInt(DISTANCE_FILTER, distanceFilter).commit();
    }

    /**
     * A method to return last used distance filter value by user
     * @return distance filter value
     */
    public int getDistanceFilter() {
        // 2 is returned when the user has never chosen a distance filter.
        return preferences.getInt(DISTANCE_FILTER, 2);
    }

    /**
     * A method to store last used minimum cost filter value
     * @param minCostFilter value
     */
    public void setMinCostFilter(int minCostFilter) {
        editor.putInt(MIN_COST_FILTER, minCostFilter).commit();
    }

    /**
     * A method to return last used minimum cost filter value
     * @return minimum cost value
     */
    public int getMinCostFilter() {
        // 6 is returned when the user has never chosen a minimum cost filter.
        return preferences.getInt(MIN_COST_FILTER, 6);
    }
}
