/*
 * Callback interface that reports a chosen radar type.
 */
package com.milatia.weather.widget.radar.radar.dropmenu;

import com.milatia.weather.widget.radar.models.radar.RadarType;

public interface RadarTypeListener {
    void onTypeSelected(RadarType radarType);
}
