/*
 * Runs the current-location path within one process. MainActivity first names the place from the
 * server's IP lookup. LocationService then receives fixes and enqueues reverse geocoding as
 * FetchAddressIntentService work. Queue catches that work's intent and Named decides what the
 * Geocoder answers. With these, locate sets an answer, sends a fix, runs the caught work until
 * home's title shows the expected name and checks the stored address. Both shadows keep their
 * values in static fields, so each must be set before the fix it is meant for.
 */
package com.milatia.weather.widget.radar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.StandIn;
import com.milatia.weather.widget.radar.Background;
import com.milatia.weather.widget.radar.Home;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Current location: without play services the home screen finds the place by IP; a fix from the
 * fused provider is named by the Geocoder, or else by the proxy's latlng lookup; the named place is
 * saved and the broadcast makes the home screen show it, with its own weather.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CurrentLocationTest.Named.class, CurrentLocationTest.Queue.class})
public class CurrentLocationTest {

    /** The job scheduler, keeping the work the reverse geocoding is enqueued with (Robolectric's drops it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Queue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Intent of the last enqueued work item; locate clears it before each fix, so no intent
         * from an earlier fix is run again.
         */
        static Intent work;

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work = item.getIntent();
            return super.enqueue(job, item);
        }
    }

    /** The device's Geocoder: answers with what the test gave it. */
    @Implements(Geocoder.class)
    public static class Named {
        /**
         * Returned for any coordinates and any max. An empty list makes the name come from the
         * server's latlng lookup, as the last fix shows.
         */
        static List<android.location.Address> answer = Collections.emptyList();

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            return answer;
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, before the test creates any activity or service.
        StandIn.start();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static String current(Context app) {
        Address address = ApplicationModules.getCurrentAddress(app);
        // A stored address without geometry counts as none, so waiting on this waits for an
        // address that has coordinates.
        return address == null || address.getGeometry() == null ? null : address.getFormatted_address();
    }

    private static void locate(LocationService service, MainActivity home, double lat, double lng, String name) throws Exception {
        Queue.work = null;
        service.onLocationChanged(fix(lat, lng));
        // Waits until the title shows the new name, which is when home has received the saved
        // place.
        Background.runWork(FetchAddressIntentService.class, Queue.work, () -> name.equals(title(home)));
        assertEquals(name, current(home));
    }

    /** The current location's stored weather, once home's page shows its temperature (°F). */
    private static WeatherEntity shownWeather(MainActivity home) {
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(home, "CURRENT_ADDRESS");
        // For example a stored 71.6 rounds to 72 and matches the text "72". Until the page shows
        // that, null is returned and idleUntil keeps waiting.
        boolean shown = weather != null && Home.text(Home.page(home), R.id.tvTemperature).equals(Math.round(weather.getCurrently().getTemperature()) + "");
        return shown ? weather : null;
    }

    private static String title(MainActivity home) {
        return ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void aFixIsNamedSavedAndShown() throws Exception {
        Background.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", app);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The IP-based name has no space after the comma, unlike the Geocoder-based names later
        // on.
        Background.idleUntil(() -> current(app) != null);
        assertEquals("London,United Kingdom", current(app));
        assertEquals("London,United Kingdom", title(home));

        // Creating the service and sending one start command lets it take fixes through
        // onLocationChanged.
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        android.location.Address place = new android.location.Address(Locale.US);
        place.setAddressLine(0, "Pariser Platz 1");
        place.setAddressLine(1, "10117 Berlin");
        place.setAddressLine(2, "Mitte");
        place.setAddressLine(3, "Germany");
        // With four address lines the expected name is built from the last two, Mitte and Germany;
        // the street and postcode lines are left out.
        Named.answer = Collections.singletonList(place);
        locate(service, home, 52.5163, 13.3777, "Mitte, Germany");
        // The saved place keeps the fix's latitude, 52.5163.
        assertEquals(52.5163, ApplicationModules.getCurrentAddress(app).getGeometry().getLocation().getLat(), 1e-6);
        Background.idleUntil(() -> shownWeather(home) != null);
        // The timezone shows that the weather on the page belongs to the Berlin fix and not to
        // London.
        assertEquals("Europe/Berlin", shownWeather(home).getTimezone());

        // an address in two lines, the first holding the place, is named by both
        place = new android.location.Address(Locale.US);
        place.setAddressLine(0, "Hamburg");
        place.setAddressLine(1, "Germany");
        Named.answer = Collections.singletonList(place);
        locate(service, home, 53.5511, 9.9937, "Hamburg, Germany");

        Named.answer = Collections.emptyList();
        // With no Geocoder answer the name comes from the server's latlng lookup for these
        // coordinates, giving region and country.
        locate(service, home, 48.1372, 11.5756, "Bavaria, Germany");

        // the service stops watching the system settings when it goes
        service.onDestroy();
        // An empty observer list shows that onDestroy unregistered the settings observer.
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }
}
