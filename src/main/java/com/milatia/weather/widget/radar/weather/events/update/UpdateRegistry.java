package com.milatia.weather.widget.radar.weather.events.update;

import com.milatia.weather.widget.radar.weather.WeatherConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The UpdateListeners, told when the precipitation unit is saved. The one registry is
 * WeatherConfig.updateRegistry, which the static calls use; it dispatches in insertion order.
 */
public class UpdateRegistry {

    private List<UpdateListener> listeners = new ArrayList<>();

    public static void register(UpdateListener listener) {
        WeatherConfig.updateRegistry.listeners.add(listener);
    }

    public static void unregister(UpdateListener listener) {
        WeatherConfig.updateRegistry.listeners.remove(listener);
    }

    public static void notifyListeners() {
        for (UpdateListener listener : WeatherConfig.updateRegistry.listeners) {
            listener.onUpdate();
        }
    }
}
