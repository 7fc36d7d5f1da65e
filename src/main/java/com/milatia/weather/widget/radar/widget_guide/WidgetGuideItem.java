/*
 * Plain holder for a label with a padding and a minimum height; the constructor takes minHeight
 * before label and padding.
 */
package com.milatia.weather.widget.radar.widget_guide;

public class WidgetGuideItem {
    public String label;
    public int padding, minHeight;

    public WidgetGuideItem(int minHeight, String label, int padding) {
        this.minHeight = minHeight;
        this.padding = padding;
        this.label = label;
    }
}
