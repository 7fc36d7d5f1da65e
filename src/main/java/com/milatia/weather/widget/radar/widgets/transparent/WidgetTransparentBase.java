/*
 * Renders one transparent weather widget instance into RemoteViews and pushes it to
 * AppWidgetManager. updateWidget finds the address chosen for the widget id and loads that
 * address's weather through widgetNavigator. It then fills the name, summary, temperatures, clock
 * and refresh controls, or dash placeholders when no weather comes back. Subclasses extend the
 * views, weather and address left in the protected fields, so they must call super.updateWidget
 * first and push the views again after adding content.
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

public abstract class WidgetTransparentBase extends WeatherWidgetProvider {

    /**
     * Rebuilt on every updateWidget call and read by subclasses afterwards, so it always holds the
     * most recently rendered widget's views.
     */
    protected RemoteViews views;
    /**
     * Null when there is no address or getWeather returned nothing; subclasses test it to choose
     * their placeholder branch.
     */
    protected WeatherEntity weather;
    protected Address address;

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The repository is created on first use and kept for later calls.
        if (widgetNavigator == null) {
            widgetNavigator = new WeatherRepository();
        }
        int addressPosition = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        address = widgetNavigator.getAddress(context, addressPosition, appWidgetId);
        views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        views.setTextViewText(R.id.tv_widget_date, getTimeText(context, TimeZone.getDefault().getID()));
        applyBackgroundBlur(context, views, appWidgetId, WidgetSettings.getTransparentWidgetOpacity(context));
        // With no address, the partly built views are replaced by the empty-state views. Weather
        // is cleared so subclasses show placeholders instead of weather from a previous call.
        if (address == null) {
            weather = null;
            views = createTransparentEmptyViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            weather = widgetNavigator.getWeather(context, address);
            // A current-location address without location permission shows a generic label instead
            // of its formatted text.
            if (address.isCurrentAddress && !WeatherUtils.hasLocationPermission(context)) {
                views.setTextViewText(R.id.tv_address_name, context.getString(R.string.txt_current_location));
            } else {
                views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            }
            boolean flagUpdate = false;
            if (weather != null) {
                // The clock below is formatted with this offset, while the no-weather branch uses
                // the device clock.
                int offsetTimeZone = getTimeOffset(address, weather);
                views.setTextViewText(R.id.tv_widget_date, getTimeText(context, TimeZone.getDefault().getID()));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weather.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                // Any unit other than "C" shows the stored value rounded, so 71.6 displays 72.
                if (temperatureUnit.equals("C")) {
                    // Temperatures are stored in Fahrenheit and rounded after conversion: 71.6 F
                    // converts to 22.0 and displays 22.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature()))));
                    // Daily entry 0 supplies the max and min, so the daily list must hold at least
                    // one entry.
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weather.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // "12h" shows hh:mm with the AM/PM marker in its own view, so 15:05 becomes 03:05
                // and PM. Any other setting uses HH:mm and clears the marker.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentTime(offsetTimeZone, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatCurrentTime(offsetTimeZone, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentTime(offsetTimeZone, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                // The cached weather is shown first and then handed to refreshIfOutdated.
                refreshIfOutdated(context, address, weather);
            } else {
                // A fetch is requested only if the address id passes WidgetHelper.canUpdate and
                // the device is online. Only then does flagUpdate swap the refresh icon for its
                // animation.
                if (WidgetHelper.canUpdate(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    flagUpdate = true;
                }

                views.setTextViewText(R.id.tv_widget_date, getTimeText(context, TimeZone.getDefault().getID()));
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

            // Runs before the flagUpdate block, so the visibility set there is applied last.
            updateRefreshState(context, appWidgetId);
            // show the refresh animation while weather is being fetched
            if (flagUpdate) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Actions are bound only when an address exists; the empty-state views keep what
            // createTransparentEmptyViews gave them.
            bindWidgetActions(context, views, appWidgetId, address);
        }
        // Pushes the result now; subclasses that add content push the same views again afterwards.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
