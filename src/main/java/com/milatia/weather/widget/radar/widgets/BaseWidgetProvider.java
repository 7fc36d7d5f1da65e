/*
 * Renders one weather widget. It looks up the address assigned to the widget id and the weather
 * the navigator holds for it, then fills a new RemoteViews with clock, date, place name, summary,
 * icon, background and current temperature, and pushes it to AppWidgetManager. When no weather is
 * available it shows "--" placeholders and may ask for a refresh, switching the refresh icon to
 * its animated form. The address, views and weather stay in protected fields, so a subclass can
 * call this method first and then add its own fields to the same views before pushing again.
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
 * Concrete providers supply the layout through getLayoutId; unit, time format and address count
 * come from inherited state.
 */
public abstract class BaseWidgetProvider extends WeatherWidgetProvider {
    /**
     * These three fields are reassigned on every updateWidget call and read by subclasses after
     * super returns, so they only describe the widget id updated most recently.
     */
    protected Address address;
    protected RemoteViews remoteViews;
    protected WeatherEntity weather;

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created on first use, so an update works even if nothing set it
        // beforehand.
        if (widgetNavigator == null) widgetNavigator = new WeatherRepository();

        // The stored position and the widget id together select which saved address this widget
        // shows.
        int widgetIndex = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        address = widgetNavigator.getAddress(context, widgetIndex, appWidgetId);

        // A new RemoteViews is built on every call, so values set in an earlier update do not
        // carry over.
        remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // With no address, the empty layout replaces the normal one, and weather is cleared so
        // that subclasses see null and take their placeholder path.
        if (address == null) {
            weather = null;
            remoteViews = createEmptyViews(context, appWidgetId);
        } else {
            // The address id is used only by the refresh check when no weather exists.
            String addressId = ApplicationModules.getAddressId(address);

            weather = widgetNavigator.getWeather(context, address);
            // The device clock is written first as a fallback and is overwritten below when
            // weather supplies the place's offset; 12h mode replaces the 24h text and adds the
            // AM/PM marker.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            remoteViews.setTextViewText(R.id.tv_widget_date, getTimeText(context, TimeZone.getDefault().getID()));
            // An empty icon code selects the default background until conditions are known.
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));

            // A current-location address without location permission shows the generic label
            // instead of its stored name.
            if (address.isCurrentAddress && !WeatherUtils.hasLocationPermission(context)) {
                remoteViews.setTextViewText(R.id.tv_widget_address_name, context.getString(R.string.txt_current_location));
            } else {
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            }

            // This flag becomes true only when a refresh was just requested because no weather
            // exists, and it drives the spinner at the end.
            boolean requestUpdate = false;
            if (weather != null) {
                // The offset is derived from the address and the weather, so the clock shows the
                // place's local time rather than the device time.
                int timeOffset = getTimeOffset(address, weather);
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

                // The F branch only rounds the stored value, so 71.6 is shown as 72.
                if (temperatureUnit.equals("C")) {
                    // The temperature is converted, then rounded, so a value of 71.6 becomes 22.0,
                    // shown as 22.
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                // The inherited staleness check decides whether to fetch again, and requestUpdate
                // stays false, so no spinner is shown here.
                refreshIfOutdated(context, address, weather);
            } else {
                // A refresh is requested only when the address is allowed to update and the
                // network is up; otherwise the placeholders remain without a spinner.
                if (WidgetHelper.canUpdate(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestUpdate = true;
                    requestWidgetRefresh(context, address);
                }

                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconResource(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // The next and previous arrows appear only when there are at least two addresses to
            // cycle through; a count of 0 or 1 hides them.
            if (addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // This runs before the override below, so a pending request keeps the animated icon
            // instead of being reset.
            updateRefreshState(context, appWidgetId);

            if (requestUpdate) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Actions are bound last, against the address this update resolved.
            bindWidgetActions(context, remoteViews, appWidgetId, address);
        }

        // This push also runs in the no-address case and sends the empty views.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
