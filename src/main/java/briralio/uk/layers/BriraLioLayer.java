/*
 * Draws car parks as markers on a Google map and records which car park each marker stands for,
 * keyed by marker id. That lookup map is passed in by the caller, so other classes can resolve a
 * tapped marker back to its car park. Each add call first removes the previous markers and empties
 * the map, so it only ever holds the latest set.
 */
package briralio.uk.layers;

import briralio.uk.R;
import briralio.uk.models.CarPark;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BriraLioLayer {

    private GoogleMap googleMap;
    /**
     * Held by reference, so clearing it here also empties the caller's map.
     */
    private HashMap<String, CarPark> briraLioHashMap;
    private List<Marker> carParkMarkers;

    public BriraLioLayer(GoogleMap map, HashMap<String, CarPark> briraLioHashMap) {
        this.googleMap = map;
        this.briraLioHashMap = briraLioHashMap;
        carParkMarkers = new ArrayList<>();
    }

    /**
     * Replaces rather than appends: an empty list leaves no car park markers on the map.
     */
    public void add(List<CarPark> briraLio) {
        clear();
        // One descriptor is created per call and reused for every marker.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_park_marker);

        // Put the carpark marker in the list and to the hashmap for later use
        for (CarPark carPark : briraLio) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(carPark.mapLatitude, carPark.mapLongitude))
                    .icon(icon);
            Marker marker = googleMap.addMarker(markerOptions);
            // Keyed by the marker's id, the same value an info-window click listener later gets
            // from marker.getId().
            briraLioHashMap.put(marker.getId(), carPark);
            carParkMarkers.add(marker);
        }
    }

    private void clear() {
        for (Marker marker : carParkMarkers) {
            marker.remove();
        }
        briraLioHashMap.clear();
        carParkMarkers.clear();
    }
}
