/*
 * Handles a scheduled intent that carries an hour of day and, at most once per date and hour,
 * posts a status-bar notification with the temperature and summary for the user's chosen address.
 * onHandleIntent checks the time window and a stored key. loadWeather then picks the address,
 * shows any cached weather at once and starts requestWeather when the cache is missing or older
 * than 15 minutes. onSuccess redraws the notification from the response and caches it. The
 * weatherEntity, formattedAddress and address fields carry state between these steps.
 */
package com.milatia.weather.widget.radar.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.DateUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.weather.Currently;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.network.RequestType;
import com.milatia.weather.widget.radar.network.WeatherCallback;
import com.milatia.weather.widget.radar.network.WeatherFetcher;
import com.milatia.weather.widget.radar.util.LocaleHelper;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

/**
 * The service is both the Volley error listener and the weather callback, so the fetcher reports
 * back to this instance. Both error hooks are empty, so a failed request leaves whatever
 * notification was already posted.
 */
public class AlarmService extends IntentService implements Response.ErrorListener, WeatherCallback {


    /**
     * Set first from the cache in loadWeather, then replaced by the parsed response in onSuccess;
     * showNotification reads it.
     */
    private WeatherEntity weatherEntity;
    private String formattedAddress;

    private String notificationKey;
    /**
     * Built with the service object, so it posts to the looper of the thread that created the
     * service, not the worker thread running onHandleIntent.
     */
    private Handler handler = new Handler();
    /**
     * Reset to null at the start of each loadWeather; onSuccess reads it to decide whether, and
     * under which id, to cache the response.
     */
    private Address address = new Address();

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language is applied so the channel name and summary text are resolved in it.
        super.attachBaseContext(LocaleHelper.applyStoredLanguage(newBase));
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {

            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));


            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinutes);


            // The key is today's date plus the requested hour, so there is exactly one key per day
            // and hour.
            notificationKey = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;

            // Proceeds only in the first five minutes of the requested hour and only for a new
            // key. An alarm for 7 firing at 07:03 proceeds, a repeat at 07:04 finds the same key
            // and stops, and one at 07:06 fails the minute check.
            if (hour == currentHour && currentMinutes <= 5 && !SharedPreference.getString(this, "com.milatia.weather.widget.radar.DAILY_NOTIFICATION_FLAG", "").equals(notificationKey)) {

                // The key is written before loading, so a failed load still uses up the hour.
                // DailyNotificationService checks the same preference key, so whichever service
                // claims an hour first blocks the other.
                SharedPreference.setString(this, "com.milatia.weather.widget.radar.DAILY_NOTIFICATION_FLAG", notificationKey);
                loadWeather();
            }

        }

    }


    private void showNotification() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A null entity posts nothing, so the early call from loadWeather is harmless when nothing
        // is cached.
        if (weatherEntity != null) {

            Currently currently = weatherEntity.getCurrently();


            String summary = "°C";
            // The stored temperature is treated as Fahrenheit and converted by default; " xx"
            // marks where the unit and summary go.
            String temperature = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + " xx";
            // Only a stored string of "true" switches to the raw Fahrenheit value; a missing or
            // other value keeps Celsius.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this))) {

                summary = "°F";

                temperature = Math.round(currently.getTemperature()) + " xx";
            }

            summary += " (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";

            // With a rounded value of 20 in Celsius and the summary text Clear, "20 xx" becomes
            // "20°C (Clear)".
            temperature = temperature.replace(" xx", summary);


            int iconResID = WeatherUtils.getIconResource(currently.getSummary(), currently.getIcon(), true);


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)).setContentTitle(formattedAddress)
                    .setContentText(temperature)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(iconResID);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("weather_daily_notification", getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
                builder.setChannelId("weather_daily_notification");
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Notification notification = builder.build();

            // Assigning rather than OR-ing leaves auto-cancel as the only flag, so tapping the
            // notification dismisses it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Post a notification to be shown in the status bar. If a notification with
            // the same id has already been posted by your application and has not yet been cancelled,
            // it will be replaced by the updated information.
            notificationManager.notify(1100, notification);
        }
    }


    private void loadWeather() {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        Type typeObject = new TypeToken<Address>() {
        }.getType();
        address = null;

        if (isCurrentLocation) {

            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", typeObject, this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {

                address = Preference.getAddressList(this).get(0);

            }
        }


        // With no address the notification under the shared id 1100 is removed.
        if (address == null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            notificationManager.cancel(1100);
        }


        // An address without geometry or location is skipped entirely: nothing is shown or
        // fetched.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {

            formattedAddress = address.getFormatted_address();
            final double latitude = address.getGeometry().getLocation().getLat();
            final double longitude = address.getGeometry().getLocation().getLng();


            weatherEntity = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));

            // The cached data is shown at once; a later successful fetch replaces it because both
            // use id 1100.
            showNotification();
            // Data counts as fresh for 15 minutes (900000 ms). Data written 10 minutes ago is
            // reused; data written 20 minutes ago triggers a fetch, but only when the network is
            // available.
            if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * DateUtils.MINUTE_IN_MILLIS)) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            } else {
                if (WeatherUtils.isNetworkAvailable(this)) {

                    handler.post(() -> requestWeather(latitude, longitude));
                }

            }

        }

    }

    private void requestWeather(double latitude, double longitude) {
        WeatherFetcher weatherFetcher = new WeatherFetcher(RequestType.NOTIFI_WEATHER, this);

        weatherFetcher.getWeatherData(latitude, longitude, 0L);
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {


        // When parsing yields an entity, it is stamped with the current time and saved under the
        // address id, so loadWeather treats it as fresh for the next 15 minutes. If address is
        // null, nothing is saved.
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            weatherEntity = WeatherUtils.parseWeather(response);

            showNotification();
            if (weatherEntity != null) {

                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
                }
            }
        }


    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int error, String message) {

    }


}
