/*
 * Gets a single location fix from the Google Play services fused provider, turns it into an
 * address, stores it as the current address and tells the rest of the app. onStartCommand connects
 * the client, and onConnected requests one high-accuracy update and arms a three-minute retry
 * timer. onLocationChanged stores the fix in lastLocation and starts FetchAddressIntentService
 * with a ResultReceiver. Its result is either saved directly, or it falls back to an HTTP geocode
 * request whose JSON is parsed on an RxJava io thread and saved to preferences and PlaceStore.
 * lastLocation and fetchingAddress are shared across these callbacks, and failures broadcast the
 * action with DETECT_LOCATION set to false.
 */
package com.milatia.weather.widget.radar.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.network.RequestType;
import com.milatia.weather.widget.radar.network.ApiRequest;
import com.milatia.weather.widget.radar.network.UrlBuilder;
import com.milatia.weather.widget.radar.network.WeatherCallback;
import com.milatia.weather.widget.radar.util.PlaceStore;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.widgets.WidgetSettings;
import com.milatia.weather.widget.radar.models.CurrentLocation.AddressLocation;
import com.milatia.weather.widget.radar.models.CurrentLocation.Components;
import com.milatia.weather.widget.radar.models.CurrentLocation.CurrentLocation;
import com.milatia.weather.widget.radar.models.Event;
import com.milatia.weather.widget.radar.models.GeoPlace;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The service itself is the callback target for the Volley error listener, the WeatherCallback
 * geocode results, the GoogleApiClient connection events and the fused location updates.
 */
public class LocationService extends Service implements Response.ErrorListener, WeatherCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {


    /**
     * Created with the service, so it runs on the thread that constructs it; it drives the retry
     * timer and dispatches the settings observer.
     */
    private Handler handler = new Handler();
    private ContentObserver powerSaveObserver;

    /**
     * Set just before an address lookup starts and cleared when the receiver gets a result, so
     * onConnected can relaunch a lookup that never reported back.
     */
    protected boolean fetchingAddress = false;
    /**
     * Stays null when Play services is unavailable; connectApiClient then does nothing after its
     * rebuild attempt.
     */
    private GoogleApiClient googleApiClient;


    /**
     * Most recent fix, null until the first update arrives; the receiver, the JSON save and the
     * geocode fallback all read their coordinates from it.
     */
    protected Location lastLocation;
    private LocationResultReceiver addressResultReceiver;

    private Context context;

    public void onCreate() {
        super.onCreate();
        // context must be assigned before buildGoogleApiClient, which passes it to the
        // availability check and the builder.
        context = this;
        addressResultReceiver = new LocationResultReceiver(new Handler());
        buildGoogleApiClient();
        // The receiver registered here is unregistered in onDestroy, so the two must stay paired.
        registerReceiver(
                providersChangedReceiver,
                new IntentFilter(
                        LocationManager.PROVIDERS_CHANGED_ACTION
                )
        );
        registerPowerSaveObserver();
    }

    protected synchronized void buildGoogleApiClient() {
        try {
            // Returning here leaves googleApiClient null and sends no broadcast, unlike the
            // exception path below.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                return;
            }
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } catch (Exception e) {
            // A failed build is reported with the plain action and no DETECT_LOCATION extra.
            Intent intent = new Intent("com.milatia.weather.widget.radarBROADCAST_LOCATION_SERVICE_ACTION");
            sendBroadcast(intent);
        }
    }

    private void connectApiClient() {
        try {
            // Disconnecting first makes connect produce a fresh onConnected, and with it a new
            // location request, even when the client was already connected.
            disconnectApiClient();
            if (googleApiClient == null) {
                buildGoogleApiClient();
            }

            if (googleApiClient != null)
                googleApiClient.connect();

        } catch (VerifyError e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disconnectApiClient() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.loge("LocationService - onStartCommand");
        connectApiClient();
        // START_STICKY lets the system recreate the service after it is killed; the intent is not
        // read, so a null intent on restart does no harm.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        DebugLog.loge("LocationService - onDestroy");
        // Must match the registrations in onCreate.
        unregisterReceiver(providersChangedReceiver);
        if (powerSaveObserver != null) getContentResolver().unregisterContentObserver(powerSaveObserver);
        disconnectApiClient();
        if (handler != null)
            handler.removeCallbacks(retryRunnable);
        super.onDestroy();
    }


    @Override
    public void onConnected(Bundle bundle) {
        if (context == null) {
            return;
        }
        try {
            if (checkLocationPermission(context)) {
                // The timer is armed before the request and stays armed after a fix arrives; only
                // a new schedule or onDestroy removes it.
                scheduleLocationTimeout();
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // 180000 ms is three minutes and 30000 ms is thirty seconds; with setNumUpdates(1)
                // the request ends after the first fix, so each later fix needs another connect
                // cycle.
                locationRequest.setInterval(180000L);
                locationRequest.setFastestInterval(30000L);
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }

            // Relaunches a lookup that did not report back; lastLocation may still be null at this
            // point.
            if (fetchingAddress) {
                startAddressFetch();
            }
        } catch (Exception e) {

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkLocationPermission(Context context) {
        // Returns true only when both the fine and the coarse permission are granted.
        int locationPermissionFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationPermissionCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        return locationPermissionFine == PackageManager.PERMISSION_GRANTED && locationPermissionCoarse == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failure disconnects and broadcasts the plain action, the same as a failed client build.
        disconnectApiClient();
        Intent intent = new Intent("com.milatia.weather.widget.radarBROADCAST_LOCATION_SERVICE_ACTION");
        sendBroadcast(intent);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored; every non-null fix starts a new address lookup.
        if (location != null) {
            DebugLog.logd("\n----" +
                            "\nlatitude: " + location.getLatitude() +
                            "\nlongitude: " + location.getLongitude() +
                            "\n----"
            );
            lastLocation = location;
            startAddressFetch();
        }
    }


    // -----------------------------------------------------------------------------------------------------------------------------------
    // Provider State Changed

    BroadcastReceiver providersChangedReceiver = new BroadcastReceiver() {
        // Runs on each location provider change: with GPS on it reconnects to get a new fix, with
        // GPS off it only re-resolves the address of the fix it already has.
        @Override
        public void onReceive(Context context, Intent intent) {
            //Check GPS provider state
            if (isGpsEnabled()) {
                connectApiClient();
            } else {
                fetchAddressIfLocated();
            }

        }
    };



    /**
     * A single Runnable instance is needed so removeCallbacks can find the one that was posted.
     */
    private Runnable retryRunnable = () -> retryLocationUpdate();

    private void scheduleLocationTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing before posting keeps at most one retry pending.
        handler.removeCallbacks(retryRunnable);
        // retry after 3 min
        handler.postDelayed(retryRunnable, 180000);
    }


    private void retryLocationUpdate() {
        // When an update is not allowed it reschedules, so the service checks again every three
        // minutes until it is allowed or destroyed.
        if (WeatherUtils.canUpdateLocation(this)) {
            connectApiClient();
        } else {
            scheduleLocationTimeout();
        }
    }

    /**
     * fetch address of last known location
     */
    private void fetchAddressIfLocated() {
        if (lastLocation != null) {
            startAddressFetch();
        }
    }


    /**
     * Check if GPS option enabled on device
     */
    public boolean isGpsEnabled() {
        try {
            // Any exception yields false, which sends the provider receiver down the
            // fetchAddressIfLocated branch.
            return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }




    /**
     * Created on a main-thread Handler in onCreate, so onReceiveResult runs on that thread.
     */
    class LocationResultReceiver extends ResultReceiver {
        LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared on every result, whether the lookup succeeded or failed.
            fetchingAddress = false;
            // Address string or error message sent from the intent service.
            String addressOutput = resultData.getString("com.milatia.weather.widget.radar.RESULT_DATA_KEY");
            // Results are dropped while there is no fix, since the saved geometry needs
            // coordinates.
            if (lastLocation != null) {
                // Code 0 takes the save path; any other code logs the message and falls back to
                // the HTTP geocode request.
                if (resultCode == 0) {
                    // An empty address string counts as a failure and also goes to the HTTP
                    // fallback.
                    if (addressOutput == null || addressOutput.isEmpty()) {
                        fetchAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        return;
                    }
                    // save current address to shared preferences
                    Address address = new Address();
                    address.setFormatted_address(addressOutput);
                    address.isCurrentAddress = true;
                    address.setGeometry(new Geometry(new com.milatia.weather.widget.radar.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
                    // This path stores the address text as received, without the full or short
                    // name choice and without saving a GeoPlace, unlike saveAddressFromJson.
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                    Intent intent = new Intent("com.milatia.weather.widget.radarBROADCAST_LOCATION_SERVICE_ACTION");
                    sendBroadcast(intent);
                    notifyAddressChanged();
                } else {
                    DebugLog.loge("ERROR: " + addressOutput);
                    fetchAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }


    private void fetchAddressFromLatLng(double latitude, double longitude) {
        try {
            // Without a network the lookup ends here and sends no failure broadcast.
            if (!WeatherUtils.isNetworkAvailable(this)) {
                return;
            }
            DebugLog.loge("");
            String url = UrlBuilder.buildGeocodeUrl(latitude, longitude);
            // The reply comes back through onSuccess, onError or onErrorResponse, with
            // RequestType.ADDRESS_DETAILS marking it as this lookup.
            new ApiRequest().requestWithTag(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);

        } catch (Exception e) {

        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley error is reported as location not detected.
        broadcastLocationNotDetected();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onSuccess(RequestType requestType, String jsonData, String requestTag) {
        // Other request types are ignored, and empty JSON returns without any broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            if (jsonData == null || jsonData.isEmpty()) {
                return;
            }

            // Parsing and saving run on an io thread and results are observed on the main thread;
            // the onNext value is ignored, and any error emitted ends in a not-detected broadcast.
            Observable.create((ObservableEmitter<Object> emitter) ->
            {
                saveAddressFromJson(jsonData, emitter);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                    }, throwable -> {
                        handleAddressError(throwable);
                    });
        }
    }


    private void saveAddressFromJson(String jsonData, ObservableEmitter<Object> emitter) throws Exception {

        AddressLocation addressLocation;
        CurrentLocation currentLocation = parseCurrentLocation(jsonData);
        // An unparsable reply or one with no results becomes an error for the subscriber; the
        // onComplete after onError is ignored under the RxJava contract.
        if (currentLocation == null || currentLocation.getResults().isEmpty()) {
            emitter.onError(new NullPointerException(""));
            emitter.onComplete();
            return;
        }
        //get addressLocation location object
        addressLocation = (currentLocation.getResults().get(0));

        String fullAddressName = addressLocation.getFormatted_address(),
                shortAddressName = buildAddressName(addressLocation);


        try {
            Address address = new Address();
            // The full-address setting picks between the formatted address and the
            // region-and-country name built below.
            String addressName = WeatherUtils.isFullAddressEnabled(context) ? fullAddressName : shortAddressName;
            // lastLocation is read here; an exception anywhere in this block is caught and emitted
            // as an error.
            Geometry geometry = new Geometry(new com.milatia.weather.widget.radar.models.Location.Location(lastLocation.getLatitude(),
                    lastLocation.getLongitude()));
            address.setFormatted_address(addressName);
            address.setGeometry(geometry);
            address.isCurrentAddress = true;

            // save current address to shared preferences
            PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            notifyAddressChanged();
            // broadcast address changed
            Intent intent = new Intent("com.milatia.weather.widget.radarBROADCAST_LOCATION_SERVICE_ACTION");
            sendBroadcast(intent);

            // The pattern keeps at most four decimals and drops trailing zeros, so 12.34567
            // becomes "12.3457" and 10.5 stays "10.5".
            DecimalFormat df = new DecimalFormat("#.####");


            //save current place
            GeoPlace place = new GeoPlace();
            place.latitude = df.format(lastLocation.getLatitude());
            place.longitude = df.format(lastLocation.getLongitude());
            place.full_address_name = addressName;
            place.short_address_name = shortAddressName;
            PlaceStore.savePlace(this, place);
            // onNext marks success; the onComplete below then ends the stream, or is ignored after
            // an onError.
            emitter.onNext(true);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }



    private void handleAddressError(Throwable throwable) throws Exception {
        broadcastLocationNotDetected();
    }


    // build short address name from region and country components
    private String buildAddressName(AddressLocation addressLocation) {

        try {
            // A null result yields an empty name rather than an exception.
            if (addressLocation == null)
                return "";
            StringBuilder addressName = new StringBuilder();
            ArrayList<Components> addressComponents = addressLocation.address_components;
            // Appends the region name, then ", " and the country, in list order; components for
            // Ontario then Canada give "Ontario, Canada", while a country alone gives ", Canada",
            // because trim removes only whitespace.
            for (int i = 0; i < addressComponents.size(); i++) {
                if (addressComponents.get(i).types.contains("administrative_area_level_1"))
                    addressName.append(addressComponents.get(i).long_name);
                if (addressComponents.get(i).types.contains("country"))
                    addressName.append(", ").append(addressComponents.get(i).long_name);
            }

            return addressName.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return addressLocation.getFormatted_address();
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        // Only errors from the geocode request are reported; other request types are ignored.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            broadcastLocationNotDetected();
        }
    }


    private void broadcastLocationNotDetected() {
        Intent intent = new Intent("com.milatia.weather.widget.radarBROADCAST_LOCATION_SERVICE_ACTION");
        // The false extra marks failure; the success broadcasts send the same action without it.
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }


    private CurrentLocation parseCurrentLocation(String result) {
        try {
            Gson gson = new Gson();
            // The JSON is parsed to a tree first and then mapped to CurrentLocation; any parse
            // exception returns null, which the caller turns into an error.
            JsonObject jsonObject = gson.fromJson(result, JsonObject.class);
            TypeToken<CurrentLocation> typeToken = new TypeToken<CurrentLocation>() {
            };
            return gson.fromJson(jsonObject, typeToken.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public void startAddressFetch() {
        // The flag is set before the launch so onConnected can retry the lookup if no result
        // arrives.
        fetchingAddress = true;
        startFetchAddressService();
    }


    protected void startFetchAddressService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.milatia.weather.widget.radar.RECEIVER", addressResultReceiver);
            // lastLocation may be null here when this is reached from onConnected.
            intent.putExtra("com.milatia.weather.widget.radar.LOCATION_DATA_EXTRA", lastLocation);
            FetchAddressIntentService.startFetch(context, intent);
        } catch (Exception e) {
            // If starting the intent service throws, the HTTP geocode request is used instead.
            fetchAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }


    public void registerPowerSaveObserver() {
        // Watches all System settings and their descendants, with callbacks dispatched on the
        // service handler.
        getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, powerSaveObserver = new ContentObserver(handler) {

                    public void onChange(boolean selfChange, Uri uri) {
                        super.onChange(selfChange, uri);
                        try {
                            String path = uri.getPath();
                            // Takes the last path segment as the settings key; for the two matched
                            // keys it only logs whether the value equals "1".
                            String key = path.substring(path.lastIndexOf("/") + 1, path.length());
                            if (key.equals("user_powersaver_enable")
                                    || key.equals("psm_switch")) {
                                DebugLog.loge("isPowerSaveMode: "
                                        + Settings.System.getString(getContentResolver(),
                                        key).equals("1"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    public void notifyAddressChanged() {
        DebugLog.logd("");

        // The current-location refresh is requested only when location permission is held.
        if (WeatherUtils.hasLocationPermission(context)) {
            WeatherUtils.refreshCurrentLocation(context);
        }

        //start OngoingNotificationService below Android O
        if (WeatherUtils.isOngoingNotificationEnabled(this)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            OngoingNotificationService.startService(context, new Intent());

        // post current address changed event
        EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
    }
}
