package com.milatia.weather.widget.radar.weather.events.reload;

import com.milatia.weather.widget.radar.weather.WeatherConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The ReloadListeners, told when the pressure unit is saved. The one registry is
 * WeatherConfig.reloadRegistry, which the static calls use; it dispatches in insertion order.
 */
public class ReloadRegistry {

    private List<ReloadListener> listeners = new ArrayList<>();

    public static void register(ReloadListener listener) {
        WeatherConfig.reloadRegistry.listeners.add(listener);
    }

    public static void unregister(ReloadListener listener) {
        WeatherConfig.reloadRegistry.listeners.remove(listener);
    }

    public static void notifyListeners() {
        for (ReloadListener listener : WeatherConfig.reloadRegistry.listeners) {
            listener.onReload();
        }
    }
}
