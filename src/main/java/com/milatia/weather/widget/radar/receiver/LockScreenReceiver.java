/*
 * Decides whether to show the lock screen when a screen event arrives, using audio focus on the
 * voice-call stream to detect calls. If the feature is off, the lock screen is stopped and nothing
 * else happens. Otherwise the receiver requests focus. A grant, a permanent loss or a duckable
 * loss starts the lock-screen service. A transient loss waits 100 ms and then stops the lock
 * screen if the phone is ringing or in a call. The AudioManager is stored in a field because the
 * delayed check on another thread reads it.
 */
package com.milatia.weather.widget.radar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.service.LockScreenService;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Audio manager, used to detect if a call is active
     */
    private AudioManager audioManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Checked first, so a disabled feature never asks for audio focus.
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            WeatherUtils.stopLockScreen(context);
            return;
        }

        String action = intent.getAction();
        DebugLog.logd("action: " + action);

        // This must be set before requestAudioFocus, which uses the field at once. deferLockScreen
        // reads it later as well.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        requestAudioFocus(context.getApplicationContext(), action);
    }

    private void startLockScreenService(Context context, String state) {
        if (context == null)
            return;

        try {
            Intent intent = new Intent(context, LockScreenService.class);
            // The service starts only if at least one address is stored. With an empty list the
            // broadcast does nothing.
            if (!ApplicationModules.getAddressList(context).isEmpty()) {
                // From Android O on, the foreground variant is required to start a service from
                // the background.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(intent);
                } else {
                    context.startForegroundService(intent);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Request to gain audio focus; the lock screen is started from the focus callback
     */
    public void requestAudioFocus(Context context, String action) {

        // The lambda captures the context and the action, so focus changes after onReceive returns
        // still have what they need to start the service.
        AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> onAudioFocusChanged(context, action, focusChange);

        // AUDIOFOCUS_GAIN asks for lasting focus. If the request is not granted, nothing starts
        // now, and only a later callback can start the service.
        int focus = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        // A granted request is the gain itself: the listener is told only of later changes.
        if (focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            onAudioFocusChanged(context, action, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void onAudioFocusChanged(Context context, String action, int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // A transient loss often means an incoming call. The check runs 100 ms later so the
            // audio mode has time to switch to ringtone or in-call.
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(() -> deferLockScreen(context), 100, TimeUnit.MILLISECONDS);
            // The scheduled check still runs; the thread ends after it.
            executor.shutdown();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            startLockScreenService(context, action);
        }
    }

    private void deferLockScreen(Context context) {
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        // Only the ringtone and in-call modes stop the lock screen. Any other mode leaves it as it
        // is, and the service is not started on this path.
        switch (audioManager.getMode()) {
            case AudioManager.MODE_IN_CALL:
            case AudioManager.MODE_RINGTONE:
                WeatherUtils.stopLockScreen(context);
                break;
        }
    }

}
