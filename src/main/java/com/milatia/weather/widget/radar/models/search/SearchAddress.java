package com.milatia.weather.widget.radar.models.search;

import java.util.List;

/**
 * The results of one search, under the key made from its query.
 */
public class SearchAddress {
    /**
     * Results are found again by this key, so the same query has to build the same key.
     */
    public String key;
    public List<SearchAddressEntity> results;
}
