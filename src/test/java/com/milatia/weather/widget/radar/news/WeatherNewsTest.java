package com.milatia.weather.widget.radar.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.Work;
import com.milatia.weather.widget.radar.service.CheckScreenStateService;
import com.milatia.weather.widget.radar.service.LockScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/**
 * Today's weather news: while it is off, screen on shows nothing; once on (a new install) and
 * permitted, screen on shows today's weather for the first location over the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Work.class)
public class WeatherNewsTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void screenOnShowsTodaysWeatherOnlyWhenEnabled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockScreenTest.london(app);
        // the screen comes on at noon, after the news is due (6:00)
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        Robolectric.buildService(CheckScreenStateService.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Work.take(GetDataNewsService.class).isEmpty());

        NewsManager.onFirstInstall(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Thread job = new Thread(() -> {
            try {
                Work.run(GetDataNewsService.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        job.start();
        Work.until(() -> !job.isAlive());

        View news = LockScreenTest.overlay(R.id.tv_address_news);
        assertEquals("London, United Kingdom", ((TextView) news.findViewById(R.id.tv_address_news)).getText().toString());
        assertTrue(((TextView) news.findViewById(R.id.tv_temperature_news)).getText().toString().endsWith("°C"));
        news.findViewById(R.id.iv_close_news).performClick();
        assertNull(LockScreenTest.overlay(R.id.tv_address_news));
    }
}
