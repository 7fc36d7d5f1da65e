package com.milatia.weather.widget.radar.models;

/**
 * Messages posted on the EventBus.
 */
public enum Event {
    DARK_BACKGROUND_ENABLE,
    OPEN_NAV_MENU,
    CHECK_AUTO_START_MANAGER,
    /**
     * Posted by NewsInitializer.setNewsEnabled each time the switch is set, on or off.
     */
    WEATHER_NEWS_STATUS_CHANGED,
    CURRENT_ADDRESS_CHANGED
}
