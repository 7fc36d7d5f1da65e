package com.tohsoft.lib;

import android.content.res.Resources;

import java.util.Locale;

/**
 * Stands in for LocaleHelper of the maker's com.tohsoft.lib library (not served by any registry):
 * the locale the resources are configured with.
 */
public class LocaleHelper {

    public static Locale getLocale(Resources resources) {
        return resources.getConfiguration().locale;
    }
}
