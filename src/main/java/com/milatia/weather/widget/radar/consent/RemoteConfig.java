/*
 * Lazily created singleton around Firebase Remote Config. fetch sets up Firebase on first use and
 * requests values with a one-hour cache, or zero in debug builds. On success it activates them and
 * copies the wtnews_random flag into shared preferences. The Cuebiq and GDPR getters read the live
 * Firebase instance and fall back to disabled or mode 0 while it is null. isRandomEnabled reads
 * the persisted copy instead, so it answers across launches before any new fetch.
 */
package com.milatia.weather.widget.radar.consent;

import android.content.Context;

import com.milatia.weather.widget.radar.AppConfig;
import com.milatia.weather.widget.radar.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RemoteConfig {
    private FirebaseRemoteConfig firebaseConfig;
    private static RemoteConfig instance;

    public static RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    /**
     * Returns false if any step throws, and fetch then stops without requesting values.
     */
    private boolean initFirebase(Context context) {
        try {
            FirebaseApp.initializeApp(context.getApplicationContext());
            firebaseConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();

            firebaseConfig.setConfigSettings(configSettings);
            // Values from the XML defaults resource answer getLong until fetched values are
            // activated.
            firebaseConfig.setDefaults(R.xml.remote_config_defaults);
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    public void fetch(Context context) {
        // Firebase is set up only while firebaseConfig is null; later calls reuse it.
        if (firebaseConfig == null) {
            if (!initFirebase(context)) return;
        }

        long cacheExpiration = 3600; // 1 hour in seconds.

        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.

        if (firebaseConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        if (AppConfig.DEBUG_MODE) {
            cacheExpiration = 0;
        }

        DebugLog.loge("Before Fetch Remote Data\nisEnableCubiqSDK: " + isCuebiqEnabled() + "\nMustShowGDPRComplianceValue: " + getGdprComplianceMode());

        // The fetch is asynchronous: results apply only when onFetchComplete runs, so getters
        // called right after fetch still return the earlier values.
        firebaseConfig
                .fetch(cacheExpiration)
                .addOnCompleteListener(task -> onFetchComplete(context, task));
    }

    private void onFetchComplete(Context context, Task<Void> task) {
        if (task.isSuccessful()) {

            if (firebaseConfig != null) {
                // Fetched values take effect only after activation; until then getLong keeps
                // returning the previous set.
                firebaseConfig.activateFetched();
            }
            DebugLog.loge("Fetch Succeeded\nisEnableCubiqSDK: " + isCuebiqEnabled() + "\nMustShowGDPRComplianceValue: " + getGdprComplianceMode());

            // Persisting the flag lets isRandomEnabled answer from preferences without a Firebase
            // instance.
            SharedPreference.setLong(context, "wtnews_random", firebaseConfig.getLong("wtnews_random"));
        } else {
            DebugLog.loge("Fetch Failed");
        }
    }

    public boolean isRandomEnabled(Context context) {
        // Only a stored value of 1 counts as enabled; a missing preference reads as 0.
        return SharedPreference.getLong(context, "wtnews_random", 0L)==1;
    }


    public boolean isCuebiqEnabled() {
        // False while Firebase is not initialized, and for any stored value other than 1.
        return firebaseConfig != null && firebaseConfig.getLong("enable_cuebiq_sdk_wf") == 1;
    }

    public long getGdprComplianceMode() {
        if (firebaseConfig != null)
            return firebaseConfig.getLong("must_show_GDPR_compliance");
        return 0;
    }
}
