/*
 * Callback receiving a new map position together with its accuracy figure.
 */
package briralio.uk.interfaces;

import com.google.android.gms.maps.model.LatLng;

public interface ILocation {
    void onLocationChanged(LatLng location, float accuracy);
}
