package com.milatia.weather.widget.radar.models;

/**
 * The units the radar page shows: temperature "F" or "C", and a WindSpeed name.
 */
public class AppSettings {
    /**
     * Stored exactly as passed in; nothing here checks the values against "F", "C" or the
     * WindSpeed names.
     */
    private String temperatureUnit;
    private String windSpeedUnit;

    public AppSettings(String temperatureUnit, String windSpeedUnit) {
        this.temperatureUnit = temperatureUnit;
        this.windSpeedUnit = windSpeedUnit;
    }
}
