/*
 * Keeps the ongoing notification updated from a periodic job and lets that job be cancelled by its
 * tag.
 */
package com.milatia.weather.widget.radar.job;

import android.content.Intent;

import com.milatia.weather.widget.radar.service.OngoingNotificationService;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job {
    @Override
    protected Result onRunJob(Params params) {
        // When the setting is off, the run starts nothing and reports FAILURE.
        if (WeatherUtils.isOngoingNotificationEnabled(getContext())) {
            OngoingNotificationService.startService(getContext(), new Intent());
            return Result.SUCCESS;
        }
        return Result.FAILURE;
    }

    /**
     * Uses the same 15 minute period, 5 minute flex and network rule as the frequency update; an
     * exception while scheduling is only printed.
     */
    public static void scheduleOngoingNotification() {
        try {
            new JobRequest.Builder("job_ongoing_notification_tag")
                    .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setRequirementsEnforced(true)
                    .build().schedule();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels all jobs scheduled with the ongoing notification tag.
     */
    public static void cancelOngoingNotification() {
        JobManager.instance().cancelAllForTag("job_ongoing_notification_tag");
    }
}
