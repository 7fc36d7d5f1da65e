package com.milatia.weather.widget.radar.models;

import android.content.Context;

import com.milatia.weather.widget.radar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pressure units; the names are stored under "PRESSURE_UNIT".
 */
public enum Pressure {
    /**
     * The names are what gets stored: renaming a constant breaks saved choices, and reordering
     * breaks dialog positions.
     */
    mmHg, inHg, hPa, mbar;

    // Labels in the order of the constants, so a dialog position is the constant's ordinal.
    public static List<String> getList(Context context) {
        // One label per constant. A new constant needs its label added here at the same position.
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.unit_mmHg));
        list.add(context.getString(R.string.unit_inHg));
        list.add(context.getString(R.string.unit_hPa));
        list.add(context.getString(R.string.unit_mbar));
        return list;
    }
}
