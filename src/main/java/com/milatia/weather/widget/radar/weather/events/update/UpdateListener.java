package com.milatia.weather.widget.radar.weather.events.update;

/**
 * Sits beside UpdateRegistry; onUpdate carries no payload.
 */
public interface UpdateListener {
    void onUpdate();
}
