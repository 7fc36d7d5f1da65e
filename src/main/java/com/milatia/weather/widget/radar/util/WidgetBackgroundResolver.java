/*
 * Maps a weather icon name to the drawable resource used as a widget background. It has no state
 * and reads only its argument.
 */
package com.milatia.weather.widget.radar.util;

import com.milatia.weather.widget.radar.R;

public class WidgetBackgroundResolver {

    public static int getWidgetBackground(String iconName) {
        int drawableToDisplay;
        // Null gets default_bg_widget, but an unknown name such as "hail" falls to the
        // partly-cloudy-day background below, so default_bg_widget is returned only for null.
        if (iconName == null)
            return R.drawable.default_bg_widget;

        // Names are matched exactly and with case, so "Rain" is not "rain" and gets the fallback;
        // e.g. "clear-night" returns clear_night_widget_bg.
        switch (iconName) {
            case "clear-day":
                drawableToDisplay = R.drawable.clear_day_widget_bg;
                break;
            case "clear-night":
                drawableToDisplay = R.drawable.clear_night_widget_bg;
                break;
            case "rain":
                drawableToDisplay = R.drawable.rain_widget_bg;
                break;
            case "snow":
                drawableToDisplay = R.drawable.snow_widget_bg;
                break;
            case "sleet":
                drawableToDisplay = R.drawable.sleet_widget_bg;
                break;
            case "wind":
                drawableToDisplay = R.drawable.wind_widget_bg;
                break;
            case "fog":
                drawableToDisplay = R.drawable.fog_widget_bg;
                break;
            case "cloudy":
                drawableToDisplay = R.drawable.cloudy_widget_bg;
                break;
            case "partly-cloudy-day":
                drawableToDisplay = R.drawable.partly_cloudy_day_widget_bg;
                break;
            case "partly-cloudy-night":
                drawableToDisplay = R.drawable.partly_cloudy_night_widget_bg;
                break;
            case "night":
                drawableToDisplay = R.drawable.night_widget_bg;
                break;
            // The fallback returns directly, skipping drawableToDisplay.
            default:
                return R.drawable.partly_cloudy_day_widget_bg;

        }

        return drawableToDisplay;
    }


}
