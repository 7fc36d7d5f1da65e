/*
 * Adds detail fields (humidity, UV index level, moon-phase icon, precipitation line and wind) to
 * the views WidgetTransparentBase built, then pushes them again. It depends on the weather field
 * left by super.updateWidget: when that is null, each detail view shows "--".
 */
package com.milatia.weather.widget.radar.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.util.WeatherUtils;

public abstract class WidgetTransparentDetailsBase extends WidgetTransparentBase {

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.updateWidget(context, appWidgetManager, appWidgetId);
        if (views != null) {
            if (weather != null) {
                // Humidity is a fraction turned into a rounded percent: 0.634 shows 63%.
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLevel(context, weather.getCurrently().getUvIndex()));
                // The moon phase is held as a string; a missing or unparsable one leaves the icon
                // as it is.
                try {
                    views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
                } catch (NumberFormatException | NullPointerException e) {
                }

                // The text is "(" plus precipitation type text, then ") ", the whole percent and
                // "%". A null probability counts as "0", and unparsable text also ends as 0.
                String rainProbability = "(";
                rainProbability = rainProbability + WeatherUtils.getPrecipTypeText(context, weather.getCurrently().getPrecipType()) + ")";
                try {
                    rainProbability += " ";
                    // The int cast truncates rather than rounds: "0.479" gives 47.9 and shows 47.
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

            // Replaces the views pushed by the base class with the extended ones.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
