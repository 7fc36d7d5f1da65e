/*
 * Country code, city, country name and coordinates from the lookup; country_code is a public
 * field, and the rest are read only through getters.
 */
package com.milatia.weather.widget.radar.models;

/**
 * The IP lookup reply.
 */
public class LocationNetwork {
    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
