package com.milatia.weather.widget.radar.weather.events.pressure;

/**
 * Sits beside PressureUnitRegistry; onPressureUnitChanged carries no payload.
 */
public interface PressureUnitListener {
    void onPressureUnitChanged();
}
