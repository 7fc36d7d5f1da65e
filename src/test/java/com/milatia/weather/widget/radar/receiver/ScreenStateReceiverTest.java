/*
 * Checks what screen-on and unlock broadcasts do while CheckScreenStateService runs. The setup
 * saves a London address, creates a 4x1 widget and sets the clock with Background.setClock. The
 * first screen-on draws the widget and queues GetDataNewsService, whose work then runs until a
 * view is attached to the window manager. Later broadcasts at set times check two things: the news
 * is not queued again that day, and the widget is redrawn only once a minute has passed since its
 * last drawing. shown reads the widget's text from the view Robolectric's AppWidgetManager built
 * for it.
 */
package com.milatia.weather.widget.radar.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.milatia.weather.widget.radar.Background;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.StandIn;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.milatia.weather.widget.radar.models.Location.Location;
import com.milatia.weather.widget.radar.news.GetDataNewsService;
import com.milatia.weather.widget.radar.news.NewsInitializer;
import com.milatia.weather.widget.radar.service.CheckScreenStateService;
import com.milatia.weather.widget.radar.widgets.WidgetHost;
import com.milatia.weather.widget.radar.widgets.WidgetProvider_4x1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Screen on, received while CheckScreenStateService runs: the weather news when it is due, and the
 * widgets drawn again (the place and the clock) at most once a minute.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.milatia.weather.widget.radar", shadows = {WidgetHost.Manager.class, WidgetHost.Broadcasts.class, WidgetHost.Jobs.class})
public class ScreenStateReceiverTest {

    @Test
    public void screenOnShowsTheNewsAndRedrawsTheWidgetsAtMostOnceAMinute() throws Exception {
        StandIn.start();
        Background.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        Address london = new Address();
        london.setFormatted_address("London, UK");
        london.setGeometry(new Geometry(new Location(51.5074, -0.1278)));
        Preference.saveAddress(app, london);
        // The widget id returned here is what shown uses to find the drawn view.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        Background.setClock("09:00:40");
        ShadowSettings.setCanDrawOverlays(true);
        NewsInitializer.setNewsEnabled(app, true);
        // The broadcasts below are received while this service is set up.
        Robolectric.setupService(CheckScreenStateService.class);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Background.idleUntil(() -> true);
        assertEquals("London, UK", shown(app, widget, R.id.tv_widget_address_name));
        // At 09:00:40 the hour field shows only hours and minutes, 09:00.
        assertEquals("09:00", shown(app, widget, R.id.tv_widget_hour));
        assertTrue(Background.takeEnqueued(GetDataNewsService.class));
        // Runs the news work until the window manager holds at least one view.
        Background.runWork(GetDataNewsService.class, new Intent(), () -> !((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().isEmpty());

        // shown today: not again; unlocked 30 s later: not drawn; a minute after the last: drawn
        Background.setClock("09:01:10");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Background.idleUntil(() -> true);
        // 09:01:10 is 30 s after the drawing at 09:00:40, under a minute, so neither broadcast
        // redraws and the hour stays 09:00.
        assertEquals("09:00", shown(app, widget, R.id.tv_widget_hour));
        assertFalse(Background.takeEnqueued(GetDataNewsService.class));
        Background.setClock("09:02:11");
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Background.idleUntil(() -> true);
        // 09:02:11 is 91 s after the 09:00:40 drawing, so the unlock redraws and the hour moves to
        // 09:02.
        assertEquals("09:02", shown(app, widget, R.id.tv_widget_hour));
    }

    private static String shown(Application app, int widget, int viewId) {
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(viewId)).getText().toString();
    }
}
