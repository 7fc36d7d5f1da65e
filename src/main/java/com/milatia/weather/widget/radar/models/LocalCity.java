/*
 * Same fields as FamousCity: display, search, city and country names, plus coordinates.
 */
package com.milatia.weather.widget.radar.models;

public class LocalCity {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
