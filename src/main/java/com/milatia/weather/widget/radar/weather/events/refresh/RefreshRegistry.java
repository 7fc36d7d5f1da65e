package com.milatia.weather.widget.radar.weather.events.refresh;

import com.milatia.weather.widget.radar.weather.WeatherConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The LoadingListeners, told when the wind speed unit is saved. The one registry is
 * WeatherConfig.refreshRegistry, which the static calls use; it dispatches in insertion order.
 */
public class RefreshRegistry {

    private List<LoadingListener> listeners = new ArrayList<>();

    public static void register(LoadingListener listener) {
        WeatherConfig.refreshRegistry.listeners.add(listener);
    }

    public static void unregister(LoadingListener listener) {
        WeatherConfig.refreshRegistry.listeners.remove(listener);
    }

    public static void notifyListeners() {
        for (LoadingListener listener : WeatherConfig.refreshRegistry.listeners) {
            listener.onWindUnitChanged();
        }
    }
}
