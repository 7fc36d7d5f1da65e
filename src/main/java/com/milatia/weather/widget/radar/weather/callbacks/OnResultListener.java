/*
 * Callback reporting whether an operation succeeded, with a message.
 */
package com.milatia.weather.widget.radar.weather.callbacks;

public interface OnResultListener {
    void onResult(boolean status, String message);
}
