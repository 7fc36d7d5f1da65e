/*
 * The reply's hourly block: DataHour entries, each a Currently plus ozone.
 */
package com.milatia.weather.widget.radar.models.weather;

import java.util.ArrayList;

public class Hourly {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
