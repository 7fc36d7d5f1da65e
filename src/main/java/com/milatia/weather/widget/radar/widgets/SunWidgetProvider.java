/*
 * Adds sunrise, sunset, rain chance, wind, humidity and UV level to the temperature widget. It
 * runs the parent update first, then reuses the parent's fields, including the place's time
 * offset, to fill these extra views and push again.
 */
package com.milatia.weather.widget.radar.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.util.DateFormatter;
import com.milatia.weather.widget.radar.util.WeatherUtils;

public abstract class SunWidgetProvider extends TempWidgetProvider {
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Super sets timeOffset only when weather exists, which is the only branch below that
        // reads it.
        super.updateWidget(context, appWidgetManager, appWidgetId);

        if (remoteViews != null) {
            if (weather != null) {
                // Today is daily entry 0, so the list must hold at least one entry.
                DataDay todayData = weather.getDaily().getData().get(0);

                if (timeFormat.equals("12h")) {
                    // Sun times arrive in seconds and are multiplied by 1000 to get milliseconds,
                    // so 3600 becomes 3,600,000. They are then formatted at the place's offset;
                    // 12h mode appends the AM/PM marker.
                    remoteViews.setTextViewText(R.id.tv_sunrise, DateFormatter.formatTime(todayData.getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_sunset, DateFormatter.formatTime(todayData.getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_sunrise, DateFormatter.formatTime(todayData.getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_sunset, DateFormatter.formatTime(todayData.getSunsetTime() * 1000L, timeOffset, "HH:mm"));
                }

                // Unlike the detail widget, no label precedes the parenthesised type.
                String rainProbability = "(" + WeatherUtils.getPrecipTypeText(context, weather.getCurrently().getPrecipType()) + ")";

                try {
                    rainProbability = rainProbability + " ";
                    // A null probability counts as "0", and the fraction is scaled and truncated,
                    // so "0.5" becomes 50; a parse failure falls back to 0.
                    rainProbability = rainProbability + (int) (Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability()) * 100);
                } catch (NumberFormatException exp) {
                    rainProbability = rainProbability + " 0";
                }

                rainProbability = rainProbability + "%";

                remoteViews.setTextViewText(R.id.tv_rain_probability, rainProbability);
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weather.getCurrently().getWindSpeed()));
                // The humidity fraction is scaled and rounded, so 0.63 becomes 63%.
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLevel(context, weather.getCurrently().getUvIndex()));
            } else {
                remoteViews.setTextViewText(R.id.tv_sunrise, "--");
                remoteViews.setTextViewText(R.id.tv_sunset, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
            }

            // This pushes again, replacing the views sent by the parent.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
