/*
 * Empty root type that bounds the views a Presenter can hold.
 */
package com.milatia.weather.widget.radar.base;

public interface MvpView {

}
