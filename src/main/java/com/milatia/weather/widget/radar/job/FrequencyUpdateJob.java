/*
 * Refreshes weather data and then redraws the widgets from a periodic job.
 */
package com.milatia.weather.widget.radar.job;

import com.milatia.weather.widget.radar.widgets.WidgetHelper;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class FrequencyUpdateJob extends Job {

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        WidgetHelper.updateWeatherData(getContext().getApplicationContext());
        WidgetHelper.updateWidgets(getContext().getApplicationContext());
        return Job.Result.SUCCESS;
    }

    /**
     * Repeats every 15 minutes with a 5 minute flex and runs only with a network connection; the
     * tag must match the one JobCreator maps to this class.
     */
    public static void scheduleFrequencyUpdate() {
        new JobRequest.Builder("job_frequency_update_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .build().schedule();
    }
}
