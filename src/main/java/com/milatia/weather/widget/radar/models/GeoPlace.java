package com.milatia.weather.widget.radar.models;

/**
 * A place name saved under its "lat,lng" key.
 */
public class GeoPlace {
    /**
     * Kept as strings, unlike the double coordinates of FamousCity and LocalCity.
     */
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
