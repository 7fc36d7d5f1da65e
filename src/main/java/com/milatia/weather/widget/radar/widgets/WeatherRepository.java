package com.milatia.weather.widget.radar.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WeatherRepository {

    public WeatherRepository() {
    }

    // Get weather data for an address
    public WeatherEntity getWeather(Context context, Address address) {
        String addressId = ApplicationModules.getAddressId(address);
        return ApplicationModules
                .getInstance()
                .getWeatherData(context, addressId);
    }

    /**
     * Clamps the position into the list and saves the choice, e.g. position 5 with 3 addresses
     * stores index 2. With no addresses, the widget is saved with an empty id and position 0, and
     * null is returned.
     */
    public Address getAddress(Context context, int position, int appWidgetId) {
        List<Address> list = ApplicationModules.getAddressList(context);
        if (!list.isEmpty()) {
            // If position is negative, assign the first address
            if (position < 0) position = 0;

            // If position is greater than or equal to the number of addresses, assign the last address
            if (position >= list.size()) position = list.size() - 1;

            Address address = list.get(position);
            String addressId = ApplicationModules.getAddressId(address);
            WidgetHelper.saveWidgetAddress(context, appWidgetId, addressId, position);
            return address;
        } else {
            WidgetHelper.saveWidgetAddress(context, appWidgetId, "", 0);
        }
        return null;
    }

    // Method to show the next address for a specific widget
    public void showNextAddress(Context context, int appWidgetId, Class widget) {
        List<Address> list = ApplicationModules.getAddressList(context);
        // This is -1 when the widget has no saved entry.
        int pos = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + pos);

        if (!list.isEmpty()) {
            // Check if the position is at the end of the list
            if (pos >= (list.size() - 1)) {
                // If it is, reset to the first address
                Address address = list.get(0);
                String addressId = ApplicationModules.getAddressId(address);
                WidgetHelper.saveWidgetAddress(context, appWidgetId, addressId, 0);
            } else {
                // Otherwise, show the next address
                pos = pos + 1;
                // For an unsaved widget (-1) this lands on index 0.
                Address address = list.get(pos);
                String addressId = ApplicationModules.getAddressId(address);
                WidgetHelper.saveWidgetAddress(context, appWidgetId, addressId, pos);
            }
        }
        // The update is broadcast even when the list is empty, so widgets redraw with whatever is
        // stored.
        sendWidgetUpdate(context, widget);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetHelper.getWidgetAddressPosition(context, appWidgetId));
    }

    public void showPreviousAddress(Context context, int appWidgetId, Class widget) {
        List<Address> list = ApplicationModules.getAddressList(context);
        int pos = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + pos);

        if (!list.isEmpty()) {
            // Check if the position is at the beginning of the list or out of range
            if ((pos <= 0) || (pos > (list.size() - 1))) {
                // If it is, reset to the last address
                Address address = list.get(list.size()-1);
                // A saved -1, or an index left past the end after the list shrank, also wraps to
                // the last address here.
                String addressId = ApplicationModules.getAddressId(address);
                WidgetHelper.saveWidgetAddress(context, appWidgetId, addressId, list.size()-1);

            } else {
                // Otherwise, show the previous address
                pos = pos - 1;
                Address address = list.get(pos);
                String addressId = ApplicationModules.getAddressId(address);
                WidgetHelper.saveWidgetAddress(context, appWidgetId, addressId, pos);
            }
        }
        sendWidgetUpdate(context, widget);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetHelper.getWidgetAddressPosition(context, appWidgetId));
    }

    /**
     * Asks every placed instance of this widget class to update, not only the one that changed.
     * Nothing is sent when none are placed.
     */
    public void sendWidgetUpdate(Context context, Class widget){
        Intent intent = new Intent(context, widget);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, widget));
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intent);
        }
    }

}
