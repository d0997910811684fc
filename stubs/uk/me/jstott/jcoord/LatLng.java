/*
 * Stand-in (stubs/) for jcoord's LatLng, which no registry serves: a latitude and longitude in
 * degrees, on OSGB36 as OSRef gives it until toWGS84 shifts it to WGS84. proj4j does the datum
 * work.
 */
package uk.me.jstott.jcoord;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class LatLng {
    /**
     * The National Grid, latitude/longitude on OSGB36 (Airy 1830 ellipsoid, with its Helmert shift
     * to WGS84) and WGS84, as proj4 parameters.
     */
    private static final String OSGB36_GRID = "+proj=tmerc +lat_0=49 +lon_0=-2 +k=0.9996012717 +x_0=400000 +y_0=-100000"
            + " +ellps=airy +towgs84=446.448,-125.157,542.06,0.15,0.247,0.842,-20.489 +units=m +no_defs";
    private static final String OSGB36 = "+proj=longlat +ellps=airy"
            + " +towgs84=446.448,-125.157,542.06,0.15,0.247,0.842,-20.489 +no_defs";
    private static final String WGS84 = "+proj=longlat +datum=WGS84 +no_defs";
    static final CoordinateTransform GRID_TO_OSGB36 = create(OSGB36_GRID, OSGB36);
    private static final CoordinateTransform OSGB36_TO_WGS84 = create(OSGB36, WGS84);

    private double lat;
    private double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public void toWGS84() {
        ProjCoordinate wgs84 = transform(OSGB36_TO_WGS84, lng, lat);
        lat = wgs84.y;
        lng = wgs84.x;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    private static CoordinateTransform create(String from, String to) {
        CRSFactory crsFactory = new CRSFactory();
        return new CoordinateTransformFactory().createTransform(crsFactory.createFromParameters(null, from),
                crsFactory.createFromParameters(null, to));
    }

    /**
     * The transforms are built once and keep working state, so one conversion runs at a time.
     */
    static synchronized ProjCoordinate transform(CoordinateTransform transform, double x, double y) {
        ProjCoordinate result = new ProjCoordinate();
        transform.transform(new ProjCoordinate(x, y), result);
        return result;
    }
}
