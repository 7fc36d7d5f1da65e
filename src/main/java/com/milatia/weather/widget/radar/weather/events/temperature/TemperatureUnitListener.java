package com.milatia.weather.widget.radar.weather.events.temperature;

/**
 * Sits beside TemperatureUnitRegistry; its single event, onTemperatureUnitChanged, carries no
 * payload.
 */
public interface TemperatureUnitListener {
    void onTemperatureUnitChanged();
}
