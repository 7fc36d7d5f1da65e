package com.milatia.weather.widget.radar.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.icu.util.ULocale;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.Precipitation;
import com.milatia.weather.widget.radar.models.Pressure;
import com.milatia.weather.widget.radar.models.WindSpeed;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.news.NewsInitializer;
import com.milatia.weather.widget.radar.service.LocationService;
import com.milatia.weather.widget.radar.service.LockScreenService;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Static helpers shared by screens, widgets and services. The forecast arrives in Dark Sky "us"
 * units: °F, mph, inches and mbar; everything else is converted from those.
 */
public final class WeatherUtils {

    // Dark Sky icon names; the drawables below follow the same order. Unknown names get "cloudy".
    private static final List<String> ICON_NAMES = Arrays.asList("clear-day", "clear-night", "rain", "snow",
            "sleet", "wind", "fog", "cloudy", "partly-cloudy-day", "partly-cloudy-night");
    /**
     * Both drawable arrays must have the same length and order as ICON_NAMES. A name without a
     * drawable here throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] LARGE_ICONS = {R.drawable.ic_clear_day_max, R.drawable.ic_clear_night_max,
            R.drawable.ic_rain_max, R.drawable.ic_snow_max, R.drawable.ic_sleet_max, R.drawable.ic_wind_max,
            R.drawable.ic_fog_max, R.drawable.ic_cloudy_max, R.drawable.ic_partly_cloudy_day_max,
            R.drawable.ic_partly_cloudy_night_max};
    private static final int[] SMALL_ICONS = {R.drawable.ic_clear_day_min, R.drawable.ic_clear_night_min,
            R.drawable.ic_rain_min, R.drawable.ic_snow_min, R.drawable.ic_sleet_min, R.drawable.ic_wind_min,
            R.drawable.ic_fog_min, R.drawable.ic_cloudy_min, R.drawable.ic_partly_cloudy_day_min,
            R.drawable.ic_partly_cloudy_night_min};

    // Eight phases from new moon (0) through full (0.5) back to new (1).
    private static final int[] MOON_PHASE_TEXTS = {R.string.lbl_moon_new, R.string.lbl_moon_waxing_crescent,
            R.string.lbl_moon_first_quarter, R.string.lbl_moon_waxing_gibbous, R.string.lbl_moon_full,
            R.string.lbl_moon_waning_gibbous, R.string.lbl_moon_last_quarter, R.string.lbl_moon_waning_crescent};
    /**
     * Must keep eight entries in the same order as MOON_PHASE_TEXTS, since both are indexed by
     * moonPhaseIndex.
     */
    private static final int[] MOON_PHASE_ICONS = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent,
            R.drawable.ic_moon_first_quarter, R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full,
            R.drawable.ic_moon_waning_gibbous, R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};

    // Compass points clockwise from north, 45 degrees apart.
    private static final int[] WIND_DIRECTIONS = {R.string.lbl_wind_n, R.string.lbl_wind_ne, R.string.lbl_wind_e,
            R.string.lbl_wind_se, R.string.lbl_wind_s, R.string.lbl_wind_sw, R.string.lbl_wind_w, R.string.lbl_wind_nw};

    /**
     * One dialog shared by every screen. Showing a loading dialog from any screen first dismisses
     * the one held here.
     */
    private static MaterialDialog loadingDialog;

    private WeatherUtils() {
    }

    // ---------------------------------------------------------------------------------------------
    // Request protocol

    /**
     * The reply body is the payload itself; only surrounding whitespace is dropped.
     */
    public static String cleanResponse(String response) {
        if (response == null)
            return null;
        // A null reply stays null. Only leading and trailing whitespace is removed, never inner
        // text.
        return response.trim();
    }

    /**
     * A request travels as the value of the server's "param" query parameter, which the server
     * URL-decodes; so encoding is plain UTF-8 URL encoding of the whole query.
     */
    public static String urlEncode(String text) {
        try {
            // Spaces become "+", e.g. "New York" gives "New+York". A null text throws inside, is
            // caught, and null is returned unencoded.
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            DebugLog.loge(e);
            return text;
        }
    }

    /**
     * Returns null when the text is not a forecast.
     */
    public static WeatherEntity parseWeather(String json) {
        return JsonUtils.fromJson(json, WeatherEntity.class);
    }

    // ---------------------------------------------------------------------------------------------
    // Unit conversions (from °F, mph, inches and mbar)

    public static double fahrenheitToCelsius(double fahrenheit) {
        // E.g. 50 °F gives 10 °C, and 212 °F gives 100 °C.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double mphToKmh(double mph) {
        // E.g. 10 mph gives 16.09 km/h.
        return mph * 1.609344;
    }

    public static double mphToMs(double mph) {
        // E.g. 10 mph gives 4.47 m/s.
        return mph * 0.44704;
    }

    public static double mphToKnot(double mph) {
        // E.g. 10 mph gives 8.69 knots.
        return mph * 0.868976;
    }

    public static double mphToFts(double mph) {
        // 5280 feet per mile over 3600 seconds per hour, e.g. 10 mph gives 14.67 ft/s.
        return mph * 5280 / 3600;
    }

    public static double inchToMm(double inches) {
        // E.g. 0.5 in gives 12.7 mm.
        return inches * 25.4;
    }

    public static double mbarToMmHg(double mbar) {
        // E.g. 1013.25 mbar gives 760 mmHg.
        return mbar * 0.750062;
    }

    public static double mbarToInHg(double mbar) {
        // E.g. 1013.25 mbar gives 29.92 inHg.
        return mbar * 0.0295300;
    }

    // ---------------------------------------------------------------------------------------------
    // Unit display (units chosen in UnitSettingsFragment / SettingActivity)

    /**
     * Rounded speed in the stored WIND_SPEED_UNIT (default km/h) followed by its label.
     */
    public static String getWindSpeedText(Context context, double mph) {
        // The stored text must be an exact WindSpeed constant name, or valueOf throws
        // IllegalArgumentException.
        WindSpeed unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        double speed;
        switch (unit) {
            case Kmh:
                speed = mphToKmh(mph);
                break;
            case Ms:
                speed = mphToMs(mph);
                break;
            case Knot:
                speed = mphToKnot(mph);
                break;
            case Fts:
                speed = mphToFts(mph);
                break;
            // Any other unit is shown in mph unchanged, matching the mph label in
            // getWindSpeedLabel.
            default:
                speed = mph;
        }
        // Math.round gives a whole number, e.g. 4.47 m/s shows as "4".
        return Math.round(speed) + " " + getWindSpeedLabel(context, unit);
    }

    /**
     * Rounded pressure in the stored PRESSURE_UNIT (default mbar); hPa equals mbar.
     */
    public static String getPressureText(Context context, double mbar) {
        // Same rule as wind: the stored text must be a Pressure constant name. mbar and hPa are
        // passed through unchanged.
        Pressure unit = Pressure.valueOf(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()));
        double pressure = mbar;
        if (unit == Pressure.mmHg) {
            pressure = mbarToMmHg(mbar);
        } else if (unit == Pressure.inHg) {
            pressure = mbarToInHg(mbar);
        }
        return Math.round(pressure) + " " + getPressureLabel(context, unit);
    }

    public static String getWindSpeedLabel(Context context, WindSpeed windSpeed) {
        // windSpeed must not be null. A switch on a null enum throws NullPointerException.
        switch (windSpeed) {
            case Kmh:
                return context.getString(R.string.distance_km);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            case Fts:
                return context.getString(R.string.distance_fts);
            default:
                return context.getString(R.string.distance_mi);
        }
    }

    public static String getPressureLabel(Context context, Pressure pressure) {
        // pressure must not be null. Anything not listed is labelled mbar.
        switch (pressure) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String getPrecipitationLabel(Context context, Precipitation precipitation) {
        // Anything but in, null included, is labelled mm.
        return context.getString(precipitation == Precipitation.in ? R.string.unit_in : R.string.unit_mm);
    }

    // ---------------------------------------------------------------------------------------------
    // Texts and icons from the forecast

    /**
     * Dark Sky summaries are English text. A string resource named "summary_" plus the summary in
     * lower case with every other character run turned into "_" (e.g. summary_partly_cloudy)
     * translates it; without one the summary is shown as it is.
     */
    public static String getSummaryText(String summary, Context context) {
        if (summary == null)
            return "";
        // Locale.US keeps lower-casing independent of the device language. E.g. "Partly Cloudy."
        // becomes "partly_cloudy_", and the trimming gives "summary_partly_cloudy".
        String name = "summary_" + summary.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no such resource exists.
        return id == 0 ? summary : context.getString(id);
    }

    /**
     * Large weather icon for a Dark Sky icon name.
     */
    public static int getIconResource(String icon) {
        // A null or unknown name gives index -1 and the cloudy fallback.
        int index = ICON_NAMES.indexOf(icon);
        return index < 0 ? R.drawable.ic_cloudy_max : LARGE_ICONS[index];
    }

    /**
     * As WeatherWidgetProvider.getWeatherIcon, a summary containing "Humid" overrides the icon;
     * large picks the _max drawable, otherwise the _min one (the notification's size).
     */
    public static int getIconResource(String summary, String icon, boolean large) {
        // Case-sensitive match. It is checked before size, so both sizes get the same humidity
        // drawable.
        if (summary != null && summary.contains("Humid"))
            return R.drawable.humidity;
        if (large)
            return getIconResource(icon);
        int index = ICON_NAMES.indexOf(icon);
        return index < 0 ? R.drawable.ic_cloudy_min : SMALL_ICONS[index];
    }

    /**
     * Home screen background for a Dark Sky icon name: the widget backgrounds.
     */
    public static int getBackgroundImage(String icon) {
        return WidgetBackgroundResolver.getWidgetBackground(icon);
    }

    /**
     * Small icon beside a rain probability; no type (no precipitation expected) counts as rain.
     */
    public static int getPrecipIcon(String precipType) {
        // A null type falls through to rain.
        if ("snow".equals(precipType))
            return R.drawable.ic_snow_min;
        if ("sleet".equals(precipType))
            return R.drawable.ic_sleet_min;
        return R.drawable.ic_rain_min;
    }

    public static String getPrecipTypeText(Context context, String precipType) {
        if ("snow".equals(precipType))
            return context.getString(R.string.lbl_snow);
        if ("sleet".equals(precipType))
            return context.getString(R.string.lbl_sleet);
        return context.getString(R.string.lbl_rain);
    }

    /**
     * Dark Sky's moon phase is the lunation fraction: 0 new, 0.25 first quarter, 0.5 full, 0.75
     * last quarter. Each named phase covers the eighth of the cycle centred on it.
     */
    private static int moonPhaseIndex(double moonPhase) {
        // Adding 0.5 centres each eighth on its phase. E.g. 0.2 gives 2.1, which is first quarter,
        // and 0.97 gives 8.26, which becomes 8 and wraps to 0 (new). The phase must not be
        // negative, or the index would be negative.
        return (int) Math.floor(moonPhase * 8 + 0.5) % 8;
    }

    public static String getMoonPhaseText(double moonPhase, Context context) {
        return context.getString(MOON_PHASE_TEXTS[moonPhaseIndex(moonPhase)]);
    }

    public static int getMoonPhaseIcon(double moonPhase) {
        return MOON_PHASE_ICONS[moonPhaseIndex(moonPhase)];
    }

    /**
     * WHO scale: below 3 low, 3-5 moderate, 6-7 high, 8-10 very high, 11 and above extreme.
     */
    public static String getUvIndexLevel(Context context, double uvIndex) {
        int level;
        // Fractional values between the whole-number bands go to the lower band, e.g. 5.9 is
        // moderate.
        if (uvIndex < 3) {
            level = R.string.lbl_uv_low;
        } else if (uvIndex < 6) {
            level = R.string.lbl_uv_moderate;
        } else if (uvIndex < 8) {
            level = R.string.lbl_uv_high;
        } else if (uvIndex < 11) {
            level = R.string.lbl_uv_very_high;
        } else {
            level = R.string.lbl_uv_extreme;
        }
        return context.getString(level);
    }

    /**
     * Bearing in degrees clockwise from north, to the nearest of eight compass points.
     */
    public static String getWindDirection(double bearing, Context context) {
        // E.g. 100° gives 2.22, which rounds to 2 (E). 350° gives 7.78, which rounds to 8 and
        // wraps to 0 (N). Halves round up, so 22.5° is NE.
        int index = (int) Math.round(bearing / 45) % 8;
        // A negative bearing leaves a negative remainder, e.g. -30° gives -1, and adding 8 maps it
        // to 7 (NW).
        return context.getString(WIND_DIRECTIONS[index < 0 ? index + 8 : index]);
    }

    // ---------------------------------------------------------------------------------------------
    // Dates and times

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds in the device zone, e.g. for logs.
     */
    public static String formatTime(long timeMillis, String pattern) {
        return UtilsLib.getDateTime(timeMillis, pattern);
    }

    /**
     * Milliseconds in the given zone id, in the default locale, e.g. "EEE" for a widget row.
     */
    public static String formatDay(long timeMillis, String timeZone, String pattern) {
        // An unrecognised zone id gives GMT from TimeZone.getTimeZone, so the text is printed in
        // UTC.
        DateTimeZone zone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone));
        return DateTimeFormat.forPattern(pattern).print(new DateTime(timeMillis, zone));
    }

    /**
     * Full weekday name of a forecast time (in seconds) in the location's zone and the app's
     * language.
     */
    public static String formatDay(long timeSeconds, String timeZone, Context context) {
        DateTimeZone zone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone));
        // Forecast times are Unix seconds, so 1700000000 becomes 1700000000000 ms.
        return DateTimeFormat.forPattern("EEEE").withLocale(LocaleHelper.getCurrentLocale(context.getResources()))
                .print(new DateTime(timeSeconds * 1000L, zone));
    }

    /**
     * The date in the user's date format, in the device zone.
     */
    public static String getDateText(Context context, long timeMillis) {
        return DateFormatter.formatInTimeZone(context, timeMillis, TimeZone.getDefault().getID());
    }

    /**
     * The pattern of the user's date format (DATE_FORMAT; system or its medium date format when
     * that is empty), for a daily row whose time field shows the date.
     */
    public static String getTimePattern(Context context) {
        // Order: the app's own pattern, unless empty or the SYSTEM_DATE_FORMAT marker; then the
        // system setting; then the locale's medium date pattern.
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        if (!pattern.isEmpty() && !pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT"))
            return pattern;
        String systemPattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (!TextUtils.isEmpty(systemPattern))
            return systemPattern;
        return ((SimpleDateFormat) DateFormat.getMediumDateFormat(context)).toPattern();
    }

    // ---------------------------------------------------------------------------------------------
    // Settings

    /**
     * KEY_TEMPERATURE is stored as text; only "true" (case ignored) means Fahrenheit, as
     * WeatherDetailDialogs.isFahrenheit reads it.
     */
    public static boolean isFahrenheit(Context context) {
        // An unset or non-"true" value parses as false, so Celsius is the default.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
    }

    public static boolean isCelsius(Context context) {
        return !isFahrenheit(context);
    }

    public static boolean is12HourFormat(Context context) {
        // Unset means 24-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    /**
     * Daily notification: KEY_NOTIFICATION, stored as text in the default preferences.
     */
    public static boolean isDailyNotificationEnabled(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
    }

    public static boolean isOngoingNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    public static boolean isLockScreenEnabled(Context context) {
        return PreferenceHelper.isLockScreenEnable(context);
    }

    /**
     * The screen-state service exists for the lock screen and for the weather news.
     */
    public static boolean isScreenCheckEnabled(Context context) {
        // Either feature alone keeps the screen-state service needed.
        return PreferenceHelper.isLockScreenEnable(context) || NewsInitializer.isNewsEnabled(context);
    }

    public static boolean isWeatherNewsEnabled(Context context) {
        return NewsInitializer.isNewsEnabled(context);
    }

    /**
     * Placed widgets are the part that updates itself in the background (FrequencyUpdateJob).
     */
    public static boolean isAutoUpdateEnabled(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : getWidgetProviders(context)) {
            // One placed widget of any provider is enough.
            if (appWidgetManager.getAppWidgetIds(provider).length > 0)
                return true;
        }
        return false;
    }

    /**
     * The ongoing notification shows the first address, the current location when that is on.
     */
    public static boolean isNotificationUsingCurrentLocation(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    /**
     * No screen offers the full form of the current address, so the short form is used.
     */
    public static boolean isFullAddressEnabled(Context context) {
        return false;
    }

    /**
     * Starts or stops LocationService after KEY_CURRENT_LOCATION changed, and redraws widgets whose
     * address list changed with it.
     */
    public static void updateLocationSetting(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        // Must be called after the preference is written, since the service is started or stopped
        // from the stored value.
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
        // Runs in both branches so widgets redraw with or without the current address.
        refreshWidgets(context);
    }

    // ---------------------------------------------------------------------------------------------
    // Device state and permissions

    public static boolean isNetworkAvailable(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    public static boolean isLocationProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location is enough.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean hasLocationPermission(Context context) {
        return LocationChecker.getInstance().hasLocationPermission(context);
    }

    /**
     * Location is looked up only with current location on, the permission granted and a provider
     * enabled.
     */
    public static boolean canUpdateLocation(Context context) {
        // The preference is checked first, so the permission and provider checks are skipped when
        // current location is off.
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context) && hasLocationPermission(context)
                && isLocationProviderEnabled(context);
    }

    public static boolean isPowerSaveModeActive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    /**
     * Widgets are redrawn while the screen is on; the screen-on refresh catches up afterwards.
     */
    public static boolean canUpdateWidgets(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager, updates are allowed rather than blocked.
        return powerManager == null || powerManager.isInteractive();
    }

    public static boolean isOverlayPermissionGranted(Context context) {
        return RuntimePermissions.checkOverlayPermission(context);
    }

    /**
     * Opens the overlay permission screen; the result arrives as request code 1102.
     */
    public static void openOverlaySettings(Context context) {
        // context must be an Activity, which receives the result in onActivityResult.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        ((Activity) context).startActivityForResult(intent, 1102);
    }

    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, LockScreenService.class));
    }

    // ---------------------------------------------------------------------------------------------
    // Widgets

    /**
     * The app's widget providers: its receivers of APPWIDGET_UPDATE.
     */
    private static List<ComponentName> getWidgetProviders(Context context) {
        // setPackage limits the query to this app's own receivers. Every receiver declaring this
        // action counts as a provider.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        List<ComponentName> providers = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            providers.add(new ComponentName(context, info.activityInfo.name));
        }
        return providers;
    }

    /**
     * Asks every placed widget of the app to update, as WeatherRepository.sendWidgetUpdate does
     * for one provider. A redraw reloads weather that is 30 minutes old
     * (WeatherWidgetProvider.refreshIfOutdated).
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : getWidgetProviders(context)) {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
            // Providers with no placed widget get no broadcast.
            if (appWidgetIds.length > 0) {
                // The explicit component means only this provider receives the update.
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * The current location's weather is stored under the one id CURRENT_ADDRESS: it is dropped when
     * the place changes, so that home's page and the widgets fetch the new place's weather.
     */
    public static void refreshCurrentLocation(Context context) {
        // Removed before the redraw, so the widgets find no stored data and fetch the new place.
        ApplicationModules.getInstance().removeWeatherData(context, "CURRENT_ADDRESS");
        refreshWidgets(context);
    }

    /**
     * Makes the hourly and daily lists of one widget reload their rows.
     */
    public static void notifyWidgetDataChanged(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    public static void openCalendar(Context context) {
        // The calendar provider's "time/<millis>" path opens the calendar app at that moment, here
        // now.
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon().appendPath("time");
        ContentUris.appendId(builder, System.currentTimeMillis());
        startActivity(context, new Intent(Intent.ACTION_VIEW).setData(builder.build()));
    }

    public static void openAlarm(Context context) {
        startActivity(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    private static void startActivity(Context context, Intent intent) {
        try {
            // setFlags replaces any flags already on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // E.g. no app handles the intent. This is logged and ignored.
            DebugLog.loge(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Views and dialogs

    public static MaterialDialog createProgressDialog(Context context) {
        // Indeterminate and not cancelable, so only code can close it.
        return new MaterialDialog.Builder(context)
                .content(R.string.lbl_please_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /**
     * One loading dialog at a time; showing another replaces it.
     */
    public static void showLoadingDialog(Context context, String message) {
        // Dismissed first so the previous dialog is not left on screen without a reference.
        dismissLoadingDialog();
        loadingDialog = createProgressDialog(context);
        loadingDialog.setContent(message);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                // dismiss can throw once the owning window is gone. That is logged so the
                // reference is still cleared.
                loadingDialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        // Cleared even when the dialog was already hidden.
        loadingDialog = null;
    }

    /**
     * MainActivity's full-screen loading cover (progress_loading), which swallows taps while shown.
     */
    public static void setBackgroundRefresh(Activity activity, boolean refreshing) {
        View loadingView = activity.findViewById(R.id.progress_loading);
        // Layouts without this view make the call do nothing.
        if (loadingView != null)
            loadingView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    /**
     * centerCrop fills the view (a background); otherwise the whole image is shown.
     */
    public static void loadImage(Context context, int resId, ImageView imageView, boolean centerCrop) {
        imageView.setScaleType(centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(resId);
    }

    /**
     * A positive size is a percentage of the screen; any other value is used as a layout size
     * (-1 match parent, -2 wrap content).
     */
    public static void setViewSize(Context context, View view, int widthPercent, int heightPercent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Multiplying before dividing keeps precision, e.g. 1080 px at 80 gives 864 px. Zero is
        // not positive, so it is used as a size of 0.
        params.width = widthPercent > 0 ? metrics.widthPixels * widthPercent / 100 : widthPercent;
        params.height = heightPercent > 0 ? metrics.heightPixels * heightPercent / 100 : heightPercent;
        view.setLayoutParams(params);
    }

    public static boolean hasText(TextView textView) {
        return !TextUtils.isEmpty(textView.getText());
    }

    /**
     * True when the text view had to ellipsize its last line.
     */
    public static boolean isTextTruncated(TextView textView) {
        Layout layout = textView.getLayout();
        // Before the first layout pass there is no Layout, so the answer is false.
        if (layout == null || layout.getLineCount() == 0)
            return false;
        // Only the last line is checked, since ellipsizing happens there.
        return layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    /**
     * In a right-to-left layout the hourly list starts from its end.
     */
    public static boolean shouldScrollToLastHour(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void showToast(Context context, int resId) {
        UtilsLib.showToast(context, context.getString(resId));
    }

    public static void rateApp(Context context) {
        AppState.openAppStorePage(context);
    }

    // ---------------------------------------------------------------------------------------------
    // Text and files

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text))
            return text;
        // Only the first character changes, in the default locale, e.g. "monday" gives "Monday".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Search form of a name or query: accents removed, lower case, trimmed.
     */
    public static String normalizeText(String text) {
        if (text == null)
            return "";
        // NFD splits accented letters into a base letter plus combining marks, which \p{M} then
        // removes, e.g. "São Paulo" gives "sao paulo".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.US).trim();
    }

    /**
     * Main language of a country (ISO code, any case), e.g. "vn" gives "vi"; "en" where unknown.
     */
    public static String getLanguageByCountryCode(Context context, String countryCode) {
        // android.icu is available only from API 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return "en";
        // An undetermined language plus a region gets its likely language, e.g. region VN gives
        // "vi". An unknown region stays "und".
        String language = ULocale.addLikelySubtags(new ULocale("und", countryCode)).getLanguage();
        return TextUtils.isEmpty(language) || language.equals("und") ? "en" : language;
    }

    /**
     * Whole asset as UTF-8 text; "" when it cannot be read.
     */
    public static String readAssetFile(Context context, String fileName) {
        // Try-with-resources closes the stream on success and failure. The asset is read in 8 KB
        // chunks.
        try (InputStream input = context.getAssets().open(fileName)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toString("UTF-8");
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Local city list of a country, kept as asset "<CODE>_Cities" in the Famous_Cities format.
     */
    public static String loadCitiesForCountry(Context context, String countryCode) {
        // Locale.US keeps upper-casing independent of the device language, e.g. "us" gives
        // "US_Cities". countryCode must not be null.
        return readAssetFile(context, countryCode.toUpperCase(Locale.US) + "_Cities");
    }
}
