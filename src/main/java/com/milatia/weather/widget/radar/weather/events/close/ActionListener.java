package com.milatia.weather.widget.radar.weather.events.close;

/**
 * Sits beside CloseRegistry; its single event, onClose, carries no payload.
 */
public interface ActionListener {
    void onClose();
}
