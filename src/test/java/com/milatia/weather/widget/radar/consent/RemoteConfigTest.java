/*
 * Writes a persisted-config protobuf file by hand, so RemoteConfig reads previously activated
 * values without any server. It then runs CuebiqConsent.init and checks for the dialog and the
 * stored consent flag. Each test first clears three static instance fields by reflection. Inside a
 * test the order is fixed: write the file, fetch, run the main looper so the fetch's completion
 * callback runs, then init consent.
 */
package com.milatia.weather.widget.radar.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.internal.config.ConfigHolder;
import com.google.android.gms.internal.config.KeyValue;
import com.google.android.gms.internal.config.NamespaceKeyValue;
import com.google.android.gms.internal.config.PersistedConfig;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.protobuf.nano.MessageNano;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Remote config values go through the persisted config PersistedConfig. A fresh install keeps the XML defaults when
 * the fetch fails (no server): the Cuebiq SDK off, no consent asked. Values activated in an earlier
 * session are read back from the file: the SDK on with mode 0 records the consent, with mode 1 (the
 * default) a dialog asks for it; the XML defaults are persisted next to them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Each test is a new process: the singletons that hold the previous test's context go.
     */
    @Before
    public void newProcess() {
        // Each field is reset by name through ReflectionHelpers, so a renamed field in one of
        // these classes makes this step throw before any assertion runs.
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseApp.class, "instance", null);
    }

    @Test
    public void failedFetchKeepsTheDefaultsSdkOffNoConsent() {
        // The activity is created but not set up. With no persisted file and a fetch that fails,
        // the XML defaults are what the getters return.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        RemoteConfig.getInstance().fetch(activity);
        // Running the looper lets the fetch's failure callback run before any value is read.
        shadowOf(Looper.getMainLooper()).idle();
        CuebiqConsent.init(activity);

        assertFalse(RemoteConfig.getInstance().isCuebiqEnabled());
        assertEquals(1, RemoteConfig.getInstance().getGdprComplianceMode());
        assertFalse(RemoteConfig.getInstance().isRandomEnabled(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cuebiq_gdpr_consent", false));
    }

    @Test
    public void sdkTurnedOnAsksForConsentInADialog() throws Exception {
        // Unlike the other two tests, this activity is fully set up, because a dialog is shown on
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the SDK flag is persisted, so the compliance mode stays at its default of 1, and
        // consent is asked in a dialog.
        persist(activity, entry("enable_cuebiq_sdk_wf", "1"));

        RemoteConfig.getInstance().fetch(activity);
        shadowOf(Looper.getMainLooper()).idle();
        CuebiqConsent.init(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button is what stores the consent flag read below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cuebiq_gdpr_consent", false));
    }

    @Test
    public void activatedValuesComeBackFromThePersistedConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Mode 0 records consent without any dialog, so no button press is needed.
        PersistedConfig earlier = persist(activity, entry("enable_cuebiq_sdk_wf", "1"), entry("must_show_GDPR_compliance", "0"));
        File file = new File(activity.getFilesDir(), "persisted_config");

        RemoteConfig.getInstance().fetch(activity);
        shadowOf(Looper.getMainLooper()).idle();
        CuebiqConsent.init(activity);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cuebiq_gdpr_consent", false));
        // The file is read back after the fetch. The active values must be unchanged, and the
        // first default namespace must hold exactly 3 key values.
        PersistedConfig persisted = MessageNano.mergeFrom(new PersistedConfig(), Files.readAllBytes(file.toPath()));
        assertEquals(earlier.activeConfigHolder, persisted.activeConfigHolder);
        assertEquals(3, persisted.defaultsConfigHolder.namespaceKeyValues[0].keyValues.length);
    }

    /**
     * Values activated in an earlier session, as the config file holds them.
     */
    private static PersistedConfig persist(Activity activity, KeyValue... entries) throws Exception {
        // Every entry goes into one namespace of the active holder. The defaults holder is left
        // unset, for the app to fill in when it persists.
        NamespaceKeyValue namespace = new NamespaceKeyValue();
        namespace.namespace = "configns:firebase";
        namespace.keyValues = entries;
        PersistedConfig earlier = new PersistedConfig();
        earlier.activeConfigHolder = new ConfigHolder();
        earlier.activeConfigHolder.namespaceKeyValues = new NamespaceKeyValue[]{namespace};
        // Written to persisted_config in the files directory, the same file the third test reads
        // back after the fetch.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "persisted_config"))) {
            out.write(MessageNano.toByteArray(earlier));
        }
        return earlier;
    }

    /**
     * Values are stored as UTF-8 bytes, so "1" becomes a single byte.
     */
    private static KeyValue entry(String key, String value) {
        KeyValue entry = new KeyValue();
        entry.key = key;
        entry.value = value.getBytes(StandardCharsets.UTF_8);
        return entry;
    }
}
