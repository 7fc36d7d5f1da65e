/*
 * Maps a job tag to the job class that runs it. The three daily tags share DailyNotificationJob,
 * which reads the tag to pick its hour, and an unknown tag yields null, so no job is created for
 * it.
 */
package com.milatia.weather.widget.radar.job;

import com.evernote.android.job.Job;

public class JobCreator implements com.evernote.android.job.JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag){
            case "job_ongoing_notification_tag":
                return new OngoingNotificationJob();
            case "job_morning_notification":
            case "job_midday_notification":
            case "job_afternoon_notification":
                return new DailyNotificationJob();
            case "job_frequency_update_tag":
                return new FrequencyUpdateJob();
            default:
                return null;
        }
    }
}
