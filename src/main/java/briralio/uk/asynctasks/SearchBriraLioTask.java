/*
 * Runs a car park search against SQLite and shows the matches on the map. Before the search, it
 * replaces the search menu item with a progress view. In the background it queries by position,
 * maximum distance and maximum cost, converting the cost to pence. Afterwards it restores the menu
 * item and either adds the results to the car park layer or shows a "none found" toast. The caller
 * can cancel it with cancelIfRunning.
 */
package briralio.uk.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import briralio.uk.R;
import briralio.uk.layers.BriraLioLayer;
import briralio.uk.models.CarPark;
import briralio.uk.utils.GoogleMapUtils;
import briralio.uk.utils.SqliteUtils;
import briralio.uk.utils.ToastUtils;

import java.util.List;

public class SearchBriraLioTask extends AsyncTask<Double, Void, List<CarPark>>{
	
	private Context context;
	private MenuItem miSearch;
	private BriraLioLayer briraLioLayer;
	private SqliteUtils sqliteUtils;
	private ToastUtils toastUtils;
	
	
	public SearchBriraLioTask(Context context, SqliteUtils sqliteUtils, ToastUtils toastUtils, 
			MenuItem miSearch, GoogleMapUtils googleMap) {
		this.context = context;
		this.sqliteUtils = sqliteUtils;
		this.toastUtils = toastUtils;
		this.miSearch = miSearch;
		// The layer is taken once at construction; if it is null, the search returns null and the
		// user sees the "none found" toast.
		this.briraLioLayer = googleMap.getBriraLioLayer();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		//show progress bar
		MenuItemCompat.setActionView(miSearch, R.layout.search_action_view);
	}
	
	@Override
	protected List<CarPark> doInBackground(Double... params) {
		// execute must receive exactly these four doubles, in this order.
		return searchBriraLio(params[0], params[1], params[2], params[3]); /* lat,lng,maxDistance,maxCost*/
	}
	
	@Override
	protected void onPostExecute(List<CarPark> result) {
		super.onPostExecute(result);
		
		//hide progress bar
		MenuItemCompat.setActionView(miSearch, null);
		
		// A null result and an empty list are handled the same way.
		if (result!=null && result.size()>0)
			briraLioLayer.add(result);
		else
			toastUtils.showShortToast(context.getString(R.string.no_car_parks_found));
	}
	
	private List<CarPark> searchBriraLio(double latSearch, double lngSearch, double distSearch, double costSearch) {
		List<CarPark> resultBriraLio = null;
		
		if (briraLioLayer!=null) {
			long startTime = System.currentTimeMillis();
			resultBriraLio = sqliteUtils.getBriraLio
						(latSearch, lngSearch, distSearch, (int)(costSearch*100), this);
			long overAllTime = System.currentTimeMillis()-startTime;
			// Integer division drops the fraction, so a 1500 ms query prints 1 secs.
			System.out.println("Data Query took "+ overAllTime/1000 + " secs");
		}
		
		return resultBriraLio;	
	}
	
	public void cancelIfRunning() {
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no results reach
		// the layer.
		if (this.getStatus()==Status.RUNNING)
			this.cancel(true);
	}
}
