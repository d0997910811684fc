/*
 * Fills the SQLite store from bundled XML assets, off the UI thread. In the background it first
 * clears the database if the count passed in is above zero, then parses each file in the asset
 * folder and adds its entries. Back on the UI thread, it marks the activity's assets as copied and
 * closes the splash on success, or shows a toast and finishes the activity on failure.
 */
package briralio.uk.asynctasks;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import briralio.uk.R;
import briralio.uk.activities.MainActivity;
import briralio.uk.utils.Entry;
import briralio.uk.utils.SqliteUtils;
import briralio.uk.utils.ToastUtils;
import briralio.uk.utils.XmlParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CopyAssetsToSqliteTask extends AsyncTask<Integer, Void, Boolean> {
	
	private MainActivity activity;
	private SqliteUtils sqliteUtils;
	private ToastUtils toastUtils;
	private static final String CAR_PARK_FOLDER_NAME = "car_parks_data_uk";
	
	
	public CopyAssetsToSqliteTask(MainActivity activity, SqliteUtils sqliteUtils, ToastUtils toastUtils) {
		this.activity = activity;
		this.sqliteUtils = sqliteUtils;
		this.toastUtils = toastUtils;
	}
	
	@Override
	protected Boolean doInBackground(Integer... params) {
		try {
			clearDatabaseIfNeeded(params[0]);
			return writeCarParkDataToSqlite();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// If the activity was destroyed while the task ran, the database is closed here; the
		// result is still handled afterwards.
		if (activity.activityDestroyed)
			sqliteUtils.closeDatabase();
		if (result) {
			activity.assetsCopied = true;
			activity.closeSplash();
		} else {
			toastUtils.showLongToast(activity.getString(R.string.error_assets_copy));
			activity.finish();
		}
	}
	
	private void clearDatabaseIfNeeded(int carParkCount) {
		if (carParkCount>0)
			sqliteUtils.clearDatabase();
	}
	
	private boolean writeCarParkDataToSqlite() throws IOException, XmlPullParserException {
		 XmlParser xmlParser = new XmlParser();
		 List<Entry> briraLio = null;
		 
		 //parse each bundled car park file and store its entries in SQLite
		 AssetManager manager = activity.getAssets();
		 // list returns names relative to the folder, so each name is joined back onto the folder
		 // path before opening.
		 String[] fileNames = manager.list(CAR_PARK_FOLDER_NAME);
		 for (String fileName:fileNames) {
			 InputStream inputStream = manager.open
					 (CAR_PARK_FOLDER_NAME + File.separator + fileName);
			 briraLio = xmlParser.parse(inputStream);
			 // Each file's entries are written before the next file is parsed. If a later file
			 // fails, the rows from earlier files stay in the database.
			 sqliteUtils.addBriraLio(briraLio);
		 }
		 
		 return true;
	}

}
