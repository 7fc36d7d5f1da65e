package com.milatia.weather.widget.radar.weather.events.lifecycle;

/**
 * Page lifecycle hooks, called by ListenerRegistry in list order.
 */
public interface OnPageResumeListener {

    void onStop();

    void onPause();

    void onResume();
}
