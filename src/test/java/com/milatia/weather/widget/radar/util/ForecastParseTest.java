/*
 * Parses one fixed forecast reply with WeatherUtils.parseWeather and checks fields at each level:
 * top-level timezone and offset, the currently block, the second hourly entry and the first daily
 * entry. Offset, precipProbability and moonPhase come back as strings and are parsed before
 * comparing, while temperatures and times come back as numbers.
 */
package com.milatia.weather.widget.radar.util;

import static org.junit.Assert.assertEquals;

import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;

import org.junit.Test;

/**
 * A forecast reply read the way the home page reads it (HomeFragment.onSuccess through
 * WeatherUtils.parseWeather): today's values come out under the reply's own names, numbers read
 * as text where the app parses them.
 */
public class ForecastParseTest {

    /**
     * Times are Unix seconds, one hour apart in hourly (1700000000 and 1700003600); the daily list
     * holds two days, and the first is read as today.
     */
    private static final String REPLY = "{\"latitude\":21.0285,\"longitude\":105.8542,"
            + "\"timezone\":\"Asia/Ho_Chi_Minh\",\"offset\":7,"
            + "\"currently\":{\"time\":1700000000,\"summary\":\"Partly Cloudy\",\"icon\":\"partly-cloudy-day\","
            + "\"temperature\":78.4,\"humidity\":0.71,\"windSpeed\":5.2,\"precipProbability\":0.2},"
            + "\"hourly\":{\"summary\":\"Rain later\",\"data\":[{\"time\":1700000000,\"temperature\":78.4},"
            + "{\"time\":1700003600,\"temperature\":80.1}]},"
            + "\"daily\":{\"data\":[{\"time\":1699981200,\"sunriseTime\":1700003040,\"sunsetTime\":1700044200,"
            + "\"moonPhase\":0.25,\"temperatureMin\":70.3,\"temperatureMax\":84.9,\"precipProbability\":0.4},"
            + "{\"time\":1700067600,\"temperatureMin\":69.8,\"temperatureMax\":83.2}]}}";

    @Test
    public void forecastReplyGivesTodaysValues() {
        WeatherEntity weather = WeatherUtils.parseWeather(REPLY);

        assertEquals("Asia/Ho_Chi_Minh", weather.getTimezone());
        assertEquals(7f, Float.parseFloat(weather.getOffset()), 0f);
        assertEquals("Partly Cloudy", weather.getCurrently().getSummary());
        assertEquals(78.4, weather.getCurrently().getTemperature(), 0);
        assertEquals(0.2f, Float.parseFloat(weather.getCurrently().getPrecipProbability()), 0f);
        // Index 1 is the second hourly entry, so its time must be the later of the two.
        assertEquals(1700003600L, weather.getHourly().getData().get(1).getTime());
        DataDay today = weather.getDaily().getData().get(0);
        assertEquals(84.9, today.getTemperatureMax(), 0);
        assertEquals(1700003040L, today.getSunriseTime());
        assertEquals(0.25, Double.parseDouble(today.getMoonPhase()), 0);
    }
}
