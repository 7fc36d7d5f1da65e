package com.google.android.gms.ads;

/**
 * Stands in for AdListener of Google Mobile Ads (play-services-ads 17.x, not served): the ad events
 * an app overrides. With no ad server only onAdFailedToLoad is ever called.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
