/*
 * Renders a transparent weather widget whose date line follows the weather's own timezone, then
 * pushes it to AppWidgetManager. updateWidget finds the widget's address, loads its weather
 * through widgetNavigator and fills the name, summary, temperatures, clock and refresh controls.
 * When no weather comes back, it shows placeholders and a device-time date. Subclasses read the
 * protected views, weather and address after calling super.updateWidget first, then push the
 * extended views again.
 */
package com.milatia.weather.widget.radar.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.util.DateFormatter;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.widgets.WidgetSettings;
import com.milatia.weather.widget.radar.widgets.WeatherRepository;
import com.milatia.weather.widget.radar.widgets.WidgetHelper;
import com.milatia.weather.widget.radar.widgets.appwidget.WeatherWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

public abstract class WidgetTransparentDateBase extends WeatherWidgetProvider {

    /**
     * Rebuilt on every call and read by subclasses, so it always holds the most recently rendered
     * widget's views.
     */
    protected RemoteViews views;
    /**
     * Null when the address is missing or getWeather returned nothing; subclasses branch on it for
     * their placeholders.
     */
    protected WeatherEntity weather;
    protected Address address;

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Created on first use and reused by later calls.
        if (widgetNavigator == null) {
            widgetNavigator = new WeatherRepository();
        }
        int addressPosition = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        address = widgetNavigator.getAddress(context, addressPosition, appWidgetId);
        views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        applyBackgroundBlur(context, views, appWidgetId, WidgetSettings.getTransparentWidgetOpacity(context));
        // The empty-state views replace the partial ones, and weather is cleared so subclasses do
        // not reuse a previous call's data.
        if (address == null) {
            weather = null;
            views = createTransparentEmptyViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            weather = widgetNavigator.getWeather(context, address);
            // A current-location address without location permission gets a generic label.
            if (address.isCurrentAddress && !WeatherUtils.hasLocationPermission(context)) {
                views.setTextViewText(R.id.tv_address_name, context.getString(R.string.txt_current_location));
            } else {
                views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            }
            // Device-zone date written first; each branch below overwrites it.
            views.setTextViewText(R.id.tv_widget_date, getTimeText(context, TimeZone.getDefault().getID()));
            boolean flagUpdate = false;
            if (weather != null) {
                int offsetTimeZone = getTimeOffset(address, weather);
                // With weather, the date uses the timezone id carried in the weather data rather
                // than the device default.
                views.setTextViewText(R.id.tv_widget_date, getTimeText(context, weather.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weather.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                if (temperatureUnit.equals("C")) {
                    // Values are Fahrenheit, converted, then rounded: 50.4 F is 10.2, displayed 10.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature()))));
                    // Entry 0 of the daily list gives the max and min, so the list must not be
                    // empty.
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    // Any unit other than "C" shows the stored value rounded, so 50.4 displays 50.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weather.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // "12h" gives hh:mm plus a separate AM/PM marker, so 21:40 becomes 09:40 and PM.
                // Other settings give HH:mm with an empty marker.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentTime(offsetTimeZone, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatCurrentTime(offsetTimeZone, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentTime(offsetTimeZone, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                // Cached weather is shown first, then passed to refreshIfOutdated.
                refreshIfOutdated(context, address, weather);
            } else {
                // A fetch is requested only when WidgetHelper.canUpdate allows this address id and
                // the device is online. flagUpdate then turns on the refresh animation.
                if (WidgetHelper.canUpdate(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    flagUpdate = true;
                }

                // Without weather, the date shows the device's current time as full weekday name,
                // full month name and two-digit day.
                views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // Called before the flagUpdate block, so that block's visibility changes are applied
            // last.
            updateRefreshState(context, appWidgetId);
            if (flagUpdate) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Actions are bound only when an address exists.
            bindWidgetActions(context, views, appWidgetId, address);
        }
        // Pushed now; detail subclasses push the same views again after adding their fields.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
