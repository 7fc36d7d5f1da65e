/*
 * Extends the base widget with today's maximum and minimum temperature, rain chance with its
 * precipitation type, and humidity. It runs the base update first and then writes these fields
 * into the same views before pushing them again.
 */
package com.milatia.weather.widget.radar.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.util.WeatherUtils;

public abstract class DetailWidgetProvider extends BaseWidgetProvider {
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Super must run first, because it fills remoteViews and weather for this widget id.
        super.updateWidget(context, appWidgetManager, appWidgetId);

        if (remoteViews != null) {
            if (weather != null) {
                // The text is built as label, then the type in parentheses, then the percentage.
                String rainProbability = context.getString(R.string.lbl_rain_probability) + " " + "(" + WeatherUtils.getPrecipTypeText(context, weather.getCurrently().getPrecipType()) + ")";

                try {
                    rainProbability = rainProbability + " ";
                    // A null probability counts as "0". The value is read as a fraction, scaled by
                    // 100 and truncated, so "0.257" becomes 25.7 and then 25, and the text ends in
                    // "25%". Unparsable text falls back to 0.
                    rainProbability = rainProbability + (int) (Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability()) * 100);
                } catch (NumberFormatException exp) {
                    rainProbability = rainProbability + " 0";
                }

                rainProbability = rainProbability + "%";

                // Daily entry 0 is taken as today, so at least one daily entry is needed. In C
                // mode the value is converted before rounding; in F mode it is rounded directly.
                remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round((temperatureUnit.equals("C") ?
                        WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMax())
                        : Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));

                remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round((temperatureUnit.equals("C") ?
                        WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMin())
                        : Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));

                remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, rainProbability);
                // Humidity is a fraction, so 0.63 is shown as 63%.
                remoteViews.setTextViewText(R.id.tv_widget_humidity, context.getString(R.string.details_weather_humidity) + " " + Math.round(weather.getCurrently().getHumidity() * 100.0) + "%");
            } else {
                // This branch also runs on the empty views when the widget has no address.
                remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
                remoteViews.setTextViewText(R.id.tv_widget_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temperature_max, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temperature_min, "--");
            }

            // This second push replaces the views the base class already sent.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
