/*
 * Applies the remote GDPR setting to CuebiqSDK. Nothing happens unless remote config enables the
 * SDK. Mode 1 then starts the SDK's GDPR compliance flow for the activity, mode 0 records consent
 * directly, and any other mode does nothing. If RemoteConfig.fetch has never run, isCuebiqEnabled
 * is false and this returns early.
 */
package com.milatia.weather.widget.radar.consent;

import android.app.Activity;

import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.utility.DebugLog;

public class CuebiqConsent {

    public static void init(Activity activity) {
        DebugLog.loge("\nisEnableCubiqSDK: " + RemoteConfig.getInstance().isCuebiqEnabled() + "\nMustShowGDPRComplianceValue: " + RemoteConfig.getInstance().getGdprComplianceMode());

        if (!RemoteConfig.getInstance().isCuebiqEnabled()) return;

        if (RemoteConfig.getInstance().getGdprComplianceMode() == 1) {
            CuebiqSDK.initGDPRCompliance(activity, "Cuebiq GDPR Compliance", 112);
        } else if (RemoteConfig.getInstance().getGdprComplianceMode() == 0) {
            CuebiqSDK.userGaveGDPRConsent(activity);
        }
    }
}
