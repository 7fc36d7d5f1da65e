package com.milatia.weather.widget.radar.util;

/**
 * Fields in an interface are implicitly public static final; the arrays themselves can still be
 * modified.
 */
public interface CountryCodes {
    String[] featuredCountryCodes = new String[]{"BS", "BZ", "KY", "PW", "US"};
    /**
     * Country codes that have a bundled local city list; matching ignores case.
     */
    String[] localCityCountryCodes = new String[]{"GB", "US", "WS", "BS", "BZ", "VG", "VI", "KY", "DM", "DO", "GD", "MM"};
    /**
     * Countries that use mph for wind and inches for precipitation by default: the ones that have
     * not taken up the metric system.
     */
    String[] imperialCountries = new String[]{"US", "LR", "MM"};

}
