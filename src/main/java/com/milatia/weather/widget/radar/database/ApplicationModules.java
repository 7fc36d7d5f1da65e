/*
 * Stores and retrieves app data as JSON strings in shared preferences: saved addresses, city lists
 * for offline search, addresses from past searches, and weather results keyed by address or by
 * time plus address. The address helpers build the list shown to the user, with the current
 * location first and then the addresses kept by Preference, and they match entries by formatted
 * address or by the fixed id CURRENT_ADDRESS. Local search runs on an io thread, combines matches
 * from past searches, famous cities and local cities, and reports on the main thread. Each save
 * reads the whole stored JSON value, changes it and writes it back in full.
 */
package com.milatia.weather.widget.radar.database;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.util.JsonUtils;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.models.FamousCity;
import com.milatia.weather.widget.radar.models.LocalCity;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.milatia.weather.widget.radar.models.Location.Location;
import com.milatia.weather.widget.radar.models.search.SearchAddress;
import com.milatia.weather.widget.radar.models.search.SearchAddressEntity;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {
    /**
     * Single shared instance, created lazily by getInstance; the static address helpers do not use
     * it.
     */
    private static ApplicationModules applicationModules;



    /**
     * Key of a JSON object that maps an address id to the WeatherEntity, stored as a JSON string
     * value.
     */
    private static final String WEATHER_DATA = "com.milatia.weather.widget.radarWEATHER_DATA";
    /**
     * Key of a JSON object that maps time_addressId to a nested WeatherEntity object;
     * clearOldDataOfHourlyWeather drops the entries whose time has passed.
     */
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.milatia.weather.widget.radarHOURLY_WEATHER_DATA_BY_TIME";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    /**
     * Key of a JSON object that maps an address id (latitude + "ll" + longitude) to a saved search
     * result entity.
     */
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";




    /**
     * Key of a JSON object that maps a normalised address name to an address id; the next key maps
     * a normalised search key to an id, and searchAddressHaveBeenSearchedInLocal reads both.
     */
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";

    public static ApplicationModules getInstance() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * Returns the fixed id CURRENT_ADDRESS for the current-location entry and otherwise the
     * trimmed formatted address; a null address throws inside the try and yields an empty string.
     */
    public static String getAddressId(Address addressInfo) {
        try {
            StringBuilder addressId = new StringBuilder();
            if (addressInfo.isCurrentAddress) {
                addressId.append("CURRENT_ADDRESS");
            } else {
                addressId.append(addressInfo.getFormatted_address());
            }
            return addressId.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Builds the list the user sees: when the KEY_CURRENT_LOCATION flag is set the current address
     * comes first, then every address saved through Preference. Any exception gives an empty list
     * instead of a partial one.
     */
    public static List<Address> getAddressList(Context context) {
        try {
            List<Address> addressList = new ArrayList<>();
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                Address addressCurrent = getCurrentAddress(context);
                // With no stored current address, or one without coordinates, a placeholder
                // labelled with the localised current-location text keeps first place and is still
                // flagged as current.
                if (addressCurrent == null || addressCurrent.getGeometry() == null) {
                    Address currentLocation = new Address();
                    currentLocation.setFormatted_address(context.getString(R.string.txt_current_location));
                    currentLocation.isCurrentAddress = true;
                    addressCurrent = currentLocation;
                }
                addressList.add(addressCurrent);
            }

            addressList.addAll(Preference.getAddressList(context));
            DebugLog.logd("addressList: " + addressList.size());
            return addressList;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Linear scan over getAddressList. The first entry whose formatted address equals the name
     * wins, and CURRENT_ADDRESS matches the flagged current entry, mirroring getAddressId. An
     * entry with a null formatted address throws, is logged and is skipped.
     */
    public static Address getAddressByName(Context context, String addressName) {
        if (context == null || addressName == null) {
            return null;
        }
        List<Address> listAddress = getAddressList(context);
        if (listAddress == null || listAddress.isEmpty()) return null;
        for (Address address : listAddress) {
            try {
                if (address.getFormatted_address().equals(addressName)
                        || address.isCurrentAddress && addressName.equals("CURRENT_ADDRESS")) {
                    return address;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Loads the stored address object and sets isCurrentAddress on every load, so getAddressId and
     * getAddressByName treat it as the current location; missing data or a read failure gives
     * null.
     */
    public static Address getCurrentAddress(Context context) {
        try {
            Type type = new TypeToken<Address>() {
            }.getType();
            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, context);
            if (address != null) {
                address.isCurrentAddress = true;
            }
            return address;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called on the main thread with the original query and its matches; an empty list also stands
     * for a failed search.
     */
    public interface SearchLocalListener {
        void onSuccess(String queryName, List<Address> result);
    }


    /**
     * Replaces the whole stored local-city list with its JSON form; a null context or list leaves
     * storage unchanged.
     */
    public void insertLocalCities(Context context, List<LocalCity> localCities) {
        if (context == null || localCities == null) {
            return;
        }

        Gson gson = new Gson();
        String localCitiesData = gson.toJson(localCities);
        SharedPreference.setString(context, LOCAL_CITIES, localCitiesData);
    }

    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context == null || cities == null) {
            return;
        }

        Gson gson = new Gson();
        String famousCitiesData = gson.toJson(cities);
        DebugLog.logd("cities: " + cities.size());
        SharedPreference.setString(context, FAMOUS_CITIES, famousCitiesData);
    }

    /**
     * Empty or absent data and malformed JSON both give an empty list; only JsonSyntaxException is
     * caught here.
     */
    public List<LocalCity> getLocalCities(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        try {
            String localCitiesData = SharedPreference.getString(context, LOCAL_CITIES, "");
            if (localCitiesData.isEmpty()) {
                return new ArrayList<>();
            }

            List<LocalCity> localCities = new ArrayList<>();

            if (!localCitiesData.isEmpty()) {
                Type type = new TypeToken<List<LocalCity>>() {
                }.getType();
                localCities = new Gson().fromJson(localCitiesData, type);
            }
            return localCities;
        } catch (JsonSyntaxException e) {
            return new ArrayList<>();
        }

    }

    /**
     * Same read path as getLocalCities, but any exception is logged and turned into an empty list.
     */
    public List<FamousCity> getFamousCities(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        List<FamousCity> famousCities;

        try {
            String famousCitiesData = SharedPreference.getString(context, FAMOUS_CITIES, "");
            if (famousCitiesData.isEmpty()) {
                return new ArrayList<>();
            }

            famousCities = new ArrayList<>();

            if (!famousCitiesData.isEmpty()) {
                Type type = new TypeToken<List<FamousCity>>() {
                }.getType();
                famousCities = new Gson().fromJson(famousCitiesData, type);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            return new ArrayList<>();
        }

        return famousCities;
    }

    /**
     * Builds results off the main thread: past searched addresses first, then famous-city matches,
     * then local-city matches, with each city turned into an Address that carries its coordinates.
     * The listener gets the list on the main thread, or an empty list if the work fails, and a
     * null listener is allowed. Duplicates across the three sources are kept.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(Context context, String query, SearchLocalListener listener) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                List<Address> addressList = new ArrayList<>();
                searchAddressHaveBeenSearchedInLocal(context, query, addressList);

                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);

                for (int i = 0; i < famousCities.size(); i++) {
                    // Matches against the city's search_name, not its display name; the query is
                    // normalised here and then lowercased and trimmed by isMatch.
                    if (isMatch(famousCities.get(i).search_name, WeatherUtils.normalizeText(query))) {
                        Address address = new Address();
                        Location location = new Location(famousCities.get(i).latitude, famousCities.get(i).longitude);
                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addressList.add(address);
                    }
                }

                for (int i = 0; i < localCities.size(); i++) {
                    if (isMatch(localCities.get(i).search_name, WeatherUtils.normalizeText(query))) {
                        Address address = new Address();
                        Location location = new Location(localCities.get(i).latitude, localCities.get(i).longitude);
                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addressList.add(address);
                    }
                }

                emitter.onNext(addressList);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }

            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
            if (listener != null) {
                listener.onSuccess(query, (List<Address>) data);
            }
        }, e -> {
            if (listener != null) {
                listener.onSuccess(query, new ArrayList<>());
            }
        });

    }

    /**
     * Appends to the caller's list in place. Ids are gathered from both the name map and the
     * search-key map into a set, so an address found through both is added once; set order is not
     * defined, so result order can vary. Each id is then looked up in the ADDRESS_SEARCHED object.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String query, List<Address> list) {
        try {
            JSONObject jsonObject = getAddressSearched(context);

            Set<String> addressIds = new HashSet<String>();

            String dataByName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String dataByKey = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

            JSONObject mapAddressName = new JSONObject(dataByName);
            JSONObject mapKeySearch = new JSONObject(dataByKey);

            Iterator<String> nameIterator = mapAddressName.keys();
            while (nameIterator.hasNext()) {
                String key = nameIterator.next();
                if (isMatch(key, WeatherUtils.normalizeText(query))) {
                    addressIds.add(mapAddressName.getString(key));
                }
            }

            Iterator<String> keyIterator = mapKeySearch.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                if (isMatch(key, WeatherUtils.normalizeText(query))) {
                    addressIds.add(mapKeySearch.getString(key));
                }
            }

            DebugLog.loge("addressIds: " + addressIds);
            for (String key : addressIds) {
                try {
                    Type typeSingle = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    // getJSONObject throws JSONException for an id missing from the saved object;
                    // that id is skipped and the rest still load.
                    SearchAddressEntity data = new Gson().fromJson(String.valueOf(jsonObject.getJSONObject(key)), typeSingle);
                    Address address = new Address();
                    Location location = new Location(data.latitude, data.longitude);
                    address.setFormatted_address(data.address_name);
                    address.setGeometry(new Geometry(location));
                    list.add(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches when the query starts a word of data, because both sides get a leading space before
     * contains. For data "new york city" and query "york", " new york city" contains " york", so
     * the result is true; query "ork" gives false. A query that is empty after trimming never
     * matches.
     */
    private boolean isMatch(String data, String query) {
        query = query.toLowerCase().trim();

        if (TextUtils.isEmpty(query)) {
            return false;
        }

        return (" " + data.toLowerCase()).contains(" " + query);
    }

    /**
     * Returns a cold Observable: nothing is written until it is subscribed, and null comes back
     * for a null context or search result. On subscribe it merges each result into the three
     * stored JSON maps and emits true; with null results it emits true without writing anything.
     */
    public Observable saveAddressSearched(Context context, SearchAddress searchAddress) {
        if (context == null || searchAddress == null) {
            return null;
        }
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                if (searchAddress.results != null) {
                    String dataSave = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");

                    String dataByName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");

                    String dataByKey = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

                    JSONObject rootData = new JSONObject(dataSave);

                    JSONObject mapAddressName = new JSONObject(dataByName);

                    JSONObject mapKeySearch = new JSONObject(dataByKey);

                    for (int j = 0; j < searchAddress.results.size(); j++) {
                        String json = new Gson().toJson(searchAddress.results.get(j));
                        StringBuilder addressId = new StringBuilder();
                        // The id joins latitude and longitude with "ll", so a result at 10.5,
                        // 106.7 gets "10.5ll106.7"; a result with the same coordinates overwrites
                        // the earlier entry.
                        addressId.append(searchAddress.results.get(j).latitude)
                                .append("ll")
                                .append(searchAddress.results.get(j).longitude);

                        rootData.put(addressId.toString().trim(), new JSONObject(json));

                        mapAddressName.put(WeatherUtils.normalizeText(searchAddress.results.get(j).address_name), addressId.toString().trim());

                        // Every result of one search goes under the same normalised key, so after
                        // the loop that key points only to the last result's id.
                        mapKeySearch.put(WeatherUtils.normalizeText(searchAddress.key), addressId.toString().trim());
                    }

                    DebugLog.logd("rootData: " + rootData);

                    DebugLog.logd("mapAddressName: " + mapAddressName);

                    DebugLog.logd("mapKeySearch: " + mapKeySearch);

                    SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());

                    SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());

                    SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
                }

                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }

            emitter.onComplete();
        });

    }

    /**
     * A null context or a parse failure gives an empty object, so callers can read it without null
     * checks.
     */
    public JSONObject getAddressSearched(Context context) {
        if (context == null) {
            return new JSONObject();
        }

        try {
            String dataSave = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
            return new JSONObject(dataSave);
        } catch (Exception e) {
        }
        return new JSONObject();
    }

    /*Save WeatherApp object data to persistent database storage*/
    public void saveWeatherData(Context context, String addressId, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null) {
            return;
        }
        try {
            String dataWeatherSaved = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject jsonObject = new JSONObject(dataWeatherSaved);
            DebugLog.loge("saveWeatherData: " + addressId);
            weatherEntity.setUpdatedTime(System.currentTimeMillis());
            jsonObject.put(addressId, new Gson().toJson(weatherEntity));
            SharedPreference.setString(context, WEATHER_DATA, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError e){
            DebugLog.loge(e);
        }
    }

    /*Remove the weather data of an address, so that it is fetched again*/
    public void removeWeatherData(Context context, String addressId) {
        try {
            JSONObject jsonObject = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));
            jsonObject.remove(addressId);
            SharedPreference.setString(context, WEATHER_DATA, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /*Get WeatherApp object data from persistent database storage*/
    public WeatherEntity getWeatherData(Context context, String addressId) {
        if (context == null) {
            return null;
        }
        try {
            String dataWeatherSaved = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject jsonObject = new JSONObject(dataWeatherSaved);
            if (jsonObject.has(addressId)) {
                DebugLog.logd("Exist data for: " + addressId);
                return JsonUtils.fromJson(String.valueOf(jsonObject.get(addressId)), WeatherEntity.class);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }  catch (OutOfMemoryError e){
            DebugLog.loge(e);
        }
        return null;
    }

    /*Save WeatherApp object data to sharedPreferences by addressId and time*/
    public void saveHourlyWeatherData(Context context, Object time, String addressId, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null) {
            return;
        }
        try {
            String hourlyWeatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject jsonObject = new JSONObject(hourlyWeatherData);

            String requestInfo = time + "_" + addressId;
            DebugLog.logd("saveWeatherData: " + requestInfo);
            String weatherToString = new Gson().toJson(weatherEntity);
            jsonObject.put(requestInfo, new JSONObject(weatherToString));
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, jsonObject.toString());

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /*Get WeatherApp object data from sharedPreferences by addressId and time*/
    public WeatherEntity getHourlyWeatherData(Context context, Object time, String addressId) {
        if (context == null) {
            return null;
        }

        try {
            String dataWeatherSaved = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject jsonObject = new JSONObject(dataWeatherSaved);

            String requestInfo = time + "_" + addressId;
            if (jsonObject.has(requestInfo)) {
                DebugLog.logd("Exist data for: " + requestInfo);
                Type type = new TypeToken<WeatherEntity>() {
                }.getType();
                return new Gson().fromJson(String.valueOf(jsonObject.get(requestInfo)), type);
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Runs on an io thread and keeps only the entries whose key time is now or later. The kept
     * entries are copied into a new object instead of being removed while the key iterator is in
     * use. A key whose prefix is not a number throws, is logged, and is dropped as well.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                String dataWeatherSaved = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject storedEntries = new JSONObject(dataWeatherSaved);
                JSONObject keptEntries = new JSONObject();
                Iterator<?> iterator = storedEntries.keys();
                long timeMillisCurrent = WeatherUtils.getCurrentTimeMillis();

                while (iterator.hasNext()) {
                    try {
                        String key = iterator.next().toString();
                        // keys start with the time in seconds, followed by "_" and the address id
                        long keyTimeSeconds = Long.parseLong(key.split("\\_")[0]);
                        // Seconds are scaled to milliseconds before the comparison: key 3600_X
                        // becomes 3,600,000 ms and is kept only while the current time is at most
                        // that.
                        if (keyTimeSeconds * 1000 >= timeMillisCurrent) {
                            keptEntries.put(key, storedEntries.getJSONObject(key));
                        } else {
                            DebugLog.loge("Remove old data: " + key);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, keptEntries.toString());

                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }

            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> DebugLog.loge("success: " + success), throwable -> DebugLog.loge(throwable.getMessage()));

    }
}
