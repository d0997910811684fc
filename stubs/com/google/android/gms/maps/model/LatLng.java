/*
 * Stand-in (stubs/) for the Google Maps SDK's LatLng: a WGS84 latitude and longitude in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.UK, "%.5f, %.5f", latitude, longitude);
    }
}
