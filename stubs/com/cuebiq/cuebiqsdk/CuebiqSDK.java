package com.cuebiq.cuebiqsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stands in for the Cuebiq SDK (a location-data SDK no registry serves). Only its GDPR consent is
 * kept: asked for in a dialog, or recorded directly, in the default SharedPreferences. No data is
 * collected or sent.
 */
public class CuebiqSDK {

    private static final String KEY_GDPR_CONSENT = "cuebiq_gdpr_consent";

    /**
     * Asks once for consent; requestCode named the SDK's own consent screen, which the dialog
     * replaces.
     */
    public static void initGDPRCompliance(Activity activity, String title, int requestCode) {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_GDPR_CONSENT, false)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> userGaveGDPRConsent(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void userGaveGDPRConsent(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_GDPR_CONSENT, true).apply();
    }
}
