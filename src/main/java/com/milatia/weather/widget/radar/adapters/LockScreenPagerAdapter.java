/*
 * Builds the two pages of a weather lock screen that is shown from a service. Page 0 is a banner
 * with a clock, current conditions, an hourly strip, an unlock bar and settings and camera
 * buttons. Page 1 is a detailed view with extra readings and hourly and daily lists. Both pages
 * are filled once, when the pager instantiates them, from the weather entity and the address given
 * to the constructor, with units and time format read from preferences at that moment. The
 * constructor registers a minute-tick receiver and three event listeners; the owner must call
 * unregisterTimeTick when done, while destroyItem drops the listeners. Clicks go to the toggle
 * handler, and the settings dialog writes the notification and lock-screen preferences back.
 */
package com.milatia.weather.widget.radar.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.Precipitation;
import com.milatia.weather.widget.radar.models.Pressure;
import com.milatia.weather.widget.radar.models.weather.Currently;
import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.models.weather.DataHour;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.news.NewsInitializer;
import com.milatia.weather.widget.radar.service.CheckScreenStateService;
import com.milatia.weather.widget.radar.util.DateFormatter;
import com.milatia.weather.widget.radar.util.NotificationPermissionChecker;
import com.milatia.weather.widget.radar.util.NotificationScheduler;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.milatia.weather.widget.radar.weather.callbacks.OnToggleListener;
import com.milatia.weather.widget.radar.weather.callbacks.TimeUpdateListener;
import com.milatia.weather.widget.radar.weather.events.wind.WindUnitListener;
import com.milatia.weather.widget.radar.weather.events.temperature.TemperatureUnitListener;
import com.milatia.weather.widget.radar.weather.events.lifecycle.PageEventListener;
import com.milatia.weather.widget.radar.weather.events.temperature.TemperatureUnitRegistry;
import com.milatia.weather.widget.radar.weather.events.wind.WindUnitRegistry;
import com.milatia.weather.widget.radar.weather.customview.UnlockBar;
import com.milatia.weather.widget.radar.weather.indicator.LockScreenCallbacks;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The adapter is its own listener for clock ticks, unit changes and page lifecycle events; of
 * those listener methods only updateTime does any work, and the others are empty.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements TimeUpdateListener,
		WindUnitListener, TemperatureUnitListener,
		PageEventListener {

	/**
	 * Points at the banner's hour view once populateBannerView has run; until then it is null and
	 * updateTime does nothing.
	 */
	private TextView timeText;

	/**
	 * Points at the banner's AM/PM view, which is set to an empty string in 24-hour mode.
	 */
	private TextView periodText;

	private Context context;

	/**
	 * Holds the most recently inflated page-0 view; setAddress looks up the address view in it
	 * when the holder lacks it.
	 */
	View bannerView;

	View homeView;

	ViewHolder bannerHolder;

	ViewHolder homeHolder;

	/**
	 * May be null; then both pages are still inflated, the banner controls are still wired, and
	 * the weather fields keep their layout defaults.
	 */
	private WeatherEntity weather;

	private OnToggleListener actionHandler;

	private ScreenListener screenListener;

	private LockScreenCallbacks pageIndicator;

	private String address;

	private NotificationPermissionChecker permissionChecker;

	private ViewPager viewPager;

	/**
	 * Holds the location's UTC offset in milliseconds, used for sunrise, sunset and hourly times;
	 * it stays 0 when weather is null or the offset cannot be parsed.
	 */
	private int offsetMillis = 0;

	public LockScreenPagerAdapter(Service context,  WeatherEntity weather, String address,
			 OnToggleListener actionHandler,
			  ScreenListener screenListener,
			 LockScreenCallbacks pageIndicator, NotificationPermissionChecker permissionChecker, ViewPager viewPager) {
		this.context = context;
		this.weather = weather;
		this.actionHandler = actionHandler;
		this.screenListener = screenListener;
		this.pageIndicator = pageIndicator;
		this.address = address;
		TemperatureUnitRegistry.register(this);
		WeatherConfig.lifecycleRegistry.addListener(this);
		WindUnitRegistry.register(this);
		this.permissionChecker = permissionChecker;
		this.viewPager = viewPager;

		// ACTION_TIME_TICK arrives once a minute while registered, so the banner clock keeps
		// moving; the registration lasts until unregisterTimeTick.
		this.context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

		try{
			// Converts the offset in hours to milliseconds: for example "5.5" gives 5.5 × 60 × 60
			// × 1000 = 19800000, and "-4" gives -14400000.
			if(weather != null) offsetMillis = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
		} catch(NumberFormatException | NullPointerException e){
		}
	}

	/**
	 * As a field initializer it runs before the constructor body, so the receiver already exists
	 * when the constructor registers it.
	 */
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTime();
		}
	};

	/**
	 * Call this once when the lock screen is torn down; unregistering a receiver that is not
	 * registered throws IllegalArgumentException, which is printed and swallowed here.
	 */
	public void unregisterTimeTick(){
		try{
			context.unregisterReceiver(timeTickReceiver);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The position chooses the page; any position other than 0 or 1 returns null, and getCount
        // keeps the pager within those two.
        switch (position) {
            case 0:
                assert inflater != null;
                bannerView = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                // Inserting at index 0 and index 1 keeps the banner ahead of the details page in
                // the container's child order.
                container.addView(bannerView, 0);
                bannerHolder = new ViewHolder();
                // A new holder is made on every rebuild, so setAddress and the settings dialog
                // work on the newest views; a dialog cached in an older holder is not reused.
                populateBannerView(bannerView, bannerHolder);
                return bannerView;
            case 1:
                assert inflater != null;
				homeView = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                container.addView(homeView, 1);
                homeHolder = new ViewHolder();
                populateHomeView(homeView, homeHolder);
                return homeView;
        }
		return null;
	}
	
	/**
	 * Stores the address for pages built later and also writes it into pages already built. A
	 * missing view reference is looked up again, which happens for the home page when weather was
	 * null at build time.
	 */
	public void setAddress(String address){
		this.address = address;
		try {
			DebugLog.loge(address);
			if (bannerHolder != null) {
				if (bannerHolder.addressText == null) {
					bannerHolder.addressText = bannerView.findViewById(R.id.tv_address_lock);
				}
				bannerHolder.addressText.setText(address);
			}
			if (homeHolder != null) {
				if (homeHolder.nameText == null) {
					homeHolder.nameText = homeView.findViewById(R.id.tv_name_lock);
				}
				homeHolder.nameText.setText(address);
			}

		}catch (Exception e){
			DebugLog.loge(e);
		}
	}

	@SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
    private void populateHomeView(View view, final ViewHolder vh) {
		if (weather != null) {
            // The icon comes from the condition code, but any summary containing "Humid"
            // (case-sensitive) shows the humidity icon instead; the banner uses the same rule.
            int resId = WeatherUtils.getIconResource(weather.getCurrently().getIcon());
            if (weather.getCurrently().getSummary().contains("Humid")) {
                resId = R.drawable.humidity;
            }

			// These preferences are stored as strings: only "true", in any case, parses to true,
			// so a missing key means Celsius and 24-hour time.
			boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this.context));
			boolean is12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context));
			vh.adsBannerLayout = view.findViewById(R.id.ll_ads_banner_lock_screen);
			vh.nativeTopLayout = view.findViewById(R.id.ll_native_adview_lock_top);
			vh.nativeBottomLayout = view.findViewById(R.id.ll_native_adview_lock_botton);
			vh.detailTemperatureText = view.findViewById(R.id.tv_temperature_lock_details);
			vh.detailTempUnitText = view.findViewById(R.id.tv_type_temperature_details);
			vh.detailMaxTempText = view.findViewById(R.id.tv_temperature_max_lock_details);
			vh.detailMinTempText = view.findViewById(R.id.tv_temperature_min_lock_details);
			vh.windDirectionText = view.findViewById(R.id.tv_wind_details);
			vh.detailWindSpeedText = view.findViewById(R.id.tv_wind_speed_details);
			vh.detailSummaryText = view.findViewById(R.id.tv_summary_details);
			vh.precipIcon = view.findViewById(R.id.iv_precip_type_lock_details);
			vh.dayList = view.findViewById(R.id.rv_day_lock_details);
			vh.detailHourList = view.findViewById(R.id.rv_hour_lock_details);
            vh.nameText = view.findViewById(R.id.tv_name_lock);
            vh.humidityText = view.findViewById(R.id.tvHumidity);
			vh.precipitationText = view.findViewById(R.id.tvPrecipitation);
			vh.feelsLikeText = view.findViewById(R.id.tvWillHome);
			vh.sunriseText = view.findViewById(R.id.tvSunrise);
			vh.dewPointText = view.findViewById(R.id.tvDewPoint);
			vh.cloudCoverText = view.findViewById(R.id.tvCloudCover);
			vh.pressureText = view.findViewById(R.id.tvPressure);
			vh.sunsetText = view.findViewById(R.id.tvSunset);
			vh.chanceOfRainText = view.findViewById(R.id.tv_chance_of_rain);
			vh.uvIndexText = view.findViewById(R.id.tv_uv_index);
			vh.moonPhaseText = view.findViewById(R.id.tv_moon_phases);
			vh.moonPhaseIcon = view.findViewById(R.id.iv_moon_phases);
			vh.homeWeatherIcon = view.findViewById(R.id.ivWeatherHome);
            vh.shareButton = view.findViewById(R.id.iv_share_details_lock);
            vh.rateButton = view.findViewById(R.id.iv_rate_details_lock);

			Currently currently = weather.getCurrently();
			ArrayList<DataDay> days = weather.getDaily().getData();
			ArrayList<DataHour> hours = weather.getHourly().getData();

			// The first daily entry is treated as today for min/max temperature, moon phase,
			// sunrise and sunset, so the daily list needs at least one entry.
			DataDay dataDay = weather.getDaily().getData().get(0);


            String timezone = weather.getTimezone();

			vh.nameText.setText(address);
			vh.nameText.setSelected(true);
			vh.shareButton.setOnClickListener(this::onShareClick);
			vh.rateButton.setOnClickListener(this::onRateClick);
			// Cloud cover and humidity arrive as fractions from 0 to 1 and are shown as
			// percentages: 0.63 becomes "63 %".
			vh.cloudCoverText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getCloudCover() * 100.0))));;
			vh.precipIcon.setImageResource(resId);
			vh.homeWeatherIcon.setImageResource(resId);
			vh.humidityText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getHumidity() * 100.0))));
			vh.detailSummaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
			vh.windDirectionText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
			vh.uvIndexText.setText(WeatherUtils.getUvIndexLevel(context, currently.getUvIndex()));
			// The moon phase arrives as a string and is parsed to a double, so it must hold a
			// number.
			vh.moonPhaseText.setText(WeatherUtils.getMoonPhaseText(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), context));
			vh.moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
			// Builds text such as "(Rain) 40%" from the precipitation type and a probability of
			// "0.4"; a null probability counts as "0", and unparseable text appends " 0".
			StringBuilder sbChanceRain = new StringBuilder();
			sbChanceRain.append("(")
					.append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType()))
					.append(")");
			try {
				sbChanceRain.append(" ").append((int) (100 * Float.parseFloat(
						currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability())));
			} catch (NumberFormatException e) {
				sbChanceRain.append(" 0");
			}
            sbChanceRain.append("%");
			vh.chanceOfRainText.setText(sbChanceRain.toString().trim());
			// Sunrise and sunset are in seconds, so they are multiplied by 1000 and passed with
			// offsetMillis; the pattern is "HH:mm" (e.g. "06:42") or "hh:mm a" (e.g. "06:42 AM").
			if (!is12HourFormat) {
				vh.sunriseText.setText(DateFormatter.formatTime(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "HH:mm"));
				vh.sunsetText.setText(DateFormatter.formatTime(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "HH:mm"));
			} else {
				vh.sunriseText.setText(DateFormatter.formatTime(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "hh:mm a"));
				vh.sunsetText.setText(DateFormatter.formatTime(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "hh:mm a"));
			}

			// Pressure arrives in millibars and the preference selects the conversion. The default
			// and any unknown value fall through to mbar, and hPa shows the same number with a
			// different label, since 1 hPa equals 1 mbar.
			if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
				vh.pressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(currently.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                vh.pressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToInHg(currently.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                vh.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else vh.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
			// Limit digit
			DecimalFormat digAfter = new DecimalFormat("#0.######");

            vh.detailWindSpeedText.setText(WeatherUtils.getWindSpeedText(context, currently.getWindSpeed()));
            // Precipitation intensity arrives in inches; it is converted only for the mm unit,
            // which is also the default.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString()))
                vh.precipitationText.setText(String.valueOf(digAfter.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            else{
            	vh.precipitationText.setText(String.format("%s %s", String.valueOf(digAfter.format(currently.getPrecipIntensity())), context.getString(R.string.unit_in)));
			}

			/* temp */
			if (isFahrenheit) {
				vh.feelsLikeText.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
				vh.detailTempUnitText.setText("f");
				vh.detailTemperatureText.setText(String.format("%d", Math.round(currently.getTemperature())));
				vh.detailMinTempText.setText(String.format("%d", Math.round(dataDay.getTemperatureMin())));
				vh.detailMaxTempText.setText(String.format("%d", Math.round(dataDay.getTemperatureMax())));
				vh.dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
			} else {
				vh.feelsLikeText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
				vh.detailTempUnitText.setText("c");
				// A rounded Celsius value from 1 to 9 is padded to two digits: 41 °F is 5 °C and
				// shows "05"; 0 and negative values are not padded.
				if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {

					vh.detailTemperatureText.setText(String.format("0%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
				} else {

					vh.detailTemperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
				}
				vh.detailMinTempText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
				vh.detailMaxTempText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
				vh.dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
			}
            /* hour */
            HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(context, hours, offsetMillis, isFahrenheit, is12HourFormat, null, this);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            vh.detailHourList.setLayoutManager(horizontalLayoutManager);
            vh.detailHourList.setItemAnimator(new DefaultItemAnimator());
            vh.detailHourList.setAdapter(hourlyForecastAdapter);
            hourlyForecastAdapter.notifyDataSetChanged();
            /* day */
            DailyForecastAdapter dailyForecastAdapter = new DailyForecastAdapter(context, days, timezone, isFahrenheit, null, null);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            vh.dayList.setLayoutManager(layoutManager);
            vh.dayList.setItemAnimator(new DefaultItemAnimator());
            // Turning nested scrolling off keeps the day list out of nested scrolling, so the
            // surrounding page does the scrolling.
            vh.dayList.setNestedScrollingEnabled(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The 600-pixel minimum height applies only from API 23.
				vh.dayList.setMinimumHeight(600);
			}
            vh.dayList.setAdapter(dailyForecastAdapter);
            dailyForecastAdapter.notifyDataSetChanged();
			vh.detailHourList.setOnTouchListener((v, event) -> onHourlyTouch(vh, v, event));
		}
	}

	/**
	 * Share and rate both pass the clicked view with true, so the handler tells them apart by the
	 * view.
	 */
	private void onShareClick(View v){
		actionHandler.onToggle(v, true);
	}

	private void onRateClick(View v){
		actionHandler.onToggle(v, true);
	}

	/**
	 * Tells the indicator that a child list is being touched, then lets the list handle the event
	 * and returns its result, so the touch counts as consumed only when the list consumes it.
	 */
	private boolean onHourlyTouch(ViewHolder vh, View v, MotionEvent event){
        if(pageIndicator != null) pageIndicator.onChildTouched();
        return vh.detailHourList.onTouchEvent(event);
    }

	@SuppressLint("ClickableViewAccessibility")
	private void populateBannerView(View view, final ViewHolder vh) {
		try {
			// Everything here sits inside one try block, so any failure is logged and leaves the
			// banner partly filled rather than stopping page creation.
			boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this.context));
			boolean is12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context));
			
			vh.nativeLeftLayout = view.findViewById(R.id.ll_native_lock_left);
			
			vh.summaryText = view.findViewById(R.id.tv_summary_lock);
			vh.tempUnitText = view.findViewById(R.id.tv_type_temperate_lock);
			vh.hourText = view.findViewById(R.id.tv_time_hour_lock);
			vh.timeTypeText = view.findViewById(R.id.tv_type_time_lock_home);
			vh.dayText = view.findViewById(R.id.tv_time_day_lock);
			vh.temperatureText = view.findViewById(R.id.tv_temperature_lock);
			vh.maxTempText = view.findViewById(R.id.tv_temperature_max_lock);
			vh.minTempText = view.findViewById(R.id.tv_temperature_min_lock);
			vh.windSpeedText = view.findViewById(R.id.tv_wind_speed);
			vh.weatherIcon = view.findViewById(R.id.iv_thumbnail_weather);
			vh.hourList = view.findViewById(R.id.rv_hour_weather);
			vh.settingsButton = view.findViewById(R.id.iv_setting_lock);
			vh.cameraButton = view.findViewById(R.id.iv_camera_lock);
			vh.addressText = view.findViewById(R.id.tv_address_lock);
			vh.unlockBar = view.findViewById(R.id.iv_unlock);

			// Kept in fields so updateTime, run from the tick receiver, can reach the clock views
			// without the holder.
			timeText = vh.hourText;
			periodText = vh.timeTypeText;
			vh.unlockBar.start();

			vh.unlockBar.setOnUnlockListener(this::onUnlock);

			// The touch handler always returns false, so the unlock bar's own touch handling still
			// runs after the indicator is told.
			vh.unlockBar.setOnTouchListener((v, event) -> onUnlockTouch(v, event));
			vh.settingsButton.setOnClickListener((v) -> onSettingsClick(vh, v));
			vh.cameraButton.setOnClickListener(this::onCameraClick);

			vh.hourList.setOnTouchListener((v, event) -> onBannerTouch(vh, v, event));

			// The controls above are wired even without weather; only the content below needs it.
			if (weather != null) {
				Currently currently = weather.getCurrently();
				DataDay dataDay = weather.getDaily().getData().get(0);
				int resId = WeatherUtils.getIconResource(weather.getCurrently().getIcon());
				if (weather.getCurrently().getSummary().contains("Humid")) {
					resId = R.drawable.humidity;
				}

				vh.unlockBar.setContentDescription("Gif");
				vh.addressText.setText(address);
				// The date comes from the device clock without offsetMillis, as does the clock in
				// updateTime.
				vh.dayText.setText(WeatherUtils.getDateText(context, System.currentTimeMillis()));
				vh.summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
				vh.weatherIcon.setImageResource(resId);
                // Fills the clock right away instead of waiting up to a minute for the first tick.
                updateTime();
				vh.windSpeedText.setText(WeatherUtils.getWindSpeedText(context, currently.getWindSpeed()));
				/* Temp */

				if (isFahrenheit) {
					vh.temperatureText.setText("" + Math.round(currently.getTemperature()));
					vh.maxTempText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
					vh.minTempText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
					vh.tempUnitText.setText("f");
				} else {

					vh.tempUnitText.setText("c");
					// Uses the same padding rule as the home page: rounded values from 1 to 9 get
					// a leading "0".
					if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
						vh.temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
					} else {
						vh.temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
					}

					vh.maxTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
					vh.minTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
				}

				/* Hour forecast */
				ArrayList<DataHour> hours = weather.getHourly().getData();
				HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(context, hours, offsetMillis, isFahrenheit, is12HourFormat, null, this);
				LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context,
						LinearLayoutManager.HORIZONTAL, false);
				vh.hourList.setLayoutManager(horizontalLayoutManager);
				vh.hourList.setItemAnimator(new DefaultItemAnimator());
				vh.hourList.setAdapter(hourlyForecastAdapter);
				hourlyForecastAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Completing the unlock gesture dismisses the lock screen through the indicator, if one was
	 * given.
	 */
	private void onUnlock(){
		if(pageIndicator != null) pageIndicator.dismiss();
	}

	private boolean onUnlockTouch(View v, MotionEvent event){
        pageIndicator.onUnlockTouched();
		return false;
	}

	/**
	 * Reports the click to the handler first, then opens the settings dialog.
	 */
	private void onSettingsClick(final ViewHolder vh, View v){
        actionHandler.onToggle(v, true);
		showSettingsDialog(vh, v);

	}

	private void onCameraClick(View v){
		actionHandler.onToggle(v, true);
	}

	private boolean onBannerTouch(ViewHolder vh, View v, MotionEvent event) {
        if(pageIndicator != null) pageIndicator.onChildTouched();
		return vh.hourList.onTouchEvent(event);
	}

	private void showSettingsDialog(final ViewHolder vh, View view) {
		// The dialog is built once per banner holder and then reused; its toggles are reloaded
		// from preferences each time it opens.
		if (vh.settingsDialog == null) {
			vh.settingsDialog = new Dialog(context);
			Objects.requireNonNull(vh.settingsDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			assert inflater != null;
			@SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_lock_screen_settings, null);
			// requestFeature must come before setContentView, or the window throws. Because the
			// context is a service with no activity window, the dialog uses
			// TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT before that.
			vh.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				vh.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				vh.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}

			vh.settingsDialog.setContentView(dialogView);
			vh.settingsDialog.setCancelable(true);
			// The dialog content takes 90 percent of the screen width and matches its parent's height.
			WeatherUtils.setViewSize(context, dialogView, 90, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		ToggleButton tgLock = vh.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
		ToggleButton tgNotif = vh.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
		TextView tvDone = vh.settingsDialog.findViewById(R.id.tvDoneLock);

		tgNotif.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context)));
		tgLock.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
		// Without notification permission, the toggle shows the saved state but cannot be changed.
		if (permissionChecker.canPostNotifications()) {
			tgNotif.setClickable(true);
		} else {
			tgNotif.setClickable(false);
		}
		tvDone.setOnClickListener((v) -> onSettingsDone(vh, tgLock, tgNotif, v));
		vh.settingsDialog.show();
	}

	/**
	 * The steps run in this order: report the click with false, close the dialog, send the unlock
	 * broadcast, then apply the notification choice and the lock-screen choice.
	 */
	private void onSettingsDone(final ViewHolder vh, ToggleButton tgLock, ToggleButton tgNotif, View view){
        actionHandler.onToggle(view, false);
        vh.settingsDialog.dismiss();
        sendUnlockBroadcast();
        //Start notification
        if (permissionChecker.canPostNotifications()) {
            if (tgNotif.isChecked()) {
                NotificationScheduler.scheduleDailyNotifications(context);
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
            } else {
                NotificationScheduler.cancelScheduledNotifications(context);
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
            }
        } else {
            Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

        // Only switching the lock screen off takes effect here: the preference is saved, the
        // screen-state service is stopped unless news needs it, and the lock screen is dismissed.
        if (!tgLock.isChecked()) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            stopCheckService();
            pageIndicator.dismiss();
        }
    }

	private void stopCheckService() {
		// The weather news needs the service too, so it keeps running while the news is on.
		if (NewsInitializer.isNewsEnabled(context)) return;
		Intent intent = new Intent(context, CheckScreenStateService.class);
		context.stopService(intent);
	}

	/**
	 * Sends an implicit broadcast with this action string for whichever receivers listen for it.
	 */
	private void sendUnlockBroadcast() {
		Intent intent = new Intent("com.milatia.weather.widget.radar.unlock");
		context.sendBroadcast(intent);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Unregistering here runs on the first page destroyed, so the surviving page stops getting
		// unit and format events too; a later instantiateItem does not register again,
		// since that only happens in the constructor.
		TemperatureUnitRegistry.unregister(this);
		WeatherConfig.lifecycleRegistry.removeListener(this);
		WindUnitRegistry.unregister(this);
	}

	@Override
	public void onWindUnitChanged() {

	}

	@Override
	public void onTemperatureUnitChanged() {

	}

	@Override
	public int getCount() {
		// There are exactly two pages: the banner and the details.
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity comparison is enough.
		return view == object;
	}

	@Override
	public void updateTime() {
		if (timeText != null && periodText != null) {
			try {
				if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
					timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
					periodText.setText("");
				} else {
					String time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
					String meridiem = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
					timeText.setText(time);
					periodText.setText(meridiem);
				}
			} catch (Exception e) {
				DebugLog.loge(e);
			}
		}
	}

	@Override
	public void on12hFormatChanged() {
	}

	@Override
	public void onDateFormatChanged() {
	}

	@Override
	public void onPageStop() {
	}

	/**
	 * Shared by both pages: the banner holder fills the first group of fields and settingsDialog,
	 * while the home holder fills nameText and the detail fields; the rest stay null.
	 */
	private class ViewHolder {
		TextView nameText, summaryText, tempUnitText, hourText, timeTypeText, dayText, temperatureText, maxTempText, minTempText, windSpeedText, addressText;
		ImageView weatherIcon;
		UnlockBar unlockBar;
		ImageView settingsButton, cameraButton;
		RecyclerView hourList;
		LinearLayout nativeLeftLayout;
		TextView detailTemperatureText, detailTempUnitText, detailMaxTempText, detailMinTempText, detailWindSpeedText, windDirectionText, detailSummaryText, humidityText, precipitationText, feelsLikeText, sunriseText, dewPointText, cloudCoverText, pressureText, sunsetText, chanceOfRainText, moonPhaseText, uvIndexText;
		ImageView moonPhaseIcon, precipIcon, homeWeatherIcon, shareButton, rateButton;
		RecyclerView detailHourList, dayList;
		LinearLayout nativeTopLayout, nativeBottomLayout, adsBannerLayout;
		private Dialog settingsDialog;

	}

	public interface ScreenListener {

	}
}
