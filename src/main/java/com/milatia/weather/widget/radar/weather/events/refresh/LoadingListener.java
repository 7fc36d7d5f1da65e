package com.milatia.weather.widget.radar.weather.events.refresh;

/**
 * Sits beside RefreshRegistry; onRefresh carries no payload.
 */
public interface LoadingListener {
    void onRefresh();
}
