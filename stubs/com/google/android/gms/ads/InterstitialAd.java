package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for InterstitialAd of Google Mobile Ads (play-services-ads 17.x, not served). There is
 * no ad server: every load ends in onAdFailedToLoad, isLoaded() stays false and show() has nothing
 * to show.
 */
public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // No ad server to name the unit to.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final AdListener listener = adListener;
        if (listener != null) {
            // Reported later on the main thread, as a load's result is, after the caller has kept
            // this ad.
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    public boolean isLoaded() {
        // No load ever fills.
        return false;
    }

    public void show() {
        // Never loaded, so there is nothing to show.
    }
}
