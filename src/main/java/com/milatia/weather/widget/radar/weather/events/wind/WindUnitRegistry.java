package com.milatia.weather.widget.radar.weather.events.wind;

import com.milatia.weather.widget.radar.weather.WeatherConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The WindUnitListeners, told when the wind speed unit is saved. The one registry is
 * WeatherConfig.windUnitRegistry, which the static calls use; it dispatches in insertion order.
 */
public class WindUnitRegistry {

    /**
     * Duplicates are kept, so a second register means a second call. Listeners stay referenced
     * until unregistered.
     */
    private List<WindUnitListener> listeners = new ArrayList<>();

    public static void register(WindUnitListener listener) {
        WeatherConfig.windUnitRegistry.listeners.add(listener);
    }

    public static void unregister(WindUnitListener listener) {
        WeatherConfig.windUnitRegistry.listeners.remove(listener);
    }

    public static void notifyListeners() {
        // Changing the registry from within onWindUnitChanged breaks this loop with
        // ConcurrentModificationException.
        for (WindUnitListener listener : WeatherConfig.windUnitRegistry.listeners) {
            listener.onWindUnitChanged();
        }
    }
}
