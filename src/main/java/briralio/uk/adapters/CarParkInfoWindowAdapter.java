/*
 * Fills the contents of a Google Map info window for car park markers. When the map asks for
 * contents, it inflates a fresh layout into a field and looks up the marker's CarPark by marker id
 * in the shared map. It then writes the name and location, the minimum cost coloured by price
 * band, and the distance. The user's own location marker is left to the map's default contents.
 */
package briralio.uk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import briralio.uk.R;
import briralio.uk.commons.UnitConverter;
import briralio.uk.layers.UserLocationLayer;
import briralio.uk.models.CarPark;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class CarParkInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	
	private View infoContentView;
	private Context context;
	private UserLocationLayer locationLayer;
	/**
	 * Keyed by marker id; every car park marker needs an entry here before its window opens,
	 * because the looked-up CarPark is used without a null check.
	 */
	private HashMap<String, CarPark> briraLioHashMap;
	private LayoutInflater inflater;
	
	public CarParkInfoWindowAdapter(Context context, UserLocationLayer locationLayer, 
			HashMap<String, CarPark> briraLioHashMap) {
		this.context = context;
		this.locationLayer = locationLayer;
		this.briraLioHashMap = briraLioHashMap;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getInfoContents(Marker marker) {
		// Checking for a null user marker first means a map with no location marker yet still gets
		// car park contents; returning null makes the map use its default contents for the user
		// marker.
		if (locationLayer.marker!=null && marker.equals(locationLayer.marker))
			return null;
		else {
			// A new view is inflated on every call and stored in the field that
			// initViewsAndSetValues reads, so it must be assigned before that call.
			infoContentView = inflater.inflate(R.layout.car_park_info_content, null);
			initViewsAndSetValues(briraLioHashMap.get(marker.getId()));
			return infoContentView;
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame and makes it call getInfoContents
		// for the inside.
		return null;
	}
	
	private void initViewsAndSetValues(CarPark carPark) {
		TextView nameLocation = infoContentView.findViewById(R.id.name_location);
		nameLocation.setText(carPark.name + ", " + carPark.location);
		
		TextView minCost = infoContentView.findViewById(R.id.min_cost);
		minCost.setText(context.getString(R.string.min_cost) + UnitConverter.penceToPound
				(context, carPark.minCostPence));
		setCostIntensity(minCost, carPark.minCostPence);
	
		TextView distance = infoContentView.findViewById(R.id.distance);
		distance.setText(carPark.distance);
	}
	
	/**
	 * Price bands in pounds: 300 pence gives 3.0 and green, 450 gives 4.5 and orange, 700 gives
	 * 7.0 and red; -1 (no cost known) leaves the layout's own colour.
	 */
	private void setCostIntensity(TextView textView, int penceCost) {
		if (penceCost==-1)
			return;
		
		float poundCost = (float)penceCost/100;
		
		if (poundCost<=3)
			textView.setTextColor(context.getResources().getColor(R.color.cost_green));
		else if (poundCost>3 && poundCost<=6)
			textView.setTextColor(context.getResources().getColor(R.color.cost_orange));
		else
			textView.setTextColor(context.getResources().getColor(R.color.cost_red));
	}
}
