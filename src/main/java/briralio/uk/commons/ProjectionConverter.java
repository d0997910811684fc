/*
 * Converts a British National Grid easting and northing into latitude and longitude, then shifts
 * the result in place to the WGS84 datum before returning it.
 */
package briralio.uk.commons;

import uk.me.jstott.jcoord.LatLng;
import uk.me.jstott.jcoord.OSRef;

public class ProjectionConverter {
	
	public static LatLng convertOSGB36ToWGS84 (double easting, double northing) {
		OSRef osRef = new OSRef(easting, northing);
		LatLng latLng = osRef.toLatLng();
		latLng.toWGS84();
		return latLng;
	}

}
