package com.milatia.weather.widget.radar.weather;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weather kept in memory for the screens attached to it, one cache per kind of weather. Dropping
 * it makes the next screen read the stored weather again, e.g. after a unit change.
 */
public class WeatherCache {
    /**
     * These are static, so each cache lives as long as the process. It is emptied only by clear or
     * by the last detach.
     */
    public static final WeatherCache currentWeatherCache = new WeatherCache();
    public static final WeatherCache forecastCache = new WeatherCache();
    public static final WeatherCache hourlyCache = new WeatherCache();

    /**
     * Screens stay referenced until they are detached, so each attach needs a matching detach.
     */
    private final List<Activity> activities = new ArrayList<>();
    private final Map<String, Object> entries = new HashMap<>();

    public void attach(Activity activity) {
        // Each screen is kept only once, so a single detach removes it however often it attached.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * When the last screen goes, nothing is left to serve, so the entries go too.
     */
    public void detach(Activity activity) {
        activities.remove(activity);
        if (activities.isEmpty()) {
            entries.clear();
        }
    }

    /**
     * Attached screens are kept; only the cached weather goes.
     */
    public void clear() {
        entries.clear();
    }
}
