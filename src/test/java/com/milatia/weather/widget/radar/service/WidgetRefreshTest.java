package com.milatia.weather.widget.radar.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.milatia.weather.widget.radar.StandIn;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.milatia.weather.widget.radar.models.Location.Location;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A widget's refresh request, as the widget sends it, makes the refresh job fetch and store the place's weather. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRefreshTest {

    @Test
    public void refreshStoresWeather() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.85, 2.35)));
        Preference.saveAddress(context, paris);
        // the extras WeatherWidgetProvider.requestWidgetRefresh puts
        Intent refresh = new Intent();
        refresh.putExtra("com.milatia.weather.widget.radarWIDGET_REFRESH", "com.milatia.weather.widget.radarWIDGET_REFRESH");
        refresh.putExtra("ADDRESS_ID", "Paris, France");
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();

        // the job's work runs on a worker thread while its callbacks come on the main thread
        Thread work = new Thread(() -> service.onHandleWork(refresh));
        work.start();
        long end = System.currentTimeMillis() + 30000;
        while (work.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        assertNotNull(ApplicationModules.getInstants().getWeatherData(context, "Paris, France"));
    }
}
