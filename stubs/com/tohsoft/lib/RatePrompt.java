package com.tohsoft.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Stands in for RatePrompt of the maker's com.tohsoft.lib library (not served by any registry): a
 * dialog asking the user to rate the app, shown at most a given number of times, whose rate button
 * opens the store url. isClosed() turns true when the dialog goes away.
 */
public class RatePrompt {

    private static final String KEY_SHOWN_COUNT = "rate_prompt_shown_count";

    // The language the library's texts follow; this stand-in has its texts in English only.
    public static String language;

    private static boolean closed;

    public static boolean isClosed() {
        return closed;
    }

    public static void setClosed(boolean isClosed) {
        closed = isClosed;
    }

    /**
     * Returns false, showing nothing, once the prompt has been shown maxShows times.
     */
    public static boolean show(Activity activity, int maxShows, String url, String appName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int shownCount = preferences.getInt(KEY_SHOWN_COUNT, 0);
        if (shownCount >= maxShows) {
            return false;
        }
        preferences.edit().putInt(KEY_SHOWN_COUNT, shownCount + 1).apply();

        closed = false;
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage("Enjoying " + appName + "? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .setNegativeButton("Later", null)
                .setOnDismissListener(dialog -> closed = true)
                .show();
        return true;
    }
}
