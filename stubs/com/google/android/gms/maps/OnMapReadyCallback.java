/*
 * Stand-in (stubs/) for the Google Maps SDK's OnMapReadyCallback: the served SDK only delegates to
 * the Google Play services app, which no machine here has.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
