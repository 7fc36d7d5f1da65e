package com.google.android.gms.ads;

import android.content.Context;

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
        adRequest.reportNoFill(adListener);
    }

    public boolean isLoaded() {
        // No load ever fills.
        return false;
    }

    public void show() {
        // Never loaded, so there is nothing to show.
    }
}
