/*
 * Shows the about screen: after inflating its layout it sets the title, applies a font loaded from
 * the app's assets to the app name, and writes the version label followed by the version name
 * obtained from IntentManager.
 */
package briralio.uk.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import briralio.uk.R;
import briralio.uk.utils.IntentManager;

public class AboutActivity extends AppCompatActivity
{
    private String fontPath;

    public AboutActivity()
    {
        // The path is relative to the assets folder, as Typeface.createFromAsset expects.
        fontPath = "fonts/NIRMALA.TTF";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        init();
    }

    private void init()
    {
        setTitle(R.string.car_parks);

        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
        ((TextView) findViewById(R.id.app_name)).setTypeface(tf);

        String versionName = new IntentManager(this).getAppVersion();
        ((TextView)findViewById(R.id.version)).setText(getString(R.string.version) + versionName);
    }
}
