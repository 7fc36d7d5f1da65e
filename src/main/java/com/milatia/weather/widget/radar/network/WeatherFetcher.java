/*
 * Requests current and hourly forecasts through the proxy and reports them to a WeatherCallback.
 * The two channels are independent: each has its own pending flag, Handler and 10 s timeout task,
 * and its own tag, GET_WEATHER_DATA plus its request type name, which the timeout uses to cancel
 * it in the shared request queue. A second request while one is pending is not queued but answered
 * at once with an error. A response counts as success only when its text contains both "timezone"
 * and "hourly". Every error uses code -101 and an empty message.
 */
package com.milatia.weather.widget.radar.network;

import android.os.Handler;
import android.util.Log;

import com.milatia.weather.widget.radar.BaseApplication;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;

public class WeatherFetcher {


    private WeatherCallback callback;

    /**
     * Replaced through the two-argument constructor; it sets both the type reported to the
     * callback and the cancel tag, so fetchers of the same type share one tag.
     */
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;

    /**
     * Guards the current-weather channel: set before the request, cleared by the response or the
     * timeout, and settable from outside through setRequestPending.
     */
    private boolean requestPending = false;
    private boolean hourlyRequestPending = false;

    private String requestTag = "";

    public WeatherFetcher(WeatherCallback callback) {
        this.callback = callback;
    }

    public WeatherFetcher(RequestType requestType, WeatherCallback callback) {
        this.callback = callback;
        this.requestType = requestType;
    }


    /**
     * Passed back unchanged as the third argument of onSuccess for current weather, so the caller
     * can match a result to its request.
     */
    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public void setRequestPending(boolean requestPending) {
        this.requestPending = requestPending;
    }

    /**
     * @param lat
     * @param lon
     * @param oldTS check 15 min when request current weather
     */
    public void getWeatherData(final double lat, final double lon, long oldTS) {
        DebugLog.loge("getWeatherData");

        // A stored update time less than 900000 ms (15 minutes) away in either direction refuses
        // the request with -101, while oldTS of 0 or less always requests. Ten minutes back gives
        // a gap of 600000 and an early return; sixteen minutes back gives 960000 and the request
        // goes out.
        if (oldTS > 0 && Math.abs(System.currentTimeMillis() - oldTS) < 900000L) {
            Log.d(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: "
                    + "\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + WeatherUtils.formatTime(oldTS, "HH:mm:ss"));
            if (callback != null) {
                callback.onError(requestType, -101, "");
            }
            return;
        }
        requestWeather(lat, lon);
    }


    public void getWeatherDataCached(final double lat, final double lon, long oldTS) {

        // Same rule with a 1800000 ms (30 minute) window.
        if (oldTS > 0 && Math.abs(System.currentTimeMillis() - oldTS) < 1800000L) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: "
                    + "\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + WeatherUtils.formatTime(oldTS, "HH:mm:ss"));
            if (callback != null) {
                callback.onError(requestType, -101, "");
            }
            return;
        }
        requestWeather(lat, lon);
    }

    /**
     * Field initializers create the Handlers at construction time, so the fetcher needs a Looper
     * thread, and its timeouts run on that thread.
     */
    private Handler timeoutHandler = new Handler();

    private void requestWeather(final double lat, final double lon) {
        if (requestPending) {
            if (callback != null) {
                callback.onError(requestType, -101, "");
            }
            return;
        }
        requestPending = true;
        String url = UrlBuilder.buildForecastUrl(lat, lon);
        new ApiRequest().request(url, "GET_WEATHER_DATA" + requestType.toString(), true,
                new ResponseListener() {
                    @Override
                    public void onResponse(boolean isSuccess, Object result) {
                        requestPending = false;
                        if (isSuccess) {
                            String data = String.valueOf(result);
                            // String.valueOf turns a null result into the text "null", which fails
                            // the contains checks and becomes an error.
                            if (data == null || data.isEmpty()
                                    || !data.contains("timezone")
                                    || !data.contains("hourly")) {
                                isSuccess = false;
                            }
                        }
                        if (isSuccess) {
                            if (callback != null) {
                                callback.onSuccess(requestType, String.valueOf(result), requestTag);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(requestType, -101, "");
                            }
                        }
                    }
                });
        // handler timeout cancel same request
        if (timeoutHandler == null)
            timeoutHandler = new Handler();
        // Removing the earlier task first keeps a single timer, counted from the latest request;
        // once the response has cleared requestPending, the timer does nothing.
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, 10000);
    }

    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (requestPending) {
                requestPending = false;
                DebugLog.loge("Cancel get weather data");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + requestType.toString());
                if (callback != null) {
                    callback.onError(requestType, -101, "");
                }
            }
        }
    };


    private Handler hourlyTimeoutHandler = new Handler();

    public void getHourlyWeatherData(final double lat, final double lon, final long time) {
        if (hourlyRequestPending) {
            if (callback != null) {
                callback.onError(hourlyRequestType, -101, "");
            }
            return;
        }

        hourlyRequestPending = true;
        String url = UrlBuilder.buildForecastAtTimeUrl(lat, lon, time);
        new ApiRequest().request(url, "GET_WEATHER_DATA" + hourlyRequestType.toString(), true,
                new ResponseListener() {
                    @Override
                    public void onResponse(boolean isSuccess, Object result) {
                        hourlyRequestPending = false;
                        if (isSuccess) {
                            String data = String.valueOf(result);
                            if (data == null || data.isEmpty()
                                    || !data.contains("timezone")
                                    || !data.contains("hourly")) {
                                isSuccess = false;
                            }
                        }
                        if (isSuccess) {
                            if (callback != null) {
                                // The hourly success tag is the requested time as text, so the
                                // caller can tell which hour's forecast arrived.
                                callback.onSuccess(hourlyRequestType, String.valueOf(result), String.valueOf(time));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(hourlyRequestType, -101, "");
                            }
                        }
                    }
                });

        if (hourlyTimeoutHandler == null)
            hourlyTimeoutHandler = new Handler();
        hourlyTimeoutHandler.removeCallbacks(hourlyTimeoutTask);
        hourlyTimeoutHandler.postDelayed(hourlyTimeoutTask, 10000);
    }

    Runnable hourlyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (hourlyRequestPending) {
                hourlyRequestPending = false;
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + hourlyRequestType.toString());
                if (callback != null) {
                    callback.onError(hourlyRequestType, -101, "");
                }
            }
        }
    };


}
