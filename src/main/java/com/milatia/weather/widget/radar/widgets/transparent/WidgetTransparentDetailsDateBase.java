/*
 * Adds humidity, UV index level, moon-phase icon, precipitation and wind to the views built by
 * WidgetTransparentDateBase, then pushes them again. Its output depends on the weather field set
 * by super.updateWidget: when that is null, the detail views show "--".
 */
package com.milatia.weather.widget.radar.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.util.WeatherUtils;

public abstract class WidgetTransparentDetailsDateBase extends WidgetTransparentDateBase {

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.updateWidget(context, appWidgetManager, appWidgetId);
        if (views != null) {
            if (weather != null) {
                // Humidity is stored as a fraction: 0.875 becomes 87.5 and rounds to 88%.
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLevel(context, weather.getCurrently().getUvIndex()));
                // The moon phase is held as a string; a missing or unparsable one leaves the icon
                // as it is.
                try {
                    views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
                } catch (NumberFormatException | NullPointerException e) {
                }

                // Produces "(" + precipitation type text + ") " + whole percent + "%". A null
                // probability is read as "0", and text that fails to parse falls back to 0.
                String rainProbability = "(";
                rainProbability = rainProbability + WeatherUtils.getPrecipTypeText(context, weather.getCurrently().getPrecipType()) + ")";
                try {
                    rainProbability += " ";
                    // Truncated by the int cast: "0.258" becomes 25.8 and shows 25.
                    rainProbability += (int) (Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability()) * 100);
                } catch (NumberFormatException e) {
                    rainProbability += " 0";
                }
                rainProbability += "%";
                views.setTextViewText(R.id.tv_rain_probability, rainProbability);
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weather.getCurrently().getWindSpeed()));
            } else {
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
            }

            // Pushes the extended views over the ones the date base pushed.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
