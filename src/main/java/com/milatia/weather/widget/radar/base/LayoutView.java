/*
 * Marker interface for custom layouts, extending BaseView without adding methods.
 */
package com.milatia.weather.widget.radar.base;

public interface LayoutView extends BaseView {

}
