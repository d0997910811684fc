/*
 * Keeps one shared instance that initialises the Mobile Ads SDK when it is first requested, then
 * wires up and loads banner ads in an activity's views. getInstance must run before
 * setUpAndLoadBanner, so the SDK is initialised before any ad request is made.
 */
package briralio.uk.utils;

import android.app.Activity;
import android.content.Context;

import briralio.uk.R;
import briralio.uk.listeners.BannerAdListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 *
 * Ads Manager
 * ================================================================================
 */

public class AdsManager {
    private static AdsManager adsManager;

    private AdsManager() {
        // Do nothing
    }

    /**
     * The SDK is initialised only when the instance is first created, so later calls with other
     * contexts reuse it without initialising again.
     */
    public static AdsManager getInstance(Context context) {
        if (adsManager == null) {
            adsManager = new AdsManager();
            init(context);
        }
        return adsManager;
    }

    private static void init(Context context) {
        MobileAds.initialize(context, context.getString(R.string.admob_app_id));
    }

    public void setUpAndLoadBanner(Context context, int viewId) {
        // The context is cast to Activity, so callers must pass an activity whose current layout
        // holds an AdView with this id.
        final AdView adView = ((Activity)context).findViewById(viewId);
        adView.setAdListener(new BannerAdListener(adView));
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
