/*
 * Refreshes the stored weather for one widget address when an intent carries the refresh extra.
 * refreshWidget sets the shared refreshing flag and checks the network and the location provider.
 * It then either resolves the current location by IP, finishes early when the cached weather is
 * under 30 minutes old, or requests fresh weather. onSuccess sends weather text to a
 * parse-and-save pipeline, and sends IP location text to a resolver that calls refreshWidget
 * again. These outcomes lead to finishRefresh, usually after a short delay, and onHandleWork spins
 * until then or for at most two minutes.
 */
package com.milatia.weather.widget.radar.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.milatia.weather.widget.radar.models.Location.Location;
import com.milatia.weather.widget.radar.models.LocationNetwork;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.network.LocationFetcher;
import com.milatia.weather.widget.radar.network.RequestType;
import com.milatia.weather.widget.radar.network.WeatherCallback;
import com.milatia.weather.widget.radar.network.WeatherFetcher;
import com.milatia.weather.widget.radar.util.LocationChecker;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.widgets.WidgetHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Job service that refreshes one widget's address. onHandleWork waits until refreshing is cleared
 * by a finish path or by the two-minute timeout.
 */
public class WidgetService extends JobIntentService implements WeatherCallback {
    /**
     * The address being refreshed; saveWeatherEntity and finishRefresh derive the storage key from
     * it.
     */
    private Address address;
    /**
     * The id taken from the intent extra; the handlers below pass it to
     * WidgetHelper.clearRequested.
     */
    private String addressId;
    private Context context;
    private LocationFetcher currentLocationRequest;
    private Handler handler;
    private WeatherFetcher weatherRequest;
    /**
     * Polled by the worker thread in onHandleWork and written from handler and Rx callbacks, hence
     * volatile. onSuccess also drops results once it is false.
     */
    private volatile boolean refreshing;
    /**
     * The start time of the current job, used for the two-minute limit.
     */
    private long refreshStartTime;

    public WidgetService() {
        this.addressId = "";
        // Created during construction, so posted work runs on the constructing thread (the main
        // thread for a service), not on the onHandleWork thread.
        this.handler = new Handler();
        this.refreshing = false;
        this.refreshStartTime = 0L;
    }

    public static void startService(Context context, Intent intent) {
        // JobIntentService requires the same job id, here 114, for all work enqueued for this
        // class.
        enqueueWork(context, WidgetService.class, 114, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        // Both fetchers are built with this service, which implements WeatherCallback, so their
        // results reach onSuccess and onError.
        this.currentLocationRequest = new LocationFetcher(this);
        this.weatherRequest = new WeatherFetcher(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent.getExtras() != null) {
            try {
                // Set before the extras check, so the timeout below counts from the start of this
                // job.
                this.refreshStartTime = System.currentTimeMillis();
                Bundle extras = intent.getExtras();
                // Only intents carrying this extra key trigger a refresh. Other intents return at
                // once, because refreshing stays false.
                if (extras.containsKey("com.milatia.weather.widget.radarWIDGET_REFRESH")) {
                    this.addressId = extras.getString("ADDRESS_ID");
                    address = ApplicationModules.getAddressByName(this.context, this.addressId);
                    // A null id skips the refresh. A null address with a non-null id still goes to
                    // refreshWidget, which finishes after 1.5 s.
                    if (this.addressId != null) {
                        this.refreshWidget(address);
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Keep the job alive until the refresh finishes or times out after two minutes
            while (refreshing) {
                // Example: a job started at time t and still refreshing at t + 120000 ms is forced
                // to finish. finishRefresh clears refreshing, which ends the loop.
                if (System.currentTimeMillis() - this.refreshStartTime >= 120000L) {
                    DebugLog.loge("TIME_OUT");
                    this.finishRefresh();
                }
            }
        }
    }
    /**
     * Clearing refreshing releases onHandleWork. The address id is then passed to
     * WidgetHelper.removeAddressId, and all widgets redraw from the stored data. Exceptions are
     * printed and otherwise ignored.
     */
    private void finishRefresh() {
        try{
            DebugLog.loge("Address: "+ ApplicationModules.getAddressId(address));
            this.refreshing = false;
            WidgetHelper.removeAddressId(ApplicationModules.getAddressId(address));
            WeatherUtils.refreshWidgets(context);
            this.stopSelf();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sets refreshing first, so every return below must lead to finishRefresh or the two-minute
     * timeout. A current-location address with no geometry is resolved by IP before the weather is
     * fetched.
     */
    public void refreshWidget(final Address address) {
        this.refreshing = true;
        if (!UtilsLib.isNetworkConnect(this.context) || address == null) {
            handler.postDelayed(() -> finishRefresh(), 1500L);
            return;
        }
        DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
        if (!WeatherUtils.isLocationProviderEnabled(context)) {
            this.finishRefresh();
            return;
        }
        // LocationService is started only when both permission checks pass. A failure to start is
        // printed and the refresh continues.
        if (LocationChecker.getInstance().hasLocationPermission(context) && WeatherUtils.hasLocationPermission(context)) {
            try {
                context.startService(new Intent(context, LocationService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A current-location entry saved without geometry needs an IP lookup first. onSuccess
        // handles that result under CURRENT_LOCATION_IP and calls refreshWidget again with
        // coordinates.
        if (address.isCurrentAddress && address.getGeometry() == null) {
            handler.post(() -> loadCurrentLocation());
        } else {
            final double lat = address.getGeometry().getLocation().getLat();
            final double lng = address.getGeometry().getLocation().getLng();
            final WeatherEntity weatherData = ApplicationModules.getInstance().getWeatherData(this.context, ApplicationModules.getAddressId(address));
            // An exact zero in either coordinate is treated as unset.
            if (lat == 0.0 || lng == 0.0) {
                this.finishRefresh();
                return;
            }
            // Example: data saved 20 minutes ago (1200000 ms) is under the 1800000 ms limit, so
            // the widget finishes 3 s later without a request. At 31 minutes a fetch is posted
            // instead.
            if (weatherData != null && System.currentTimeMillis() - weatherData.getUpdatedTime() < 1800000L) {
                this.handler.postDelayed(() -> finishRefresh(), 3000L);
                return;
            }
            this.weatherRequest.setRequestTag(address.getFormatted_address());
            this.handler.post(() -> requestWeatherByCoords(lat, lng));
        }
    }
    private void loadCurrentLocation() {
        this.currentLocationRequest.fetchLocation(this.context);
    }

    private void requestWeatherByCoords(final double lat, final double lng) {
        this.weatherRequest.getWeatherDataCached(lat, lng, 0L);
    }

    @SuppressLint("CheckResult")
    private void fetchWeatherData(final String data) {
        // Parsing and saving run on the io scheduler. The outcome is delivered on the main thread
        // to onWeatherSaved or onWeatherSaveFailed.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> saveWeatherEntity(data, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> onWeatherSaved(value), error -> onWeatherSaveFailed(error));
    }

    private void saveWeatherEntity(final String data, final ObservableEmitter<Object> emitter) throws Exception {
        try {
            final WeatherEntity weatherEntity = WeatherUtils.parseWeather(data);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                ApplicationModules.getInstance().saveWeatherData(this.context, ApplicationModules.getAddressId(address), weatherEntity);
                // Emits true when data was parsed and saved, and false when parsing gave null.
                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        // After onError the stream has already terminated, so the emitter ignores this onComplete.
        emitter.onComplete();
    }

    private void onWeatherSaved(final Object obj) throws Exception {
        // Both values clear the request and finish after one second; true or false does not change
        // the path.
        final boolean saved = (boolean) obj;
        if (saved) {
            WidgetHelper.clearRequested(this.addressId);
        } else {
            WidgetHelper.clearRequested(this.addressId);
        }
        this.handler.postDelayed(() -> finishRefresh(), 1000L);
    }
    private void onWeatherSaveFailed(Throwable throwable) throws Exception {
        WidgetHelper.clearRequested(this.addressId);
        this.handler.postDelayed(() -> finishRefresh(), 1000L);
    }
    @SuppressLint("CheckResult")
    private void fetchCurrentLocation(final String data) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> resolveCurrentLocation(data, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> onLocationResolved(value), error -> onLocationFailed(error));
    }

    private void resolveCurrentLocation(final String data, final ObservableEmitter<Object> emitter) throws Exception {
        try {
            final LocationNetwork locationNetwork = this.parseLocationNetwork(data);
            final Address address = new Address();
            address.isCurrentAddress = true;
            try {
                // Builds "city,country"; a missing city leaves the first part empty, as in ",FR".
                address.setFormatted_address(String.format("%s,%s", (locationNetwork.getCity() == null) ? "" : locationNetwork.getCity(), locationNetwork.getCountry()));
                address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", this.context);
            } catch (Exception e) {
                // If parsing returned null, getCity throws before any geometry is set. The address
                // then gets the generic label, and onLocationResolved treats it as an error.
                address.setFormatted_address(this.context.getString(R.string.txt_current_location));
            }
            emitter.onNext(address);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onLocationResolved(final Object obj) throws Exception {
        final Address address = (Address) obj;
        // Without coordinates the error path runs. Otherwise refreshWidget runs again and takes
        // the coordinate branch, because geometry is now set.
        if (address.getGeometry() == null) {
            this.showErrorAndFinish();
            return;
        }
        this.refreshWidget(address);
    }

    private void onLocationFailed(Throwable throwable) throws Exception {
        showErrorAndFinish();
    }

    private void showErrorAndFinish() {
        WidgetHelper.clearRequested(this.addressId);
        this.handler.postDelayed(() -> finishRefresh(), 1000L);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onSuccess(final RequestType requestType, final String data, final String requestTag) {
        DebugLog.loge("\nGet weather data success\n" + requestTag);
        // Results that arrive after a finish or a timeout are ignored.
        if (!refreshing) {
            return;
        }
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            this.fetchWeatherData(data);
        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            this.fetchCurrentLocation(data);
        }
    }

    private LocationNetwork parseLocationNetwork(final String json) {
        try {
            final Gson gson = new Gson();
            // Parses the text to a JsonObject first, then maps it onto LocationNetwork. Any
            // failure is printed and yields null, which resolveCurrentLocation handles.
            return gson.fromJson(gson.fromJson(json, JsonObject.class), new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onError(final RequestType requestType, final int errorCode, final String errorMessage) {
        DebugLog.loge("\nTAG: " + requestType + "\naddress_id: " + this.addressId);
        // Any reported error, for weather or location, clears the request and finishes after one
        // second.
        showErrorAndFinish();
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }
}
