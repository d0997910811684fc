/*
 * Sets up the map screen. It obtains the map fragment's GoogleMap asynchronously, applies the
 * saved base layer and a starting camera, then builds the user location layer, the car park layer
 * and the info window handlers, all given the same car park map. Base layer changes that reach
 * onLayerChange update both the map and the stored preference. Until the map callback has run,
 * googleMap and the layer fields are null, so the getters return null and onLayerChange does
 * nothing.
 */
package briralio.uk.utils;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import briralio.uk.R;
import briralio.uk.adapters.CarParkInfoWindowAdapter;
import briralio.uk.interfaces.IBaseLayer;
import briralio.uk.layers.BriraLioLayer;
import briralio.uk.layers.UserLocationLayer;
import briralio.uk.listeners.CarParkInfoWindowClickListener;
import briralio.uk.models.CarPark;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/**
 *
 * Google Map Utils
 * ================================================================================
 */

public class GoogleMapUtils implements IBaseLayer {

    private GoogleMap googleMap;
    private UserPreferences preferences;
    /**
     * Starting camera target, used with zoom 6 in init.
     */
    private LatLng ukLatLng = new LatLng(54.314072, -2.230010);
    private AppCompatActivity activity;
    private UserLocationLayer locationLayer;
    private BriraLioLayer briraLioLayer;
    /**
     * The same map reference is passed to the car park layer, the info window adapter and the
     * click listener.
     */
    private HashMap<String, CarPark> briraLioHashMap;
    private ImageView ivRoadCheck, ivSatelliteCheck;
    private LocationTracker locationTracker;

    public GoogleMapUtils(AppCompatActivity activity, UserPreferences preferences, HashMap<String, CarPark> briraLioHashMap,
                          ImageView ivRoadCheck, ImageView ivSatelliteCheck, LocationTracker locationTracker) {
        this.activity = activity;
        this.preferences = preferences;
        this.briraLioHashMap = briraLioHashMap;
        this.ivRoadCheck = ivRoadCheck;
        this.ivSatelliteCheck = ivSatelliteCheck;
        this.locationTracker = locationTracker;
    }

    /**
     * Set Up
     * ================================================
     */

    public void setupMap() {
        // The cast assumes R.id.map_fragment is a SupportMapFragment in the activity's layout.
        // getMapAsync delivers the map later through the callback.
        final SupportMapFragment mapFragment = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment));
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap _googleMap) {
                googleMap = _googleMap;
                if (googleMap != null) {
                    // The order matters: init sets the map type and camera, initLayers creates
                    // locationLayer, and only then can the last known location be shown on that
                    // layer.
                    init();
                    initLayers();
                    locationTracker.showLastKnownLocation(locationLayer);
                }
            }
        });
    }

    /**
     * Init Google Map
     * ================================================
     */

    private void init() {
        // Only MAP_TYPE_NORMAL shows the road check mark; any other stored type shows the
        // satellite one. Neither image is hidden here, so the other keeps the visibility the
        // layout gave it.
        final int baseLayer = preferences.getBaseLayer();
        if (baseLayer == GoogleMap.MAP_TYPE_NORMAL) {
            ivRoadCheck.setVisibility(View.VISIBLE);
        } else {
            ivSatelliteCheck.setVisibility(View.VISIBLE);
        }
        googleMap.setMapType(baseLayer);
        // Zoom 6 is a wide view centred on ukLatLng; it is applied at once, without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ukLatLng, 6));
    }

    /**
     * Init All the layers
     * ================================================
     */

    private void initLayers() {
        locationLayer = new UserLocationLayer(activity, googleMap);
        // The layers can be built only here, because they need the live GoogleMap.
        briraLioLayer = new BriraLioLayer(googleMap, briraLioHashMap);

        CarParkInfoWindowAdapter infoWindowAdapter = new CarParkInfoWindowAdapter(activity, locationLayer, briraLioHashMap);
        CarParkInfoWindowClickListener carParkInfoWindowClickListener = new CarParkInfoWindowClickListener(activity,
                locationLayer, briraLioHashMap, locationTracker);
        googleMap.setInfoWindowAdapter(infoWindowAdapter);
        // The adapter and the listener both receive locationLayer and the shared car park map, so
        // info window content and click handling draw on the same data.
        googleMap.setOnInfoWindowClickListener(carParkInfoWindowClickListener);
    }

    /**
     * On Layer Changed
     * ================================================================================
     */

    @Override
    public void onLayerChange(int baseLayer) {
        // A layer change before the map is ready is ignored and is not saved to preferences.
        if (googleMap != null) {
            googleMap.setMapType(baseLayer);
            preferences.setBaseLayer(baseLayer);
        }
    }

    /**
     * Getters
     * ================================================================================
     */

    public UserLocationLayer getLocationLayer() {
        // This stays null until the map callback has run initLayers. The same holds for the car
        // park layer and the map.
        return locationLayer;
    }

    public BriraLioLayer getBriraLioLayer() {
        return briraLioLayer;
    }

    public GoogleMap getMap() {
        return googleMap;
    }
}
