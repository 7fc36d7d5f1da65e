/*
 * Shows the hourly forecast for one place and one day, taking it from a local cache or, when
 * nothing is cached, from the network. newInstance packs the address, time zone, coordinates and
 * time into the arguments. onCreate unpacks them and creates a WeatherFetcher only when an address
 * is present, and onCreateView then builds the views and calls loadData; otherwise it falls back
 * to the base view. A network result arrives in onSuccess, which parses it, displays it through
 * showWeather and saves it to the cache. setUseCurrentAddress and setDayData must be called before
 * the view is created for the first display to use them.
 */
package com.milatia.weather.widget.radar.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.adapters.WeatherDetailsAdapter;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.models.weather.DataHour;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.network.RequestType;
import com.milatia.weather.widget.radar.network.WeatherFetcher;
import com.milatia.weather.widget.radar.util.DateFormatter;
import com.milatia.weather.widget.radar.util.ViewHelper;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyFragment extends BaseFragment {

    private double latitude = 0;
    private double longitude = 0;
    /**
     * Forecast time in seconds. It is multiplied by 1000 wherever it is formatted as a date.
     */
    private long time = 0;
    private String addressName;
    private String timeZone;
    private ArrayList<Object> hourlyList = new ArrayList<>();
    private WeatherDetailsAdapter adapter;
    private View rootView;
    private Toolbar toolbar;
    private TextView addressNameView;
    private TextView timeView;
    private ListView listView;
    private View progressBar;
    private LinearLayout bottomBanner;
    private ImageView darkBackground;
    /**
     * Offset in milliseconds. It stays 0 until showWeather parses the response's offset, so the
     * header set in initViews is formatted with 0.
     */
    private int offset = 0;
    private boolean useCurrentAddress = false;
    private DataDay dayData;
    private LinearLayout emptyBanner;
    /**
     * Stays true until a cached or network result is handled. updateBanners uses it so the
     * empty-state banner is never attached while data is still pending.
     */
    private boolean loading = true;
    private WeatherFetcher requester;

    public HourlyFragment() {

    }

    public void setUseCurrentAddress(boolean value) {
        useCurrentAddress = value;
    }

    public void setDayData(DataDay day) {
        this.dayData = day;
    }

    /**
     * The keys written here are the ones onCreate reads. address_name also acts as the marker that
     * the fragment was built through this method.
     */
    public static HourlyFragment newInstance(String addressName, String timeZone, double lat, double lon, long time) {
        Bundle args = new Bundle();

        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", lat);
        args.putDouble("longitude", lon);
        args.putLong("time", time);

        HourlyFragment fragment = new HourlyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without address_name, every field keeps its default and requester stays null.
        // onCreateView then returns the base view, so loadData, which uses requester, never runs.
        if (args != null && args.containsKey("address_name")) {
            addressName = args.getString("address_name");
            timeZone = args.getString("timeZone");
            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
            time = args.getLong("time");

            requester = new WeatherFetcher(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();
            loadData();
            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        emptyBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);
        placeholder = rootView.findViewById(R.id.iv_placeholder);

        updateBanners();

        progressBar.setVisibility(View.VISIBLE);
        addressNameView.setText(addressName);

        // The header is first formatted with offset 0; showWeather rewrites it once the real
        // offset is known. For example, a time of 1500000000 is passed to the formatter as
        // 1500000000000 ms.
        timeView.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateFormatter.formatDate(getContext(), time * 1000, offset));

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        updateDarkBackground();
    }

    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadData() {
        // data for the device's own location is cached under a fixed key
        String cachedKey = (useCurrentAddress) ? "CURRENT_ADDRESS" : addressName;

        // The lookup uses the time and the cache key. A non-null result is shown at once and no
        // request is made.
        WeatherEntity weather = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), time, cachedKey);
        if (weather != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showWeather(weather);
            return;
        }

        // With no cache hit and no connection, a toast is shown and the spinner is hidden. loading
        // stays true, so the empty-state banner is not attached.
        if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            progressBar.setVisibility(View.GONE);
            return;
        }

        requester.getHourlyWeatherData(latitude, longitude, time);
    }

    public void updateBanners() {
        ViewHelper.attachAdView(bottomBanner, WeatherConfig.bannerAdView);
        // During initViews, loading is still true, so only the bottom banner is attached.
        // showWeather calls this again for an empty result to fill the empty-state container as
        // well.
        if (!loading && hourlyList.isEmpty()) {
            ViewHelper.attachAdView(emptyBanner, WeatherConfig.bannerAdView);
        }
    }

    private void updateHourlyList(List<DataHour> hourlyData) {
        // A null hour list leaves the previous rows in place rather than clearing them.
        if (hourlyData != null) {
            hourlyList.clear();
            hourlyList.addAll(hourlyData);
        }
    }

    public void showWeather(WeatherEntity weather) {
        loading = false;
        if (weather != null) {
            try {
                // The offset string is treated as hours, possibly fractional. For example, "5.5"
                // gives 5.5 * 60 * 60 * 1000 = 19800000 ms, truncated to int.
                offset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                // an unparsable offset keeps the previous value
            }

            timeView.setText(getContext().getString(R.string.title_hourly_weather) + " "
                    + DateFormatter.formatDate(getActivity(), time * 1000, offset));

            updateHourlyList(weather.getHourly().getData());

            timeZone = weather.getTimezone();
            // The moon phase comes only from dayData set through setDayData. Without it,
            // setMoonPhase is not called on the new adapter.
            adapter = new WeatherDetailsAdapter(getActivity(), hourlyList, null, weather.getTimezone(), offset, WeatherConfig.FORECAST_TYPE_HOURLY, !isCelsius(), is12HourFormat());
            if (dayData != null) {
                adapter.setMoonPhase(dayData.getMoonPhase());
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // An empty result hides the list and shows the placeholder. Because loading is now
            // false, updateBanners also attaches the empty-state banner.
            if (hourlyList.size() == 0) {
                listView.setVisibility(View.GONE);
                placeholder.showPlaceholder(R.drawable.bg_search_location);
                updateBanners();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(RequestType type, String data, String addressName) {
        super.onSuccess(type, data, addressName);

        // The spinner is hidden for every request type, but the pending flag is cleared only for
        // hourly responses.
        progressBar.setVisibility(View.GONE);

        loading = false;

        if (type.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            requester.setRequestPending(false);

            WeatherEntity weather = WeatherUtils.parseWeather(data);

            // An unparsable response leaves the screen as it is, with the spinner already hidden.
            if (weather == null) {
                return;
            }
            try {
                // Only a response that has a currently block is displayed and cached. Exceptions
                // from displaying or saving are logged, not rethrown.
                if (weather.getCurrently() != null) {
                    showWeather(weather);
                    String cachedKey = (useCurrentAddress) ? "CURRENT_ADDRESS" : this.addressName;
                    // Here addressName is the callback parameter, not the field. The cache key is
                    // built the same way loadData builds it: the fixed current-location key or the
                    // field.
                    ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), addressName, cachedKey, weather);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMsg) {
        super.onError(type, errorCode, errorMsg);
        // An error only hides the spinner here. loading stays true, and the list and banners are
        // left unchanged.
        progressBar.setVisibility(View.GONE);
    }
}
