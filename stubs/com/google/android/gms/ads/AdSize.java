package com.google.android.gms.ads;

/**
 * Stands in for AdSize of Google Mobile Ads (play-services-ads 17.x, not served): the banner sizes
 * the app asks for. Nothing is ever drawn in them.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
