/*
 * Shows and keeps updating an ongoing notification with the current weather of the first saved
 * address. loadWeather reads that address and its cached weather and draws the notification at
 * once. If the cache is under 15 minutes old it finishes after a short delay; otherwise it posts a
 * network fetch on the handler. The fetch outcome reaches onSuccess, onErrorResponse or onError,
 * which clear the shared refreshing flag and redraw. onHandleWork spins on that flag, and
 * showNotification reads refreshing, formattedAddress and weatherEntity to decide what to draw.
 */
package com.milatia.weather.widget.radar.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.activities.SettingActivity;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.weather.Currently;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.network.RequestType;
import com.milatia.weather.widget.radar.network.WeatherCallback;
import com.milatia.weather.widget.radar.network.WeatherFetcher;
import com.milatia.weather.widget.radar.receiver.ClockReceiver;
import com.milatia.weather.widget.radar.util.LocaleHelper;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

/**
 * Job service that shows the ongoing weather notification (id 1122) for the first saved address.
 * Both network callbacks (Response.ErrorListener and WeatherCallback) end by clearing the refreshing flag, and the
 * worker thread waits on that flag.
 */
public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, WeatherCallback {
    /**
     * Replaced on every loadWeather run; onSuccess needs it to key the weather it saves.
     */
    private Address address;
    private String formattedAddress;
    /**
     * Created in the constructor, so posted work runs on the thread that constructs the service
     * (the main thread for an Android service), not on the onHandleWork worker thread.
     */
    private Handler handler;
    private WeatherEntity weatherEntity;
    /**
     * Written from handler callbacks and polled by the worker thread in onHandleWork, hence
     * volatile. showNotification also uses it to choose between the refresh button and the
     * spinner.
     */
    private volatile boolean refreshing;

    public OngoingNotificationService() {
        this.address = new Address();
        this.refreshing = false;
        this.handler = new Handler();
    }

    public static void startService(Context context, Intent intent) {
        // JobIntentService requires the same job id, here 121, for all work enqueued for this
        // class.
        enqueueWork(context, OngoingNotificationService.class, 121, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // loadWeather returns as soon as it has posted its work. If it leaves refreshing false (no
        // address, no geometry, or an exception), the loop below ends at once.
        this.loadWeather();
        // Keep the job alive until the weather request has finished
        while (this.refreshing) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the stored language, so resources resolved through this
        // service use it.
        super.attachBaseContext(LocaleHelper.applyStoredLanguage(base));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("OngoingNotificationService onDestroy");
    }

    public void loadWeather() {
        try {
            // Cleared first so that an address from a previous run is not reused when the saved
            // list is now empty.
            this.address = null;
            final List<Address> addressList = ApplicationModules.getAddressList(this);
            if (addressList != null && !addressList.isEmpty()) {
                this.address = addressList.get(0);
            }
            if (this.address == null) {
                // With no saved address there is nothing to show, so any earlier notification is
                // removed.
                NotificationManagerCompat.from(this).cancel(1122);
                return;
            }
            if (this.address == null || this.address.getGeometry() == null || this.address.getGeometry().getLocation() == null) {
                return;
            }
            this.formattedAddress = this.address.getFormatted_address();
            final double lat = this.address.getGeometry().getLocation().getLat();
            final double lng = this.address.getGeometry().getLocation().getLng();
            this.weatherEntity = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(this.address));
            // Set before the first draw so that showNotification shows the spinner instead of the
            // refresh button while work is pending.
            this.refreshing = true;
            if (this.weatherEntity != null) {
                this.showNotification();
                // Example: a cache written 10 minutes ago (600000 ms) is under the 900000 ms
                // limit, so no request is made and finishService runs 1.5 s later. At 20 minutes
                // the request below is posted instead.
                if (System.currentTimeMillis() - this.weatherEntity.getUpdatedTime() < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(this.weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    this.handler.postDelayed(() -> finishService(), 1500L);
                    return;
                }
            } else {
                this.showNotification();
            }
            // Runs only when there is no cache or the cache is 15 minutes old or more. The fetch
            // result arrives through onSuccess, onErrorResponse or onError, each of which clears refreshing.
            this.handler.post(() -> OngoingNotificationService.this.requestWeather(lat, lng));
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so onHandleWork stops waiting, and the redraw shows the refresh button
            // again.
            this.refreshing = false;
            this.showNotification();
            this.stopSelf();
        }
    }

    /**
     * Ends the cached-data path. Clearing refreshing before the redraw swaps the spinner back to
     * the refresh button, and stopSelf ends the service.
     */
    private void finishService() {
        this.refreshing = false;
        this.showNotification();
        this.stopSelf();
    }

    private void requestWeather(final double lat, final double lng) {
        // The fetcher is given this service, which implements both callback interfaces, so the
        // outcome comes back to the handlers at the end of this class.
        new WeatherFetcher(RequestType.NOTIFI_TEMP_WEATHER, this).getWeatherData(lat, lng, -1L);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        try {
            // When the user has turned the notification off, each call removes it instead of
            // drawing it.
            if (!WeatherUtils.isOngoingNotificationEnabled(this)) {
                NotificationManagerCompat.from(this).cancel(1122);
                return;
            }
            // This localized context supplies the unit preference and the weather summary text.
            Context context = LocaleHelper.applyStoredLanguage(this);
            final Notification.Builder builder = new Notification.Builder(this);
            final RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.layout_custom_notification);
            final String dateTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            // In 12-hour mode 14:05 becomes 02:05 PM; otherwise the HH:mm string is used.
            remoteViews.setTextViewText(R.id.tv_time_system, this.is12HourFormat() ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a") : dateTime);
            remoteViews.setTextViewText(R.id.tv_address_name, this.formattedAddress);
            if (this.weatherEntity != null) {
                final Currently currently = this.weatherEntity.getCurrently();
                final boolean fahrenheit = WeatherUtils.isFahrenheit(context);
                int temperature;
                String temperatureText;
                // The stored temperature is shown unchanged for °F and passed through
                // fahrenheitToCelsius for °C, then rounded. For example, 71.6 becomes 72°F, or
                // 22°C after conversion.
                if (fahrenheit) {
                    temperature = (int) Math.round(currently.getTemperature());
                    temperatureText = temperature + "°F (" + WeatherUtils.getSummaryText(currently.getSummary(), context) + ")";
                } else {
                    temperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                    temperatureText = temperature + "°C (" + WeatherUtils.getSummaryText(currently.getSummary(), context) + ")";
                }
                // Status bar icon name for the temperature, clamped to the available drawables
                String iconName;
                // Builds the drawable name from the rounded value. For example, -5 gives ft5, -200
                // is clamped to ft130, 72 gives f72, and 120 is clamped to f99.
                if (temperature <= -1) {
                    int clamped;
                    if (temperature > -130) {
                        clamped = temperature;
                    } else {
                        clamped = -130;
                    }
                    iconName = "ft" + Math.abs(clamped);
                } else {
                    int clamped;
                    if (temperature <= 99) {
                        clamped = temperature;
                    } else {
                        clamped = 99;
                    }
                    iconName = "f" + Math.abs(clamped);
                }
                final int smallIconRes = this.getResources().getIdentifier(iconName, "drawable", "com.milatia.weather.widget.radar");
                // getIdentifier returns 0 when no drawable has that name. The method then returns
                // without posting, so the notification already shown stays as it was.
                if (smallIconRes == 0) {
                    return;
                }
                final int weatherIconRes = WeatherUtils.getIconResource(currently.getSummary(), currently.getIcon(), false);
                builder.setSmallIcon(smallIconRes);
                remoteViews.setTextViewText(R.id.tv_temperature, temperatureText);
                remoteViews.setImageViewResource(R.id.iv_large_weather, weatherIconRes);
            } else {
                // Without weather data the notification is still posted, with a dash placeholder
                // and the cloudy image as both the large and the status bar icon.
                remoteViews.setTextViewText(R.id.tv_temperature, "--");
                remoteViews.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);
                final String resourceEntryName = context.getResources().getResourceEntryName(R.drawable.ic_cloudy_min);
                builder.setSmallIcon(context.getResources().getIdentifier(resourceEntryName, "drawable", context.getPackageName()));
            }
            final Intent intent = new Intent(this, SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setContentIntent(PendingIntent.getActivity(this, 134217728, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            final Intent refreshIntent = new Intent(this, ClockReceiver.class);
            refreshIntent.setAction("REFRESH_ONGOING_NOTIFICATION");
            // Tapping the refresh icon broadcasts the REFRESH_ONGOING_NOTIFICATION action to
            // ClockReceiver.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_notification, PendingIntent.getBroadcast(this, 134217728, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setAutoCancel(true);
            builder.setContent(remoteViews);
            builder.setOngoing(true);
            // The refresh icon and its animation share a slot; the refreshing flag decides which
            // one is visible.
            if (this.refreshing) {
                remoteViews.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
            }
            final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            // Android O and later require a channel. This one is silent, with no vibration or
            // lights, and re-creating an existing channel id on each redraw does not add a second
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final NotificationChannel notificationChannel = new NotificationChannel("weather_forecast_ongoing_notification", "Ongoing Notification", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                notificationChannel.setSound(null, null);
                builder.setChannelId("weather_forecast_ongoing_notification");
                notificationManager.createNotificationChannel(notificationChannel);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setGroup("com.sample.weather.widget.radar.OngoingNotification");
            }
            final Notification notification = builder.build();
            // This is a plain assignment, so after build() the flags word holds only
            // FLAG_NO_CLEAR.
            notification.flags = Notification.FLAG_NO_CLEAR;
            // The fixed id 1122 makes each redraw replace the same notification, and it is the id
            // cancelled elsewhere in this class.
            notificationManager.notify(1122, notification);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public boolean is12HourFormat() {
        // The preference is stored as a string. Boolean.parseBoolean returns true only for "true"
        // in any letter case, so a missing value means 24-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onSuccess(final RequestType requestType, final String data, final String requestTag) {
        // Cleared before the redraw so the refresh button returns. If parsing yields null,
        // weatherEntity becomes null and the redraw shows the placeholder.
        this.refreshing = false;
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            this.weatherEntity = WeatherUtils.parseWeather(data);
            this.showNotification();
            if (this.weatherEntity != null) {
                // Stamps the fetch time, so the next loadWeather run treats this data as fresh for
                // 15 minutes.
                this.weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (this.address != null) {
                    this.weatherEntity.setAddressFormatted(this.address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(this.address), this.weatherEntity);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // After a one-second delay the flag is cleared and the notification redrawn. weatherEntity
        // is left unchanged, so any cached values stay visible.
        this.handler.postDelayed(() -> OngoingNotificationService.this.endRefreshAfterVolleyError(), 1000L);
    }

    private void endRefreshAfterVolleyError() {
        this.refreshing = false;
        this.showNotification();
    }

    @Override
    public void onError(final RequestType requestType, final int errorCode, final String errorMessage) {
        // Handled the same way as onErrorResponse, but for errors reported through
        // WeatherCallback.
        this.handler.postDelayed(() -> OngoingNotificationService.this.endRefreshAfterWeatherError(), 1000L);
    }

    private void endRefreshAfterWeatherError() {
        this.refreshing = false;
        this.showNotification();
    }
}
