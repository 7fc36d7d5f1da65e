package com.milatia.weather.widget.radar.models;

import android.content.Context;

import com.milatia.weather.widget.radar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wind speed units; the names are stored under "WIND_SPEED_UNIT".
 */
public enum WindSpeed {
    /**
     * The names are what gets stored: renaming a constant breaks saved choices, and reordering
     * breaks dialog positions.
     */
    Mph, Kmh, Ms, Knot, Fts;

    // Labels in the order of the constants, so a dialog position is the constant's ordinal.
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        // Labels match constants by position alone: Mph gets distance_mi, Kmh gets distance_km,
        // and so on.
        list.add(context.getString(R.string.distance_mi));
        list.add(context.getString(R.string.distance_km));
        list.add(context.getString(R.string.distance_ms));
        list.add(context.getString(R.string.distance_knot));
        list.add(context.getString(R.string.distance_fts));
        return list;
    }
}
