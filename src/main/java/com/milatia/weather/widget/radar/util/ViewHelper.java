/*
 * Builds banner ad views and an interstitial, loads each with a plain ad request, and places a
 * banner into a container. With AppConfig.TEST_ADS on, the caller's unit id is replaced by a test
 * id from resources. The banner factories return views set to GONE. attachAdView shows the
 * container and swaps the ad in only when ADS_ENABLED is on and an ad exists, and hides the
 * container otherwise.
 */
package com.milatia.weather.widget.radar.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.milatia.weather.widget.radar.AppConfig;
import com.milatia.weather.widget.radar.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.DebugLog;

public class ViewHelper {

    public static AdRequest createAdRequest(Context context) {
        // Builds a request with no keywords or extras.
        return new AdRequest.Builder().build();
    }

    public static void attachAdView(ViewGroup smartContainer, AdView adView) {

        try {
            if (AppConfig.ADS_ENABLED) {
                if (adView != null) {
                    // An ad already in this container is left untouched. An ad in another
                    // container is detached by clearing that whole parent, since a view can have
                    // only one parent.
                    if (adView.getParent() != null) {
                        if (adView.getParent() == smartContainer)
                            return;

                        ((ViewGroup) adView.getParent()).removeAllViews();
                    }

                    smartContainer.setVisibility(View.VISIBLE);
                    // Any earlier child is removed, so the container holds only this ad.
                    smartContainer.removeAllViews();
                    smartContainer.addView(adView);
                } else {
                    smartContainer.setVisibility(View.GONE);
                }
            } else {
                // With ads off, the container is hidden even when an ad view exists.
                smartContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Returns null for a null context. With TEST_ADS on, the resource id replaces adUnitId. The ad
     * view is created hidden.
     */
    public static AdView createBannerAd(Context context, String adUnitId, AdListener listener) {
        if (context == null) {
            return null;
        }
        String id = AppConfig.TEST_ADS ? context.getString(R.string.banner_test_id) : adUnitId;
        // This factory ties the view to the application context rather than to the caller's
        // context.
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(id);
        if (listener != null)
            adView.setAdListener(listener);
        adView.setVisibility(View.GONE);
        adView.loadAd(createAdRequest(context));
        return adView;
    }

    public static AdView createSmartBannerAd(Context context, String adUnitId, AdListener listener) {
        if (context == null) {
            return null;
        }
        String id = AppConfig.TEST_ADS ? context.getString(R.string.banner_test_id) : adUnitId;
        AdView adView = new AdView(context);
        // Uses the medium rectangle size and the caller's context directly.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(id);
        if (listener != null)
            adView.setAdListener(listener);
        adView.setVisibility(View.GONE);
        adView.loadAd(createAdRequest(context));
        return adView;
    }

    /**
     * Like createBannerAd, but a null adUnitId or any exception during setup yields null instead of
     * a crash.
     */
    public static AdView createBannerAdSafe(Context context, String adUnitId, AdListener listener) {
        if (context == null || adUnitId == null) {
            return null;
        }

        try {
            String id = adUnitId;
            if (AppConfig.TEST_ADS) {
                DebugLog.loge("TEST_AD");
                id = context.getString(R.string.banner_test_id);
            }
            AdView adView = new AdView(context);
            // Uses the large banner size, unlike createBannerAd.
            adView.setAdSize(AdSize.LARGE_BANNER);
            adView.setAdUnitId(id);
            if (listener != null)
                adView.setAdListener(listener);
            adView.setVisibility(View.GONE);
            adView.loadAd(createAdRequest(context));
            return adView;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static InterstitialAd createInterstitialAd(Context context, String adUnitId, AdListener listener) {
        // Loading starts immediately, so the returned ad may not be ready to show when this method
        // returns.
        String id = AppConfig.TEST_ADS ? context.getString(R.string.interstitial_test_id) : adUnitId;
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        if (listener != null)
            interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(createAdRequest(context));
        return interstitialAd;
    }
}
