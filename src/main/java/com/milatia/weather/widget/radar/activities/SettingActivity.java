/*
 * First-run settings screen: if the user already finished it, it forwards straight to
 * MainActivity; otherwise it collects temperature, time format, lock screen and notification
 * choices in a Settings object and saves them all when Done is tapped. In the background it looks
 * up a country code by IP and stores it, and on each resume until a response is parsed it fetches
 * the IP location, whose onSuccess result preselects Fahrenheit and imperial units for listed
 * countries. Time and date formats are guessed from the device's own formatting. Wind speed is
 * chosen in a dialog and saved at once, unlike the other choices.
 */
package com.milatia.weather.widget.radar.activities;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.consent.RemoteConfig;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.job.OngoingNotificationJob;
import com.milatia.weather.widget.radar.network.HttpClient;
import com.milatia.weather.widget.radar.network.LocationFetcher;
import com.milatia.weather.widget.radar.network.RequestType;
import com.milatia.weather.widget.radar.network.UrlBuilder;
import com.milatia.weather.widget.radar.news.NewsManager;
import com.milatia.weather.widget.radar.util.AppState;
import com.milatia.weather.widget.radar.util.CountryCodes;
import com.milatia.weather.widget.radar.util.DatePatterns;
import com.milatia.weather.widget.radar.util.NotificationPermissionChecker;
import com.milatia.weather.widget.radar.util.NotificationScheduler;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.weather.WeatherCache;
import com.milatia.weather.widget.radar.models.LocationNetwork;
import com.milatia.weather.widget.radar.models.Precipitation;
import com.milatia.weather.widget.radar.models.Settings;
import com.milatia.weather.widget.radar.models.WindSpeed;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.List;

public class SettingActivity extends BaseActivity {
    /**
     * Checked in onCreate to enable the notification toggles and again on Done before anything is
     * scheduled.
     */
    private NotificationPermissionChecker permissionChecker;

    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton lockToggle;
    private TextView windSpeedText;
    private View windSpeedLayout;
    /**
     * Working copy of the toggles' state; nothing in it is persisted until Done is tapped.
     */
    private Settings settings = new Settings();
    /**
     * Set once an IP location response has been parsed; stops onResume from fetching again.
     */
    private boolean countryDefaultsApplied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AppState.developerPath = "";

        // Remote config and the country lookup below start before the redirect check, so they run
        // on every launch, including ones that forward at once.
        RemoteConfig.getInstance().fetch(getApplicationContext());
        // The flag defaults to true, so the news first-install hook runs once and the flag is then
        // saved as false.
        if (PreferenceHelper.getBoolean(asContext(), "KEY_FIRST_APP_INSTALLED", true)) {
            NewsManager.onFirstInstall(asContext());
            PreferenceHelper.saveBoolean(asContext(), "KEY_FIRST_APP_INSTALLED", false);
        }
        loadCountryCode();
        // Returns before any view lookup, so when redirecting none of the view fields are
        // assigned.
        if (redirectIfRemembered()) return;
        final TextView tvDone = (TextView) findViewById(R.id.tvDone);
        permissionChecker = new NotificationPermissionChecker(asContext());
        temperatureToggle = (ToggleButton) findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = (ToggleButton) findViewById(R.id.tg_format_time_setting);
        lockToggle = (ToggleButton) findViewById(R.id.tgLock_settings);
        windSpeedText = (TextView) findViewById(R.id.tv_wind_speed_format);
        windSpeedLayout = findViewById(R.id.rl_wind_speed_format);
        ToggleButton tgNotifi = (ToggleButton) findViewById(R.id.tgNotifi_settings);
        ToggleButton tgNotifiOnGoing = (ToggleButton) findViewById(R.id.tg_notifi_second_settings);

        // These run after the toggles are found because detectTimeFormat checks timeFormatToggle,
        // and before the listeners are attached, which is why it writes settings itself.
        detectTimeFormat();
        detectDateFormat();
        // Shows Kmh when no unit is stored yet, as the dialog below does.
        windSpeedText.setText(WeatherUtils.getWindSpeedLabel(asContext(), WindSpeed
                .valueOf(SharedPreference.getString(asContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));

        assert temperatureToggle != null;
        // Each toggle listener only updates the matching field of settings; nothing is saved here.
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTemperatureF = isChecked;
            }
        });
        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTimeFormat12 = isChecked;
            }
        });
        lockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the lock screen on without overlay permission opens the system overlay
                // settings; the toggle stays checked until onActivityResult finds the permission
                // still missing.
                if (isChecked && !WeatherUtils.isOverlayPermissionGranted(SettingActivity.this)) {
                    WeatherUtils.openOverlaySettings(SettingActivity.this);
                }
                settings.isLockScreen = isChecked;
            }
        });
        tgNotifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isDailyNotification = isChecked;
            }
        });
        tgNotifiOnGoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isOngoingNotification = isChecked;
            }
        });

        // Without notification permission both notification toggles are made unclickable, so their
        // settings fields keep whatever Settings starts with.
        if (permissionChecker.canPostNotifications()) {
            tgNotifi.setClickable(true);
            tgNotifiOnGoing.setClickable(true);
        } else {
            tgNotifi.setClickable(false);
            tgNotifiOnGoing.setClickable(false);
        }

        windSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWindSpeedDialog();
            }
        });

        assert tvDone != null;
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity is started first, but every preference below is written in this
                // same handler before finish() ends this screen.
                Intent intent = new Intent(asContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);
                PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, asContext());
                // Storing "true" here makes redirectIfRemembered skip this screen on later
                // launches; getCurrent() is this screen while it is in front.
                PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", BaseActivity.getCurrent());
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", asContext());
                // These flags are stored as the strings "true" or "false" through concatenation,
                // while lock screen and ongoing use boolean entries.
                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12 + "", BaseActivity.getCurrent());
                PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", settings.isTemperatureF + "", BaseActivity.getCurrent());
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, asContext());
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", settings.isDailyNotification + "", asContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, asContext());
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, asContext());

                // Daily notifications are scheduled or cancelled only with permission; without it
                // a toast asks the user to enable notifications.
                if (permissionChecker.canPostNotifications()) {
                    if (settings.isDailyNotification) {
                        NotificationScheduler.scheduleDailyNotifications(asContext());
                    } else {
                        NotificationScheduler.cancelScheduledNotifications(asContext());
                    }
                } else
                    Toast.makeText(asContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();

                // The same permission check gates the ongoing notification: it is started and its
                // job scheduled, or cancelAllNotifications is called; without permission a second
                // toast is shown.
                if (permissionChecker.canPostNotifications()) {
                    if (settings.isOngoingNotification) {
                        NotificationScheduler.startOngoingNotification(asContext());
                        OngoingNotificationJob.scheduleOngoingNotification();
                    } else {
                        NotificationScheduler.cancelAllNotifications(asContext());
                    }
                } else
                    Toast.makeText(asContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();

                // Emptied after the new choices are saved, so entries computed under the earlier
                // settings don't remain.
                WeatherCache.currentWeatherCache.clear();
                WeatherCache.forecastCache.clear();
                WeatherCache.hourlyCache.clear();
                finish();
            }
        });
    }

    // looks up the country code by IP on a background thread
    @SuppressLint("CheckResult")
    public void loadCountryCode() {
        // The work runs on the scheduler given to subscribeOn(...) and the result goes to the handler given
        // to subscribe(...); the final handler ignores the value, so only the stored preference matters.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            fetchCountryCodeFromIp(emitter);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) item -> {

                });
    }

    /**
     * Stores the downloaded code unchanged only when it is non-empty, then emits it in lowercase;
     * a failed download, or a null result whose toLowerCase throws, emits an empty string instead,
     * and onComplete follows in either case.
     */
    private void fetchCountryCodeFromIp(ObservableEmitter subscriber) throws Exception {
        try {
            HttpClient httpClient = new HttpClient();
            String returnCode = httpClient.download(UrlBuilder.onServer("http://gsp1.apple.com/pep/gcc"));
            if (returnCode != null && !returnCode.isEmpty()) {
                SharedPreference.setString(asContext(), "KEY_COUNTRY_CODE_BY_IP", returnCode);
                DebugLog.loge("CountryCodeByIP: " + returnCode);
            }
            subscriber.onNext(returnCode.toLowerCase());
        } catch (Exception e) {
            subscriber.onNext("");
        }

        subscriber.onComplete();
    }


    /**
     * Guesses the clock style from the locale's formatted current time: a space left after
     * trimming, as in 3:45 PM, marks 12-hour, while 15:45 has none and leaves the setting alone.
     * It only ever sets true, so a 24-hour device keeps the Settings default.
     */
    public void detectTimeFormat() {
        try {
            String defaultTimeFormat = DateFormat.getTimeFormat(getApplicationContext()).format(System.currentTimeMillis());
            defaultTimeFormat = defaultTimeFormat.trim();
            if (defaultTimeFormat.contains(" ")) {
                settings.isTimeFormat12 = true;
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + defaultTimeFormat);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Preselects the stored unit by its position in WindSpeed.values(), falling back to position 0
     * when nothing matches; the labels from getList and that enum order have to line up with the
     * fixed positions used in onWindSpeedSelected.
     */
    private void showWindSpeedDialog() {
        List<String> unitLabels = WindSpeed.getList(asContext());
        String windSpeedUnit = SharedPreference.getString(asContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        int selected = 0;
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                selected = i;
            }
        }
        MaterialDialog dialog = new MaterialDialog.Builder(asContext())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(unitLabels)
                .itemsCallbackSingleChoice(selected, this::onWindSpeedSelected)
                .negativeText(R.string.button_cancel)
                .build();
        dialog.show();
    }

    /**
     * Maps positions 0 to 4 to Mph, Kmh, Ms, Knot and Fts, saves the unit name right away and
     * updates the label; any other position changes nothing. Returning true lets the dialog accept
     * the choice.
     */
    private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            SharedPreference.setString(asContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedLabel(asContext(), WindSpeed.Mph));
        } else if (which == 1) {
            SharedPreference.setString(asContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedLabel(asContext(), WindSpeed.Kmh));
        } else if (which == 2) {
            SharedPreference.setString(asContext(), "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedLabel(asContext(), WindSpeed.Ms));
        } else if (which == 3) {
            SharedPreference.setString(asContext(), "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedLabel(asContext(), WindSpeed.Knot));
        } else if (which == 4) {
            SharedPreference.setString(asContext(), "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedLabel(asContext(), WindSpeed.Fts));
        }
        return true;
    }

    /**
     * Formats the current time with the system date format setting, or the medium date format when
     * that setting is empty, and compares it with the current time formatted by each entry of
     * DatePatterns.patterns; the first equal result is saved under DATE_FORMAT, no match stores
     * nothing, and any exception is only logged.
     */
    public void detectDateFormat() {
        try {
            final String defaultDateFormat = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            java.text.DateFormat dateFormat = TextUtils.isEmpty(defaultDateFormat) ?
                    DateFormat.getMediumDateFormat(getApplicationContext()) :
                    new SimpleDateFormat(defaultDateFormat);
            // The order characters are only logged and do not affect the chosen pattern.
            char[] chars = DateFormat.getDateFormatOrder(getApplicationContext());
            DebugLog.loge("chars:\n" + chars.toString());

            for (int i = 0; i < chars.length; i++) {
                DebugLog.loge("chars:\n" + chars[i]);
            }
            String currentTime = dateFormat.format(System.currentTimeMillis()).trim();
            DebugLog.loge("currentTime: " + currentTime);

            for (int i = 0; i < DatePatterns.patterns.length; i++) {
                String patternTime = UtilsLib.getDateTime(System.currentTimeMillis(), DatePatterns.patterns[i]).trim();
                if (patternTime.equals(currentTime)) {
                    SharedPreference.setString(SettingActivity.this, "DATE_FORMAT", DatePatterns.patterns[i]);
                    DebugLog.loge("Date pattern: " + DatePatterns.patterns[i]);
                    return;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    public boolean redirectIfRemembered() {
        // parseBoolean gives false for a missing value or anything other than "true" (any case),
        // so a first run stays on this screen.
        boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        if (remember) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A widget location extra, when present, is forwarded together with KEY_HAS_WIDGET so
            // the next screen knows it came from a widget.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                    intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                    intent.putExtra("KEY_HAS_WIDGET", true);
                }
            }
            // The no-animation flag plus overridePendingTransition(0, 0) make the jump to
            // MainActivity show no transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
        return remember;
    }

    @Override
    public void onSuccess(final RequestType requestType, String response, final String requestTag) {
        super.onSuccess(requestType, response, requestTag);
        // Only the IP-location response containing country_code is handled. The flag is set after
        // parsing but before matching, so a country with no match still stops later fetches, while
        // a parse error leaves it false and the next resume fetches again.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && response.contains("country_code")) {
            try {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                TypeToken<LocationNetwork> typeToken = new TypeToken<LocationNetwork>() {
                };
                LocationNetwork ipLocation = gson.fromJson(jsonObject, typeToken.getType());
                String countryCode = ipLocation.country_code;
                countryDefaultsApplied = true;
                // A featured country checks the Fahrenheit toggle, whose listener also sets
                // settings.isTemperatureF.
                for (int i = 0; i < CountryCodes.featuredCountryCodes.length; i++) {
                    if (CountryCodes.featuredCountryCodes[i].equals(countryCode)) {
                        settings.isTemperatureF = true;
                        temperatureToggle.setChecked(true);
                        break;
                    }
                }
                // countries that use mph and inches by default
                for (int i = 0; i < CountryCodes.imperialCountries.length; i++) {
                    if (CountryCodes.imperialCountries[i].equals(countryCode)) {
                        // These units go straight to preferences rather than into settings, so
                        // they apply even if Done is never tapped.
                        SharedPreference.setString(asContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
                        SharedPreference.setString(asContext(), "PRECIPITATION_UNIT", Precipitation.in.toString());
                        windSpeedText.setText(WeatherUtils.getWindSpeedLabel(asContext(), WindSpeed.Mph));
                        break;
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fetch starts on each resume until the country-based defaults have been applied once,
        // so a later resume doesn't undo the user's picks.
        if (countryDefaultsApplied) return;
        LocationFetcher locationFetcher = new LocationFetcher(this);
        locationFetcher.fetchLocation(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1102, if overlay permission is still missing the lock toggle is unchecked,
        // which through its listener also clears settings.isLockScreen.
        if (requestCode == 1102 && !WeatherUtils.isOverlayPermissionGranted(this)) {
            lockToggle.setChecked(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void finishOnce() {
        // The base version calls finish() only when its flag allows it; finish() is then called
        // here without that flag, so the back key on this screen always reaches finish().
        super.finishOnce();
        finish();
    }
}
