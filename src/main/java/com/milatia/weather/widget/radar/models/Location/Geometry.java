/*
 * Holds a result's coordinates; it is Serializable so that an Address holding it can be
 * serialized.
 */
package com.milatia.weather.widget.radar.models.Location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
