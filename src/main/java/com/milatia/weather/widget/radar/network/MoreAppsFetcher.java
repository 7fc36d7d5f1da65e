/*
 * Downloads the more-apps description, saves it through AppState and hands it to a
 * MoreAppsListener. fetch marks loading and posts onTimeout for 10 s. If the timeout comes first,
 * it reports and drops the listener, so a late response is still saved but not delivered; if the
 * response comes first, the timeout finds loading false and does nothing. Failures, a timeout
 * included, reach the listener as an empty string.
 */
package com.milatia.weather.widget.radar.network;

import android.content.Context;
import android.os.Handler;

import com.milatia.weather.widget.radar.util.AppState;
import com.utility.DebugLog;

import org.json.JSONObject;

public class MoreAppsFetcher implements ResponseListener {

    private volatile boolean loading = false;
    private Handler handler;
    private MoreAppsListener listener;
    private final Context context;


    public MoreAppsFetcher(Context context, MoreAppsListener listener) {
        this.context = context;
        this.listener = listener;
        handler = new Handler();
    }

    public void fetch() {
        if (context == null) return;
        loading = true;
        handler.postDelayed(this::onTimeout, 10000);
        new ApiRequest().request(context, UrlBuilder.onServer("http://apps.example/moreapp.php?app_id=com.milatia.weather.widget.radar"),
                "com.milatia.weather.widget.radarMORE_APPS_API", false, this);
    }

    private void onTimeout() {
        if (loading) {
            loading = false;
            if (listener != null) {
                listener.onGetMoreAppSuccess("");
                listener = null;
            }
        }
    }


    @Override
    public void onResponse(boolean isSuccess, Object result) {
        loading = false;
        if (context == null) return;

        if (isSuccess) {
            try {
                // The body must be a JSON object with a string field "moreapp"; a missing field or
                // an unparsable body throws into the catch and yields the empty string.
                JSONObject jsonObject = new JSONObject(String.valueOf(result));
                String moreApps = jsonObject.getString("moreapp");
                DebugLog.loge(moreApps);
                AppState.saveMoreAppsInfo(context, moreApps);
                if (listener != null) {
                    listener.onGetMoreAppSuccess(moreApps);
                }
            } catch (Exception exception) {
                DebugLog.loge(exception);
                if (listener != null) {
                    listener.onGetMoreAppSuccess("");
                }
            }
        } else {
            DebugLog.loge(result);
            if (listener != null) listener.onGetMoreAppSuccess("");
        }
    }

    public interface MoreAppsListener {
        void onGetMoreAppSuccess(String moreApps);
    }
}
