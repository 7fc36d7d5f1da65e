package com.milatia.weather.widget.radar.util.radar;

import android.content.Context;
import android.net.Uri;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.models.Precipitation;
import com.milatia.weather.widget.radar.models.Pressure;
import com.milatia.weather.widget.radar.models.WindSpeed;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.SharedPreference;

/**
 * The radar types, the map overlay each one shows and the unit the overlay is drawn in. A type is
 * stored under RADAR_TYPE as RadarOverlayType.toString().
 */
public class RadarConstants {

    /**
     * Empty means no type has been chosen yet; the first type (temperature) is shown then.
     */
    public static final String DEFAULT_RADAR_TYPE = "";

    /**
     * Declaration order is the drop menu's order, and TEMPERATURE, being first, is the fallback
     * for any type not found. type is the stored value; overlay is the name sent to the radar
     * page.
     */
    public enum RadarOverlayType {
        TEMPERATURE("temperature", "temp", R.string.radar_temperature, R.drawable.ic_radar_temperature, R.drawable.ic_radar_temperature_active),
        RAIN("rain", "rain", R.string.radar_rain, R.drawable.ic_radar_rain, R.drawable.ic_radar_rain_active),
        WIND("wind", "wind", R.string.radar_wind, R.drawable.ic_radar_wind, R.drawable.ic_radar_wind_active),
        CLOUDS("clouds", "clouds", R.string.radar_clouds, R.drawable.ic_radar_clouds, R.drawable.ic_radar_clouds_active),
        PRESSURE("pressure", "pressure", R.string.radar_pressure, R.drawable.ic_radar_pressure, R.drawable.ic_radar_pressure_active),
        HUMIDITY("humidity", "rh", R.string.radar_humidity, R.drawable.ic_radar_humidity, R.drawable.ic_radar_humidity_active);

        /**
         * This is the string saved under RADAR_TYPE. Renaming one turns choices already saved into
         * TEMPERATURE, because getOverlayType no longer matches them.
         */
        private final String type;
        final String overlay;
        final int title;
        final int icon;
        final int iconActive;

        RadarOverlayType(String type, String overlay, int title, int icon, int iconActive) {
            this.type = type;
            this.overlay = overlay;
            this.title = title;
            this.icon = icon;
            this.iconActive = iconActive;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    /**
     * An unknown or empty type is read as the first one.
     */
    static RadarOverlayType getOverlayType(String type) {
        for (RadarOverlayType overlayType : RadarOverlayType.values()) {
            // equalsIgnoreCase is false for null, so a null type also ends at TEMPERATURE.
            if (overlayType.type.equalsIgnoreCase(type)) {
                return overlayType;
            }
        }
        return RadarOverlayType.TEMPERATURE;
    }

    public static String getTitle(Context context, String type) {
        return context.getString(getOverlayType(type).title);
    }

    /**
     * The overlay name the radar page knows, e.g. "temp".
     */
    public static String getOverlay(String type) {
        return getOverlayType(type).overlay;
    }

    /**
     * The unit the overlay is drawn in, from the app's unit settings, e.g. "°C" or "km/h". Empty
     * for an overlay without a unit, and for ft/s, which the page does not offer.
     */
    public static String getMetric(Context context, String type) {
        switch (getOverlayType(type)) {
            case TEMPERATURE:
                return WeatherUtils.isFahrenheit(context) ? "°F" : "°C";
            case RAIN:
                // The saved value must be the name of a Precipitation constant; valueOf throws on
                // any other string.
                return Precipitation.valueOf(SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())) == Precipitation.in ? "in" : "mm";
            case WIND:
                switch (WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))) {
                    case Mph:
                        return "mph";
                    case Kmh:
                        return "km/h";
                    case Ms:
                        return "m/s";
                    case Knot:
                        return "kt";
                    default:
                        return "";
                }
            case PRESSURE:
                // mbar and hPa are the same size, so the mbar default and any other unit not
                // listed show as hPa.
                switch (Pressure.valueOf(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()))) {
                    case mmHg:
                        return "mmHg";
                    case inHg:
                        return "inHg";
                    default:
                        return "hPa";
                }
            default:
                return "";
        }
    }

    /**
     * The unit as a query parameter of the radar page's address, or empty when there is none.
     */
    public static String getMetricParam(Context context, String type) {
        String metric = getMetric(context, type);
        // The leading "&" means this must follow a query that is already open. Encoding escapes
        // "/" and "°", e.g. "km/h" becomes "km%2Fh".
        return metric.isEmpty() ? "" : "&metric=" + Uri.encode(metric);
    }
}
