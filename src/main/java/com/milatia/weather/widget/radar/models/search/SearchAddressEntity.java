/*
 * One search result: its address and country names and its coordinates.
 */
package com.milatia.weather.widget.radar.models.search;

public class SearchAddressEntity {
    public String address_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
