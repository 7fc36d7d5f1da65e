/*
 * Keeps the user's saved addresses as one JSON array in a private preferences file. Each change
 * reads the full list, edits it and writes it back through saveDataBase, which also refreshes the
 * widgets so they show the new list.
 */
package com.milatia.weather.widget.radar.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    private static final String PREFS_NAME = "com.milatia.weather.widget.radar.WEATHER_APP";
    private static final String WEATHER_LIST = "WEATHER_LIST";

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so the
     * widget refresh that follows already sees the new list.
     */
    private static void saveDataBase(Context context, List<Address> info) {
        SharedPreferences preferences = context.getSharedPreferences(Preference.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(info);
        editor.putString(WEATHER_LIST, json);
        editor.apply();
        WeatherUtils.refreshWidgets(context);
    }

    public static void saveAddress(Context context, Address addressInfo) {
        List<Address> addressList = getAddressList(context);
        if (addressList == null) {
            addressList = new ArrayList<>();
        }
        addressList.add(addressInfo);
        saveDataBase(context, addressList);
    }

    /**
     * position must be a valid index into the saved list, or remove throws
     * IndexOutOfBoundsException.
     */
    public static void removeDataBase(Context context, int position) {
        List<Address> list = getAddressList(context);
        if (list != null) {
            list.remove(position);
            saveDataBase(context, list);
        }
    }

    /**
     * Removes only the first address with that formatted name; the list is saved and the widgets
     * are refreshed even when nothing matched.
     */
    public static void removeAddressInDB(Context context, String addressName) {
        List<Address> list = getAddressList(context);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getFormatted_address().equals(addressName)) {
                    list.remove(i);
                    break;
                }
            }
            saveDataBase(context, list);
        }
    }

    public static ArrayList<Address> getAddressList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Preference.PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.contains(WEATHER_LIST)) {
            String json = settings.getString(WEATHER_LIST, null);
            // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that
            // callers can add to and remove from.
            List<Address> listTemp = Arrays.asList(new Gson().fromJson(json, Address[].class));
            return new ArrayList<>(listTemp);
        }
        return new ArrayList<>();
    }
}
