package com.milatia.weather.widget.radar.job;

import android.content.Intent;

import com.milatia.weather.widget.radar.service.OngoingNotificationService;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.evernote.android.job.c_2;
import com.evernote.android.job.i;
import com.evernote.android.job.m;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends c_2 {
    @Override
    protected b a_(a_2 params) {
        // When the ongoing notification is turned off the run reports failure and enqueues no
        // work.
        if (WeatherUtils.isOngoingNotificationEnabled(k())) {
            OngoingNotificationService.enqueueWork(k(), new Intent());
            return b.SUCCESS;
        }
        return b.FAILURE;
    }

    public static void scheduleOngoingNotification() {
        // Scheduling errors are printed and swallowed, so callers never see them.
        try {
            new m.b("job_ongoing_notification_tag")
                    .b(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                    .a(m.d.CONNECTED)
                    .a(true)
                    .a().D();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelOngoingNotification() {
        // Cancels by the same tag used in scheduleOngoingNotification.
        i.a().c("job_ongoing_notification_tag");
    }
}
