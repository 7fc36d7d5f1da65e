package com.milatia.weather.widget.radar.weather.events.lifecycle;

/**
 * Told by ListenerRegistry, in list order, of the page's stop and of a clock or date format change.
 */
public interface PageEventListener {

    void onPageStop();

    /**
     * The new format is not passed, so it has to be read again here.
     */
    void onDateFormatChanged();

    void on12hFormatChanged();
}
