package com.milatia.weather.widget.radar.weather.callbacks;

/**
 * Refreshes the shown clock time.
 */
public interface TimeUpdateListener {
    /**
     * No time is passed; the implementation reads the current time itself.
     */
    void updateTime();
}
