package com.tohsoft.lib;

import android.content.Context;

/**
 * Stands in for TrackingHelper of the maker's com.tohsoft.lib library (not served by any registry),
 * which starts an analytics service. There is no analytics service here: init starts nothing.
 */
public class TrackingHelper {

    public static void init(Context context) {
    }
}
