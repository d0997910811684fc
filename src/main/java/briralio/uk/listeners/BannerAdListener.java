package briralio.uk.listeners;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Makes the given banner ad view visible once an ad has loaded; other ad events keep AdListener's
 * default behaviour.
 */
public class BannerAdListener extends AdListener {

    private AdView bannerAdView;

    public BannerAdListener(AdView bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Display ad when loaded
        bannerAdView.setVisibility(View.VISIBLE);
    }
}
