package com.milatia.weather.widget.radar.weather.events.refresh;

/**
 * Sits beside RefreshRegistry; onWindUnitChanged carries no payload.
 */
public interface LoadingListener {
    void onWindUnitChanged();
}
