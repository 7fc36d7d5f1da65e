package com.google.firebase.remoteconfig;

/**
 * Stands in for FirebaseRemoteConfigInfo of Firebase Remote Config (firebase-config, not served): the
 * client's state, of which only its settings are used.
 */
public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
