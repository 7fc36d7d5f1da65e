/*
 * Checks that a screen-on broadcast leads to the news fetch only after NewsManager.onFirstInstall
 * has turned the news on. The test sets up CheckScreenStateService and sends screen on once before
 * and once after enabling, each time checking Background's queue for GetDataNewsService. It then
 * runs that work until LockScreenTest.overlay finds the news view, reads the view and closes it.
 */
package com.milatia.weather.widget.radar.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.milatia.weather.widget.radar.Background;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.service.CheckScreenStateService;
import com.milatia.weather.widget.radar.service.LockScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Today's weather news: while it is off, screen on shows nothing; once on (a new install) and
 * permitted, screen on shows today's weather for the first location over the screen, until closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.milatia.weather.widget.radar")
public class WeatherNewsTest {

    @Test
    public void screenOnShowsTodaysWeatherOnlyWhenEnabled() throws Exception {
        Background.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        LockScreenTest.london(app);
        Background.setClock("12:00");
        // The screen-on broadcasts below are received while this service is set up.
        Robolectric.setupService(CheckScreenStateService.class);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Background.idleUntil(() -> true);
        // With the news still off, the first screen-on must not queue the news fetch.
        assertFalse(Background.takeEnqueued(GetDataNewsService.class));

        NewsManager.onFirstInstall(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Background.idleUntil(() -> true);
        assertTrue(Background.takeEnqueued(GetDataNewsService.class));
        // The work runs until the news overlay exists, so the checks below find it.
        Background.runWork(GetDataNewsService.class, new Intent(), () -> LockScreenTest.overlay(R.id.tv_address_news) != null);

        View news = LockScreenTest.overlay(R.id.tv_address_news);
        assertEquals("London, United Kingdom", ((TextView) news.findViewById(R.id.tv_address_news)).getText().toString());
        // Only the unit suffix is checked; the number depends on the weather served.
        assertTrue(((TextView) news.findViewById(R.id.tv_temperature_news)).getText().toString().endsWith("°C"));
        news.findViewById(R.id.iv_close_news).performClick();
        // The close button removes the overlay, so the same lookup now returns null.
        assertNull(LockScreenTest.overlay(R.id.tv_address_news));
    }
}
