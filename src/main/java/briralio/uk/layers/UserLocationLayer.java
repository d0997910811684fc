/*
 * Keeps a single user-location marker on the map and moves the camera to it. The first moveMarker
 * call creates the marker through addMarker, which also zooms to level 16. Later calls update
 * position, title and accuracy snippet, and pan without changing the zoom. The public marker field
 * lets other classes tell this marker apart from car park markers.
 */
package briralio.uk.layers;

import android.content.Context;

import briralio.uk.R;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class UserLocationLayer {

    private Context context;
    private GoogleMap map;
    /**
     * Null until the first addMarker; public so click listeners can compare against it.
     */
    public Marker marker;

    public UserLocationLayer(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    public void addMarker(LatLng latLng, String title, float accuracyMeters) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_marker);
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(icon)
                .flat(true)
                .position(latLng)
                .title(title);
        // Accuracy 0 adds no snippet. For 12.5 the snippet is the accurate_to text, then "12.5",
        // then the meters text, with no separators added.
        if (accuracyMeters != 0) {
            String snippet = context.getString(R.string.accurate_to) + accuracyMeters + context.getString(R.string.meters);
            markerOptions.snippet(snippet);
        }
        marker = map.addMarker(markerOptions);
        animateCameraWithZoom(latLng);
    }

    public void moveMarker(LatLng latLng, String title, float accuracyMeters) {
        if (marker != null) {
            marker.setPosition(latLng);
            marker.setTitle(title);
            // With accuracy 0 the earlier snippet is left in place rather than cleared.
            if (accuracyMeters != 0) {
                String snippet = context.getString(R.string.accurate_to) + accuracyMeters + context.getString(R.string.meters);
                marker.setSnippet(snippet);
            }
            // Reshowing an open window redraws it with the new title and snippet; a closed window
            // stays closed.
            if (marker.isInfoWindowShown()) {
                marker.showInfoWindow(); // update snippet
            }
            animateCamera(latLng); // do not zoom in
        } else {
            addMarker(latLng, title, accuracyMeters); // first time marker has been added
        }
    }

    public void animateCamera(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        map.animateCamera(cameraUpdate);
    }

    public void animateCameraWithZoom(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16);
        map.animateCamera(cameraUpdate);
    }
}
