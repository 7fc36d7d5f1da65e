package com.milatia.weather.widget.radar.weather.events.precipitation;

import com.milatia.weather.widget.radar.weather.WeatherConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The PrecipitationUnitListeners, told when the precipitation unit is saved. The one registry is
 * WeatherConfig.precipitationUnitRegistry, which the static calls use; it dispatches in insertion
 * order.
 */
public class PrecipitationUnitRegistry {

    /**
     * The list allows duplicates. Registering twice means two calls, and unregister removes only
     * one of them.
     */
    private List<PrecipitationUnitListener> listeners = new ArrayList<>();

    public static void register(PrecipitationUnitListener listener) {
        WeatherConfig.precipitationUnitRegistry.listeners.add(listener);
    }

    public static void unregister(PrecipitationUnitListener listener) {
        WeatherConfig.precipitationUnitRegistry.listeners.remove(listener);
    }

    public static void notifyListeners() {
        // A listener must not register or unregister from inside its callback. The ArrayList
        // iterator would then throw ConcurrentModificationException.
        for (PrecipitationUnitListener listener : WeatherConfig.precipitationUnitRegistry.listeners) {
            listener.onPrecipitationUnitChanged();
        }
    }
}
