/*
 * One named address part, with the type tags it is labelled by.
 */
package com.milatia.weather.widget.radar.models.CurrentLocation;

import java.util.List;

public class Components {
    public String long_name;
    public List<String> types;
}
