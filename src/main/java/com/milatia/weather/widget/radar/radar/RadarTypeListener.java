/*
 * Callback for reporting a chosen RadarType, implemented by RadarActivity through RadarView.
 */
package com.milatia.weather.widget.radar.radar;

import com.milatia.weather.widget.radar.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType type);
}
