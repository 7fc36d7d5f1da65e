/*
 * Supplies RadarView with unit settings and the chosen address: load first builds AppSettings from
 * the Fahrenheit flag and the stored wind-speed unit, then looks up the address by name, passes it
 * to the view and, when found, sends its coordinates to setLocation. The view must be attached
 * before load, since loadAddressLocation calls getView without checking it.
 */
package com.milatia.weather.widget.radar.radar;

import android.content.Context;

import com.milatia.weather.widget.radar.base.Presenter;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.models.AppSettings;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.WindSpeed;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter extends Presenter<RadarView> {

    private String addressName = "";
    private double latitude = 0, longitude = 0;
    private int counter = 0;
    private String temperatureUnit = "", windSpeedUnit = "";
    private AppSettings settings;

    private Context context;

    /**
     * addressName may be null when the activity's intent carried none; it is passed unchanged to
     * the lookup.
     */
    RadarPresenter(Context context, String addressName) {
        this.context = context;
        this.addressName = addressName;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    void load() {
        loadSettings();
        loadAddressLocation();
    }

    private void loadAddressLocation() {
        try {

            Address address = ApplicationModules.getAddressByName(context, addressName);

            // The view receives the address before the null check, so it also gets null when no
            // match exists; any exception from the lookup or the view callbacks is logged by the
            // catch and load returns normally.
            getView().onAddressChanged(address);// update view with address

            if (address != null) {
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();

                getView().setLocation(latitude, longitude);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void loadSettings() {
        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        // Falls back to WindSpeed.Kmh's string when no unit has been saved.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());

        settings = new AppSettings(temperatureUnit, windSpeedUnit);

        if (getView() != null)
            getView().onSettingsChanged(settings);
    }
}
