/*
 * Handles taps on the road and satellite options in the map style drawer. It shows the matching
 * check mark, hides the other, asks GoogleMapUtils to switch the map type and then closes the
 * drawer.
 */
package briralio.uk.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.drawerlayout.widget.DrawerLayout;

import briralio.uk.R;
import briralio.uk.interfaces.IBaseLayer;
import briralio.uk.utils.GoogleMapUtils;

import com.google.android.gms.maps.GoogleMap;

public class MainActivityClickListener implements View.OnClickListener {

    /**
     * Holds the GoogleMapUtils passed in, used only through its IBaseLayer callback.
     */
    private IBaseLayer iBaseLayer;
    private DrawerLayout drawerLayout;
    private ScrollView svLeftDrawer;
    private ImageView ivRoadCheck;
    private ImageView ivSatelliteCheck;

    public MainActivityClickListener(GoogleMapUtils googleMapUtils,
                                     DrawerLayout drawerLayout,
                                     ScrollView svLeftDrawer,
                                     ImageView ivRoadCheck,
                                     ImageView ivSatelliteCheck) {
        this.iBaseLayer = googleMapUtils;
        this.drawerLayout = drawerLayout;
        this.svLeftDrawer = svLeftDrawer;
        this.ivRoadCheck = ivRoadCheck;
        this.ivSatelliteCheck = ivSatelliteCheck;
    }

    @Override
    public void onClick(View view) {
        // Any other view id changes nothing but still closes the drawer.
        switch (view.getId()) {
            case R.id.roads: {
                // Show check mark image and change google map base layer
                ivRoadCheck.setVisibility(View.VISIBLE);
                ivSatelliteCheck.setVisibility(View.GONE);
                // MAP_TYPE_NORMAL is the plain road map.
                iBaseLayer.onLayerChange(GoogleMap.MAP_TYPE_NORMAL);
                break;
            }
            case R.id.satellite: {
                // Show check mark image and change google map base layer
                ivSatelliteCheck.setVisibility(View.VISIBLE);
                ivRoadCheck.setVisibility(View.GONE);
                // MAP_TYPE_HYBRID is satellite imagery with roads and labels drawn over it.
                iBaseLayer.onLayerChange(GoogleMap.MAP_TYPE_HYBRID);
                break;
            }
        }
        closeDrawer();
    }

    // Close map style drawer
    private void closeDrawer() {
        // DrawerLayout throws IllegalArgumentException if svLeftDrawer is not one of its drawers.
        drawerLayout.closeDrawer(svLeftDrawer);
    }
}
