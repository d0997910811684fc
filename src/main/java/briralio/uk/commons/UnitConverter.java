/*
 * Provides static helpers that turn raw values into display strings: pence to pounds,
 * point-to-point distance in m or km, centimetres to metres, and minutes to hours.
 */
package briralio.uk.commons;

import android.content.Context;
import android.location.Location;

import briralio.uk.R;

public class UnitConverter {
	
	public static String penceToPound(Context context, int pence) {
		// -1 marks an unknown cost and shows the "not available" string.
		if (pence==-1)
			return context.getString(R.string.na);
		else {
			String poundCost;
			float costInPounds = (float)pence/100;
			// 250 pence shows the pound sign followed by "2.5". Zero, and any negative value other
			// than -1, shows the free string. The number format uses the default locale's decimal
			// separator.
			if(costInPounds>0) {
				poundCost = context.getString(R.string.pound_sign) + String.format(
						"%.1f", costInPounds);
			}
		 	else
		 		poundCost = context.getString(R.string.free);
				
			return poundCost;
		}
	}
	
	public static String getDistanceInSuitableUnit(Context context, double startLat, double startLng,
		double endLat, double endLng) {
		float[] results = new float[3];
		// distanceBetween needs an array of at least one element; index 0 receives the distance in
		// metres.
		Location.distanceBetween(startLat, startLng, endLat, endLng, results);
		float distanceBetween = results[0];
		String distanceInSuitableUnit;
		// 850 m shows "850.0" with the metre string, while 1500 m becomes 1.5 km.
		if (distanceBetween<1000) {
			distanceInSuitableUnit = (String.format("%.1f", distanceBetween)
					+ context.getString(R.string.m));
		} else {
			float distanceBetweenInKm = distanceBetween / 1000;
			distanceInSuitableUnit = String.format("%.1f", distanceBetweenInKm) + context.getString(R.string.km);
		}
		
		return distanceInSuitableUnit;
	}
	
	public static String centimetersToMeters(Context context, int centimeters) {
		// 250 cm shows "2.50" followed by the metres string.
		float meters = (float)centimeters/100;
		return String.format("%.2f", meters) + context.getString(R.string.meters);
	}
	
	public static String minutesToHours(int minutes) {
		// 0 minutes gives "0". 90 minutes is 1.5 hours and is truncated to "1". 30 minutes gives
		// "0.5".
		if (minutes==0) 
			return String.valueOf(minutes);
		else {
			float hours = (float)minutes/60;
			if (hours>=1) 
				return String.valueOf((int)hours);
			else 
				return String.format("%.1f", hours);
		}
	}
	
	public static double degToRad(double degrees) {
		return (degrees * Math.PI/ 180);
	}
}
