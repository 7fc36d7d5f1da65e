/*
 * Turns each RadarOverlayType into a RadarType entry for the radar menu, resolving its title
 * string through the given Context and copying both icon resources; a new list is built on every
 * call.
 */
package com.milatia.weather.widget.radar.util.radar;

import android.content.Context;

import com.milatia.weather.widget.radar.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar types offered in the drop menu, in RadarOverlayType order; the first is the default.
 */
public class RadarTypeProvider {

    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();
        for (RadarConstants.RadarOverlayType overlayType : RadarConstants.RadarOverlayType.values()) {
            RadarType radarType = new RadarType();
            // toString gives the stored type name, which getOverlayType matches back ignoring
            // case.
            radarType.type = overlayType.toString();
            radarType.title = context.getString(overlayType.title);
            radarType.icon = overlayType.icon;
            radarType.iconActive = overlayType.iconActive;
            radarTypes.add(radarType);
        }
        return radarTypes;
    }
}
