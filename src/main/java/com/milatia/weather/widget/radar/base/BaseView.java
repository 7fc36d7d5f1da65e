/*
 * Marker interface for screen views; it adds no methods to MvpView.
 */
package com.milatia.weather.widget.radar.base;

public interface BaseView extends MvpView {

}
