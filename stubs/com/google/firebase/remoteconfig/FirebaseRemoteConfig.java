package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.internal.config.ConfigHolder;
import com.google.android.gms.internal.config.KeyValue;
import com.google.android.gms.internal.config.Metadata;
import com.google.android.gms.internal.config.NamespaceKeyValue;
import com.google.android.gms.internal.config.PersistedConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.protobuf.nano.MessageNano;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for FirebaseRemoteConfig of Firebase Remote Config (firebase-config, not served).
 * The default, fetched and active values and the settings are kept in the PersistedConfig message
 * (ConfigHolders of NamespaceKeyValue lists of KeyValue entries; settings in its Metadata)
 * and written to a file in the app's files dir after each change;
 * a new instance reads that file back. No config server exists here, so fetch() always fails and
 * the values come from the defaults or from values activated earlier.
 */
public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final String FILE_NAME = "persisted_config";
    private static final String NAMESPACE = "configns:firebase";

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final File file;
    private final PersistedConfig config;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
        this.file = new File(context.getFilesDir(), FILE_NAME);
        this.config = read(file);
    }

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        if (config.metadata == null) {
            config.metadata = new Metadata();
        }
        config.metadata.developerModeEnabled = settings.isDeveloperModeEnabled();
        persist();
    }

    public FirebaseRemoteConfigInfo getInfo() {
        boolean developerModeEnabled = config.metadata != null && config.metadata.developerModeEnabled;
        return new FirebaseRemoteConfigInfo(new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(developerModeEnabled)
                .build());
    }

    /**
     * Reads a defaultsMap XML resource of entry elements, each with a key and a value.
     */
    public void setDefaults(int resourceId) {
        List<KeyValue> entries = new ArrayList<>();
        try {
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    KeyValue entry = new KeyValue();
                    entry.key = key;
                    entry.value = parser.nextText().getBytes(StandardCharsets.UTF_8);
                    entries.add(entry);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Defaults not read", e);
            return;
        }
        config.defaultsConfigHolder = holder(entries.toArray(new KeyValue[0]));
        persist();
    }

    /**
     * Values fetched within cacheExpirationSeconds would be served from the fetched holder; as no
     * fetch ever succeeds here, there is never such a cache, and the task fails.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new IOException("No Remote Config server to fetch from"));
    }

    /**
     * Makes the fetched values the active ones; false when nothing is waiting to be activated.
     */
    public boolean activateFetched() {
        if (config.fetchedConfigHolder == null) {
            return false;
        }
        config.activeConfigHolder = config.fetchedConfigHolder;
        config.fetchedConfigHolder = null;
        persist();
        return true;
    }

    /**
     * The active value, else the default, as a long; 0 when neither is there or it is not a number.
     */
    public long getLong(String key) {
        String value = value(config.activeConfigHolder, key);
        if (value == null) {
            value = value(config.defaultsConfigHolder, key);
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static ConfigHolder holder(KeyValue[] entries) {
        NamespaceKeyValue namespace = new NamespaceKeyValue();
        namespace.namespace = NAMESPACE;
        namespace.keyValues = entries;
        ConfigHolder holder = new ConfigHolder();
        holder.namespaceKeyValues = new NamespaceKeyValue[]{namespace};
        holder.timestamp = System.currentTimeMillis();
        return holder;
    }

    private static String value(ConfigHolder holder, String key) {
        if (holder == null) {
            return null;
        }
        for (NamespaceKeyValue namespace : holder.namespaceKeyValues) {
            if (NAMESPACE.equals(namespace.namespace)) {
                for (KeyValue entry : namespace.keyValues) {
                    if (key.equals(entry.key)) {
                        return new String(entry.value, StandardCharsets.UTF_8);
                    }
                }
            }
        }
        return null;
    }

    private static PersistedConfig read(File file) {
        if (!file.exists()) {
            return new PersistedConfig();
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            return MessageNano.mergeFrom(new PersistedConfig(), bytes);
        } catch (IOException e) {
            Log.e(TAG, "Persisted config not read", e);
            return new PersistedConfig();
        }
    }

    private void persist() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(MessageNano.toByteArray(config));
        } catch (IOException e) {
            Log.e(TAG, "Config not persisted", e);
        }
    }
}
