package com.milatia.weather.widget.radar.weather.events.reload;

/**
 * Sits beside ReloadRegistry; onReload carries no payload.
 */
public interface ReloadListener {
    void onReload();
}
