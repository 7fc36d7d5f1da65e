package com.milatia.weather.widget.radar.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.milatia.weather.widget.radar.models.Location.Location;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ongoing notification is posted with the status-bar icon of the current temperature. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OngoingNotificationTest {

    @Test
    public void postedWithTemperatureIcon() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", context);
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.85, 2.35)));
        Preference.saveAddress(context, paris);
        // fresh weather in the store, so no request is made
        WeatherEntity weather = WeatherUtils.parseWeatherEntity("{\"timezone\":\"Europe/Paris\",\"offset\":1,"
                + "\"currently\":{\"temperature\":50.2,\"summary\":\"Clear\",\"icon\":\"clear-day\"}}");
        weather.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstants().saveWeatherData(context, "Paris, France", weather);

        Robolectric.buildService(OngoingNotificationService.class).create().get().loadWeather();

        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1122);
        assertEquals("f50", context.getResources().getResourceEntryName(posted.getSmallIcon().getResId()));
    }
}
