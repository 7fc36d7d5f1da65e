package com.milatia.weather.widget.radar.util;

import com.utility.DebugLog;

import java.net.URLEncoder;

public final class WeatherUtils {

    private WeatherUtils() {
    }

    /**
     * The request travels as the value of the server's "param" query parameter, which the server
     * URL-decodes; so encoding is plain UTF-8 URL encoding of the whole query.
     */
    public static String encodeRequest(String request) {
        return urlEncode(request);
    }

    /**
     * The reply body is the payload itself; only surrounding whitespace is dropped.
     */
    public static String cleanResponse(String response) {
        if (response == null)
            return null;
        return response.trim();
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            DebugLog.loge(e);
            return text;
        }
    }
}
