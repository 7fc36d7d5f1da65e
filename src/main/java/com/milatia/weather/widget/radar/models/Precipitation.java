package com.milatia.weather.widget.radar.models;

import android.content.Context;

import com.milatia.weather.widget.radar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Precipitation units; the names are stored under "PRECIPITATION_UNIT".
 */
public enum Precipitation {
    /**
     * The names are what gets stored, so renaming a constant breaks saved choices, and reordering
     * breaks dialog positions.
     */
    mm, in;

    // Labels in the order of the constants, so a dialog position is the constant's ordinal.
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.unit_mm));
        list.add(context.getString(R.string.unit_in));
        return list;
    }
}
