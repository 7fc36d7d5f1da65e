/*
 * Renders a weather widget showing the current temperature plus today's maximum and minimum. It
 * resolves the widget's address and weather and fills clock, date, place name, summary, icon and
 * background. When data is older than thirty minutes, or missing, it asks for a refresh. The
 * address, weather, views and the place's time offset are kept in protected fields, so subclasses
 * can call this method first and extend the same views.
 */
package com.milatia.weather.widget.radar.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.util.DateFormatter;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.widgets.appwidget.WeatherWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

/**
 * Concrete providers supply the layout through getLayoutId.
 */
public abstract class TempWidgetProvider extends WeatherWidgetProvider {
    protected Address address;
    protected WeatherEntity weather;
    protected RemoteViews remoteViews;
    /**
     * timeOffset is assigned only when weather exists; otherwise it keeps the value from an
     * earlier call. Subclasses read it after super returns.
     */
    protected int timeOffset;

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created on first use, so an update works even if nothing set it
        // beforehand.
        if (widgetNavigator == null) widgetNavigator = new WeatherRepository();

        int widgetIndex = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        address = widgetNavigator.getAddress(context, widgetIndex, appWidgetId);

        // A new RemoteViews is built on every call, so values from an earlier update do not carry
        // over.
        remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // With no address, the empty layout replaces the normal one, and weather is cleared so
        // that subclasses take their placeholder path.
        if (address == null) {
            weather = null;
            remoteViews = createEmptyViews(context, appWidgetId);
        } else {
            // The address id feeds only the refresh checks below.
            String addressId = ApplicationModules.getAddressId(address);

            weather = widgetNavigator.getWeather(context, address);
            // The device clock is a fallback and is overwritten below once weather supplies the
            // place's offset.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            remoteViews.setTextViewText(R.id.tv_widget_date, getTimeText(context, TimeZone.getDefault().getID()));
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));

            // A current-location address without location permission shows the generic label
            // instead of its stored name.
            if (address.isCurrentAddress && !WeatherUtils.hasLocationPermission(context)) {
                remoteViews.setTextViewText(R.id.tv_widget_address_name, context.getString(R.string.txt_current_location));
            } else {
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            }

            // This flag becomes true only in the no-weather branch, and it drives the spinner at
            // the end.
            boolean requestUpdate = false;
            if (weather != null) {
                // The offset is stored in the field, not a local variable, so subclasses can
                // format other times, such as sunrise, in the same zone.
                timeOffset = getTimeOffset(address, weather);
                remoteViews.setTextViewText(R.id.tv_widget_date, getTimeText(context, weather.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentTime(timeOffset, "HH:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentTime(timeOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatCurrentTime(timeOffset, "a"));
                }

                remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getSummaryText(weather.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, weather.getCurrently().getIcon()));

                if (temperatureUnit.equals("C")) {
                    // The value is converted, then rounded, so 71.6 gives 22.
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    // Today's limits come from daily entry 0, so at least one entry is needed; in
                    // C mode they are converted before rounding.
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    // In F mode the limits are only rounded, so 71.6 is shown as 72.
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
                }

                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);

                // The staleness check runs only when the address is allowed to update and the
                // network is up. requestUpdate stays false here, so a refresh of stale data shows
                // no spinner.
                if (WidgetHelper.canUpdate(addressId) && UtilsLib.isNetworkConnect(context)) {
                    // refresh data older than 30 minutes
                    if (Math.abs(System.currentTimeMillis() - weather.getUpdatedTime()) >= (30 * 60 * 1000)) {
                        // This is reached when the gap is at least 1,800,000 ms; for example, 45
                        // minutes is 2,700,000 ms and triggers it, while 10 minutes does not.
                        // Because of Math.abs, an updatedTime that far ahead of the device clock
                        // also triggers it.
                        requestWidgetRefresh(context, address);
                    }
                }
            } else {
                // With no weather, a refresh is requested under the same gate, and the spinner is
                // flagged.
                if (WidgetHelper.canUpdate(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestUpdate = true;
                    requestWidgetRefresh(context, address);
                }

                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconResource(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // The arrows appear only when there are at least two addresses; a count of 0 or 1
            // hides them.
            if (addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // This must run before the override below, or the animated icon for a pending request
            // would be reset.
            updateRefreshState(context, appWidgetId);

            if (requestUpdate) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Actions are bound last, and the final push below also covers the empty views.
            bindWidgetActions(context, remoteViews, appWidgetId, address);
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
