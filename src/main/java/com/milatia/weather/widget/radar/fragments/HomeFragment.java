/*
 * Runs the home page for one saved address, showing either ad views or the current conditions with
 * an hourly and a daily forecast. setAddress picks the page type and first draws any weather
 * cached for the address id in ApplicationModules. fetchWeather then either reuses that cache or
 * asks WeatherFetcher for fresh data, and the result comes back through onSuccess or onError.
 * updateUI fills every view and stores the entity, its current and first-day data, the forecast
 * lists, the time zone and the display offset. The unit and format callbacks and the click
 * handlers read those stored values later. onCreateView, which binds the views, must run before
 * setAddress or updateUI, because both write to those views.
 */
package com.milatia.weather.widget.radar.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.network.RequestType;
import com.milatia.weather.widget.radar.network.WeatherFetcher;
import com.milatia.weather.widget.radar.adapters.DailyForecastAdapter;
import com.milatia.weather.widget.radar.adapters.HourlyForecastAdapter;
import com.milatia.weather.widget.radar.util.AppState;
import com.milatia.weather.widget.radar.util.DateFormatter;
import com.milatia.weather.widget.radar.util.ViewHelper;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.milatia.weather.widget.radar.weather.callbacks.OnItemActionListener;
import com.milatia.weather.widget.radar.weather.callbacks.OnToggleListener;
import com.milatia.weather.widget.radar.weather.callbacks.TimeUpdateListener;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Precipitation;
import com.milatia.weather.widget.radar.models.WindSpeed;
import com.milatia.weather.widget.radar.models.weather.Currently;
import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.models.weather.DataHour;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Home screen
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
  View.OnClickListener, OnItemActionListener, OnToggleListener, TimeUpdateListener {
    /**
     * Holds the inflated fragment_home layout; bindViews finds every child view through it, so it
     * must be set first.
     */
    private View rootView;
    private LinearLayout adsTwoLayout;

    private LinearLayout nativeHomeLayout;
    private LinearLayout adViewBottomLayout;
    private LinearLayout nativeAdBottomLayout;

    private LinearLayout homeWeatherLayout;
    private ScrollView weatherScroll ;
    private RelativeLayout adsLayout;
    private ScrollView adsScroll ;

    /**
     * These are filled together by updateUI; the unit and time-format callbacks later rewrite only
     * the views their setting affects.
     */
    private TextView dateText, hourText, hourTypeText, temperatureText, temperatureTypeText, minTemperatureText, maxTemperatureText,
            rainProbabilityText,  windText, summaryText,
            humidityText, precipitationText,
            apparentTemperatureText,
            sunriseText, dewPointText,
            cloudCoverText,uvIndexText,
            pressureText,
            sunsetText;

    /**
     * The tappable "detail" labels; onClick opens the dialog for each, and the layouts below hold
     * them.
     */
    private TextView detailCurrentlyText,detailWeatherText;

    private TextView chanceOfRainText;
    private TextView moonPhaseText;

    /**
     * detailCurrentlyLayout is shown or hidden by updateCurrentlyVisibility, and
     * detailWeatherLayout by hideDetailsThenShow, depending on whether their texts have content.
     */
    private LinearLayout detailCurrentlyLayout,detailWeatherLayout;

    private ImageView weatherImage, precipTypeImage;
    private ImageView moonPhaseImage;
    private ImageView shareButton;

    private ImageView rateImage;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView hourRecycler, dayRecycler;
    private DailyForecastAdapter dayAdapter;
    private HourlyForecastAdapter hourAdapter;
    private LinearLayout clickLocationLayout;
    /**
     * Built in onCreateView with this fragment as the callback target, so its results arrive in
     * onSuccess, onError and onErrorResponse.
     */
    private WeatherFetcher weatherFetcher;
    /**
     * Replaced from the arguments in onCreateView and again by setAddress;
     * ApplicationModules.getAddressId of this value keys the cached weather.
     */
    private Address address = new Address();
    /**
     * The entity last drawn by updateUI, or null until the first draw. fetchWeather only redraws
     * cached data while this is null, on12hFormatChanged returns early on null, and the detail
     * dialog and day-item handler read it.
     */
    private WeatherEntity weatherEntity;
    /**
     * Kept in one final field so updateUI can remove and re-add the very same listener instance on
     * every redraw.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::onScrollSwipeEnabled;
    /**
     * Starts as the device zone ID; updateUI swaps in the data's zone ID, which the date text and
     * the daily adapter then use.
     */
    private String timezone = TimeZone.getDefault().getID();
    /**
     * These start as non-null placeholders, so unit callbacks that fire before any data arrives
     * still have objects to read; updateUI replaces them.
     */
    private Currently currently = new Currently();
    private DataDay todayData = new DataDay();
    /**
     * Empty until updateUI assigns the entity's lists; the "more" click handlers check the hourly
     * size before opening other screens.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    /**
     * Set by setAddress; when true, updateUI also writes the entity to shared preferences under
     * KEY_ADD_DATABASE_WEATHER.
     */
    private boolean loadFromDb;

    private WeatherDetailDialogs detailDialog;

    /**
     * Copied from MainActivity in onCreateView and applied by setNetworkUnavailable, which hides
     * the rate button while it is true.
     */
    private boolean networkUnavailable = false;

    /**
     * Milliseconds added to UTC timestamps before formatting. For example, an offset string "5.5"
     * becomes 5.5 × 60 × 60 × 1000 = 19,800,000; the daylight-time check in updateUI may then
     * replace it.
     */
    private int offsetMillis = 0;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * The address is stored with putSerializable under "Address", and onCreateView reads it back
     * under that same key.
     */
    public static HomeFragment newInstance(Address address, boolean loadFromDb) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", loadFromDb);
        args.putSerializable("Address", address);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Inflates the layout, binds the views, sets the lock label and the address, and creates the
     * fetcher. Weather is only loaded once setAddress is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        try {
            // If the activity is not a MainActivity or the read fails, networkUnavailable stays false.
            networkUnavailable = ((MainActivity) getContext()).networkUnavailable;
        } catch (Exception ignored) {
        }
        // Runs after networkUnavailable is read, because bindViews ends by passing that flag to
        // setNetworkUnavailable.
        bindViews();

        // The lock label is hidden once more than three addresses are saved; with three or fewer,
        // or no list at all, it is shown.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3)
            mainActivity.getLockTextView().setVisibility(View.GONE);
        else
            mainActivity.getLockTextView().setVisibility(View.VISIBLE);

        assert getArguments() != null;
        address = (Address) getArguments().getSerializable("Address");
        // Each view creation gets a new fetcher bound to this fragment; its pending flag is
        // cleared in onSuccess and onError.
        weatherFetcher = new WeatherFetcher(this);

        return rootView;
    }

    /**
     * Looks up every view and wires the listeners. It must run before setAddress, updateUI or any
     * unit callback, since those write to the fields assigned here.
     */
    public void bindViews() {
        clickLocationLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openLocationPicker();
            }
        });
        nativeHomeLayout = (LinearLayout)rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = (LinearLayout)rootView.findViewById(R.id.ll_ads_two);
        adViewBottomLayout = (LinearLayout)rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottomLayout = (LinearLayout)rootView.findViewById(R.id.ll_native_adview_bottom);

        homeWeatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);

        detailCurrentlyLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_currently);
        detailWeatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_weather_detail);

        // Starting state: the weather page is visible, the current-conditions block is hidden
        // until updateCurrentlyVisibility decides, and the detail block is visible.
        homeWeatherLayout.setVisibility(View.VISIBLE);
        detailCurrentlyLayout.setVisibility(View.GONE);
        detailWeatherLayout.setVisibility(View.VISIBLE);

        detailCurrentlyText = (TextView) rootView.findViewById(R.id.tv_detail_currently);
        detailWeatherText = (TextView) rootView.findViewById(R.id.tv_detail_weather_detail);

        chanceOfRainText = (TextView) rootView.findViewById(R.id.tv_chance_of_rain);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);

        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);


        assert mainActivity != null;
        hourTypeText = (TextView) rootView.findViewById(R.id.tvHourType);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        temperatureTypeText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        maxTemperatureText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = (TextView) rootView.findViewById(R.id.tv_rain_probability);

        windText = (TextView) rootView.findViewById(R.id.tvWind);

        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipTypeImage = (ImageView) rootView.findViewById(R.id.ivPrecipType);
        rateImage = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareButton = (ImageView)rootView.findViewById(R.id.iv_share_home);

        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        apparentTemperatureText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = (TextView) rootView.findViewById(R.id.tv_uv_index);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        weatherImage = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseText = (TextView) rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseImage = (ImageView) rootView.findViewById(R.id.iv_moon_phases);
        dayRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
        hourRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);
        final TextView moreHour = (TextView) rootView.findViewById(R.id.llMoreHour);
        final TextView moreDay = (TextView) rootView.findViewById(R.id.llMoreDay);

        //** config ads show **//
        nativeAdBottomLayout.setVisibility(View.GONE);
        // Both bottom ad containers start hidden; updateAdsVisibility later attaches a banner into
        // adViewBottomLayout.
        adViewBottomLayout.setVisibility(View.GONE);

        // All of these share onClick, which dispatches on the view id.
        moreHour.setOnClickListener(this);
        moreDay.setOnClickListener(this);
        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        detailCurrentlyText.setOnClickListener(this);
        detailWeatherText.setOnClickListener(this);

        // Both scroll views are reset to the top so a rebuilt view does not open mid-page.
        weatherScroll.fullScroll(View.FOCUS_UP);
        adsScroll.fullScroll(View.FOCUS_UP);

        // Pull-to-refresh is allowed only while the weather page sits at the top; otherwise a
        // downward drag scrolls the page instead of starting a refresh.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(this::updateSwipeEnabled);

        shareButton.setOnClickListener(this::onShareClick);
        rateImage.setOnClickListener(this::onRateClick);

        // Applies the network flag now that rateImage exists; before bindViews,
        // setNetworkUnavailable would ignore the call.
        setNetworkUnavailable(networkUnavailable);
    }

    /**
     * Enables swipe refresh only when the scroll offset is exactly 0; any other offset disables
     * it.
     */
    private void updateSwipeEnabled() {
        if (weatherScroll.getScrollY()==0)swipeRefresh.setEnabled(true);
        else swipeRefresh.setEnabled(false);
    }

    /**
     * Switches the page to a new address; a null address is ignored and leaves the previous one in
     * place. The page becomes an ad page or a weather page. A weather page draws cached data at
     * once, and fetches when there is no cache or the cache is over 30 minutes old.
     */
    public void setAddress(Address address, boolean loadFromDb) {
        if (address == null)return;
        this.address = address;
        this.loadFromDb = loadFromDb;
        boolean isAdPage = this.address.isAdView();
        assert mainActivity != null;
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3)
            mainActivity.getLockTextView().setVisibility(View.GONE);
        else
            mainActivity.getLockTextView().setVisibility(View.VISIBLE);

        // A current-location address with no name gets the localized "current location" text, so
        // the title set next is never blank.
        if ((this.address.getFormatted_address() == null
                || this.address.getFormatted_address().isEmpty())
                && this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }
        mainActivity.setTitleText(this.address.getFormatted_address());
        // Ad page: the weather layout is hidden and two banner views are attached into the ad
        // containers.
        if (isAdPage) {

            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);

            ViewHelper.attachAdView(adsTwoLayout, WeatherConfig.bannerAdView);

            ViewHelper.attachAdView(nativeHomeLayout, WeatherConfig.bannerAdPageView);

            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {

            homeWeatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);

            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            // Weather can only be looked up or fetched when the address has geometry; without it,
            // the page is shown but stays unfilled.
            if (this.address != null && this.address.getGeometry() != null) {
                // Check if there is Weather data in DB
                WeatherEntity weatherEntity = ApplicationModules.getInstance().
                        getWeatherData(getContext(), ApplicationModules.getAddressId(this.address));

                // A cache hit sets the activity background from the cached icon and draws the
                // cached data. Drawing happens even when a fetch is also started, so the user sees
                // old data while new data loads.
                if (weatherEntity != null) {
                    int image = WeatherUtils.getBackgroundImage(weatherEntity.getCurrently().getIcon());
                    mainActivity.setHomeImage(image);
                    long updatedTime = weatherEntity.getUpdatedTime();
                    long now = System.currentTimeMillis();
                    // For example, data saved 20 minutes ago gives 1,200,000 ms, below 1,800,000,
                    // so only the cache is shown. Data saved 40 minutes ago starts fetchWeather,
                    // whose 15-minute check then sends a network request.
                    if (now - updatedTime > 1800000L)
                        fetchWeather();
                    updateUI(weatherEntity);
                } else {
                    fetchWeather();
                }
            }
        }
    }

    /**
     * Re-attaches ads for the current address. An ad page gets both page banners and scrolls to
     * the top; a weather page only gets the bottom banner.
     */
    public void updateAdsVisibility() {
        if (address.isAdView()) {

            // Update AdView Visibility
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);

            ViewHelper.attachAdView(nativeHomeLayout, WeatherConfig.bannerAdPageView);

            ViewHelper.attachAdView(adsTwoLayout, WeatherConfig.bannerAdView);
            adsScroll.fullScroll(View.FOCUS_UP);
        } else {
            ViewHelper.attachAdView(adViewBottomLayout, WeatherConfig.bannerAdView);
        }
    }

    /**
     * The flag is stored and applied only when rateImage is bound; a call made before bindViews
     * changes nothing.
     */
    public void setNetworkUnavailable(boolean networkUnavailable) {
        if (rateImage!=null){
            this.networkUnavailable = networkUnavailable;
            if (networkUnavailable){
                rateImage.setVisibility(View.GONE);
            }else {
                rateImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Decides between cached and fresh data. It needs a context and a latitude/longitude; without
     * them it does nothing. Cached data under 15 minutes old is reused. Otherwise a request is
     * sent if the network is up, and if not, a fallback background and a toast are shown. Any
     * exception inside is swallowed.
     */
    private void fetchWeather() {
        if (getContext() == null) return;
        if (this.address != null && address.getGeometry() != null
                && address.getGeometry().getLocation() != null) {

            double longitude = address.getGeometry().getLocation().getLng();
            double latitude = address.getGeometry().getLocation().getLat();
            DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);

            try {
                // Check if there is Weather data in DB
                WeatherEntity weatherEntity = ApplicationModules.getInstance().
                        getWeatherData(getContext(), ApplicationModules.getAddressId(this.address));

                // For example, data updated 10 minutes ago gives 600,000 ms, below 900,000, so it
                // is reused; at 15 minutes or more, or with no cache, the network branch runs.
                if (weatherEntity != null &&
                        System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
                    // Fetch new weather data after 15 minutes
                    DebugLog.loge("\nUse data in DB - Data updated: " +
                            UtilsLib.getDateTime(weatherEntity.getUpdatedTime(),
                                    "dd-MM-yyyy HH:mm:ss"));

                    // Cached data is drawn only when nothing is shown yet, so an already drawn
                    // entity is not redrawn on every refresh.
                    if (this.weatherEntity == null) updateUI(weatherEntity);
                    swipeRefresh.setRefreshing(false);
                    mainActivity.setLocationClickable(true);
                } else {
                    // Shows a blocking loading dialog, which onSuccess and onError dismiss once
                    // the request ends.
                    if (WeatherUtils.isNetworkAvailable(getContext())) {
                        WeatherUtils.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));

                        // Fetch new weather data from server if data in DB not found or was old
                        weatherFetcher.getWeatherData(latitude, longitude, 0L);
                    } else {
                        // Offline with no fresh cache: the default background is shown, the
                        // refresh spinner stops, and a toast reports the missing network.
                        mainActivity.setHomeImage(R.drawable.bg1);
                        swipeRefresh.setRefreshing(false);
                        UtilsLib.showToast(getContext(), getContext().
                                getString(R.string.network_not_found));
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Swipe callback: it shows the spinner and runs the same cache-or-fetch logic; a recent cache
     * ends the spinner at once inside fetchWeather.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        fetchWeather();
        mainActivity.setLocationClickable(true);
    }


    /**
     * Handles a finished request by dismissing the dialog and stopping the spinner. For a weather
     * request it parses the response, draws it, saves it under the address id, and re-enables the
     * location picker. Other request types go straight to the base class.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String url) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.dismissLoadingDialog();
        swipeRefresh.setRefreshing(false);
        if (requestType.equals((RequestType.WEATHER_REQUEST))){

            // Clears the fetcher's pending flag before parsing, so a response that fails to parse
            // still allows a later request.
            weatherFetcher.setRequestPending(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeather(response);

            // A response that does not parse is dropped: nothing is drawn or saved, but the
            // spinner and the location picker are still reset below.
            if (weatherEntity != null) {
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                // This timestamp is what the 15-minute check in fetchWeather and the 30-minute
                // check in setAddress compare against.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());

                updateUI(weatherEntity);

                if (address != null) {
                    // Check if there is Weather data in DB or NOT
                    boolean dataUpdate = false;
                    // Existence is checked before the save so refreshWidgets runs only the
                    // first time data is stored for this address.
                    if (ApplicationModules.getInstance().getWeatherData(getContext(),
                            ApplicationModules.getAddressId(address)) == null) {
                        dataUpdate = true;
                    }
                    ApplicationModules.getInstance().saveWeatherData(getContext(),
                            ApplicationModules.getAddressId(address), weatherEntity);

                    if (dataUpdate) WeatherUtils.refreshWidgets(getContext());
                }
            }

            swipeRefresh.setRefreshing(false);
            mainActivity.setLocationClickable(true);
        }

        // The base class is called last, after this fragment has updated its own views.
        super.onSuccess(requestType, response, url);
    }

    /**
     * Dismisses the loading state for any request. For weather requests it also clears the pending
     * flag, re-enables location picking, and shows a non-empty error message as a toast.
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String errorMsg) {
        WeatherUtils.dismissLoadingDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals((RequestType.WEATHER_REQUEST))){
            weatherFetcher.setRequestPending(false);
            mainActivity.setLocationClickable(true);

            // Error code -101 leaves the current background in place; every other code switches to
            // the default background.
            if (errorCode != -101) mainActivity.setHomeImage(R.drawable.bg1);
            swipeRefresh.setRefreshing(false);// update layout when error happens

            if (!errorMsg.isEmpty()){
                showToast(errorMsg);
            }
        }
        super.onError(requestType, errorCode, errorMsg);
    }

    /**
     * Volley-level failure: after the base handling, the default background is shown and the
     * spinner stops.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.setHomeImage(R.drawable.bg1);
        swipeRefresh.setRefreshing(false);// update layout when error happens
    }

    /**
     * Rewrites every temperature text in the chosen unit. Stored values are shown as they are with
     * "F", or converted with fahrenheitToCelsius and shown with "C". Both adapters are rebuilt
     * because each takes the unit flag in its constructor.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (!isCelsius()){
            apparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            temperatureText.setText(String.valueOf(Math.round(currently.getTemperature())));
            minTemperatureText.setText(String.valueOf(Math.round(todayData.getTemperatureMin())));
            maxTemperatureText.setText(String.valueOf(Math.round(todayData.getTemperatureMax())));
            temperatureTypeText.setText("F");
            dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
        }
        else{
            dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            apparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMin()))));
            maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMax()))));
            temperatureTypeText.setText("C");

            // A Celsius current temperature that rounds to 1–9 gets a leading zero, so 7 shows as
            // "07". Values of 0, 10 or more, and negatives, are shown without padding.
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 &
                    Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0){
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }else {
                temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
            }
        }
        hourAdapter = new HourlyForecastAdapter(getContext(), hourlyData, offsetMillis,
                !isCelsius(), is12HourFormat(),this, this);
        dayAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, !isCelsius(), this, this);

        hourRecycler.setAdapter(hourAdapter);
        dayRecycler.setAdapter(dayAdapter);
        hourAdapter.notifyDataSetChanged();
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the precipitation intensity in mm or inches, based on PRECIPITATION_UNIT, which
     * defaults to mm.
     */
    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        // The pattern keeps at least one integer digit and up to six decimals with no trailing
        // zeros, so 0.25 shows as "0.25" and 3.0 shows as "3".
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString())
          .equals(Precipitation.mm.toString()))
            precipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.
              inchToMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
        else
            precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
    }

    /**
     * Only the pressure text depends on this unit; WeatherUtils.getPressureText picks the unit
     * itself.
     */
    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        pressureText.setText(WeatherUtils.getPressureText(getContext(), currently.getPressure()));
    }

    /**
     * Rebuilds the wind speed text in the newly chosen unit from the stored current data.
     */
    @Override
    public void onWindUnitChanged() {
        super.onWindUnitChanged();
        updateWindText();
    }

    /**
     * Redraws sunrise, sunset, the clock and the hourly list in 24-hour or 12-hour form, using the
     * stored offset.
     */
    @Override
    public void on12hFormatChanged() {
        super.on12hFormatChanged();
        // A page with no weather yet (the ad page, a mirror page) has nothing to reformat, and a
        // throw here would stop the registry's dispatch before the pages after it.
        if (weatherEntity == null) return;
        DebugLog.loge("is12hTimeFormat: " + is12HourFormat());
        if (!is12HourFormat()) {
            // API times are in seconds and are multiplied by 1000 into milliseconds; the first
            // daily entry supplies today's sunrise and sunset.
            sunriseText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis,
                    "HH:mm"));
            sunsetText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).
                    getSunsetTime() * 1000L, offsetMillis, "HH:mm"));
        } else {
            sunriseText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis,
                    "hh:mm a"));
            sunsetText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).
                    getSunsetTime() * 1000L, offsetMillis, "hh:mm a"));
        }

        updateTime();

        // Only the hourly adapter takes a 12-hour flag, so the daily list is left as it is.
        hourAdapter = new HourlyForecastAdapter(getContext(), hourlyData, offsetMillis,
                !isCelsius(), is12HourFormat(),this, this);
        hourRecycler.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();
    }

    /**
     * Re-formats today's date for the data's time zone ID with the current date-format setting.
     */
    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        dateText.setText(DateFormatter.formatDate(getContext(), timezone));
    }

    /**
     * Draws one weather entity into every view and stores it with its parts for the callbacks and
     * click handlers. Both scroll views are reset to the top. It needs at least one daily entry,
     * because get(0) is read for today's data and for sunrise, sunset and moon phase.
     */
    private void updateUI(WeatherEntity weatherEntity) {
        if (getContext() == null) return;
        // This write happens before the null check, so it runs whenever loadFromDb is set and a
        // context exists.
        if (loadFromDb) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }

        if (weatherEntity == null) return;

        DebugLog.loge("updateUI");
        this.weatherEntity = weatherEntity;

        try {
            // The offset string is in hours and may be fractional; if it does not parse,
            // offsetMillis keeps its previous value, which is 0 before the first draw.
            offsetMillis = (int) (Float.parseFloat(
                    weatherEntity.getOffset()) * 60 * 60 * 1000);

        } catch (NumberFormatException e) {
        }

        // While the zone is in daylight time, the parsed offset is replaced by the raw offset plus
        // DST savings. The current location uses the device zone; other addresses use the data's
        // zone ID. Outside daylight time the parsed value stays.
        if (address.isCurrentAddress) {
            int defaultOffsetMillis = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                int offset = defaultOffsetMillis + TimeZone.getDefault().getDSTSavings();
                if (offsetMillis != offset) offsetMillis = offset;
            }
        } else {
            // Java's TimeZone.getTimeZone returns GMT for an ID it does not recognize, which gives
            // a raw offset of 0 with no daylight time.
            TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
            int defaultOffsetMillis = timeZone.getRawOffset();
            if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                DebugLog.logd("--------\ninDaylightTime - TimeZone: " +
                        weatherEntity.getTimezone() + "\n--------");
                int offset = defaultOffsetMillis + timeZone.getDSTSavings();
                if (offsetMillis != offset) offsetMillis = offset;
            }
        }
        weatherScroll.fullScroll(View.FOCUS_UP);
        adsScroll.fullScroll(View.FOCUS_UP);
        currently = weatherEntity.getCurrently();
        int icon = WeatherUtils.getIconResource(currently.getIcon());
        // Any summary containing "Humid" overrides the mapped icon with the humidity drawable; the
        // background below still uses the original icon code.
        if (currently.getSummary().contains("Humid")) icon = R.drawable.humidity;
        timezone = weatherEntity.getTimezone();
        dateText.setText(DateFormatter.formatDate(getContext(), timezone));
        // updateTime, called below, rewrites this with the current clock time in the same offset
        // and format.
        hourText.setText(DateFormatter.formatTime(currently.getTime() * 1000L, offsetMillis, "HH:mm"));
        //描述
        summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(),getContext()));
        hourlyData = weatherEntity.getHourly().getData();
        dailyData = weatherEntity.getDaily().getData();
        todayData = dailyData.get(0);

        // Same sunrise and sunset formatting as on12hFormatChanged, chosen by the current 12-hour
        // setting.
        if (!is12HourFormat()) {
            sunriseText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime()* 1000L, offsetMillis,"HH:mm"));
            sunsetText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).
                    getSunsetTime() * 1000L, offsetMillis, "HH:mm"));
        } else {
            sunriseText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "hh:mm a"));
            sunsetText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).
                    getSunsetTime() * 1000L, offsetMillis, "hh:mm a"));
        }

        updateTime();

        // Same unit rule as onTemperatureUnitChanged: "F" shows raw values, and "C" shows
        // converted values with the 1–9 leading zero.
        if (!isCelsius()){
            temperatureText.setText(String.valueOf(Math.round(currently.getTemperature())));
            minTemperatureText.setText(String.valueOf(Math.round(todayData.getTemperatureMin())));
            maxTemperatureText.setText(String.valueOf(Math.round(todayData.getTemperatureMax())));
            temperatureTypeText.setText("F");
        }

        else{
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 &
                    Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0){
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }else {
                temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
            }

            minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMin()))));
            maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMax()))));
            temperatureTypeText.setText("C");
        }

        weatherImage.setImageResource(icon);
        // Cloud cover and humidity are fractions; 0.42 becomes Math.round(42.0) = 42, shown as
        // "42%".
        cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0))+"%");

        // Update Humidity
        humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0))+"%");

        // Update MoonPhases
        moonPhaseText.setText(WeatherUtils.getMoonPhaseText(Double.parseDouble(
          weatherEntity.getDaily().getData().get(0).getMoonPhase()), getContext()));
        // The moon phase arrives as a string and is parsed to a double for both the label and the
        // icon.
        moonPhaseImage.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(
          weatherEntity.getDaily().getData().get(0).getMoonPhase())));

        // Update UV index
        int uvIndex = (int) (currently.getUvIndex());
        String uvIndexMsg = WeatherUtils.getUvIndexLevel(getContext(), currently.getUvIndex());
        uvIndexText.setText(uvIndex + " (" + uvIndexMsg + ")");

        // Builds "(type) NN%" from the precipitation type and probability. For example, "0.5"
        // gives "(type) 50%". A null probability counts as "0" and gives 0%; an unparseable string
        // also gives 0%.
        StringBuilder rainInfo = new StringBuilder();
        rainInfo.append("(" + WeatherUtils.getPrecipTypeText(getContext(), currently.getPrecipType()) + ")");
        try {
            rainInfo.append(" ");
            rainInfo.append((int) (100 * Float.parseFloat(currently.getPrecipProbability() != null
              ? currently.getPrecipProbability() : "0")));
        } catch (NumberFormatException e) {
            rainInfo.append(" " + 0);
        }
        rainInfo.append("%");

        // The same rain text goes into both the detail grid and the current-conditions block.
        chanceOfRainText.setText(rainInfo.toString().trim());
        rainProbabilityText.setText(rainInfo.toString().trim());

        DecimalFormat decimalFormat = new DecimalFormat("#0.######");


        if (!isCelsius()){
            dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
            apparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
        }else {
            dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            apparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
        }

        // updateWindText writes the wind speed into windText; the wind direction follows it.
        updateWindText();
        // This runs after updateWindText, so the direction is appended to the speed text it just
        // set.
        windText.append(" " + WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));

        // Same unit choice and format as onPrecipitationUnitChanged, so both paths show identical
        // text.
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) +
                    " " + getContext().getString(R.string.unit_mm)));
        }
        else {
            precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " +
                    getContext().getString(R.string.unit_in));
        }
        pressureText.setText(WeatherUtils.getPressureText(getContext(), currently.getPressure()));

        // The hourly list scrolls horizontally; a new adapter and layout manager are set on every
        // draw with the current unit and 12-hour flags.
        hourAdapter = new HourlyForecastAdapter(getContext(), hourlyData, offsetMillis,
                !isCelsius(), is12HourFormat(),this, this);
        LinearLayoutManager hourLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.
          HORIZONTAL, false);
        hourRecycler.setLayoutManager(hourLayoutManager);
        hourRecycler.setItemAnimator(new DefaultItemAnimator());
        hourRecycler.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();

        dayAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, !isCelsius(), this, this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        dayRecycler.setLayoutManager(manager);
        dayRecycler.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is off, so the daily list moves with the outer weather ScrollView
        // instead of scrolling on its own.
        dayRecycler.setNestedScrollingEnabled(false);

        // The 600-pixel minimum height is applied only on Android 6.0 (API 23) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dayRecycler.setMinimumHeight(600);
        }

        dayRecycler.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();
        // The precipitation icon reuses the current-conditions icon chosen above, including the
        // humidity override.
        precipTypeImage.setImageResource(icon);// Update imagIcon Rain, sun,....( Precipitation)

        int image = WeatherUtils.getBackgroundImage(currently.getIcon());

        mainActivity.setHomeImage(image);

        // One scroll listener, however often updateUI runs.
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        // Posted to run after the current pass, when the summary, wind and rain texts set above
        // are in place.
        summaryText.post(this::updateCurrentlyVisibility);

        //Get Details
        hideDetailsThenShow();
        //For Scroll
        scheduleHourScroll();

    }

    /**
     * Same rule as updateSwipeEnabled; this is the listener instance held in scrollListener.
     */
    private void onScrollSwipeEnabled() {
        if (weatherScroll.getScrollY()==0)swipeRefresh.setEnabled(true);
        else swipeRefresh.setEnabled(false);
    }

    /**
     * Shows the current-conditions block when at least one of summary, wind or rain text has
     * content.
     */
    private void updateCurrentlyVisibility(){

        // Hide the currently block when none of its texts has content
        if (!WeatherUtils.hasText(summaryText)
          && !WeatherUtils.hasText(windText)
          && !WeatherUtils.hasText(rainProbabilityText)){
            detailCurrentlyLayout.setVisibility(View.GONE);
        }else {
            detailCurrentlyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the detail block, then posts a check to the thread's message queue so it runs after
     * the texts for this draw are set.
     */
    private void hideDetailsThenShow(){

        detailWeatherLayout.setVisibility(View.GONE);
        new Handler().post(this::showDetailWeatherIfData);

    }

    /**
     * The detail block comes back if any one of its eleven texts has content; if none do, it stays
     * hidden.
     */
    private void showDetailWeatherIfData(){

        if (WeatherUtils.hasText(humidityText ) || WeatherUtils.hasText(chanceOfRainText) || WeatherUtils.hasText(moonPhaseText)
          || WeatherUtils.hasText(precipitationText )||WeatherUtils.hasText(apparentTemperatureText) || WeatherUtils.hasText(sunriseText)
          || WeatherUtils.hasText(dewPointText) || WeatherUtils.hasText(cloudCoverText) || WeatherUtils.hasText(uvIndexText)
          || WeatherUtils.hasText(pressureText) || WeatherUtils.hasText(sunsetText)){
            detailWeatherLayout.setVisibility(View.VISIBLE);
        }
    }

    private void scheduleHourScroll() {
        new Handler().post(this::scrollHourToEnd);
    }

    /**
     * When WeatherUtils.shouldScrollToLastHour allows it, the hourly list scrolls to its last
     * item; any exception, such as a missing adapter, is only logged.
     */
    private void scrollHourToEnd() {
        if (WeatherUtils.shouldScrollToLastHour(getContext())){
            try {
                hourRecycler.smoothScrollToPosition(hourRecycler.getAdapter().getItemCount()-1);
            }catch (Exception e){
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Builds the wind speed in the unit stored under WIND_SPEED_UNIT, which defaults to Kmh. Kmh,
     * Ms, Knot and Fts convert the stored speed; any other value shows the raw speed with the mile
     * label. It returns early if currently is null.
     */
    private void updateWindText(){
        if (currently == null) return;
        StringBuilder text = new StringBuilder();

        // Each branch reads the preference again and compares it with the enum's toString, so a
        // stored "Ms" skips the first test and matches the second.
        if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            text.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed())))).append(" ").append(getContext().getString(R.string.distance_km));
        }
        else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){
            text.append(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed())))).append(" ").append(getContext().getString(R.string.distance_ms));
        }
        else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())){
            text.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(currently.getWindSpeed())))).append(" ").append(getContext().getString(R.string.distance_knot));
        }
        else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())){
            text.append(String.valueOf(Math.round(WeatherUtils.mphToFts(currently.getWindSpeed())))).append(" ").append(getContext().getString(R.string.distance_fts));
        }
        else {
            text.append(String.valueOf(Math.round(currently.getWindSpeed()))).append(" ").append(getContext().getString(R.string.distance_mi));
        }
        windText.setText(text.toString());
    }


    /**
     * Share button handler, passed the host activity.
     */
    private void onShareClick(View view) {
        AppState.shareApp(getActivity());
    }


    /**
     * Rate button handler; setNetworkUnavailable hides this button while offline.
     */
    private void onRateClick(View view) {
        WeatherUtils.rateApp(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * TimeUpdateListener callback, also called by updateUI and on12hFormatChanged. The 24-hour
     * form writes "HH:mm" and clears the AM/PM view; the 12-hour form writes "hh:mm" and puts "a"
     * in that view. Formatting errors are logged.
     */
    @Override
    public void updateTime() {
        try {
            if (!is12HourFormat()) {
                hourText.setText(DateFormatter.formatCurrentTime(offsetMillis, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(DateFormatter.formatCurrentTime(offsetMillis, "hh:mm"));
                hourTypeText.setText(DateFormatter.formatCurrentTime(offsetMillis, "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Dispatches clicks by view id: the two "more" links open other screens with the stored data,
     * and the two detail labels open dialogs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMoreHour:
                    if (hourlyData.size() != 0) {
                        // The hourly screen receives both lists, the zone ID, the offset and the
                        // address name as Serializable and primitive arguments, and only opens
                        // when hourly data exists.
                        mainActivity.cachedHourlyFragment = new CachedHourlyFragment();
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("KEY_HOURLY", hourlyData);
                        arguments.putSerializable("KEY_DAY", dailyData);
                        arguments.putString("KEY_TIMEZONE", timezone);
                        arguments.putInt("KEY_OFFSET", offsetMillis);
                        arguments.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                        mainActivity.cachedHourlyFragment.setArguments(arguments);
                        // The static navigation drawer is locked closed before the new screen is
                        // shown.
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.cachedHourlyFragment, true);
                    }
                break;
            case R.id.llMoreDay:
                    if (hourlyData.size() != 0) {
                        // The daily screen gets the same arguments without the hourly list.
                        mainActivity.dailyFragment = new DailyFragment();
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("KEY_DAY", dailyData);
                        arguments.putString("KEY_TIMEZONE", timezone);
                        arguments.putInt("KEY_OFFSET", offsetMillis);
                        arguments.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                        mainActivity.dailyFragment.setArguments(arguments);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.dailyFragment, true);
                    }
                break;
            case R.id.tv_detail_currently:
                // One dialog helper is created on first use and reused for later taps.
                if (detailDialog==null) detailDialog = new WeatherDetailDialogs();
                detailDialog.showCurrentlyDialog(getContext(),currently, offsetMillis, timezone,todayData);
                break;
            case R.id.tv_detail_weather_detail:
                if (detailDialog==null) detailDialog = new WeatherDetailDialogs();
                detailDialog.showWeatherDetailDialog(getContext(), weatherEntity, currently, offsetMillis);
                break;

        }
    }

    @Override
    public void onToggle(View v, boolean showing) {

    }

    /**
     * Handles taps on daily list items. Once weather is loaded, tapping a day opens an hourly
     * screen for that day's time at this address's coordinates. Any exception, such as a missing
     * geometry, is logged and the tap does nothing.
     */
    @Override
    public void onItemAction(View view, int position, boolean longClick) {
        switch (view.getId()) {
            case R.id.tvDayItem:
                try {
                    if(weatherEntity !=null){
                        String addressName = address.getFormatted_address();
                        double latitude = address.getGeometry().getLocation().getLat();
                        double longitude = address.getGeometry().getLocation().getLng();
                        // The tapped position indexes straight into the daily data list that the
                        // adapter was built from.
                        long time = weatherEntity.getDaily().getData().get(position).getTime();
                        mainActivity.hourlyFragment=HourlyFragment.newInstance(addressName, timezone
                          , latitude, longitude, time);
                        if (address.isCurrentAddress){
                            // The current-location flag is passed on so the hourly screen knows it
                            // belongs to the device location.
                            mainActivity.hourlyFragment.setUseCurrentAddress(true);
                        }
                        mainActivity.hourlyFragment.setDayData(weatherEntity.getDaily().getData().get(position));
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.hourlyFragment, true);
                    }

                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
        }
    }
}
