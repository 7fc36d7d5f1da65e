/*
 * Shows a daily forecast list built from the days, offset, time zone and address passed in the
 * fragment arguments; it does no loading of its own. onCreateView inflates the daily layout,
 * increments the shared WeatherConfig.openCount and runs initViews. initViews sets the toolbar as
 * the action bar, attaches the shared banner ad, copies the days into dayItems and binds them
 * through a WeatherDetailsAdapter in daily mode, with no hourly list. The unit and 12-hour
 * callbacks rebuild the adapter from the same stored fields.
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
import com.milatia.weather.widget.radar.util.ViewHelper;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class DailyFragment extends BaseFragment {

    /**
     * Row list given to the adapter as its day data. updateDayList refills this same instance
     * instead of replacing it.
     */
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataDay> days = new ArrayList<>();
    private WeatherDetailsAdapter adapter;
    private View rootView;
    private Toolbar toolbar;
    private LinearLayout bottomBanner;
    private ImageView darkBackground;
    private TextView addressNameView;
    private ListView listView;
    private int offset = 0;
    private String timeZone;
    private String addressName;

    public DailyFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);

        WeatherConfig.openCount++;

        initViews();

        return rootView;
    }

    /**
     * Requires days to be non-null, so KEY_DAY must be supplied, because ArrayList.addAll throws
     * NullPointerException for a null collection.
     */
    private void updateDayList() {
        dayItems.clear();
        dayItems.addAll(days);
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);
        placeholder = rootView.findViewById(R.id.iv_placeholder);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        updateBottomBanner();

        // Arguments must be set before the view is created, because every read below uses args
        // directly.
        Bundle args = getArguments();

        days = (ArrayList<DataDay>) args.getSerializable("KEY_DAY");
        // An absent KEY_OFFSET yields 0 and absent strings yield null. TextView.setText shows null
        // as empty text.
        offset = args.getInt("KEY_OFFSET");
        timeZone = args.getString("KEY_TIMEZONE");
        addressName = args.getString("KEY_ADDRESS_NAME");

        addressNameView.setText(addressName);

        updateDayList();
        // Daily mode passes null for the hourly list and dayItems as the day data. The unit and
        // 12-hour flags are fixed into this adapter when it is built.
        adapter = new WeatherDetailsAdapter(getActivity(), null, dayItems, timeZone, offset, WeatherConfig.FORECAST_TYPE_DAILY, !isCelsius(), is12HourFormat());
        listView.setAdapter(adapter);

        // An empty day list hides the ListView and shows the search-location image through the
        // inherited placeholder.
        if (dayItems.size() == 0) {
            listView.setVisibility(View.GONE);
            placeholder.showPlaceholder(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

        updateDarkBackground();
    }

    /**
     * The image is visible only when the KEY_DARK_BACKGROUND_ENABLE preference is true; an unset
     * preference counts as false.
     */
    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the shared WeatherConfig.bannerAdView to ViewHelper for this screen's bottom
     * container. The two hourly fragments pass the same view.
     */
    public void updateBottomBanner() {
        ViewHelper.attachAdView(bottomBanner, WeatherConfig.bannerAdView);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();

        // The adapter is rebuilt with the same stored items and settings, so the list reflects the
        // current isCelsius() and is12HourFormat() values whenever this callback runs.
        // on12hFormatChanged does the same.
        adapter = new WeatherDetailsAdapter(getActivity(), null, dayItems, timeZone, offset, WeatherConfig.FORECAST_TYPE_DAILY, !isCelsius(), is12HourFormat());
        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void on12hFormatChanged() {
        super.on12hFormatChanged();

        adapter = new WeatherDetailsAdapter(getActivity(), null, dayItems, timeZone, offset, WeatherConfig.FORECAST_TYPE_DAILY, !isCelsius(), is12HourFormat());
        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }
}
