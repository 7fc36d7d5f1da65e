/*
 * Holds app-wide mutable state in public static fields: banner ad views, a shared fade animation,
 * the current index, an open counter, flags, and one registry per kind of unit or lifecycle event.
 * Screens add listeners to these registries and notify through them. The nested classes only pass
 * attach, detach and clear through to the matching caches in WeatherCache, so screens can reach
 * those caches through this class.
 */
package com.milatia.weather.widget.radar.weather;

import android.app.Activity;
import android.view.animation.AlphaAnimation;

import com.milatia.weather.widget.radar.weather.events.wind.WindUnitRegistry;
import com.milatia.weather.widget.radar.weather.events.precipitation.PrecipitationUnitRegistry;
import com.milatia.weather.widget.radar.weather.events.pressure.PressureUnitRegistry;
import com.milatia.weather.widget.radar.weather.events.temperature.TemperatureUnitRegistry;
import com.milatia.weather.widget.radar.weather.events.lifecycle.ListenerRegistry;
import com.google.android.gms.ads.AdView;

public class WeatherConfig {

    public static AdView bannerAdDialogView;
    public static AdView bannerAdView;
    public static AdView bannerAdPageView;

    /**
     * A single instance used by every caller, fading from full opacity to 20%. Changing its
     * duration, fill or repeat settings changes them for every view that starts it.
     */
    public static final AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0.2f);

    public static int currentIndex = 0;

    //listeners
    public static ListenerRegistry lifecycleRegistry = new ListenerRegistry();
    /**
     * Each registry is created once, when the class is first used, and is shared by every caller.
     */
    public static TemperatureUnitRegistry temperatureUnitRegistry = new TemperatureUnitRegistry();
    public static WindUnitRegistry windUnitRegistry = new WindUnitRegistry();
    public static PressureUnitRegistry pressureUnitRegistry = new PressureUnitRegistry();
    public static PrecipitationUnitRegistry precipitationUnitRegistry = new PrecipitationUnitRegistry();

    /**
     * What a WeatherDetailsAdapter lists: the daily or the hourly layout type.
     */
    public static final String FORECAST_TYPE_DAILY = "WeatherListDayFragment";
    public static final String FORECAST_TYPE_HOURLY = "WeatherListHourFragment";

    /**
     * Counts the openings of the hourly and daily screens.
     */
    public static int openCount = 0;

    /**
     * Set when the lock screen is switched on from the home screen.
     */
    public static boolean lockRequested = false;

    public static String rateUrl = "market://details?id=com.milatia.weather.widget.radar";

    public static String supportEmail = "support@mail.example";

    public static boolean debugMode = false;

    /**
     * The screens attached to the in-memory caches (WeatherCache), by kind of weather.
     */
    public static class ForecastCache {
        /**
         * Forwards to WeatherCache.forecastCache. Whatever attach stores lives in that cache, not
         * in this class.
         */
        public static void attach(Activity activity) {
            WeatherCache.forecastCache.attach(activity);
        }

        public static void detach(Activity activity) {
            WeatherCache.forecastCache.detach(activity);
        }
    }

    /**
     * The same forwarding, for the current-weather cache.
     */
    public static class CurrentWeatherCache {
        public static void attach(Activity activity) {
            WeatherCache.currentWeatherCache.attach(activity);
        }

        public static void detach(Activity activity) {
            WeatherCache.currentWeatherCache.detach(activity);
        }
    }

    /**
     * Offers clear only, with no attach or detach, for the hourly cache.
     */
    public static class HourlyCache {
        public static void clear() {
            WeatherCache.hourlyCache.clear();
        }
    }
}
