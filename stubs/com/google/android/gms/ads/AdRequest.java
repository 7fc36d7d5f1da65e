package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for AdRequest of Google Mobile Ads (play-services-ads 17.x, not served): a request with
 * nothing in it, and the error code a load that no ad fills ends with.
 */
public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * The end of every load here: no ad fills it, reported later on the main thread, as a load's
     * result is, after the caller has kept the ad.
     */
    void reportNoFill(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_FILL));
        }
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
