/*
 * Sends GET requests through the application's shared Volley queue and reports the body text or
 * the failure to a caller's listener or callback. Each of the four methods builds a StringRequest
 * that decodes the body as UTF-8, turns caching off, can first cancel queued requests under the
 * same tag, and then enqueues under that tag. The three methods without a Context use a 5 s
 * timeout with no retries. requestWithTag and requestWithTagAndData also map each Volley error
 * class to a numeric code for WeatherCallback.onError.
 */
package com.milatia.weather.widget.radar.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.milatia.weather.widget.radar.BaseApplication;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;

public class ApiRequest {

    /**
     * Only a success callback cleans the text and turns null into ""; a failure passes false and
     * the VolleyError.
     */
    public void request(String url, String tag, boolean cancelLastRequest, final ResponseListener listener) {

        // The body goes through WeatherUtils.cleanResponse before it is logged and delivered, so
        // the listener sees the cleaned text, not the raw body.
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = WeatherUtils.cleanResponse(response);
                DebugLog.logd("response: " + response);
                if (listener != null)
                    listener.onResponse(true, response != null ? response : "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onResponse(false, error);

            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the raw bytes as UTF-8 whatever charset the response headers
                    // declare, and attaches cache headers parsed from the same response.
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // 5 s timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));

        // With caching off, every call goes to the network, so a repeated URL never gets an
        // earlier stored body back.
        req.setShouldCache(false);

        // An exception from getting or using the queue is swallowed here; the request is then
        // neither sent nor reported to the listener.
        try {
            // Cancelling first leaves only the newest request under this tag to deliver, because
            // Volley drops the callbacks of cancelled requests.
            if (cancelLastRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Works like request, but the cleaned body goes to callback.onSuccess with requestType and an
     * empty data string, and a failure goes to onError as a code. Unlike request, a null cleaned
     * body is passed on as null, not replaced with an empty string.
     */
    public void requestWithTag(String url, String tag, boolean cancelLastRequest, final WeatherCallback callback, final RequestType requestType) {
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = WeatherUtils.cleanResponse(response);
                DebugLog.logd("response: " + response);
                if (callback != null)
                    callback.onSuccess(requestType, response, "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VolleyError", error.toString());

                // Each error class maps to a fixed code, always with the text "Network Error"; an
                // error of any other class gets code 0.
                if (callback != null) {
                    // Order matters because Volley's NoConnectionError is a subclass of
                    // NetworkError; if it were checked after NetworkError it would get 102 instead
                    // of 201. For example, a request that runs past the 5 s timeout arrives as a
                    // TimeoutError and yields onError(requestType, 408, "Network Error").
                    if (error instanceof TimeoutError) {
                        callback.onError(requestType, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        callback.onError(requestType, 201, "Network Error");

                    } else if (error instanceof AuthFailureError) {
                        callback.onError(requestType, 401, "Network Error");

                    } else if (error instanceof ServerError) {
                        callback.onError(requestType, 100, "Network Error");

                    } else if (error instanceof NetworkError) {
                        callback.onError(requestType, 102, "Network Error");

                    } else if (error instanceof ParseError) {
                        callback.onError(requestType, 103, "Network Error");
                    } else {
                        callback.onError(requestType, 0, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // 5 s timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));

        req.setShouldCache(false);

        try {
            if (cancelLastRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Same flow and error codes as requestWithTag, except that the caller's data string is handed
     * back unchanged as the third onSuccess argument along with the body.
     */
    public void requestWithTagAndData(String url, String tag, boolean cancelLastRequest, final WeatherCallback callback, final RequestType requestType, final String data) {
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response is cleaned twice, once for the log line and once for the
                // callback; the response variable itself is never reassigned.
                DebugLog.logd("response: " + WeatherUtils.cleanResponse(response));
                if (callback != null)
                    callback.onSuccess(requestType, WeatherUtils.cleanResponse(response), data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VolleyError", error.toString());

                // Same class-to-code mapping and check order as in requestWithTag.
                if (callback != null) {
                    if (error instanceof TimeoutError) {
                        callback.onError(requestType, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        callback.onError(requestType, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        callback.onError(requestType, 401, "Network Error");

                    } else if (error instanceof ServerError) {
                        callback.onError(requestType, 100, "Network Error");

                    } else if (error instanceof NetworkError) {
                        callback.onError(requestType, 102, "Network Error");

                    } else if (error instanceof ParseError) {
                        callback.onError(requestType, 103, "Network Error");
                    } else {
                        callback.onError(requestType, 0, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // 5 s timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));

        req.setShouldCache(false);

        try {
            if (cancelLastRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other three, this sets no retry policy, so Volley's default timeout and retry
     * count apply, and the body is not cleaned. A null or empty body counts as a failure with the
     * text "Server error". A Volley error reaches the listener as its String.valueOf text rather
     * than as the error object.
     */
    public void request(Context context, String url, String tag, boolean cancelLastRequest, final ResponseListener listener) {

        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response == null || response.isEmpty()) {
                    if (listener != null)
                        listener.onResponse(false, "Server error");
                } else {
                    if (listener != null)
                        listener.onResponse(true, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onResponse(false, String.valueOf(error));

            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        req.setShouldCache(false);

        try {
            if (cancelLastRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
        }

    }
}
