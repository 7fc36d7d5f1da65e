package com.milatia.weather.widget.radar.models.Location;

import java.io.Serializable;

/**
 * One result of the geocoding reply ({@code results[]}), and an entry of the saved address list.
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    /**
     * Only the two-argument constructor sets this. There is no setter.
     */
    private boolean isAdView;

    // Not saved with the address: the stored current address is flagged again when it is read.
    public transient boolean isCurrentAddress;

    /**
     * Leaves every field unset: geometry is null until setGeometry is called.
     */
    public Address() {
    }

    /**
     * Geometry stays null, so a reader must check it before taking the location, as
     * GetDataNewsService does.
     */
    public Address(String formattedAddress, boolean isAdView) {
        this.formatted_address = formattedAddress;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
