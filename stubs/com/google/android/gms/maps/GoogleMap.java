/*
 * Stand-in (stubs/) for the Google Maps SDK's GoogleMap: no map tiles are drawn here. It keeps the
 * map type, the camera, the markers and the open info window, and the SupportMapFragment stand-in
 * shows them as text. Tapping a marker there opens its info window; tapping the window calls the
 * OnInfoWindowClickListener.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final SupportMapFragment fragment;
    private int nextMarkerId;
    int mapType = MAP_TYPE_NORMAL;
    LatLng cameraTarget = new LatLng(0, 0);
    float cameraZoom = 2;
    final List<Marker> markers = new ArrayList<>();
    Marker infoWindowMarker;
    View infoWindow;
    InfoWindowAdapter infoWindowAdapter;
    OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void setMapType(int type) {
        mapType = type;
        fragment.render();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
        fragment.render();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        fragment.render();
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * Called by Marker: the window comes from the adapter (whole window, else its contents), else
     * it shows the marker's title and snippet.
     */
    public void showInfoWindow(Marker marker) {
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null && infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) {
            TextView text = new TextView(fragment.requireContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            view = text;
        }
        infoWindowMarker = marker;
        infoWindow = view;
        fragment.render();
    }

    /**
     * Called by Marker.
     */
    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker;
    }

    /**
     * Called by Marker.
     */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            infoWindow = null;
        }
        fragment.render();
    }

    /**
     * Called by Marker.
     */
    public void markerChanged() {
        fragment.render();
    }
}
