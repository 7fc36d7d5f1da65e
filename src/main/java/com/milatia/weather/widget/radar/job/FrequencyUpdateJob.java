package com.milatia.weather.widget.radar.job;

import com.milatia.weather.widget.radar.widgets.WidgetHelper;
import com.evernote.android.job.c_2;
import com.evernote.android.job.m;

import java.util.concurrent.TimeUnit;

public class FrequencyUpdateJob extends c_2 {

    @Override
    protected c_2.b a_(c_2.a_2 params) {
        // Weather data is refreshed before the widgets are redrawn so they show the new values.
        WidgetHelper.updateWeatherData(k().getApplicationContext());
        WidgetHelper.updateWidgets(k().getApplicationContext());
        return c_2.b.SUCCESS;
    }

    public static void scheduleFrequencyUpdate() {
        // Runs periodically every 15 minutes with a 5 minute flex, only on a connected network.
        new m.b("job_frequency_update_tag")
                .b(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .a(m.d.CONNECTED)
                .a(true)
                .a().D();
    }
}
