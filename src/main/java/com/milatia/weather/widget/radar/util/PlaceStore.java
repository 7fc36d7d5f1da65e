/*
 * Keeps looked-up places and city lists for later use. Places are cached as one JSON object in
 * shared preferences under GEO_PLACES, keyed by "latitude,longitude", and read back with Gson.
 * City lists arrive as one delimited string, are parsed into FamousCity or LocalCity rows and
 * handed to ApplicationModules for storage. Writes run on the RxJava io scheduler and report to
 * empty main-thread callbacks, so callers get no result. loadLocalCitiesForCountry ties these
 * together by fetching a country's city text through WeatherUtils only when the local-city table
 * is empty.
 */
package com.milatia.weather.widget.radar.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.content.Context;

import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.models.FamousCity;
import com.milatia.weather.widget.radar.models.GeoPlace;
import com.milatia.weather.widget.radar.models.LocalCity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlaceStore {

    /**
     * Returns at once; the save runs on an io thread and its outcome goes to the empty callbacks,
     * whose error handler keeps a failure from reaching RxJava's global error handler.
     */
    @SuppressLint("CheckResult")
    public static void savePlace(final Context context, final GeoPlace place) {

        Observable.create( (ObservableOnSubscribe<Object>) emitter -> savePlaceInBackground( context, place, emitter ) ).subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() ).subscribe( PlaceStore::onPlaceSaved,
                PlaceStore::onPlaceSaveError );
    }

    /**
     * Synchronized so two saves cannot both read the preference, add their own place and write
     * back, which would drop one of them.
     */
    private static synchronized void savePlaceInBackground(final Context context, final GeoPlace place,
                                              ObservableEmitter<Object> emitter) throws Exception {

        try {
            String savedPlacesData = SharedPreference.getString( context, "GEO_PLACES", "{}" );
            JSONObject savedPlaceJSON = new JSONObject( savedPlacesData );
            // The key is built from the place's latitude and longitude as they print, e.g. 51.5
            // and -0.12 give "51.5,-0.12"; getSavedPlace must be given the same text to find it.
            StringBuilder key = new StringBuilder();

            key.append( place.latitude );
            key.append( "," );
            key.append( place.longitude );


            // A place already stored under the key is kept and the new one is not written, so the
            // first save for a coordinate wins.
            if (!savedPlaceJSON.has( key.toString().trim() )) {

                Gson gson = new Gson();

                JSONObject placeJson = new JSONObject( gson.toJson( place ) );

                DebugLog.loge( "Save Place:\n" + placeJson.toString() );

                savedPlaceJSON.put( key.toString().trim(), placeJson );
                SharedPreference.setString( context, "GEO_PLACES", savedPlaceJSON.toString() );

            }

            emitter.onNext( true );

        } catch (Exception e) {
            DebugLog.loge( e );
            emitter.onError( e );
        }

        emitter.onComplete();
    }

    private static void onPlaceSaved(Object object) throws Exception {
    }

    private static void onPlaceSaveError(Throwable error) throws Exception {
    }

    /**
     * Returns the cached place for the coordinate key, or null when there is no entry or when
     * reading or parsing the stored JSON throws.
     */
    public static GeoPlace getSavedPlace(Context context, String latitude, String longitude) {
        GeoPlace savedPlace;
        JSONObject savedPlaceJSON;
        JSONObject placeJson;
        StringBuilder key;
        String savedPlacesData;

        try {

            key = new StringBuilder();
            placeJson = null;

            savedPlacesData = SharedPreference.getString( context, "GEO_PLACES", "{}" );
            key.append( latitude );
            key.append( "," );
            key.append( longitude );
            savedPlaceJSON = new JSONObject( savedPlacesData );

            if (savedPlaceJSON.has( key.toString().trim() )) {

                placeJson = savedPlaceJSON.getJSONObject( key.toString().trim() );

            }

            if (placeJson != null) {

                Type type = new TypeToken<GeoPlace>() {
                }.getType();

                savedPlace = new Gson().fromJson( String.valueOf( placeJson ), type );

                DebugLog.loge( "Get Place:\n" + placeJson );
                return savedPlace;
            }

        } catch (Exception e) {
            DebugLog.loge( e );
        }

        return null;
    }

    /**
     * Loads local cities only for a country in localCityCountryCodes, compared without case, and
     * only when the store holds no local cities yet; unlisted codes, null or empty input do
     * nothing, and errors are logged.
     */
    public static void loadLocalCitiesForCountry(final Context context, final String countryCode) {
        try {
            if (context != null && countryCode != null && !countryCode.isEmpty()) {
                // CountryCodes.localCityCountryCodes is used here. The country must be
                // listed there or nothing loads.
                for (int i = 0; i < CountryCodes.localCityCountryCodes.length; i++) {

                    if (CountryCodes.localCityCountryCodes[i].equalsIgnoreCase( countryCode )) {

                        List<LocalCity> localCities = ApplicationModules.getInstance()
                                .getLocalCities( context );

                        if (localCities == null || localCities.isEmpty()) {
                            String stringCities = WeatherUtils.loadCitiesForCountry( context, countryCode );

                            insertLocalCities( context, stringCities );

                        }
                        break;
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.loge( e );
        }
    }

    /**
     * Parses and stores famous cities off the main thread; the call returns before anything is
     * stored.
     */
    @SuppressLint("CheckResult")
    public static void insertFamousCities(final Context context, final String stringCities) {

        Observable.create( (ObservableOnSubscribe<Object>) emitter ->
                insertFamousCitiesInBackground( stringCities, context, emitter ) )
                .subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).subscribe(
                PlaceStore::onFamousCitiesInserted,
                PlaceStore::onFamousCitiesError );
    }

    private static void insertFamousCitiesInBackground(String stringCities, Context context,
                                                       ObservableEmitter<Object> emitter) throws Exception {

        try {


            DebugLog.logd( "insertFamousCities: \n" + stringCities );

            if (context != null && stringCities != null && !stringCities.isEmpty()) {

                // Records are split on the literal text "[dev]" and fields on ";"; field 0 is not
                // read, 1 is country, 2 city, 3 latitude, 4 longitude, with double quotes stripped
                // from each.
                String[] cities = stringCities.split( "\\[dev\\]" );

                List<FamousCity> savedFamousCities = new ArrayList<>();
                for (int i = 0; i < cities.length; i++) {
                    // A record with fewer than five fields or a non-numeric coordinate is logged
                    // and skipped, so one bad record does not stop the rest.
                    try {
                        String[] cityArray = cities[i].split( "\\;" );

                        String country = cityArray[1].replaceAll( "\"", "" );

                        String city = cityArray[2].replaceAll( "\"", "" );

                        // Example: the record 0;"France";"Paris";"48.85";"2.35" gives address
                        // "Paris, France" with latitude 48.85 and longitude 2.35.
                        String address = city + ", " + country;

                        double latitude = Double.parseDouble( cityArray[3].replaceAll( "\"", "" ) );

                        double longitude = Double.parseDouble( cityArray[4].replaceAll( "\"", "" ) );


                        // When the city and country names are the same the address is the name
                        // alone, so "Monaco" in both fields gives "Monaco" rather than "Monaco,
                        // Monaco".
                        if (city.equals( country )) {

                            address = country;

                        }

                        FamousCity famousCity = new FamousCity();

                        famousCity.address_name = address;

                        // search_name holds the address run through WeatherUtils.normalizeText,
                        // kept beside the display address.
                        famousCity.search_name = WeatherUtils.normalizeText( address );

                        famousCity.city_name = city;
                        famousCity.country_name = country;
                        famousCity.latitude = latitude;
                        famousCity.longitude = longitude;

                        savedFamousCities.add( famousCity );

                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {

                        DebugLog.loge( e );

                    }
                }
                // All parsed cities go to storage in one call after the loop; null or empty input
                // skips parsing and storage but still emits true.
                ApplicationModules.getInstance().insertFamousCity( context, savedFamousCities );

            }

            emitter.onNext( true );

        } catch (Exception e) {

            DebugLog.loge( e );
            emitter.onError( e );

        }

        emitter.onComplete();
    }

    @SuppressLint("CheckResult")
    public static void insertLocalCities(final Context context, final String stringCities) {

        Observable.create( (ObservableOnSubscribe<Object>) emitter -> insertLocalCitiesInBackground( context, stringCities, emitter ) )
                .subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).subscribe(
                PlaceStore::onLocalCitiesInserted,
                PlaceStore::onLocalCitiesError );

    }

    private static void insertLocalCitiesInBackground(Context context, String stringCities,
                                                      ObservableEmitter<Object> emitter) throws Exception {
        try {
            // Same record format as the famous-city parser, except that the address is always
            // "city, country", even when the two names are equal.
            if (context != null && stringCities != null && !stringCities.isEmpty()) {
                String[] cities = stringCities.split( "\\[dev\\]" );

                List<LocalCity> savedLocalCities = new ArrayList<>();

                for (int i = 0; i < cities.length; i++) {
                    try {
                        String[] cityArray = cities[i].split( "\\;" );

                        String country = cityArray[1].replaceAll( "\"", "" );

                        String city = cityArray[2].replaceAll( "\"", "" );

                        String address = city + ", " + country;

                        double latitude = Double.parseDouble( cityArray[3].replaceAll( "\"", "" ) );

                        double longitude = Double.parseDouble( cityArray[4].replaceAll( "\"", "" ) );

                        LocalCity localCity = new LocalCity();

                        localCity.address_name = address;

                        localCity.search_name = WeatherUtils.normalizeText( address );

                        localCity.city_name = city;
                        localCity.country_name = country;
                        localCity.latitude = latitude;
                        localCity.longitude = longitude;

                        savedLocalCities.add( localCity );

                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {

                        DebugLog.loge( e );

                    }
                }
                ApplicationModules.getInstance().insertLocalCities( context, savedLocalCities );

            }

            emitter.onNext( true );

        } catch (Exception e) {

            DebugLog.loge( e );
            emitter.onError( e );

        }

        emitter.onComplete();
    }

    /**
     * The four callbacks below do nothing; they exist so subscribe has both a result and an error
     * handler.
     */
    private static void onLocalCitiesInserted(Object object) throws Exception {
    }

    private static void onLocalCitiesError(Throwable error) throws Exception {
    }

    private static void onFamousCitiesInserted(Object object) throws Exception {
    }

    private static void onFamousCitiesError(Throwable error) throws Exception {
    }


}
