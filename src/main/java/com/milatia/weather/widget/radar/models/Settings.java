package com.milatia.weather.widget.radar.models;

/**
 * The choices made on the first-run settings screen.
 */
public class Settings {
    /**
     * Every field starts false until the settings screen sets it.
     */
    public boolean isTemperatureF;
    public boolean isTimeFormat12;
    public boolean isLockScreen;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
}
