package briralio.uk.listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import briralio.uk.interfaces.ILocation;

import com.google.android.gms.maps.model.LatLng;

/**
 * Hands each location fix to the context, which must implement ILocation.
 */
public class UserLocationListener implements LocationListener {

    private ILocation iLocation;

    public UserLocationListener(Context context) {
        this.iLocation = (ILocation) context;
    }

    @Override
    public void onLocationChanged(Location location) {
        iLocation.onLocationChanged(new LatLng(location.getLatitude(), location.getLongitude()), location.getAccuracy());
    }
}
