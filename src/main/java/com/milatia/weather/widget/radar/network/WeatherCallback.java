package com.milatia.weather.widget.radar.network;

public interface WeatherCallback {
    void onSuccess(RequestType requestType, String data, String requestTag);

    void onError(RequestType requestType, int errorCode, String errorMessage);
}
