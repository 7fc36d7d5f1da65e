/*
 * Keeps per-widget state for the weather widgets. It records which saved address each widget
 * shows, both in a static in-memory map and as one JSON object persisted in shared preferences. It
 * also throttles requests per address and registers the clock and power-save broadcast receivers.
 * The persisted JSON maps each widget id, as a string, to an object holding address_id and
 * address_position. saveWidgetAddress writes that object, and the two getters read it back,
 * returning "" or -1 when the widget has no entry. Static fields last only as long as the process,
 * so the map and the request times start empty after a restart.
 */
package com.milatia.weather.widget.radar.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.milatia.weather.widget.radar.receiver.ClockReceiver;
import com.milatia.weather.widget.radar.receiver.PowerSaveModeReceiver;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetHelper {
    public static List<String> hourlyRefreshIds = new ArrayList<>();
    public static List<String> dailyRefreshIds = new ArrayList<>();

    /**
     * Widget id to address id, kept only in memory and separate from the JSON persisted by
     * saveWidgetAddress.
     */
    private static Map<Integer, String> addressIdByWidget = new HashMap<>();
    /**
     * Address id to the System.currentTimeMillis value recorded by markRequested, which canUpdate
     * compares against.
     */
    private static Map<String, Long> lastRequestTimes = new HashMap<>();
    private static ClockReceiver clockReceiver;
    private static PowerSaveModeReceiver powerSaveReceiver;

    public static boolean hasAddressForWidget(int widgetId) {
        return addressIdByWidget.containsKey(widgetId) && !addressIdByWidget.get(widgetId).isEmpty();
    }

    public static void removeAddressId(String addressId) {
        // Removes at most one widget, because the loop breaks right after the first match; the
        // break also ends iteration over a key set that was just modified.
        for (int widgetId : addressIdByWidget.keySet()) {
            if (addressIdByWidget.get(widgetId).equals(addressId)) {
                addressIdByWidget.remove(widgetId);
                break;
            }
        }
    }

    public static void setAddressIdForWidget(int appWidgetId, String addressId) {
        addressIdByWidget.put(appWidgetId, addressId);
    }

    // Allows a new request once two minutes have passed since the last one
    public static boolean canUpdate(String addressId) {
        // An address that was never marked, or was cleared by clearRequested, may always be
        // requested. Example: if marked at 1,000,000 ms, at 1,119,999 the gap is 119,999 and the
        // call returns false, while at 1,120,000 it returns true. Math.abs makes a stored time
        // that lies ahead of the current clock count by its distance.
        if (lastRequestTimes.containsKey(addressId)) {
            long time = lastRequestTimes.get(addressId);
            return Math.abs(System.currentTimeMillis() - time) >= 120000;
        }
        return true;
    }

    public static void markRequested(String addressId) {
        lastRequestTimes.put(addressId, System.currentTimeMillis());
    }

    public static void clearRequested(String addressId) {
        if (lastRequestTimes.containsKey(addressId))
            lastRequestTimes.remove(addressId);
    }

    public static void saveWidgetAddress(Context context, int widgetId, String addressId, int addressPosition) {
        try {
            String jsonstr = SharedPreference.getString(context, "com.milatia.weather.widget.radar.WIDGET_APP_IDS", "");
            // An empty or unset preference is parsed as an empty object, so the first save creates
            // it.
            if (jsonstr.isEmpty()) jsonstr = "{}";

            JSONObject widget_ids = new JSONObject(jsonstr);
            JSONObject addressInfo = new JSONObject();
            addressInfo.put("address_id", addressId);
            addressInfo.put("address_position", addressPosition);

            // put replaces any earlier entry for the same widget id, so each widget keeps one
            // address; if anything throws before the write below, the stored string stays as it
            // was.
            widget_ids.put(String.valueOf(widgetId), addressInfo);


            SharedPreference.setString(context, "com.milatia.weather.widget.radar.WIDGET_APP_IDS", widget_ids.toString());

        } catch (Exception e) {

        }
    }

    public static String getWidgetAddressId(Context context, int widgetId) {
        try {
            String jsonstr = SharedPreference.getString(context, "com.milatia.weather.widget.radar.WIDGET_APP_IDS", "");
            if (jsonstr.isEmpty()) jsonstr = "{}";

            JSONObject widget_ids = new JSONObject(jsonstr);
            // getJSONObject throws when the widget has no entry, so an unknown widget gets the
            // empty string from the catch.
            JSONObject addressInfo = widget_ids.getJSONObject(String.valueOf(widgetId));

            return addressInfo.getString("address_id");

        } catch (Exception e) {
            DebugLog.loge(e);
            return "";

        }
    }

    public static int getWidgetAddressPosition(Context context, int widgetId) {
        try {
            String jsonstr = SharedPreference.getString(context, "com.milatia.weather.widget.radar.WIDGET_APP_IDS", "");
            if (jsonstr.isEmpty()) jsonstr = "{}";

            JSONObject widget_ids = new JSONObject(jsonstr);
            JSONObject addressInfo = widget_ids.getJSONObject(String.valueOf(widgetId));

            return addressInfo.getInt("address_position");


        } catch (Exception e) {
            // -1 marks a widget with no stored entry; from -1, showNextAddress moves to index 0
            // and showPreviousAddress jumps to the last address.
            return -1;

        }
    }

    public static void setTallLayout(Context context, boolean isLargeResolution) {
        SharedPreference.setBoolean(context, "com.milatia.weather.widget.radarLARGE_RESOLUTION", isLargeResolution);
    }
    public static boolean isTallLayout(Context context) {
        return SharedPreference.getBoolean(context, "com.milatia.weather.widget.radarLARGE_RESOLUTION", false);
    }

    public static void registerClockReceiver(Context context) {
        try {
            // Minute ticks and changes of time, time zone, date and locale all reach the same
            // receiver.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);

            // Each call registers a new receiver instance on the given context, kept for the
            // unregister call.
            clockReceiver = new ClockReceiver();
            context.registerReceiver(clockReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters only the instance stored by the latest registerClockReceiver call;
     * unregisterReceiver throws for a receiver that is not registered, and that exception is
     * caught and printed here.
     */
    public static void unregisterClockReceiver(Context context) {
        try {
            context.unregisterReceiver(clockReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerPowerSaveReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);

            // As with the clock receiver, each call replaces the stored instance, and the
            // unregister method below removes only that one.
            powerSaveReceiver = new PowerSaveModeReceiver();
            context.registerReceiver(powerSaveReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterPowerSaveReceiver(Context context) {
        try {
            context.unregisterReceiver(powerSaveReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Widget redraws reload the weather that is outdated, so this asks every widget to redraw.
     */
    public static void updateWeatherData(Context context) {
        WeatherUtils.refreshWidgets(context);
    }

    public static void updateWidgets(Context context) {
        WeatherUtils.refreshWidgets(context);
    }
}
