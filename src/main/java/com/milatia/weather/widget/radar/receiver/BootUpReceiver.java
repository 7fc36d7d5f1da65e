/*
 * Restores the app's background work after a broadcast, usually device boot. It checks each saved
 * setting in turn and restarts news scheduling, the ongoing notification, daily notifications, the
 * lock-screen checker and location updates. A single try covers every step, so an exception in an
 * earlier step skips all the later ones.
 */
package com.milatia.weather.widget.radar.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.milatia.weather.widget.radar.BaseApplication;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.job.OngoingNotificationJob;
import com.milatia.weather.widget.radar.news.NewsInitializer;
import com.milatia.weather.widget.radar.service.LocationService;
import com.milatia.weather.widget.radar.util.NotificationScheduler;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

public class BootUpReceiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLog.loge("BootUpReceiver");

        try {
            // News is rescheduled only when it is enabled and the overlay permission is still
            // granted.
            if (NewsInitializer.isNewsEnabled(context) && RuntimePermissions.checkOverlayPermission(context)) {
                NewsInitializer.scheduleNews(context);
            }

            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                NotificationScheduler.startOngoingNotification(context);
                // Both the scheduler and the job are started, so the ongoing notification is set
                // up through two mechanisms.
                OngoingNotificationJob.scheduleOngoingNotification();
            }

            // This flag is stored as a string. parseBoolean treats only "true", in any case, as
            // on, and treats null or anything else as off.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context))) {
                NotificationScheduler.scheduleDailyNotifications(context);
            }

            if (PreferenceHelper.isLockScreenEnable(context))
                BaseApplication.startCheckScreenStateService(context);

            // The location service is started directly only before Android O, where apps may still
            // start background services freely.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, LocationService.class));
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
