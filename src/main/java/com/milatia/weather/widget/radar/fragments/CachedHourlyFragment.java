/*
 * Shows an hourly forecast list built only from data passed in the fragment arguments; it does no
 * network or database access. onCreateView inflates the hourly layout, increments the shared
 * WeatherConfig.openCount and runs initViews. initViews sets the toolbar as the action bar,
 * attaches the shared banner ad, reads the hours, days, time zone, offset and address, and binds
 * them through a WeatherDetailsAdapter. The row lists and settings are kept in fields so the unit,
 * 12-hour and date-format callbacks can rebuild the adapter from them.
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
import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.models.weather.DataHour;
import com.milatia.weather.widget.radar.util.ViewHelper;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class CachedHourlyFragment extends BaseFragment {

    /**
     * Holds the rows the adapter displays. Every adapter built here gets this same list instance,
     * so updateList refills it in place rather than replacing it.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private ArrayList<Object> dayList = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private WeatherDetailsAdapter adapter;
    private View rootView;
    private Toolbar toolbar;
    private TextView addressNameView;
    private TextView timeView;
    private ListView listView;
    private ImageView darkBackground;
    private LinearLayout bottomBanner;
    /**
     * Read from KEY_OFFSET. It stays 0 when that argument is absent, because Bundle.getInt
     * defaults to 0.
     */
    private int offset = 0;

    private String timeZone;
    private String addressName;

    public CachedHourlyFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);

        // Static counter that DailyFragment also increments. It grows on every view inflation
        // here, so recreating the view counts again.
        WeatherConfig.openCount++;

        initViews();

        return rootView;
    }

    /**
     * A missing KEY_HOURLY argument leaves hourlyData null. This guard then keeps hourlyItems
     * empty, which later shows the placeholder instead of the list.
     */
    private void updateList() {
        if (hourlyData == null) {
            return;
        }
        hourlyItems.clear();
        hourlyItems.addAll(hourlyData);
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);
        placeholder = rootView.findViewById(R.id.iv_placeholder);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        updateBottomBanner();

        // getArguments() must be non-null here, because every read below goes through args
        // directly.
        Bundle args = getArguments();

        hourlyData = (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY");

        // KEY_DAY must hold at least one DataDay, because the moon phase below is read from
        // element 0 and cast to DataDay.
        dayList = (ArrayList<Object>) args.getSerializable("KEY_DAY");

        updateList();

        timeZone = args.getString("KEY_TIMEZONE");
        offset = args.getInt("KEY_OFFSET");
        addressName = args.getString("KEY_ADDRESS_NAME");

        addressNameView.setText(addressName);

        timeView.setText(getContext().getString(R.string.title_hourly_weather));

        // The adapter receives the inverse of isCelsius() and the current 12-hour setting when it
        // is constructed. Picking up a later change needs a new adapter, as the callbacks below
        // build.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayList, timeZone, offset, WeatherConfig.FORECAST_TYPE_HOURLY, !isCelsius(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // With no hours, the list is hidden and the inherited placeholder shows the
        // search-location image instead.
        if (hourlyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            placeholder.showPlaceholder(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        updateDarkBackground();
    }

    /**
     * Reads the preference on each call. When KEY_DARK_BACKGROUND_ENABLE was never stored, it
     * defaults to false and the image stays hidden.
     */
    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the single WeatherConfig.bannerAdView to ViewHelper for this screen's bottom
     * container. The daily and live hourly fragments pass the same view.
     */
    public void updateBottomBanner() {
        ViewHelper.attachAdView(bottomBanner, WeatherConfig.bannerAdView);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();

        // The adapter is recreated from the stored items on each of these three callbacks, so the
        // display settings from isCelsius() and is12HourFormat() are picked up again. The items
        // themselves are not reloaded.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayList, timeZone, offset, WeatherConfig.FORECAST_TYPE_HOURLY, !isCelsius(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void on12hFormatChanged() {
        super.on12hFormatChanged();

        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayList, timeZone, offset, WeatherConfig.FORECAST_TYPE_HOURLY, !isCelsius(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayList, timeZone, offset, WeatherConfig.FORECAST_TYPE_HOURLY, !isCelsius(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
