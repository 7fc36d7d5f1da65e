package com.milatia.weather.widget.radar.weather.events.precipitation;

/**
 * Sits beside PrecipitationUnitRegistry; onPrecipitationUnitChanged carries no payload.
 */
public interface PrecipitationUnitListener {
    /**
     * The new unit is not passed; it has to be read again when this runs.
     */
    void onPrecipitationUnitChanged();
}
