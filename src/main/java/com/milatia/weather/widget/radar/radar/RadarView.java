/*
 * Contract the presenter drives: it delivers settings, the address and coordinates, and inherits
 * the radar-type callback from RadarTypeListener.
 */
package com.milatia.weather.widget.radar.radar;

import com.milatia.weather.widget.radar.base.MvpView;
import com.milatia.weather.widget.radar.models.AppSettings;
import com.milatia.weather.widget.radar.models.Location.Address;

public interface RadarView extends MvpView, RadarTypeListener {

    void onSettingsChanged(AppSettings settings);

    void onAddressChanged(Address address);

    void setLocation(double latitude, double longitude);
}
