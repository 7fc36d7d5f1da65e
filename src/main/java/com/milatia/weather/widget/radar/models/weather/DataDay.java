/*
 * One day of the forecast: the day's summary and icon, its sunrise and sunset times, the moon
 * phase, a low and a high temperature, and the same humidity, cloud, pressure, wind, UV and
 * precipitation measures as Currently, plus ozone. Unlike DataHour it does not extend Currently,
 * and it has a temperature range in place of a single temperature. It is Serializable and exposes
 * its values only through getters.
 */
package com.milatia.weather.widget.radar.models.weather;

import java.io.Serializable;

/**
 * One entry of the forecast reply's {@code daily.data}.
 */
public class DataDay implements Serializable {
    private long time;
    /**
     * The news overlay shows this through WeatherUtils.getSummaryText, for the entry it reads as
     * today.
     */
    private String summary;
    private String icon;
    private long sunriseTime;
    private long sunsetTime;
    private String moonPhase;
    /**
     * The news overlay rounds min and max, converts them from Fahrenheit when Celsius is chosen,
     * and shows them as e.g. 75° / 60°.
     */
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double uvIndex;
    private double precipIntensity;
    private String precipProbability;
    private String precipType;
    private double ozone;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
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

    public double getOzone() {
        return ozone;
    }
}
