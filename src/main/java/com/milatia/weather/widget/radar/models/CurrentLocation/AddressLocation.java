/*
 * One entry of the reverse geocoding results: its formatted address and its named parts.
 */
package com.milatia.weather.widget.radar.models.CurrentLocation;

import java.util.ArrayList;

public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
