/*
 * Wraps Android SharedPreferences for the app's flags, counters, JSON objects, the location API
 * key, the radar type and an ad timestamp. The methods write to four separate stores: a file named
 * after the package (saveBoolean, getBoolean, getInt, setInt), one file per key for the SPR
 * boolean pair, the default shared preferences for the other SPR, key and radar methods, and the
 * SharedPreference utility for the ad time. A value written through one store cannot be read
 * through another, so each read must use the same family as its write. Writes go through apply(),
 * which saves asynchronously.
 */
package com.milatia.weather.widget.radar.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milatia.weather.widget.radar.util.radar.RadarConstants;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;

public class PreferenceHelper {

    private static String TAG = PreferenceHelper.class.getSimpleName();
    /**
     * Shared by getInt and setInt: a call with a non-null context replaces it, and a call with a
     * null context reuses whatever an earlier call stored.
     */
    private static SharedPreferences sharedPreferences;
    private static Context context;
    private static final String PREFERENCE_NAME = "preference";

    private PreferenceHelper() {

    }


    public static void saveBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Any key object is stored under its String.valueOf form, so an Integer key 5 and the string
     * "5" address the same entry. If context is null and no earlier call filled the shared field,
     * the read throws inside the try and defaultValue comes back; a stored value of another type
     * throws ClassCastException into the same catch.
     */
    public static Integer getInt(Context context, Object key, Integer defaultValue) {
        if (context != null) {
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
        try {
            return sharedPreferences.getInt(String.valueOf(key), defaultValue);
        } catch (Exception e) {
            DebugLog.loge(e);
            return defaultValue;
        }
    }


    /**
     * Uses the same key conversion and file as getInt; any failure is logged and the write is
     * dropped.
     */
    public static void setInt(Context context, Object key, Integer value) {
        try {
            if (context != null) {
                sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt(String.valueOf(key), value);
            edit.apply();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static SharedPreferences getPreference() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    /**
     * The key names both the preference file and the entry in it, so each flag lives in a file of
     * its own and getBooleanSPR needs the same key to find it.
     */
    public static void saveBooleanSPR(String key, boolean value, Context context) {
        SharedPreferences pre = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns false when the file or entry is missing, so isLockScreenEnable stays false until
     * saveBooleanSPR stores true under KEY_LOCK_SCREEN.
     */
    public static boolean getBooleanSPR(String key, Context context) {

        SharedPreferences pre = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return pre.getBoolean(key, false);
    }

    public static void saveStringSPR(String key, String value, Context context) {

        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Null arguments skip the write, and serialization errors are printed and swallowed, leaving
     * any earlier value in place.
     */
    public static void saveObjectSPR(Object object, String key, Context context) {
        if (object == null || key == null || context == null) return;

        try {
            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pre.edit();
            String serializedObject = new Gson().toJson(object);
            if (serializedObject == null) return;

            editor.putString(key, serializedObject);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key yields the empty string, which Gson turns into null; malformed JSON also
     * returns null, while other exceptions are not caught here.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        Object savedObject;

        try {
            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            savedObject = gson.fromJson(pre.getString(key, ""), type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }

        return savedObject;
    }

    /**
     * A missing key returns the literal "fail" rather than null or empty, so absence shows up as
     * that text.
     */
    public static String getStringKey(String key, Context context) {

        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString(key, "fail");
    }

    public static void saveIntSPR(String key, int value, Context context) {

        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntSPR(String key, Context context) {

        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getInt(key, 0);
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("API_KEY", apiKey);
        editor.apply();
    }

    /**
     * Empty when no key has been saved; LocationFetcher takes that as the signal to request a key
     * first.
     */
    public static String getApiKeyFindLocation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("API_KEY", "");
    }

    public static String getRadarType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(RADAR_TYPE, RadarConstants.DEFAULT_RADAR_TYPE);
    }

    public static void setRadarType(Context context, String type) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(RADAR_TYPE, type);
        editor.apply();
    }


    private final static String RADAR_TYPE = "RADAR_TYPE";

    private final static String OPA_SHOW_TIME = "OPA_SHOW_TIME";

    public static void saveTimeShowAdsOPA(Context context, long value) {
        SharedPreference.setLong(context, OPA_SHOW_TIME, value);
    }

    /**
     * True once more than 3 * 60 * 1000 = 180000 ms have passed since the saved time. With nothing
     * saved, the default 0 makes the gap the whole epoch time, so the check passes; saved at T, a
     * check at T + 120000 gives false and one at T + 180001 gives true.
     */
    public static boolean canShowAdsOPA(Context context) {
        long value = SharedPreference.getLong(context, OPA_SHOW_TIME, 0L);
        long duration = System.currentTimeMillis() - value;
        return duration > 3 * 60 * 1000L;
    }
}
