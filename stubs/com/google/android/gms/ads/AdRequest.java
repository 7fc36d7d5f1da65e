package com.google.android.gms.ads;

/**
 * Stands in for AdRequest of Google Mobile Ads (play-services-ads 17.x, not served): a request with
 * nothing in it, and the error code a load that no ad fills ends with.
 */
public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
