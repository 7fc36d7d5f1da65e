/*
 * Holds one forecast row: its time in milliseconds, icon, summary and low and high temperatures.
 */
package com.milatia.weather.widget.radar.widgets.hourly;

public class ForecastEntry {
    public long timestamp = 0L;
    public String icon = "";
    public String summary = "";
    public double minTemp;
    public double maxTemp;
}
