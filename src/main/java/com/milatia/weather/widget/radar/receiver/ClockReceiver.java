/*
 * Refreshes the widgets whenever a matching broadcast arrives. The work runs on a new thread, so
 * it stays off the main thread that runs onReceive. A custom refresh action also restarts the
 * ongoing notification service.
 */
package com.milatia.weather.widget.radar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.milatia.weather.widget.radar.service.OngoingNotificationService;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLog.logd("ON_TICK");

        // This runs for every action, including the custom refresh one, before the action is
        // checked.
        new Thread(() -> refreshOnTick(context)).start();

        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            // On a time tick a second refresh may run, alongside the one above, when
            // isAutoUpdateEnabled allows it.
            if (WeatherUtils.isAutoUpdateEnabled(context))
                new Thread(() -> refreshOnTimeTick(context)).start();
        } else if (TextUtils.equals(intent.getAction(), "REFRESH_ONGOING_NOTIFICATION")) {
            // A custom action name lets the app's own broadcasts rebuild the ongoing notification.
            OngoingNotificationService.startService(context, new Intent());
        }
    }

    /**
     * Both refresh helpers make the same widget refresh call. They differ only in which branch
     * schedules them.
     */
    private static void refreshOnTick(Context context) {
        WeatherUtils.refreshWidgets(context);
    }

    private static void refreshOnTimeTick(Context context) {
        WeatherUtils.refreshWidgets(context);
    }
}
