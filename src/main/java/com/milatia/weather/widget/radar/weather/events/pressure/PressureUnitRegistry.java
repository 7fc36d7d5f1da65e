package com.milatia.weather.widget.radar.weather.events.pressure;

import com.milatia.weather.widget.radar.weather.WeatherConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The PressureUnitListeners, told when the pressure unit is saved. The one registry is
 * WeatherConfig.pressureUnitRegistry, which the static calls use; it dispatches in insertion
 * order.
 */
public class PressureUnitRegistry {

    /**
     * Registering twice gives two calls; each unregister drops only one of them. Listeners stay
     * held until they are unregistered.
     */
    private List<PressureUnitListener> listeners = new ArrayList<>();

    public static void register(PressureUnitListener listener) {
        WeatherConfig.pressureUnitRegistry.listeners.add(listener);
    }

    public static void unregister(PressureUnitListener listener) {
        WeatherConfig.pressureUnitRegistry.listeners.remove(listener);
    }

    public static void notifyListeners() {
        // Registering or unregistering during this loop makes the ArrayList iterator throw
        // ConcurrentModificationException.
        for (PressureUnitListener listener : WeatherConfig.pressureUnitRegistry.listeners) {
            listener.onPressureUnitChanged();
        }
    }
}
