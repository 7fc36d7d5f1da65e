package com.milatia.weather.widget.radar.weather.callbacks;

/**
 * Marker interface with no methods; implementing it adds no behaviour.
 */
public interface OnDayItemListener {
}
