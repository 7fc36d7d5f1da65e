package com.milatia.weather.widget.radar.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.internal.d.t;
import com.google.android.gms.internal.d.u;
import com.google.android.gms.internal.d.w;
import com.google.android.gms.internal.d.x;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Remote config values go through the persisted config x: values activated in an earlier session
 * are read back from the file (the fetch fails, no server), turn the Cuebiq SDK on with mode 0, so
 * the consent is recorded; the XML defaults are persisted next to them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteConfigTest {

    @Test
    public void activatedValuesComeBackFromThePersistedConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        w namespace = new w();
        namespace.a = "configns:firebase";
        namespace.b = new u[]{entry("enable_cuebiq_sdk_wf", "1"), entry("must_show_GDPR_compliance", "0")};
        x earlier = new x();
        earlier.b = new t();
        earlier.b.a = new w[]{namespace};
        File file = new File(activity.getFilesDir(), "persisted_config");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(MessageNano.toByteArray(earlier));
        }

        RemoteConfig.getInstance().fetch(activity);
        shadowOf(Looper.getMainLooper()).idle();
        CuebiqConsent.init(activity);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cuebiq_gdpr_consent", false));
        x persisted = MessageNano.mergeFrom(new x(), Files.readAllBytes(file.toPath()));
        assertEquals(earlier.b, persisted.b);
        assertEquals(3, persisted.c.a[0].b.length);
    }

    private static u entry(String key, String value) {
        u entry = new u();
        entry.a = key;
        entry.b = value.getBytes(StandardCharsets.UTF_8);
        return entry;
    }
}
