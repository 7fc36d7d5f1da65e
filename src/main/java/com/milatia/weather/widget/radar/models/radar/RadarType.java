package com.milatia.weather.widget.radar.models.radar;

/**
 * One radar overlay of the drop menu: its type name, title and drawable ids.
 */
public class RadarType {
    public String type;
    public String title;
    /**
     * Drawable ids. A 0, left when never set, is not a valid resource.
     */
    public int icon;
    public int iconActive;
}
