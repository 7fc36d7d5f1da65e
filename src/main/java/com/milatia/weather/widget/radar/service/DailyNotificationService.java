/*
 * Runs the daily weather notification as JobIntentService work. startDailyNotification enqueues an
 * intent carrying HOUR_OF_DAY, and onHandleWork checks that the current hour matches and that this
 * date and hour were not handled yet. loadWeather then picks the saved address, shows any cached
 * weather and fetches fresh data when the cache is missing or over 15 minutes old. onSuccess
 * parses the response, redraws the notification and caches the result for that address. The
 * weatherEntity, formattedAddress and address fields carry state from loadWeather to
 * showNotification and onSuccess.
 */
package com.milatia.weather.widget.radar.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.JobIntentService;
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
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The service is its own Volley error listener and weather callback; both error hooks are empty,
 * so failures post nothing new.
 */
public class DailyNotificationService extends JobIntentService implements Response.ErrorListener, WeatherCallback {


    private WeatherEntity weatherEntity;
    private String formattedAddress;
    private String notificationKey;

    /**
     * Created with the service object, so posted requests run on that thread's looper, not on the
     * thread running onHandleWork.
     */
    private Handler handler = new Handler();
    /**
     * Set to null at the start of each loadWeather; onSuccess needs it to store the response under
     * the right address id.
     */
    private Address address = new Address();


    public static void startDailyNotification(Context context, Intent work) {

        // Job id 131 is used for all work of this class. Any exception while enqueueing is printed
        // and swallowed, so the caller gets no sign that scheduling failed.
        try {
            enqueueWork(context, DailyNotificationService.class, 131, work);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language is applied so the channel name and summary text come out in it.
        super.attachBaseContext(LocaleHelper.applyStoredLanguage(newBase));
    }

    @Override
    protected void onHandleWork(Intent intent) {


        if (intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            int currentHour = Integer.parseInt(formatDate(System.currentTimeMillis(), "HH"));
            int currentMinutes = Integer.parseInt(formatDate(System.currentTimeMillis(), "mm"));

            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinutes);


            // The key is today's date plus the requested hour, giving one key per day and hour.
            notificationKey = formatDate(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
            // The window here is the first fifteen minutes of the hour: an alarm for 7 running at
            // 07:12 proceeds, one at 07:16 does not. The key is shared with AlarmService, so
            // whichever service claims the hour first blocks the other.
            if (hour == currentHour && currentMinutes <= 15 && !SharedPreference.getString(this, "com.milatia.weather.widget.radar.DAILY_NOTIFICATION_FLAG", "").equals(notificationKey)) {

                // Stored before loading, so a load that fails or finds no address still counts as
                // done for that hour.
                SharedPreference.setString(this, "com.milatia.weather.widget.radar.DAILY_NOTIFICATION_FLAG", notificationKey);
                loadWeather();
            }

        }


    }


    /**
     * Formats an instant with a Joda pattern in the default time zone. The patterns used are all
     * numeric, so HH and mm parse straight to the local hour and minute.
     */
    private String formatDate(long timeInMillis, String datePattern) {
        final DateTimeFormatter formatter = DateTimeFormat.forPattern(datePattern);
        formatter.withLocale(Locale.ENGLISH);
        return formatter.print(timeInMillis);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification() {
        // Any error while building or posting, such as a missing current-weather block, is printed
        // and swallowed so the job still finishes.
        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (weatherEntity != null) {

                Currently currently = weatherEntity.getCurrently();


                String summary = "°C";
                // The stored temperature is treated as Fahrenheit and converted unless
                // KEY_TEMPERATURE holds "true". For example, 20 with the summary Clear gives "20°C
                // (Clear)".
                String temperature = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + " xx";
                if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this))) {

                    summary = "°F";

                    temperature = Math.round(currently.getTemperature()) + " xx";
                }

                summary += " (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";

                temperature = temperature.replace(" xx", summary);


                int iconResID = WeatherUtils.getIconResource(currently.getSummary(), currently.getIcon(), true);


                Resources resources = getResources();
                // The icon id is turned into its entry name and back into a drawable id in this
                // app's package, so the small icon is the app drawable with that name.
                String icon = resources.getResourceEntryName(iconResID);
                int iconRes = resources.getIdentifier(icon, "drawable", getPackageName());

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                // Tapping opens MainActivity; FLAG_CANCEL_CURRENT replaces any earlier pending
                // intent with request code 0.
                Notification.Builder builder = new Notification.Builder(this)
                        .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)).setContentTitle(formattedAddress)
                        .setContentText(temperature)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(iconRes);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Default importance is used here. Creating the channel again with the same id
                    // on later calls does not add a second channel.
                    NotificationChannel notificationChannel = new NotificationChannel("weather_daily_notification", getString(R.string.txt_notification), NotificationManager.IMPORTANCE_DEFAULT);
                    builder.setChannelId("weather_daily_notification");
                    assert notificationManager != null;
                    notificationManager.createNotificationChannel(notificationChannel);

                }
                // Every daily notification shares this group key on API 21 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setGroup("com.milatia.weather.widget.radar.DailyNotification");
                }

                Notification notification = builder.build();

                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // Post a notification to be shown in the status bar. If a notification with
                // the same id has already been posted by your application and has not yet been cancelled,
                // it will be replaced by the updated information.
                assert notificationManager != null;
                // The id 1100 matches the cancel in loadWeather, and a newer daily notification
                // replaces an older one.
                notificationManager.notify(1100, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadWeather() {

        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type typeObject = new TypeToken<Address>() {
        }.getType();
        address = null;
        // In current-location mode the saved address object is used; otherwise the first saved
        // address, if the list is non-empty.
        if (isCurrentLocation) {

            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", typeObject, this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {

                address = Preference.getAddressList(this).get(0);

            }
        }


        // With no address the earlier daily notification is removed.
        if (address == null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            notificationManager.cancel(1100);
        }


        // An address lacking geometry or location is skipped, so nothing is shown or fetched.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {

            formattedAddress = address.getFormatted_address();
            final double latitude = address.getGeometry().getLocation().getLat();
            final double longitude = address.getGeometry().getLocation().getLng();


            weatherEntity = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
            // Cached data is posted immediately; a later successful fetch overwrites it under the
            // same id.
            showNotification();

            // Fresh means under 15 minutes old: data saved 10 minutes ago is kept, data saved 20
            // minutes ago starts a fetch when the network is available.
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


        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            // Only NOTIFI_WEATHER responses are handled. A parse that yields null leaves the
            // notification unchanged.
            weatherEntity = WeatherUtils.parseWeather(response);

            showNotification();
            if (weatherEntity != null) {

                // The stamp and the save under the address id let the next loadWeather within 15
                // minutes skip the network.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // An empty line is logged each time the service is destroyed.
        DebugLog.loge("");
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int error, String message) {

    }


}
