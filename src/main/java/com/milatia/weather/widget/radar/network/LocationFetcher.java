/*
 * Finds the device's location from its IP address in two asynchronous steps, reporting to a
 * WeatherCallback as CURRENT_LOCATION_IP. fetchLocation needs a stored API key; when none is saved
 * and none has been requested, fetchApiKey asks the proxy for one, saves it and calls
 * fetchLocation again. Each step first removes both timeout tasks and then posts its own 10 s task
 * on the Handler, so at most one is pending. The keyReady and networkReady flags turn a timeout
 * into a no-op once its response has arrived; a timeout that fires cancels the request by tag and
 * reports error -101.
 */
package com.milatia.weather.widget.radar.network;

import android.content.Context;
import android.os.Handler;

import com.milatia.weather.widget.radar.BaseApplication;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationFetcher {

    private WeatherCallback callback;

    /**
     * Set on the first key request and cleared only by keyTimeoutTask, so unless that timeout
     * fires the key is requested at most once per instance.
     */
    private boolean keyRequested = false;
    private RequestType requestType = RequestType.CURRENT_LOCATION_IP;

    /**
     * True from the start of either step until a response or timeout ends it; volatile so
     * isLocating sees the latest value from any thread.
     */
    private volatile boolean locating = false;

    public boolean isLocating() {
        return locating;
    }

    private volatile boolean keyReady = true;
    private volatile boolean networkReady = true;

    private static int timeoutMs = 10 * 1000;

    private Handler handler;

    public LocationFetcher(WeatherCallback callback) {
        this.callback = callback;
        // new Handler() binds to the Looper of the constructing thread, so the fetcher must be
        // built on a thread that has one; the timeouts run on that thread.
        handler = new Handler();
    }

    public void fetchLocation(final Context context) {
        if (context == null) return;
        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        // Once keyRequested is true, an empty key no longer triggers a key request and the lookup
        // proceeds with the empty key.
        if (apiKey.isEmpty() && !keyRequested) {
            fetchApiKey(context);
            return;
        }

        DebugLog.loge("getAddressFromNetwork");

        networkReady = false;
        locating = true;
        String url = UrlBuilder.buildIpFindUrl(apiKey);
        new ApiRequest().request(context, url, "GET_ADDRESS_FROM_NETWORK", true,
                new ResponseListener() {
                    @Override
                    public void onResponse(boolean isSuccess, Object result) {
                        locating = false;
                        networkReady = true;
                        handler.removeCallbacks(networkTimeoutTask);
                        handler.removeCallbacks(keyTimeoutTask);
                        // Success needs both the flag and a body containing "country_code";
                        // anything else is reported as error -101.
                        if (isSuccess && String.valueOf(result)
                                .contains("country_code")) {
                            callback.onSuccess(requestType, String.valueOf(result), "");
                        } else {
                            if (callback != null) {
                                callback.onError(requestType, -101, "Detect current location failed.");
                            }
                        }
                    }
                });
        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(keyTimeoutTask);
            handler.postDelayed(networkTimeoutTask, timeoutMs);
        } catch (Exception ignore) {
        }
    }


    private void fetchApiKey(final Context context) {
        keyRequested = true;
        keyReady = false;
        locating = true;
        new ApiRequest().request(UrlBuilder.buildIpLookupUrl(), "REQUEST_TAG_GET_KEY", true, new ResponseListener() {


            @Override
            public void onResponse(boolean isSuccess, Object result) {
                keyReady = true;
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(keyTimeoutTask);
                if (isSuccess) {
                    String apiKey = String.valueOf(result);
                    DebugLog.loge("apiKey received");

                    // An empty body, or one mentioning com.android.volley or Exception, counts as
                    // failure. A valid key is saved only when it differs from the stored one;
                    // fetchLocation then runs again and finds a non-empty key.
                    if (!apiKey.isEmpty() && !apiKey.contains("com.android.volley")
                            && !apiKey.contains("Exception")) {
                        if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context)))
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                        fetchLocation(context);
                    } else {
                        if (callback != null) {
                            locating = false;
                            callback.onError(requestType, -101, "Detect current location failed.");
                        }
                    }
                } else {
                    locating = false;
                    if (callback != null) {
                        callback.onError(requestType, -101, "Detect current location failed.");
                    }
                }
            }
        });
        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(keyTimeoutTask);
            handler.postDelayed(keyTimeoutTask, timeoutMs);
        } catch (Exception ignore) {
        }
    }


    Runnable networkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!networkReady) {
                locating = false;
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                if (callback != null) {
                    callback.onError(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    Runnable keyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!keyReady) {
                locating = false;
                // Clearing keyRequested lets the next fetchLocation call try for a key again.
                keyRequested = false;
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                if (callback != null) {
                    callback.onError(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };

}
