/*
 * A city with its display, search, city and country names and coordinates.
 */
package com.milatia.weather.widget.radar.models;

public class FamousCity {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
