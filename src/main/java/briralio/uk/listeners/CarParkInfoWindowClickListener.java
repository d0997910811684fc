/*
 * Opens the car park detail screen when a car park marker's info window is tapped. The car park is
 * looked up by marker id in the map that BriraLioLayer fills. It is sent to CarParkActivity along
 * with the user's current coordinates from LocationTracker. Taps on the user-location marker's
 * window are ignored.
 */
package briralio.uk.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import briralio.uk.activities.CarParkActivity;
import briralio.uk.layers.UserLocationLayer;
import briralio.uk.models.CarPark;
import briralio.uk.utils.LocationTracker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class CarParkInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

    private Context context;
    private UserLocationLayer locationLayer;
    private HashMap<String, CarPark> briraLioHashMap;
    private LocationTracker locationTracker;

    public CarParkInfoWindowClickListener(Context context,
                                          UserLocationLayer locationLayer,
                                          HashMap<String, CarPark> briraLioHashMap,
                                          LocationTracker locationTracker) {
        this.context = context;
        this.locationLayer = locationLayer;
        this.briraLioHashMap = briraLioHashMap;
        this.locationTracker = locationTracker;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // If user does not click the blue location icon marker
        if (locationLayer.marker != null && !marker.equals(locationLayer.marker)) {
            // Start new activity with car park object
            CarPark carPark = briraLioHashMap.get(marker.getId());
            startCarParkActivity(carPark);
        }
    }

    // Start new activity with information of car park
    private void startCarParkActivity(CarPark carPark) {
        Intent intent = new Intent(context, CarParkActivity.class);
        // Attach currently selected car park object
        LatLng userLatLng = locationTracker.getUserLatLng();
        Bundle bundle = new Bundle();
        bundle.putDouble("user_latitude", userLatLng.latitude);
        bundle.putDouble("user_longitude", userLatLng.longitude);
        // The keys "user_latitude", "user_longitude" and "CarPark" must match the ones
        // CarParkActivity reads. CarPark travels as a Serializable.
        bundle.putSerializable("CarPark", carPark);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
