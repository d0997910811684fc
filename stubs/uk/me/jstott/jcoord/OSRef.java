/*
 * Stand-in (stubs/) for jcoord's OSRef, which no registry serves: an OSGB36 National Grid
 * reference in metres. proj4j does the projection.
 */
package uk.me.jstott.jcoord;

import org.locationtech.proj4j.ProjCoordinate;

public class OSRef {
    private final double easting;
    private final double northing;

    public OSRef(double easting, double northing) {
        this.easting = easting;
        this.northing = northing;
    }

    /**
     * Latitude and longitude on the OSGB36 datum.
     */
    public LatLng toLatLng() {
        ProjCoordinate osgb36 = LatLng.transform(LatLng.GRID_TO_OSGB36, easting, northing);
        return new LatLng(osgb36.y, osgb36.x);
    }
}
