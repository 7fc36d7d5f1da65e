/*
 * Runs as queued background work. It checks that the news may be shown, picks the first saved
 * address, and uses that address's cached weather unless the weather is missing or at least 30
 * minutes old. For missing or stale weather it posts a fetch to the main thread and blocks on a
 * one-shot latch that onSuccess or onError releases. Whatever weather is then held goes to
 * showNews on the main thread, which adds a top-of-screen overlay.
 */
package com.milatia.weather.widget.radar.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.weather.Currently;
import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.network.RequestType;
import com.milatia.weather.widget.radar.network.WeatherCallback;
import com.milatia.weather.widget.radar.network.WeatherFetcher;
import com.milatia.weather.widget.radar.util.LocaleHelper;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job service behind today's weather news: gets today's weather for the first location, the
 * cached one or, when that is missing or 30 minutes old, a fresh one, and shows it over the screen
 * until it is closed or tapped (a tap opens the app).
 */
public class GetDataNewsService extends JobIntentService implements WeatherCallback {

    /**
     * Volley answers and window changes need the main thread; onHandleWork runs on a worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Count 1: whichever callback comes first releases the waiting worker. Writes made before
     * countDown are visible to the worker once await returns because the count reached zero.
     */
    private final CountDownLatch requestDone = new CountDownLatch(1);

    /**
     * Set on the worker before the fetch is posted, then read by onSuccess and showNews.
     */
    private Address address;

    /**
     * Holds the cached weather first and is replaced only by a fetch that parses; if it is null
     * here at the end, nothing is shown.
     */
    private WeatherEntity weatherEntity;

    public static void startService(Context context, Intent intent) {
        // Job id 151 is its own: work under another service's id would be taken for that job.
        enqueueWork(context, GetDataNewsService.class, 151, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This service's resources, and so the overlay's strings and layout, come from the context
        // LocaleHelper returns here.
        super.attachBaseContext(LocaleHelper.applyStoredLanguage(base));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Asked again: two screen-ons in a row queue two runs, and the first one shows the news.
        if (!NewsInitializer.canShowWeatherNews(this)) {
            return;
        }
        // Only the first saved address is used; when none is saved, the run ends without fetching
        // or showing anything.
        List<Address> addressList = ApplicationModules.getAddressList(this);
        if (addressList.isEmpty()) {
            return;
        }
        address = addressList.get(0);
        weatherEntity = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
        // 1800000 ms is 30 minutes, e.g. weather saved 31 minutes ago is fetched again and weather
        // saved 29 minutes ago is reused. Without coordinates, stale or missing weather is kept as
        // it is.
        if ((weatherEntity == null || System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L)
                && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            final double lat = address.getGeometry().getLocation().getLat();
            final double lng = address.getGeometry().getLocation().getLng();
            handler.post(() -> new WeatherFetcher(RequestType.NEWS_WEATHER, this).getWeatherData(lat, lng, -1L));
            // If no answer comes within 30 s, the cached weather is shown, if there is any.
            try {
                requestDone.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                DebugLog.loge(e);
            }
        }
        if (weatherEntity != null) {
            handler.post(this::showNews);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String data, String requestTag) {
        // A reply that does not parse leaves the cached weather in place; the latch is released
        // either way, so the worker does not wait the full 30 s.
        WeatherEntity fetched = WeatherUtils.parseWeather(data);
        if (fetched != null) {
            // Stamping the time now makes runs within the next 30 minutes reuse this saved copy.
            fetched.setUpdatedTime(System.currentTimeMillis());
            fetched.setAddressFormatted(address.getFormatted_address());
            ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), fetched);
            weatherEntity = fetched;
        }
        requestDone.countDown();
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {
        // Only releases the worker early; the cached weather, if any, is then shown.
        requestDone.countDown();
    }

    @SuppressLint("InflateParams")
    private void showNews() {
        try {
            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Inflated with no parent, so the layout's own root params are ignored and the params
            // built below apply instead.
            final View newsView = LayoutInflater.from(this).inflate(R.layout.layout_weather_news, null);
            Currently currently = weatherEntity.getCurrently();
            // The first daily entry stands for today; an empty or missing daily list throws, and
            // the catch turns that into no overlay.
            DataDay today = weatherEntity.getDaily().getData().get(0);
            // The forecast comes in Fahrenheit; it is converted when Celsius is chosen.
            boolean fahrenheit = WeatherUtils.isFahrenheit(this);
            String unit = fahrenheit ? "°F" : "°C";
            // Math.round rounds halves up, e.g. 71.5 °F shows as 72°F.
            long temperature = Math.round(fahrenheit ? currently.getTemperature() : WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
            long max = Math.round(fahrenheit ? today.getTemperatureMax() : WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()));
            long min = Math.round(fahrenheit ? today.getTemperatureMin() : WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()));

            ((TextView) newsView.findViewById(R.id.tv_address_news)).setText(address.getFormatted_address());
            ((ImageView) newsView.findViewById(R.id.iv_weather_news)).setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
            ((TextView) newsView.findViewById(R.id.tv_summary_news)).setText(WeatherUtils.getSummaryText(today.getSummary(), this));
            ((TextView) newsView.findViewById(R.id.tv_temperature_news)).setText(temperature + unit);
            ((TextView) newsView.findViewById(R.id.tv_temperature_max_min_news)).setText(max + "° / " + min + "°");
            // The close icon removes the overlay without opening the app; a tap anywhere else on
            // it goes through openApp.
            newsView.findViewById(R.id.iv_close_news).setOnClickListener(v -> windowManager.removeView(newsView));
            newsView.setOnClickListener(v -> openApp(windowManager, newsView));

            // From Android 8.0 on, apps must use TYPE_APPLICATION_OVERLAY for windows drawn over
            // other apps; older versions take TYPE_SYSTEM_ALERT.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // Not focusable, so the keys and the rest of the screen keep working under it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            windowManager.addView(newsView, params);
            // Reached only after addView succeeds, so a failed show is not recorded.
            NewsInitializer.onNewsShown(this);
        } catch (Exception e) {
            // Any failure, including a window that cannot be added, is logged and leaves nothing
            // on screen.
            DebugLog.loge(e);
        }
    }

    private void openApp(WindowManager windowManager, View newsView) {
        windowManager.removeView(newsView);
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP brings an
        // existing MainActivity forward by clearing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
