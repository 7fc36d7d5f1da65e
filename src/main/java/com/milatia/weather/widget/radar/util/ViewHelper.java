package com.milatia.weather.widget.radar.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.milatia.weather.widget.radar.AppConfig;
import com.milatia.weather.widget.radar.R;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e;
import com.google.android.gms.ads.h;
import com.utility.DebugLog;

public class ViewHelper {

    public static c_2 createAdRequest(Context context) {
        return new c_2.a_2().a();
    }

    /**
     * Idempotent for the same container: if adView is already its child, nothing changes.
     */
    public static void attachAdView(ViewGroup smartContainer, e adView) {

        try {
            if (AppConfig.ADS_ENABLED) {
                if (adView != null) {
                    if (adView.getParent() != null) {
                        if (adView.getParent() == smartContainer)
                            return;

                        ((ViewGroup) adView.getParent()).removeAllViews();
                    }

                    smartContainer.setVisibility(View.VISIBLE);
                    smartContainer.removeAllViews();
                    smartContainer.addView(adView);
                } else {
                    // A null adView, or ads being turned off, hides the container instead of
                    // leaving it empty.
                    smartContainer.setVisibility(View.GONE);
                }
            } else {
                smartContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Returns null for a null context. With TEST_ADS on, the resource id replaces test_id. The ad
     * view is created hidden.
     */
    public static e createBannerAd(Context context, String test_id, a_2 listener) {
        if (context == null) {
            return null;
        }
        String id = AppConfig.TEST_ADS ? context.getString(R.string.banner_test_id) : test_id;
        // The view is built on the application context. createSmartBannerAd uses the context it is
        // given.
        e adView = new e(context.getApplicationContext());
        adView.setAdSize(d_2.a);
        adView.setAdUnitId(id);
        if (listener != null)
            adView.setAdListener(listener);
        adView.setVisibility(View.GONE);
        adView.a(createAdRequest(context));
        return adView;
    }

    public static e createSmartBannerAd(Context context, String test_id, a_2 listener) {
        if (context == null) {
            return null;
        }
        String id = AppConfig.TEST_ADS ? context.getString(R.string.banner_test_id) : test_id;
        e adView = new e(context);
        adView.setAdSize(d_2.e);
        adView.setAdUnitId(id);
        if (listener != null)
            adView.setAdListener(listener);
        adView.setVisibility(View.GONE);
        adView.a(createAdRequest(context));
        return adView;
    }

    /**
     * Like createBannerAd, but a null test_id or any exception during setup yields null instead of
     * a crash.
     */
    public static e createBannerAdSafe(Context context, String test_id, a_2 listener) {
        if (context == null || test_id == null) {
            return null;
        }

        try {
            String id = test_id;
            if (AppConfig.TEST_ADS) {
                DebugLog.loge("TEST_AD");
                id = context.getString(R.string.banner_test_id);
            }
            e adView = new e(context);
            adView.setAdSize(d_2.c);
            adView.setAdUnitId(id);
            if (listener != null)
                adView.setAdListener(listener);
            adView.setVisibility(View.GONE);
            adView.a(createAdRequest(context));
            return adView;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike the banner creators, this does not check for a null context.
     */
    public static h createInterstitialAd(Context context, String test_id, a_2 listener) {
        String id = AppConfig.TEST_ADS ? context.getString(R.string.interstitial_test_id) : test_id;
        h interstitialAd = new h(context);
        interstitialAd.a(id);
        if (listener != null)
            interstitialAd.a(listener);
        interstitialAd.a(createAdRequest(context));
        return interstitialAd;
    }
}
