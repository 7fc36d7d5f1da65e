/*
 * Reacts to the screen turning on and to the user unlocking. Screen-on alone may start the weather
 * news service. Both events then go through a shared throttle that refreshes the widgets and
 * restarts background services at most once a minute. The throttle time is kept in shared
 * preferences, so it survives across broadcasts.
 */
package com.milatia.weather.widget.radar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.news.GetDataNewsService;
import com.milatia.weather.widget.radar.news.NewsInitializer;
import com.milatia.weather.widget.radar.service.LocationService;
import com.milatia.weather.widget.radar.service.OngoingNotificationService;
import com.milatia.weather.widget.radar.util.LocationChecker;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

public class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.loge("action: " + action);
        // Every other action, and a null one, is ignored.
        if (action == null || !(action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_USER_PRESENT)))
            return;
        // News is shown only on screen-on, so unlocking right after does not start it a second
        // time.
        if (action.equals(Intent.ACTION_SCREEN_ON))
            showWeatherNews(context);

        handleScreenOn(context);
    }

    public void showWeatherNews(Context context) {
        DebugLog.loge("can Show Weather News: " + NewsInitializer.canShowWeatherNews(context));
        if (NewsInitializer.canShowWeatherNews(context) && RuntimePermissions.checkOverlayPermission(context)) {
            try {
                GetDataNewsService.startService(context, new Intent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public void handleScreenOn(Context context) {
        // The previous time is read before the new one is written. The default of 0 makes the
        // first event ever always pass the throttle.
        long lastTimeScreenOn = SharedPreference.getLong(context, "last_time_screen_on", 0);
        // The time is saved even when the work below is skipped. With events 30 s apart, each one
        // sees a gap under 60 s, so nothing refreshes until a gap longer than a minute occurs.
        SharedPreference.setLong(context, "last_time_screen_on", System.currentTimeMillis());

        // Example: screen-on at t and unlock at t+5 s. The first event refreshes, and the second
        // sees a 5000 ms gap, below 60000 ms, so it does nothing.
        if (System.currentTimeMillis() - lastTimeScreenOn > DateUtils.MINUTE_IN_MILLIS) {
            DebugLog.loge("LAST_TIME_SCREEN_ON greater than 1 minute");
            WeatherUtils.refreshWidgets(context);

            // Both service starts are limited to versions before Android O, where background
            // service starts are allowed.
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                OngoingNotificationService.startService(context, new Intent());

            if (LocationChecker.getInstance().hasLocationPermission(context) && WeatherUtils.canUpdateLocation(context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                context.startService(new Intent(context, LocationService.class));

        }
    }
}
