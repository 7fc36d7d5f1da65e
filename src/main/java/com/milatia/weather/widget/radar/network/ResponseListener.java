/*
 * Callback for a finished request: a success flag and the raw result, which callers read with
 * String.valueOf.
 */
package com.milatia.weather.widget.radar.network;

public interface ResponseListener {

    void onResponse(boolean isSuccess, Object result);
}
