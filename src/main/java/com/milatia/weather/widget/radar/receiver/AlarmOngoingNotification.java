/*
 * Receives an alarm broadcast and restarts the ongoing notification service, but only while the
 * ongoing-notification preference is on.
 */
package com.milatia.weather.widget.radar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.service.OngoingNotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                // An empty Intent is passed, so the service gets no extras from this path.
                OngoingNotificationService.startService(context, new Intent());
            }
        }catch (Exception e) {
            // The error is only logged, so a failing start does not crash the receiver.
            DebugLog.loge(e);
        }
    }


}
