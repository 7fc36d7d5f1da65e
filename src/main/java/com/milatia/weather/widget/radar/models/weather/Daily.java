/*
 * The reply's daily block; the news overlay takes entry 0 as today.
 */
package com.milatia.weather.widget.radar.models.weather;

import java.util.ArrayList;

public class Daily {
    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
