package com.milatia.weather.widget.radar.models.weather;

/**
 * One entry of the forecast reply's {@code hourly.data}: the fields of the {@code currently} block,
 * and the ozone.
 */
public class DataHour extends Currently {
    /**
     * The only field Currently lacks; the rest is inherited.
     */
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
