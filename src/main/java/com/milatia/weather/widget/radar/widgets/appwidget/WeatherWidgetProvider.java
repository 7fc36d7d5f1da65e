/*
 * Serves as the shared base for the app's home-screen weather widgets: subclasses supply the
 * layout, row count and drawing, while this class handles broadcasts, click wiring, size tracking
 * and refresh requests. onUpdate localizes the context, counts saved addresses and loads unit and
 * clock preferences into fields before calling updateWidget for each id. Clicks are wired as
 * broadcasts back to the concrete provider class with an action extra, which onReceive dispatches
 * to address paging, refresh, list paging, calendar, alarm or a power-save toast. Heights reported
 * by onAppWidgetOptionsChanged are stored per row count in shared preferences and read back by the
 * three height checks.
 */
package com.milatia.weather.widget.radar.widgets.appwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.activities.SettingActivity;
import com.milatia.weather.widget.radar.custom.BlurTransform;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.util.AutoStartUtils;
import com.milatia.weather.widget.radar.util.DateFormatter;
import com.milatia.weather.widget.radar.util.LocaleHelper;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.util.WidgetBackgroundResolver;
import com.milatia.weather.widget.radar.models.Event;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.WindSpeed;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.service.WidgetService;
import com.milatia.weather.widget.radar.widgets.WidgetSettings;
import com.milatia.weather.widget.radar.widgets.WeatherRepository;
import com.milatia.weather.widget.radar.widgets.WidgetHelper;
import com.milatia.weather.widget.radar.widgets.hourly.WidgetDailyService;
import com.milatia.weather.widget.radar.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class WeatherWidgetProvider extends AppWidgetProvider {

    /**
     * Created lazily in onReceive the first time a custom action arrives; null until then.
     */
    protected WeatherRepository widgetNavigator;
    /**
     * Set to "F" or "C" by refreshPreferences; stays "C" until that runs.
     */
    protected String temperatureUnit = "C";
    /**
     * Set to "12h" or "24h" by refreshPreferences and read by the empty-view builders to pick the
     * clock pattern; stays "12h" until refreshPreferences runs.
     */
    protected String timeFormat = "12h";
    /**
     * Number of saved addresses, recomputed at the start of each onUpdate before any widget is
     * drawn.
     */
    protected int addressCount = 0;

    /**
     * Called by onUpdate once per widget id with the localized context, after refreshPreferences
     * has set the unit fields; an exception thrown here is caught per widget so the remaining ids
     * still update.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId);

    /**
     * Passed to WeatherRepository when paging to the next or previous address.
     */
    public abstract Class getReceiverClass();

    /**
     * Layout used by updateRefreshState to build its partial update, so it must contain both
     * refresh icon ids.
     */
    public abstract int getLayoutId(Context context);

    /**
     * Selects which stored height key and thresholds apply; only 1 to 4 are handled, and any other
     * value stores no height and makes all three height checks return false.
     */
    public abstract int getRowCount();

    @Override
    public void onEnabled(Context context) {
        // Runs when the first widget of this provider is placed; the event is posted only where
        // AutoStartUtils reports an auto-start manager.
        super.onEnabled(context);

        if (AutoStartUtils.isAutoStartManagerAvailable(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget of this provider is removed and posts the same event as
        // onEnabled, under the same condition.
        super.onDisabled(context);
        if (AutoStartUtils.isAutoStartManagerAvailable(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Localized context used for the stored height, the tall-layout flag and the refresh
        // below.
        Context ctx = LocaleHelper.applyStoredLanguage(context);

        // Only the maximum height is used; it is unboxed from the options bundle as a plain int.
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Each row count has its own key and a tall threshold equal to the one isMediumHeight
        // uses; for example a two-row widget reporting 230 stores 230 and sets the tall layout,
        // while 220 stores 220 and clears it.
        if (getRowCount() == 1) {
            SharedPreference.setInt(ctx, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetHelper.setTallLayout(ctx, true);
            } else {
                WidgetHelper.setTallLayout(ctx, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(ctx, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetHelper.setTallLayout(ctx, true);
            } else {
                WidgetHelper.setTallLayout(ctx, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(ctx, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetHelper.setTallLayout(ctx, true);
            } else {
                WidgetHelper.setTallLayout(ctx, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(ctx, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetHelper.setTallLayout(ctx, true);
            } else {
                WidgetHelper.setTallLayout(ctx, false);
            }
        }

        // Widgets are refreshed only after the height and tall flag are stored, so the redraw
        // reads the new values.
        WeatherUtils.refreshWidgets(ctx);

        DebugLog.logd("\n---------------\nRow: " + getRowCount() + "\nmaxHeight: " + maxHeight + "\n---------------");
    }

    /**
     * Reads the height saved by onAppWidgetOptionsChanged, defaulting to 1 when none is stored, so
     * a widget that was never resized fails every threshold here. Its thresholds sit below the
     * medium ones (89 against 100 for one row), and for one and two rows a device whose
     * Build.MODEL starts with the fixed prefix counts as compact whatever its height.
     */
    protected boolean isCompactHeight(Context context) {
        String model = Build.MODEL;
        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            return maxHeight >= 89 || model.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            return maxHeight >= 198 || model.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            return maxHeight >= 308;
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            return maxHeight >= 417;
        }
        return false;
    }

    /**
     * Uses the same thresholds as the tall-layout decision in onAppWidgetOptionsChanged; a missing
     * height defaults to 1 and returns false.
     */
    protected boolean isMediumHeight(Context context) {
        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            return maxHeight >= 100;
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            return maxHeight >= 224;
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            return maxHeight >= 345;
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            return maxHeight >= 468;
        }
        return false;
    }

    // Large Height View That Show Icon Weather, Humidity, Wind Speed
    protected boolean isLargeHeight(Context context) {
        // Highest of the three threshold sets: for three rows a stored 400 passes isCompactHeight
        // (308) and isMediumHeight (345) but fails here (415).
        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            return maxHeight >= 125;
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            return maxHeight >= 270;
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            return maxHeight >= 415;
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            return maxHeight >= 560;
        }
        return false;
    }

    protected String getTimeText(Context context, String timeZoneId) {
        // A null id falls back to the device zone, so DateFormatter always receives a zone id.
        if (timeZoneId == null) timeZoneId = TimeZone.getDefault().getID();
        return DateFormatter.formatDate(context, timeZoneId);
    }

    protected String formatWindSpeed(Context context, double windSpeedInKmH) {
        StringBuilder sb = new StringBuilder();

        // The unit preference is re-read in each branch with Kmh as its default, so an unset
        // preference takes this first branch. Each branch converts the input with the matching
        // WeatherUtils helper, rounds to a whole number and appends the localized unit label after
        // a space.
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            sb.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(windSpeedInKmH))));
            sb.append(" ");
            sb.append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            sb.append(String.valueOf(Math.round(WeatherUtils.mphToMs(windSpeedInKmH))));
            sb.append(" ");
            sb.append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            sb.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(windSpeedInKmH))));
            sb.append(" ");
            sb.append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            sb.append(String.valueOf(Math.round(WeatherUtils.mphToFts(windSpeedInKmH))));
            sb.append(" ");
            sb.append(context.getString(R.string.distance_fts));
        } else {
            // Any stored unit other than the four compared appends the input rounded but
            // unconverted, labelled with the distance_mi string.
            sb.append(String.valueOf(Math.round(windSpeedInKmH)));
            sb.append(" ");
            sb.append(context.getString(R.string.distance_mi));
        }

        // Trimming removes the trailing space that would remain if a label string were empty.
        return sb.toString().trim();
    }

    protected int getWeatherIcon(String summary, String weatherIcon) {
        int res = WeatherUtils.getIconResource(weatherIcon);
        // The case-sensitive "Humid" substring check overrides whatever icon the icon name mapped
        // to.
        if (summary.contains("Humid")) {
            res = R.drawable.humidity;
        }
        return res;
    }

    protected void refreshIfOutdated(Context context, Address address, WeatherEntity weatherEntity) {
        // Any null argument skips the check without requesting anything.
        if (context == null || address == null || weatherEntity == null) return;
        // A refresh is requested only when this address id may update, the device is online and
        // the data is at least 1,800,000 ms (30 minutes) old; because of the absolute value, a
        // timestamp 30 minutes in the future also triggers it.
        if (WidgetHelper.canUpdate(ApplicationModules.getAddressId(address))) {
            if (UtilsLib.isNetworkConnect(context)) {
                if (Math.abs(System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 1_800_000) {
                    requestWidgetRefresh(context, address);
                }
            }
        }
    }

    protected int getBackgroundResource(Context context, String iconName) {
        int res = WidgetBackgroundResolver.getWidgetBackground(iconName);

        // The dark-background preference replaces the weather-based background for every icon
        // name, including the empty name passed by createEmptyViews.
        if (SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)){
            res = R.drawable.dark_widget_bg;
        }

        return res;
    }

    protected int getTimeOffset(Address address, WeatherEntity weatherEntity) {
        try {
            // The offset string is hours, possibly fractional, converted to milliseconds: "5.5"
            // gives 5.5 × 3,600,000 = 19,800,000. A null or unparsable value throws and the method
            // returns 0.
            int gmtOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);

            // The current address uses the device zone and any other address the zone named by the
            // entity; in both cases the parsed offset is replaced only while that zone is in
            // daylight time, and outside it the parsed value is kept.
            if (address.isCurrentAddress) {
                int baseTimeOffset = TimeZone.getDefault().getRawOffset();
                // During daylight time the result is raw offset plus DST savings, e.g. 3,600,000 +
                // 3,600,000 = 7,200,000.
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    baseTimeOffset += TimeZone.getDefault().getDSTSavings();

                    if (gmtOffset != baseTimeOffset) {
                        gmtOffset = baseTimeOffset;
                    }
                }
            } else {
                // TimeZone.getTimeZone returns GMT for an unknown id, and GMT has no daylight
                // time, so an unrecognized zone name keeps the parsed offset.
                TimeZone serverTimeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                int baseTimeOffset = serverTimeZone.getRawOffset();
                if (serverTimeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    baseTimeOffset += serverTimeZone.getDSTSavings();

                    if (gmtOffset != baseTimeOffset) {
                        gmtOffset = baseTimeOffset;
                    }
                }
            }

            return gmtOffset;
        } catch (Exception e) {
            DebugLog.loge(e);
            return 0;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // When widgets may not update, nothing is drawn and super.onUpdate is not called either.
        if (!WeatherUtils.canUpdateWidgets(context)) {
            return;
        }

        Context ctx = LocaleHelper.applyStoredLanguage(context);
        // The address count and preferences are refreshed once per broadcast, before the loop, so
        // every updateWidget call in it sees the same values.
        addressCount = ApplicationModules.getAddressList(ctx).size();
        refreshPreferences(ctx);

        for (int widgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + widgetId);
            // Each widget is updated in its own try block so one failure does not stop the others.
            try {
                updateWidget(ctx, appWidgetManager, widgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onUpdate(ctx, appWidgetManager, appWidgetIds);
    }

    protected void bindWidgetActions(Context context, RemoteViews widgetView, int widgetId, Address address) {
        // These actions carry the widget id, and createActionIntent folds it into the intent
        // action, so each widget's buttons get their own PendingIntents and report their own id.
        PendingIntent nextIntent = createActionIntent(context, widgetId, "com.example.weather.widget.radarWIDGET_NEXT");
        PendingIntent prevIntent = createActionIntent(context, widgetId, "com.example.weather.widget.radarWIDGET_PREVIOUS");
        PendingIntent refreshIntent = createActionIntent(context, widgetId, "com.example.weather.widget.radarWIDGET_REFRESH");
        // The animation icon and the warning icon use 11 instead of the widget id, so all widgets
        // share those two PendingIntents and onReceive sees id 11 for them. The "fake" action
        // matches none of the actions onReceive handles, so a tap on the animation is only logged.
        PendingIntent nothingIntent = createActionIntent(context, 11, "fake");
        PendingIntent warningIntent = createActionIntent(context, 11, "com.example.weather.widget.radarWIDGET_POWER_SAVE_MODE_WARNING");

        widgetView.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        widgetView.setOnClickPendingIntent(R.id.iv_previous_widget, prevIntent);
        widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, nothingIntent);
        widgetView.setOnClickPendingIntent(R.id.iv_widget_warning, warningIntent);

        PendingIntent hourlyIntent = createActionIntent(context, widgetId, "com.example.weather.widget.radar.WIDGET_HOURLY_NEXT");
        PendingIntent dailyIntent = createActionIntent(context, widgetId, "com.example.weather.widget.radar.WIDGET_DAILY_NEXT");

        // Clicks on list items are delivered through these templates, so they broadcast this
        // widget's hourly or daily paging action.
        widgetView.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyIntent);
        widgetView.setPendingIntentTemplate(R.id.widget_daily_list, dailyIntent);

        // Date And Hour Clicks
        bindDateAndHourClicks(context, widgetView, widgetId);

        Intent settingIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action makes this intent differ per widget, since intent
        // equality ignores extras; without it all widgets would share one PendingIntent and
        // FLAG_UPDATE_CURRENT would overwrite the location extra.
        settingIntent.setAction(String.valueOf(widgetId));
        settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        widgetView.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // This intent has no per-widget action, so every widget shares the same PendingIntent for
        // the settings icon.
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        widgetView.setOnClickPendingIntent(R.id.iv_widget_setting, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // The settings icon and the power-save warning are re-evaluated on each bind, so a change
        // to either setting shows at the next update.
        if (WidgetSettings.isShowSettingOnWidget(context)) {
            widgetView.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            widgetView.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }

        // Check Power Save Mode
        if (WeatherUtils.isPowerSaveModeActive(context)) {
            widgetView.setViewVisibility(R.id.iv_widget_warning, View.VISIBLE);
        } else {
            widgetView.setViewVisibility(R.id.iv_widget_warning, View.GONE);
        }
    }

    /**
     * Shared by the full and empty layouts so date and time taps behave the same; onReceive
     * decides whether they open the calendar, the alarm or the settings screen.
     */
    private void bindDateAndHourClicks(Context context, RemoteViews widgetView, int widgetId) {
        // Date And Hour Clicks
        PendingIntent openCalendar = createActionIntent(context, widgetId, "WIDGET_OPEN_CALENDAR");
        PendingIntent openAlarm = createActionIntent(context, widgetId, "WIDGET_OPEN_ALARM");

        widgetView.setOnClickPendingIntent(R.id.tv_widget_date, openCalendar);
        widgetView.setOnClickPendingIntent(R.id.tv_widget_hour, openAlarm);
    }

    @Override
    public void onReceive(Context context, Intent widgetIntent) {
        // super runs first so standard widget broadcasts still reach onUpdate, onEnabled and the
        // other callbacks; the dispatch below acts only when the custom action extra is present.
        super.onReceive(context, widgetIntent);

        if (widgetIntent == null || widgetIntent.getExtras() == null) return;

        Bundle extras = widgetIntent.getExtras();

        // A missing action extra leaves an empty string and nothing is dispatched; a missing
        // widget id leaves -1.
        String widgetAction = "";
        if (extras.containsKey("com.example.weather.widget.radarWIDGET_ACTION")) {
            widgetAction = extras.getString("com.example.weather.widget.radarWIDGET_ACTION", "");
        }
        int widgetId = -1;
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (!widgetAction.isEmpty()) {

            DebugLog.loge("[" + widgetId + "]: " + widgetAction);

            if (widgetNavigator == null) widgetNavigator = new WeatherRepository();

            // These are separate ifs, but each compares against a different string, so at most one
            // branch runs per broadcast.
            if (widgetAction.equals("com.example.weather.widget.radarWIDGET_NEXT")) {
                widgetNavigator.showNextAddress(context, widgetId, getReceiverClass());
            }

            if (widgetAction.equals("com.example.weather.widget.radarWIDGET_PREVIOUS")) {
                widgetNavigator.showPreviousAddress(context, widgetId, getReceiverClass());
            }

            if (widgetAction.equals("com.example.weather.widget.radarWIDGET_REFRESH")) {
                String addressId = WidgetHelper.getWidgetAddressId(context, widgetId);
                // The id is marked as refreshing before the lookup, even when no address matches
                // it.
                WidgetHelper.markRequested(addressId);
                DebugLog.loge("address_id: " + addressId);
                // The widget's stored address id is looked up through getAddressByName; when
                // nothing matches, the widget stays marked but no refresh is sent and the icons
                // are not switched.
                Address address = ApplicationModules.getAddressByName(context, addressId);
                if (address != null) {
                    // On a match the widget is re-bound to the address's own id, the service is
                    // asked to refresh, and updateRefreshState then sets the refresh icons from
                    // the widget's address state.
                    WidgetHelper.setAddressIdForWidget(widgetId, ApplicationModules.getAddressId(address));
                    requestWidgetRefresh(context, address);
                    updateRefreshState(context, widgetId);
                }
            }

            if (widgetAction.equals("com.example.weather.widget.radar.WIDGET_HOURLY_NEXT")) {
                // The widget id enters the shared hourly set before its list data is notified; the
                // daily branch below does the same with the daily set.
                WidgetHelper.hourlyRefreshIds.add(String.valueOf(widgetId));
                WeatherUtils.notifyWidgetDataChanged(context, widgetId);
            }

            if (widgetAction.equals("com.example.weather.widget.radar.WIDGET_DAILY_NEXT")) {
                WidgetHelper.dailyRefreshIds.add(String.valueOf(widgetId));
                WeatherUtils.notifyWidgetDataChanged(context, widgetId);
            }

            if (widgetAction.equals("WIDGET_OPEN_CALENDAR")) {
                // A widget setting decides whether a date tap opens the calendar or this widget's
                // settings screen; time taps below work the same way with the alarm.
                if (WidgetSettings.isOpenCalendarWhenClickDate(context)) {
                    WeatherUtils.openCalendar(context);
                } else {
                    openSettingsActivity(context, widgetId);
                }
            }

            if (widgetAction.equals("WIDGET_OPEN_ALARM")) {
                if (WidgetSettings.isOpenAlarmWhenClickTime(context)) {
                    WeatherUtils.openAlarm(context);
                } else {
                    openSettingsActivity(context, widgetId);
                }
            }

            // Check Power Save Mode
            if (widgetAction.equals("com.example.weather.widget.radarWIDGET_POWER_SAVE_MODE_WARNING")) {
                // The toast uses the stored language so the message matches the widget's locale.
                WeatherUtils.showToast(LocaleHelper.applyStoredLanguage(context), R.string.msg_power_save_mode_is_active);
            }

        }
    }

    private void openSettingsActivity(Context context, int widgetId) {
        // The activity is started from the receiver's context, which is not an activity, so
        // FLAG_ACTIVITY_NEW_TASK is required; any failure is printed and ignored. It passes the
        // stored address id, whereas the root click in bindWidgetActions passes the formatted
        // address.
        try {
            String addressId = WidgetHelper.getWidgetAddressId(context, widgetId);
            Intent settingIntent = new Intent(context, SettingActivity.class);
            settingIntent.setAction(String.valueOf(widgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", addressId);
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(settingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RemoteViews createEmptyViews(Context context, int appWidgetId) {
        // Builds the location-not-found layout with the device zone's date, the current time, the
        // weather-independent background and a root click that opens settings with the widget id
        // as an extra.
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        widgetView.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        widgetView.setTextViewText(R.id.tv_widget_date, getTimeText(context, TimeZone.getDefault().getID()));
        widgetView.setImageViewResource(R.id.iv_background_widget_empty, getBackgroundResource(context, ""));
        // "12h" gives a time such as "03:05 PM", and any other value gives "15:05"; the field
        // follows the preference only after refreshPreferences has run.
        if (timeFormat.equals("12h")) {
            widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        bindDateAndHourClicks(context, widgetView, appWidgetId);

        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        widgetView.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        return widgetView;
    }

    public RemoteViews createTransparentEmptyViews(Context context, int appWidgetId) {
        // Like createEmptyViews but without a background image; it also binds every widget button
        // against a placeholder address built from the current-location label.
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);
        widgetView.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        widgetView.setTextViewText(R.id.tv_widget_date, getTimeText(context, TimeZone.getDefault().getID()));

        if (timeFormat.equals("12h")) {
            widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        bindDateAndHourClicks(context, widgetView, appWidgetId);

        bindWidgetActions(context, widgetView, appWidgetId, new Address(context.getString(R.string.txt_current_location), false));

        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Set after bindWidgetActions, so this root click replaces the one that method assigned to
        // rl_widget.
        widgetView.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        return widgetView;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(Context context, RemoteViews widgetView, int widgetId) {
        // Bind Daily
        Intent dailyIntent = new Intent(context, WidgetDailyService.class);
        dailyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Embedding the intent's own URI as its data makes each widget's intent unique, since
        // intents that differ only in extras compare equal; without it the system could reuse one
        // list factory for every widget.
        dailyIntent.setData(Uri.parse(dailyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        widgetView.setRemoteAdapter(R.id.widget_daily_list, dailyIntent);
        // Both lists share one empty view, shown while their adapter has no items.
        widgetView.setEmptyView(R.id.widget_daily_list, R.id.view_widget_empty);

        // Bind Hourly
        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        widgetView.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);
        widgetView.setEmptyView(R.id.widget_hourly_list, R.id.view_widget_empty);
    }

    protected void applyBackgroundBlur(Context context, RemoteViews widgetView, int widgetId, float transparency) {
        try {
            Drawable drawable = createGradientDrawable(context, R.color.dark, R.color.dark);
            // transparency is multiplied by 255 and rounded to an alpha value: 0.5 gives
            // round(127.5) = 128.
            drawable.setAlpha(Math.round(transparency * 255));
            Bitmap bitmap = BlurTransform.drawableToBitmap(drawable);
            Canvas canvas = new Canvas(bitmap);
            // The gradient, with both ends the same dark color, is drawn into a bitmap, blurred
            // with radius 50 on a canvas over that bitmap and set as the background image; only a
            // missing resource is caught.
            BlurTransform transform = new BlurTransform(bitmap);
            transform.setRadius(50);
            transform.draw(canvas);
            widgetView.setImageViewBitmap(R.id.iv_background_widget, bitmap);
        } catch (Resources.NotFoundException e) {
            DebugLog.loge(e);
        }
    }

    private GradientDrawable createGradientDrawable(Context context, int startColorRes, int endColorRes) {
        // A left-to-right gradient between the two color resources, resolved through
        // ContextCompat.
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ContextCompat.getColor(context, startColorRes), ContextCompat.getColor(context, endColorRes)});
    }

    protected void refreshPreferences(Context context) {
        // Called by onUpdate before drawing; the empty-view builders and subclasses read the two
        // fields set here.
        if (WeatherUtils.is12HourFormat(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    protected PendingIntent createActionIntent(Context context, int widgetId, String action) {
        // The intent targets the runtime class, so broadcasts reach the concrete subclass's
        // onReceive. The action is the action string plus the widget id, e.g. "WIDGET_OPEN_ALARM"
        // for widget 7 becomes "WIDGET_OPEN_ALARM7"; since the request code is always 0, this
        // suffix keeps each PendingIntent distinct, while the extra carries the plain action
        // onReceive compares.
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("com.example.weather.widget.radarWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(widgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void requestWidgetRefresh(Context context, Address address) {
        try {
            // The service receives the refresh marker and the address id; any exception is logged
            // rather than thrown.
            String addressId = ApplicationModules.getAddressId(address);
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra("com.milatia.weather.widget.radarWIDGET_REFRESH", "com.milatia.weather.widget.radarWIDGET_REFRESH");
            intent.putExtra("ADDRESS_ID", addressId);
            DebugLog.loge(addressId);

            WidgetService.startService(context, intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Builds a partial view from the full layout and merges it into the widget's views, so only
     * the two refresh icons change.
     */
    protected void updateRefreshState(Context context, int widgetId) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // When the widget has an address, the static refresh icon is hidden and the animation
        // shown; otherwise the reverse.
        if (WidgetHelper.hasAddressForWidget(widgetId)) {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, updateViews);
    }
}
