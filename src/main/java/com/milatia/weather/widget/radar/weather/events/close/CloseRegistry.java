package com.milatia.weather.widget.radar.weather.events.close;

import com.milatia.weather.widget.radar.weather.WeatherConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The ActionListeners, told when the temperature unit is saved. The one registry is
 * WeatherConfig.closeRegistry, which the static calls use; it dispatches in insertion order.
 */
public class CloseRegistry {

    private List<ActionListener> listeners = new ArrayList<>();

    public static void register(ActionListener listener) {
        WeatherConfig.closeRegistry.listeners.add(listener);
    }

    public static void unregister(ActionListener listener) {
        WeatherConfig.closeRegistry.listeners.remove(listener);
    }

    public static void notifyListeners() {
        for (ActionListener listener : WeatherConfig.closeRegistry.listeners) {
            listener.onClose();
        }
    }
}
