package com.milatia.weather.widget.radar.weather.events.temperature;

import com.milatia.weather.widget.radar.weather.WeatherConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The TemperatureUnitListeners, told when the temperature unit is saved. The one registry is
 * WeatherConfig.temperatureUnitRegistry, which the static calls use; it dispatches in insertion
 * order.
 */
public class TemperatureUnitRegistry {

    /**
     * The same listener may be added twice and is then called twice; remove takes away only the
     * first copy.
     */
    private List<TemperatureUnitListener> listeners = new ArrayList<>();

    public static void register(TemperatureUnitListener listener) {
        WeatherConfig.temperatureUnitRegistry.listeners.add(listener);
    }

    public static void unregister(TemperatureUnitListener listener) {
        WeatherConfig.temperatureUnitRegistry.listeners.remove(listener);
    }

    public static void notifyListeners() {
        // Callbacks must not change the registry, or this foreach throws
        // ConcurrentModificationException.
        for (TemperatureUnitListener listener : WeatherConfig.temperatureUnitRegistry.listeners) {
            listener.onTemperatureUnitChanged();
        }
    }
}
