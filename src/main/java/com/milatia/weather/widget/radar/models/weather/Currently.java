/*
 * The current conditions of the forecast reply: time, summary and icon, temperatures, humidity,
 * cloud cover, pressure, wind, UV index and precipitation. Its fields are read only through
 * getters. DataHour extends it, so each hourly entry carries the same fields.
 */
package com.milatia.weather.widget.radar.models.weather;

import java.io.Serializable;

/**
 * The forecast reply's {@code currently} block.
 */
public class Currently implements Serializable {
    private long time;
    private String summary;
    private String icon;
    /**
     * The news overlay treats this value as Fahrenheit, rounding it and converting it to Celsius
     * when that unit is chosen.
     */
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double uvIndex;
    private double precipIntensity;
    /**
     * Stored as text, unlike the numeric precipIntensity, so it must be parsed before any
     * arithmetic.
     */
    private String precipProbability;
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Passed to WeatherUtils.getIconResource to pick the overlay's drawable.
     */
    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }
}
