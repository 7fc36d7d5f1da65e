package com.milatia.weather.widget.radar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.receiver.LockScreenReceiver;
import com.milatia.weather.widget.radar.receiver.ScreenStateReceiver;

/**
 * Foreground service that listens to the screen for the lock screen and the weather news. Screen
 * on, screen off and user present can only be received by receivers registered in code, so they
 * are registered here for as long as the service runs: screen on and user present reach
 * ScreenStateReceiver (news, refresh), screen off reaches LockScreenReceiver, which puts the lock
 * screen up so it is there when the screen comes on again.
 */
public class CheckScreenStateService extends Service {

    private ScreenStateReceiver screenStateReceiver;

    private LockScreenReceiver lockScreenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered on the service's own context, so they live only as long as the service.
        // onDestroy must unregister both.
        screenStateReceiver = new ScreenStateReceiver();
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // USER_PRESENT arrives once the keyguard is dismissed, which can be well after SCREEN_ON.
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenStateReceiver, screenStateFilter);

        lockScreenReceiver = new LockScreenReceiver();
        registerReceiver(lockScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so every start must bring it to the foreground.
        startForeground(1133, createNotification(this));
        // When the system kills the service it is recreated, and onCreate registers the receivers
        // again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered once, matching its single registration; a second
        // unregister throws IllegalArgumentException.
        unregisterReceiver(screenStateReceiver);
        unregisterReceiver(lockScreenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; it offers nothing to bind to.
        return null;
    }

    /**
     * The quiet notification that the screen services (this one and LockScreenService) show while
     * they run in the foreground.
     */
    static Notification createNotification(Context context) {
        // On API 26 and higher a notification needs a channel; creating an existing one is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the builder's below, or nothing is shown on API 26 and
            // later. IMPORTANCE_MIN keeps it silent.
            NotificationChannel notificationChannel = new NotificationChannel("weather_screen_state", "Screen State", NotificationManager.IMPORTANCE_MIN);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // PRIORITY_MIN does the same job before API 26, where channels do not exist.
        return new NotificationCompat.Builder(context, "weather_screen_state")
                .setSmallIcon(R.drawable.ic_cloudy_min)
                .setContentTitle(context.getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }
}
