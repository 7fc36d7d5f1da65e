package com.milatia.weather.widget.radar.models.Location;

import java.util.List;

/**
 * The geocoding reply of an address search.
 */
public class ResultSearch {
    private List<Address> results;

    /**
     * Returned as held, not copied; the entries are the same Address objects.
     */
    public List<Address> getResults() {
        return results;
    }
}
