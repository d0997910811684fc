/*
 * Stand-in (stubs/) for the Google Maps SDK's CameraUpdate: a new camera target, with a new zoom
 * or none (NaN keeps the current zoom).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
