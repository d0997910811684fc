/*
 * Builds and starts the intents behind the app's outside links: a view intent for the store page,
 * the publisher search, the privacy policy and directions, and a send intent wrapped in a chooser
 * for sharing. Each link is a string resource with a value appended. The store link is the
 * store_url resource plus the application id, and rating and sharing both use it. The one Context
 * is used for resources, the package manager and starting every activity.
 */
package briralio.uk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import briralio.uk.BuildConfig;
import briralio.uk.R;

/**
 *
 * Intent Manager
 * ================================================================================
 */

public class IntentManager {

    private Context context;

    public IntentManager(Context context) {
        this.context = context;
    }

    /**
     * Intents
     * ================================================
     */

    public void startRateIntent() {
        startViewIntent(getStoreLink());
    }

    public void startMoreAppsIntent() {
        // The publisher name is URL-encoded before it is appended, so a space becomes %20, which
        // is the form the menu test expects in the query.
        startViewIntent(context.getString(R.string.more_apps_url) + Uri.encode(context.getString(R.string.publisher)));
    }

    public void startPrivacyPolicyIntent() {
        startViewIntent(context.getString(R.string.privacy_policy_url));
    }

    public void startShareIntent() {
        // A plain-text send intent goes through a chooser, so the user picks the target app each
        // time instead of a saved default.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.car_parks));
        // The share text ends with the same store link that the rate action opens, and the menu
        // test checks that ending.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text) + getStoreLink());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_with)));
    }

    public void startDirectionsIntent(double userLat, double userLng, double destLat, double destLng) {
        // String.valueOf keeps the decimal point whatever the locale.
        startViewIntent(context.getString(R.string.directions_url, String.valueOf(userLat), String.valueOf(userLng),
                String.valueOf(destLat), String.valueOf(destLng)));
    }

    /**
     * Version name from the manifest, or an empty string if the package cannot be read.
     */
    public String getAppVersion() {
        try {
            // Flags of 0 ask for no extra package details; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string is returned instead of null, so callers get a string in every case.
            return "";
        }
    }

    private String getStoreLink() {
        return context.getString(R.string.store_url) + BuildConfig.APPLICATION_ID;
    }

    private void startViewIntent(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
