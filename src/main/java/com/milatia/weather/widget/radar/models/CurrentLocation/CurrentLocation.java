package com.milatia.weather.widget.radar.models.CurrentLocation;

import java.util.List;

/**
 * The reverse geocoding reply for a latitude and longitude.
 */
public class CurrentLocation {
    private List<AddressLocation> results;

    /**
     * Returned as held, not copied, so changes to the list reach this reply.
     */
    public List<AddressLocation> getResults() {
        return results;
    }
}
