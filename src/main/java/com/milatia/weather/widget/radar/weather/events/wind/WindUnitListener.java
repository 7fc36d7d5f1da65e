package com.milatia.weather.widget.radar.weather.events.wind;

/**
 * Sits beside WindUnitRegistry; onWindUnitChanged carries no payload.
 */
public interface WindUnitListener {
    void onWindUnitChanged();
}
