/*
 * Builds request URLs that go through a proxy endpoint rather than straight to the upstream
 * services. Most builders assemble a query version=1&type=N&app_id=…&request=<upstream URL>, pass
 * the whole query through WeatherUtils.urlEncode and append it after param=. The type is 1 for the
 * key lookup, 4 for geocoding, 2 for the forecast and 5 for the forecast at a time. Every base URL
 * passes through onServer, so one system property can redirect all of them.
 */
package com.milatia.weather.widget.radar.network;

import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class UrlBuilder {

    public static String buildIpFindUrl(String key) {
        // Only the base passes through onServer; the key is appended as given, without encoding.
        return onServer("https://ipfind.co/me?auth=") + key;
    }


    public static String buildIpLookupUrl() {
        StringBuilder urlBuilder = new StringBuilder("version=").append("1").append("&");
        urlBuilder.append("type=").append("1");
        urlBuilder.append("&").append("app_id=").append("com.milatia.weather.widget.radar");
        urlBuilder.append("&").append("request=https://ipfind.co/me?auth=TOH_KEY");
        String url = WeatherUtils.urlEncode(urlBuilder.toString());
        DebugLog.logd("URL: " + urlBuilder.toString());
        return (onServer("http://weather-api.example/api.php?param=") + url).trim();

    }

    public static String buildGeocodeUrl(double latitude, double longitude) {
        DecimalFormat fourDecimals = new DecimalFormat("#.####");
        //Fix 0,00 to 0.00
        fourDecimals.format(latitude).replaceAll("\\,", ".");
        fourDecimals.format(longitude).replaceAll("\\,", ".");
        StringBuilder urlBuilder = new StringBuilder("version=").append("1").append("&");
        urlBuilder.append("type=").append("4");
        urlBuilder.append("&").append("app_id=").append("com.milatia.weather.widget.radar");
        urlBuilder.append("&").append("request=https://maps.googleapis.com/maps/api/geocode/json?");
        // StringBuilder.append(double) uses Double.toString, which always writes a dot whatever
        // the locale, so 21.0285 and 105.8542 become latlng=21.0285,105.8542 before the whole
        // query is encoded.
        urlBuilder.append("latlng=").append(latitude);
        urlBuilder.append(",").append(longitude);
        urlBuilder.append("&key=TOH_KEY");
        String url = WeatherUtils.urlEncode(urlBuilder.toString());
        DebugLog.logd("URL: " + urlBuilder.toString());
        return (onServer("http://weather-api.example/api.php?param=") + url).trim();

    }

    public static String buildAddressUrl(String address) {
        StringBuilder urlBuilder = new StringBuilder("version=").append("1").append("&");
        urlBuilder.append("type=").append("4");
        urlBuilder.append("&").append("app_id=").append("com.milatia.weather.widget.radar");
        urlBuilder.append("&").append("request=https://maps.googleapis.com/maps/api/geocode/json?");
        // The address goes through urlEncode on its own and then again with the whole query, so it
        // is encoded twice in the returned URL.
        urlBuilder.append("address=").append(WeatherUtils.urlEncode(address));
        urlBuilder.append("&key=TOH_KEY");
        String url = WeatherUtils.urlEncode(urlBuilder.toString());
        DebugLog.logd("URL: " + urlBuilder.toString());
        return (onServer("http://weather-api.example/api.php?param=") + url).trim();

    }

    /**
     * @param latitude  lat
     * @param longitude lon
     * @return url get current weather
     */
    public static String buildForecastUrl(double latitude, double longitude) {
        DecimalFormat twoDecimals = new DecimalFormat("#.00");
        //Fix 0,00 to 0.00
        twoDecimals.format(latitude).replaceAll("\\,", ".");
        twoDecimals.format(longitude).replaceAll("\\,", ".");
        StringBuilder urlBuilder = new StringBuilder("version=").append("1").append("&");
        urlBuilder.append("type=").append("2");
        urlBuilder.append("&").append("app_id=").append("com.milatia.weather.widget.radar");
        urlBuilder.append("&").append("request=https://api.forecast.io/forecast/TOH_KEY/").append(latitude).append(",").append(longitude);
        String url = WeatherUtils.urlEncode(urlBuilder.toString());
        DebugLog.logd("URL: " + urlBuilder.toString());
        return (onServer("http://weather-api.example/api.php?param=") + url).trim();

    }

    /**
     * @param latitude  lat
     * @param longitude lon
     * @param timeStamp get time to call weather hourly
     */
    public static String buildForecastAtTimeUrl(double latitude, double longitude, long timeStamp) {

        StringBuilder urlBuilder = new StringBuilder("version=").append("1").append("&");
        urlBuilder.append("type=").append("5");
        urlBuilder.append("&").append("app_id=").append("com.milatia.weather.widget.radar");
        // The timestamp becomes a third comma-separated component, giving
        // …/TOH_KEY/lat,lon,timeStamp.
        urlBuilder.append("&").append("request=https://api.forecast.io/forecast/TOH_KEY/").append(latitude).append(",").append(longitude)
                .append(",").append(timeStamp);
        String url = WeatherUtils.urlEncode(urlBuilder.toString());
        DebugLog.logd("URL: " + urlBuilder.toString());
        return (onServer("http://weather-api.example/api.php?param=") + url).trim();


    }

    /**
     * With the system property "weather.server" set to a base URL (e.g. http://127.0.0.1:8080, the
     * stand-in of stubs/standin), the scheme and host of url are replaced by it; unset, url stays.
     */
    public static String onServer(String url) {
        String server = System.getProperty("weather.server");
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }
}
