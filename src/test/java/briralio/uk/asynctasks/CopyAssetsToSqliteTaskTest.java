/*
 * Tests the failure branch of CopyAssetsToSqliteTask. It calls onPostExecute(false) directly on a
 * MainActivity that has only been created, instead of running an import. The task must then show
 * the error_assets_copy toast and finish the activity.
 */
package briralio.uk.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import briralio.uk.R;
import briralio.uk.activities.MainActivity;
import briralio.uk.utils.SqliteUtils;
import briralio.uk.utils.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CopyAssetsToSqliteTaskTest {

    @Test
    public void aFailedImportShowsTheErrorAndFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        new CopyAssetsToSqliteTask(activity, new SqliteUtils(activity), new ToastUtils(activity)).onPostExecute(false);

        assertEquals(activity.getString(R.string.error_assets_copy), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
