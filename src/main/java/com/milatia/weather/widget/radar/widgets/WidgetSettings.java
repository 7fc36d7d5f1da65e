/*
 * Reads and writes widget display options in shared preferences, each under its own fixed key with
 * a default that applies until the option is first set. The setters for location name and
 * date/time compare against the current value and refresh all widgets only when it changes. The
 * other setters only store the value and trigger no redraw.
 */
package com.milatia.weather.widget.radar.widgets;

import android.content.Context;

import com.milatia.weather.widget.radar.util.AutoStartUtils;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.SharedPreference;

public class WidgetSettings {

    public static void setTransparentWidgetOpacity(Context context, float opacity) {
        SharedPreference.setFloat(context, "TRANSPARENT_WIDGET_OPACITY", opacity);
    }
    public static float getTransparentWidgetOpacity(Context context) {
        // Until set, widgets use an opacity of 0.05.
        return SharedPreference.getFloat(context, "TRANSPARENT_WIDGET_OPACITY", 0.05f);
    }

    public static void setShowSettingOnWidget(Context context, boolean value) {
        SharedPreference.setBoolean(context, "SHOW_SETTING_ON_WIDGET", value);
    }
    public static boolean isShowSettingOnWidget(Context context) {
        return SharedPreference.getBoolean(context,  "SHOW_SETTING_ON_WIDGET", true);
    }

    public static void setOpenCalendarWhenClickDate(Context context, boolean value) {
        SharedPreference.setBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", value);
    }
    public static boolean isOpenCalendarWhenClickDate(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", false);
    }

    public static void setOpenAlarmWhenClickTime(Context context, boolean value) {
        SharedPreference.setBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", value);
    }
    public static boolean isOpenAlarmWhenClickTime(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", false);
    }

    public static void setShowCurrentLocationName(Context context, boolean value) {
        // The old value is read before the write so that a refresh runs only on a real change;
        // because it may come from the default, setting the default's value on an unset key
        // refreshes nothing.
        boolean oldValue = isShowCurrentLocationName(context);
        SharedPreference.setBoolean(context, "SHOW_CURRENT_LOCATION_NAME", value);
        if (value != oldValue) {
            WeatherUtils.refreshWidgets(context);
        }
    }
    public static boolean isShowCurrentLocationName(Context context) {
        // Defaults to shown unless AutoStartUtils reports auto-start as required, in which case it
        // defaults to hidden.
        return SharedPreference.getBoolean(context, "SHOW_CURRENT_LOCATION_NAME", !AutoStartUtils.isAutoStartRequired(context));
    }

    public static void setShowDateTime(Context context, boolean value) {
        boolean oldValue = isShowDateTime(context);
        SharedPreference.setBoolean(context, "SHOW_DATE_TIME", value);
        if (value != oldValue) {
            WeatherUtils.refreshWidgets(context);
        }
    }
    public static boolean isShowDateTime(Context context) {
        // Uses the same default rule as the location name, so both options start hidden when
        // auto-start is required.
        return SharedPreference.getBoolean(context, "SHOW_DATE_TIME", !AutoStartUtils.isAutoStartRequired(context));
    }

}
