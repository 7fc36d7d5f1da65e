/*
 * Calls the app's network classes against the server that StandIn.start() brings up before each
 * test, and checks the content of the answers they deliver. Most tests give the code under test a
 * WeatherCallback built by into, which writes the reply into an AtomicReference. await turns the
 * main looper until that reference is filled, and body strips the header line before Gson or
 * WeatherUtils parses the JSON. The concurrency test instead collects each callback into a list
 * and waits with Home.idleUntil.
 */
package com.milatia.weather.widget.radar.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.milatia.weather.widget.radar.Home;
import com.milatia.weather.widget.radar.StandIn;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.CurrentLocation.Components;
import com.milatia.weather.widget.radar.models.CurrentLocation.CurrentLocation;
import com.milatia.weather.widget.radar.models.Location.ResultSearch;
import com.milatia.weather.widget.radar.models.LocationNetwork;
import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.models.weather.DataHour;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.util.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** With weather.server pointing at the stand-in, the app's network classes get answers computed from their input. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    /**
     * Icon names the current conditions may carry; any other value fails the forecast test.
     */
    private static final List<String> ICONS = Arrays.asList("clear-day", "clear-night", "rain", "snow", "sleet",
            "wind", "fog", "cloudy", "partly-cloudy-day", "partly-cloudy-night");

    /**
     * The Robolectric application, used as the Context for the fetchers and PreferenceHelper.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pointAppAtStandIn() throws Exception {
        StandIn.start();
    }

    /** Runs the main looper until the answer arrives (Volley delivers on the main thread). */
    private static String await(AtomicReference<String> answer) throws InterruptedException {
        // At most 400 rounds with a 20 ms sleep each, about eight seconds of sleeping. After that
        // null is returned and the caller's assertion fails.
        for (int i = 0; i < 400 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer.get();
    }

    private static WeatherCallback into(AtomicReference<String> answer) {
        return new WeatherCallback() {
            @Override
            public void onSuccess(RequestType requestType, String data, String requestTag) {
                // A success is flattened to "TYPE tag", a newline, then the body, so a test can
                // check the type and tag with startsWith and hand the rest to body.
                answer.set(requestType + " " + requestTag + "\n" + data);
            }

            @Override
            public void onError(RequestType requestType, int errorCode, String errorMessage) {
                // An error text has no newline, so body returns it whole.
                answer.set("error " + errorCode);
            }
        };
    }

    private static String body(String answer) {
        // indexOf gives -1 when there is no newline, and -1 + 1 = 0 keeps the whole string.
        return answer.substring(answer.indexOf('\n') + 1);
    }

    @Test
    public void ipLookupGetsAKeyThenThisMachinesCity() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        new LocationFetcher(into(answer)).fetchLocation(context);
        String reply = await(answer);

        assertTrue(reply, reply.startsWith("CURRENT_LOCATION_IP"));
        // The key fetched before the IP lookup must have been stored by PreferenceHelper.
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
        LocationNetwork location = new Gson().fromJson(body(reply), LocationNetwork.class);
        assertEquals("GB", location.country_code);
        assertEquals("London", location.getCity());
        assertEquals(51.5074, location.getLatitude(), 1e-4);
    }

    @Test
    public void addressSearchFindsTheCityAndNothingForAnUnknownPlace() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // The tag and the raw query are passed through as given. The lower-case, accented query
        // must come back as the capitalised formatted address.
        new ApiRequest().requestWithTagAndData(UrlBuilder.buildAddressUrl("são paulo"), "SEARCH_ADDRESS", true,
                into(answer), RequestType.LOCATION_REQUEST, "são paulo");
        ResultSearch found = new Gson().fromJson(body(await(answer)), ResultSearch.class);
        assertEquals(1, found.getResults().size());
        assertEquals("São Paulo, Brazil", found.getResults().get(0).getFormatted_address());
        assertEquals(-46.6333, found.getResults().get(0).getGeometry().getLocation().getLng(), 1e-4);

        // Cleared so that await waits for the second reply instead of returning the first at once.
        answer.set(null);
        new ApiRequest().requestWithTagAndData(UrlBuilder.buildAddressUrl("Atlantis"), "SEARCH_ADDRESS", true,
                into(answer), RequestType.LOCATION_REQUEST, "Atlantis");
        // An unknown place yields a reply with an empty results list, which must still parse as
        // ResultSearch.
        assertTrue(new Gson().fromJson(body(await(answer)), ResultSearch.class).getResults().isEmpty());
    }

    @Test
    public void latLngNamesTheNearestCityWithRegionAndCountry() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        new ApiRequest().requestWithTag(UrlBuilder.buildGeocodeUrl(48.80, 2.30), "GET_ADDRESS_FROM_LAT_LNG", true,
                into(answer), RequestType.ADDRESS_DETAILS);
        CurrentLocation location = new Gson().fromJson(body(await(answer)), CurrentLocation.class);

        assertEquals("Paris, Île-de-France, France", location.getResults().get(0).getFormatted_address());
        // Collects the long names of the region and country components in the order the reply
        // lists them, each followed by ';'.
        StringBuilder regionCountry = new StringBuilder();
        for (Components component : location.getResults().get(0).address_components) {
            if (component.types.contains("administrative_area_level_1") || component.types.contains("country"))
                regionCountry.append(component.long_name).append(';');
        }
        assertEquals("Île-de-France;France;", regionCountry.toString());
    }

    @Test
    public void forecastHasNowTwoDaysOfHoursAndEightDays() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // With 0 as the last argument the reply must describe the present, which is why
        // currently.time is checked to be within 60 s of the test's clock.
        new WeatherFetcher(into(answer)).getWeatherData(35.68, 139.65, 0);
        WeatherEntity weather = WeatherUtils.parseWeather(body(await(answer)));

        assertEquals("Asia/Tokyo", weather.getTimezone());
        // Tokyo's offset arrives as a string and must parse to 9 hours.
        assertEquals(9, Float.parseFloat(weather.getOffset()), 0);
        assertEquals(48, weather.getHourly().getData().size());
        assertEquals(8, weather.getDaily().getData().size());
        assertTrue(Math.abs(weather.getCurrently().getTime() - System.currentTimeMillis() / 1000) < 60);
        assertTrue(ICONS.contains(weather.getCurrently().getIcon()));
        for (DataDay day : weather.getDaily().getData()) {
            assertTrue(day.getSunriseTime() > day.getTime() && day.getSunsetTime() > day.getSunriseTime());
            assertTrue(Double.parseDouble(day.getMoonPhase()) < 1);
            assertTrue(day.getTemperatureMax() >= day.getTemperatureMin());
        }
    }

    @Test
    public void forecastAtATimeGivesThatLocalDaysHours() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // 2023-11-14 22:13:20 UTC, a Tuesday in London
        new WeatherFetcher(into(answer)).getHourlyWeatherData(51.5, -0.12, 1700000000L);
        String reply = await(answer);
        // For the hourly request the tag is the requested time, so the header reads the type
        // followed by 1700000000.
        assertTrue(reply, reply.startsWith("WEATHER_REQUEST_HOURLY 1700000000"));
        WeatherEntity weather = WeatherUtils.parseWeather(body(reply));

        assertEquals(1700000000L, weather.getCurrently().getTime());
        List<DataHour> hours = weather.getHourly().getData();
        assertEquals(24, hours.size());
        // 1700000000 − 80000 = 1699920000, midnight UTC of that day. With London on GMT, the 24
        // hours start at local midnight.
        assertEquals(1699920000L, hours.get(0).getTime());
        // sunrise 07:16, sunset 16:14 GMT; new moon on the 13th
        DataDay day = weather.getDaily().getData().get(0);
        // Sunrise is 26160 s (7 h 16 min) and sunset 58440 s (16 h 14 min) after that midnight,
        // each allowed 120 s either way.
        assertEquals(1699946160L, day.getSunriseTime(), 120);
        assertEquals(1699978440L, day.getSunsetTime(), 120);
        assertEquals(0.04, Double.parseDouble(day.getMoonPhase()), 0.02);
    }

    /** One fetcher: the current weather is fetched while its hourly request runs, and a second current request waits for none. */
    @Test
    public void currentWeatherBesideAnHourlyRequestButNotTwiceAtOnce() throws Exception {
        List<String> answers = new CopyOnWriteArrayList<>();
        WeatherFetcher fetcher = new WeatherFetcher(new WeatherCallback() {
            @Override
            public void onSuccess(RequestType requestType, String data, String requestTag) {
                answers.add(requestType.toString());
            }

            @Override
            public void onError(RequestType requestType, int errorCode, String errorMessage) {
                answers.add(requestType + " " + errorCode);
            }
        });
        // The hourly request is started first, so it is still running when the two current-weather
        // requests follow.
        fetcher.getHourlyWeatherData(51.5, -0.12, 1700000000L);
        fetcher.getWeatherData(35.68, 139.65, 0);
        fetcher.getWeatherData(35.68, 139.65, 0);
        // Three callbacks are expected: the hourly answer, one current answer and one refusal.
        Home.idleUntil(() -> answers.size() >= 3);
        // One of the two current requests is refused with code -101, and that refusal must be
        // reported before either network reply arrives.
        assertEquals("WEATHER_REQUEST -101", answers.get(0));
        assertTrue(answers.toString(), answers.containsAll(Arrays.asList("WEATHER_REQUEST_HOURLY", "WEATHER_REQUEST")));
    }

    @Test
    public void moreAppsReadsTheLinkForTheAppsId() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // The callback is answer::set, so the fetcher delivers a plain string: the developer-page
        // path for the app's id.
        new MoreAppsFetcher(context, answer::set).fetch();
        assertEquals("developer?id=Milatia", await(answer));
    }
}
