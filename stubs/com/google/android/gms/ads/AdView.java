package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stands in for the banner AdView of Google Mobile Ads (play-services-ads 17.x, not served). There is
 * no ad server: the view stays empty and every load ends in onAdFailedToLoad.
 */
public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        // Nothing is ever loaded into the view, so its size plays no part.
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
}
