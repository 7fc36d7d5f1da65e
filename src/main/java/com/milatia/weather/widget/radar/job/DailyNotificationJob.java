/*
 * Runs a daily notification at one of three hours chosen by the job tag. It starts the
 * notification service with that hour and then asks NotificationScheduler to schedule the daily
 * notifications again.
 */
package com.milatia.weather.widget.radar.job;

import android.content.Intent;

import com.milatia.weather.widget.radar.service.DailyNotificationService;
import com.milatia.weather.widget.radar.util.NotificationScheduler;
import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.utility.DebugLog;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends DailyJob {

    @Override
    protected DailyJobResult onRunDailyJob(Job.Params params) {
        int hourOfDay = 6;
        String tagJob = params.getTag();
        // An unknown tag keeps the default hour of 6.
        switch (tagJob) {
            case "job_morning_notification":
                hourOfDay = 6;
                break;
            case "job_midday_notification":
                hourOfDay = 12;
                break;
            case "job_afternoon_notification":
                hourOfDay = 18;
                break;
        }
        Intent startServiceIntent = new Intent();
        startServiceIntent.putExtra("HOUR_OF_DAY", hourOfDay);
        DailyNotificationService.startDailyNotification(getContext(), startServiceIntent);

        NotificationScheduler.scheduleDailyNotifications(getContext());
        return DailyJobResult.SUCCESS;
    }

    /**
     * The window starts at the given hour plus a random 0 to 299 seconds and ends ten minutes
     * after the hour, both as offsets from the start of the day. Hour 12 with a 120 second delay
     * gives 43,320,000 to 43,800,000 ms, and because the delay stays under 600 s the start never
     * passes the end.
     */
    public static void scheduleDailyNotification(String tagJob, int hourOfDay) {
        int delaySeconds = (new Random()).nextInt(300);
        DebugLog.loge("\nhour: " + hourOfDay + "\ndelaySeconds: " + delaySeconds);
        long timeStartSchedule;
        timeStartSchedule = TimeUnit.HOURS.toMillis(hourOfDay) + delaySeconds * 1000;
        DailyJob.schedule(new JobRequest.Builder(tagJob)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true), timeStartSchedule, TimeUnit.HOURS.toMillis(hourOfDay) + TimeUnit.MINUTES.toMillis(10));
    }

}
