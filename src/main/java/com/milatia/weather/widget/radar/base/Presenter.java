/*
 * Holds one view between attachView and detachView; getView returns null before attaching and
 * after detaching.
 */
package com.milatia.weather.widget.radar.base;

public abstract class Presenter<V extends MvpView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

}
