package com.milatia.weather.widget.radar.network;

import android.content.Context;
import android.util.Log;

import com.a.a.a.l;
import com.a.a.j;
import com.a.a.k;
import com.a.a.m;
import com.a.a.p;
import com.a.a.s;
import com.a.a.t;
import com.a.a.u;
import com.milatia.weather.widget.radar.BaseApplication;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;

public class ApiRequest {

    /**
     * Only a success callback cleans the text and turns null into ""; both paths pass true as the
     * first argument, so callers must inspect the second argument's type.
     */
    public void request(String url, String tag, boolean cancelLastRequest, final ResponseListener listener) {

        l req = new l(0, url, new p.b<String>() {
            @Override
            public void a(String response) {
                response = WeatherUtils.cleanResponse(response);
                DebugLog.logd("response: " + response);
                if (listener != null)
                    listener.onResponse(true, response != null ? response : "");
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                if (listener != null)
                    listener.onResponse(true, error);

            }
        }) {
            // Decodes the bytes as UTF-8 whatever charset the server declares; any exception ends
            // up as a null return.
            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // 5 s timeout, no retries
        req.a(new com.a.a.e(5000, 0, 0));

        req.a(false);

        // Any exception while queueing is swallowed, so the listener may never be called.
        try {
            // The tag is handled before the new request is added, so the new request is not
            // affected by its own tag.
            if (cancelLastRequest)
                BaseApplication.getInstance().getRequestQueue().a(tag);
            BaseApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Same request setup as request(), but the outcome goes to a WeatherCallback tagged with
     * requestType; onSuccess always receives "" as its third argument.
     */
    public void requestWithTag(String url, String tag, boolean cancelLastRequest, final WeatherCallback callback, final RequestType requestType) {
        l req = new l(0, url, new p.b<String>() {
            @Override
            public void a(String response) {
                response = WeatherUtils.cleanResponse(response);
                DebugLog.logd("response: " + response);
                if (callback != null)
                    callback.onSuccess(requestType, response, "");
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {

                Log.e("VolleyError", error.toString());

                // Each error class maps to a fixed code, always with the text "Network Error"; an
                // error of any other class produces no callback at all.
                if (callback != null) {
                    if (error instanceof t) {
                        callback.onError(requestType, 408, "Network Error");
                    } else if (error instanceof com.a.a.l) {
                        callback.onError(requestType, 201, "Network Error");

                    } else if (error instanceof com.a.a.a_2) {
                        callback.onError(requestType, 401, "Network Error");

                    } else if (error instanceof s) {
                        callback.onError(requestType, 100, "Network Error");

                    } else if (error instanceof j) {
                        callback.onError(requestType, 102, "Network Error");

                    } else if (error instanceof m) {
                        callback.onError(requestType, 103, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // 5 s timeout, no retries
        req.a(new com.a.a.e(5000, 0, 0));

        req.a(false);

        try {
            if (cancelLastRequest)
                BaseApplication.getInstance().getRequestQueue().a(tag);
            BaseApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Like requestWithTag, but the caller's data string is passed back unchanged as onSuccess's
     * third argument.
     */
    public void requestWithTagAndData(String url, String tag, boolean cancelLastRequest, final WeatherCallback callback, final RequestType requestType, final String data) {
        l req = new l(0, url, new p.b<String>() {
            @Override
            public void a(String response) {
                // cleanResponse runs twice, once for the log and once for the callback.
                DebugLog.logd("response: " + WeatherUtils.cleanResponse(response));
                if (callback != null)
                    callback.onSuccess(requestType, WeatherUtils.cleanResponse(response), data);
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {

                Log.e("VolleyError", error.toString());

                if (callback != null) {
                    if (error instanceof t) {
                        callback.onError(requestType, 408, "Network Error");
                    } else if (error instanceof com.a.a.l) {
                        callback.onError(requestType, 201, "Network Error");
                    } else if (error instanceof com.a.a.a_2) {
                        callback.onError(requestType, 401, "Network Error");

                    } else if (error instanceof s) {
                        callback.onError(requestType, 100, "Network Error");

                    } else if (error instanceof j) {
                        callback.onError(requestType, 102, "Network Error");

                    } else if (error instanceof m) {
                        callback.onError(requestType, 103, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // 5 s timeout, no retries
        req.a(new com.a.a.e(5000, 0, 0));

        req.a(false);

        try {
            if (cancelLastRequest)
                BaseApplication.getInstance().getRequestQueue().a(tag);
            BaseApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other methods, the body is not cleaned and no timeout is set here.
     */
    public void requestWithContext(Context context, String url, String tag, boolean cancelLastRequest, final ResponseListener listener) {

        l req = new l(0, url, new p.b<String>() {
            @Override
            public void a(String response) {
                // A null or empty body counts as a failure and reports "Server error".
                if (response == null || response.isEmpty()) {
                    if (listener != null)
                        listener.onResponse(false, "Server error");
                } else {
                    if (listener != null)
                        listener.onResponse(true, response);
                }
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                // String.valueOf turns a null error into "null" rather than throwing.
                if (listener != null)
                    listener.onResponse(false, String.valueOf(error));

            }
        }) {
            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        req.a(false);

        try {
            if (cancelLastRequest)
                BaseApplication.getInstance().getRequestQueue().a(tag);
            BaseApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
        }

    }
}
