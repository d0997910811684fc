/*
 * Stand-in (stubs/) for the Google Maps SDK's SupportMapFragment: no map tiles are drawn here. Its
 * view shows plainly what a map would: the map type (a light background for roads, a dark one for
 * satellite), the camera, the open info window and one row per marker with its icon. Tapping a
 * marker row opens that marker's info window; tapping the window calls the
 * OnInfoWindowClickListener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(this);
    private ScrollView scrollView;
    private LinearLayout content;

    /**
     * The callback runs on the main thread once the current message is done, as the map would be
     * ready then.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = new ScrollView(inflater.getContext());
        content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(16, 16, 16, 16);
        scrollView.addView(content);
        render();
        return scrollView;
    }

    void render() {
        if (content == null) {
            return;
        }
        Context context = content.getContext();
        boolean satellite = map.mapType == GoogleMap.MAP_TYPE_HYBRID;
        int textColor = satellite ? Color.WHITE : Color.BLACK;
        scrollView.setBackgroundColor(satellite ? 0xFF2E4031 : 0xFFF2EFE6);
        content.removeAllViews();
        content.addView(row(context, (satellite ? "Satellite map" : "Road map") + "\nCentre " + map.cameraTarget
                + ", zoom " + map.cameraZoom, textColor));

        if (map.infoWindow != null) {
            final Marker marker = map.infoWindowMarker;
            FrameLayout window = new FrameLayout(context);
            window.setBackgroundColor(Color.WHITE);
            window.setPadding(16, 16, 16, 16);
            if (map.infoWindow.getParent() != null) {
                ((ViewGroup) map.infoWindow.getParent()).removeView(map.infoWindow);
            }
            window.addView(map.infoWindow);
            window.setOnClickListener(view -> {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(marker);
                }
            });
            content.addView(window);
        }

        for (final Marker marker : map.markers) {
            TextView row = row(context, (marker.getTitle() == null ? "Marker" : marker.getTitle()) + " at "
                    + marker.getPosition(), textColor);
            row.setCompoundDrawablesWithIntrinsicBounds(marker.getIconResource(), 0, 0, 0);
            row.setCompoundDrawablePadding(16);
            row.setOnClickListener(view -> marker.showInfoWindow());
            content.addView(row);
        }
    }

    private static TextView row(Context context, String text, int textColor) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(textColor);
        row.setMinHeight(96);
        row.setPadding(0, 8, 0, 8);
        return row;
    }
}
