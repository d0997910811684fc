package briralio.uk.listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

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

    // Abstract before API 29 and 30, so they are written out for older devices.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
