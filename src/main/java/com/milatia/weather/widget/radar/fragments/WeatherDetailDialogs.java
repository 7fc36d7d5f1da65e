/*
 * Shows three popup dialogs of weather readings: current conditions, a fuller breakdown of current
 * conditions, and one hourly or daily forecast entry. Each value is converted into the units
 * chosen in preferences before it is shown. Each show method inflates its layout on first use,
 * keeps that view and its child views in fields, and reuses them on every later call. Before a
 * reused view is attached to a new Dialog, it is detached from its previous parent. Values flow
 * from the model objects through WeatherUtils and DateFormatter into the cached views, and the
 * Dialog is then shown full width and centered. Wind, pressure and precipitation units come from
 * SharedPreference string keys; temperature scale and clock format come from PreferenceHelper
 * strings read as booleans.
 */
package com.milatia.weather.widget.radar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.Precipitation;
import com.milatia.weather.widget.radar.models.Pressure;
import com.milatia.weather.widget.radar.models.WindSpeed;
import com.milatia.weather.widget.radar.models.weather.Currently;
import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.models.weather.DataHour;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.util.DateFormatter;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * One instance holds three independent view caches, one per dialog kind. Keeping the same instance
 * alive means each layout is inflated only once. Every view in a cache is bound with the Context
 * passed on the first call for that dialog kind.
 */
public class WeatherDetailDialogs {

    /**
     * Stays null until the first showCurrentlyDialog call. A non-null value means every field on
     * the following lines has already been bound from it.
     */
    private View currentlyView;
    private TextView currentlyDateText;
    private TextView hourText, temperatureText, maxTemperatureText, minTemperatureText, rainProbabilityText, windText, summaryText, temperatureUnitText;
    private ImageView summaryIcon, closeIcon;
    private View currentlyContainerView;


    //detailed dialog view
    private View weatherDetailView;
    /**
     * Bound together from weatherDetailView in the same null check that inflates it, so they are
     * valid exactly when weatherDetailView is non-null.
     */
    private TextView humidityText, chanceOfRainText, precipitationText,
            apparentTemperatureText, sunriseText, dewPointText, cloudCoverText,
            uvIndexText, pressureText, sunsetText, moonPhaseText;
    private ImageView weatherIcon, moonPhaseIcon, detailCloseIcon;

    //Hourly and daily Dialog

    private View hourlyItemView;
    /**
     * Shared by the daily and hourly modes of showHourlyDetailDialog. Text a mode does not
     * overwrite keeps whatever the last call wrote, so each mode must set every field it makes
     * visible.
     */
    TextView itemSummaryText, itemTimeHourText, itemDateText, humidityItemText,
            rainChanceText,
            precipitationItemText, windSpeedText, apparentTemperatureItemText, dewPointItemText, cloudCoverItemText,
            pressureItemText, temperatureItemText, minTemperatureItemText, maxTemperatureItemText,
            windDirectionText, ozoneText, dayText, uvIndexItemText, moonPhaseItemText;
    ImageView itemWeatherIcon;
    TextView unitText;
    LinearLayout temperatureLayout, minMaxTemperatureLayout;
    View itemCloseIcon;


    /**
     * Fills the current-conditions view and shows it in a new Dialog. Live readings come from
     * currently; today's minimum and maximum come from data. timeOffset drives the clock text and
     * timeZone drives the date text. Any exception while filling or showing, such as a null
     * summary, is caught and printed. Because show() runs near the end, a failure before it means
     * no dialog appears.
     */
    public void showCurrentlyDialog(Context context, Currently currently, int timeOffset, String timeZone, DataDay data) {

        // Inflating with a null root drops the layout parameters of the XML root, so the final
        // size comes only from the window attributes set after show().
        if (currentlyView == null) {
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            currentlyDateText = (TextView) currentlyView.findViewById(R.id.tvDate);
            hourText = (TextView) currentlyView.findViewById(R.id.tvHour);
            temperatureText = (TextView) currentlyView.findViewById(R.id.tvTemperature);
            temperatureUnitText = (TextView) currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = (TextView) currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = (TextView) currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = (TextView) currentlyView.findViewById(R.id.tv_rain_probability);
            windText = (TextView) currentlyView.findViewById(R.id.tvWind);
            summaryText = (TextView) currentlyView.findViewById(R.id.tvSummary);
            summaryIcon = (ImageView) currentlyView.findViewById(R.id.iv_summary);
            closeIcon = (ImageView) currentlyView.findViewById(R.id.iv_close_dialog);
            currentlyContainerView = currentlyView.findViewById(R.id.rl_dialog_container);

        }

        try {

            // The cached view still belongs to the previous dialog's content frame. Without
            // removing it there, setContentView would throw IllegalStateException because a child
            // can have only one parent.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }

            int summaryRes = WeatherUtils.getIconResource(currently.getIcon());
            // This runs after getIconResource, so any summary containing "Humid" (case-sensitive,
            // and it also matches "Humidity") replaces the mapped icon with the humidity drawable.
            if (currently.getSummary().contains("Humid")) summaryRes = R.drawable.humidity;

            summaryIcon.setImageResource(summaryRes);

            currentlyDateText.setText(DateFormatter.formatDate(context, timeZone));
            // The 24-hour pattern gives text like "14:05"; the 12-hour pattern gives "02:05"
            // followed by the locale's AM/PM marker.
            if (!is12HourClock(context)) {
                hourText.setText(DateFormatter.formatCurrentTime(timeOffset, "HH:mm"));
            } else {
                hourText.setText(DateFormatter.formatCurrentTime(timeOffset, "hh:mm a"));
            }

            summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));


            // In Fahrenheit mode the raw readings are shown rounded. Otherwise every temperature
            // goes through fahrenheitToCelsius before rounding, so the model values are treated as
            // Fahrenheit.
            if (isFahrenheit(context)) {

                temperatureText.setText("" + Math.round(currently.getTemperature()));
                minTemperatureText.setText("" + Math.round(data.getTemperatureMin()));
                maxTemperatureText.setText("" + Math.round(data.getTemperatureMax()));
                temperatureUnitText.setText("F");
            } else {
                boolean belowTen = Math.round(WeatherUtils.fahrenheitToCelsius(currently
                        .getTemperature())) < 10;
                boolean aboveZero = Math.round(WeatherUtils.fahrenheitToCelsius(currently
                        .getTemperature())) > 0;

                // Rounded Celsius values from 1 to 9 get a leading zero, so 5 becomes "05". Zero
                // stays "0", negatives like -3 stay "-3", and 10 or more is unchanged. The
                // non-short-circuit & evaluates both flags, which are already computed.
                if (belowTen & aboveZero) {
                    temperatureText.setText("0"
                            + Math.round(WeatherUtils.fahrenheitToCelsius(currently
                            .getTemperature())));
                } else {
                    temperatureText.setText(""
                            + Math.round(WeatherUtils.fahrenheitToCelsius(currently
                            .getTemperature())));
                }
                minTemperatureText.setText(""
                        + Math.round(WeatherUtils.fahrenheitToCelsius(data.getTemperatureMin())));
                maxTemperatureText.setText(""
                        + Math.round(WeatherUtils.fahrenheitToCelsius(data.getTemperatureMax())));
                temperatureUnitText.setText("C");

            }

            // Builds "(<precip type text>) <percent>%". The probability string is parsed as a
            // float, multiplied by 100, and truncated by the int cast, so "0.5" gives 50 and
            // "0.456" gives 45. A null string counts as "0", and a non-numeric string falls into
            // the catch, which appends " 0".
            StringBuilder rainBuilder = new StringBuilder();
            rainBuilder.append("(");
            rainBuilder.append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType()));
            rainBuilder.append(")");
            try {
                rainBuilder
                        .append(" ")
                        .append((int) (Float.parseFloat(currently
                                .getPrecipProbability() == null ? "0" : currently
                                .getPrecipProbability()) * 100.0F));
            } catch (NumberFormatException ignored) {
                rainBuilder.append(" 0");
            }
            rainBuilder.append("%");
            rainProbabilityText.setText(rainBuilder.toString().trim());


            StringBuilder windStringBuilder = new StringBuilder();
            // The stored unit string is compared against each WindSpeed name in turn. A missing
            // key reads as Kmh, and each branch reads the preference again. Converted speeds are
            // rounded after conversion. An unrecognised value falls to the last branch, which
            // shows the raw rounded speed with the distance_mi label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {

                windStringBuilder.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))));
                windStringBuilder.append(" ");
                windStringBuilder.append(context.getString(R.string.distance_km));

            } else if (SharedPreference.getString(context,
                    "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Ms.toString())) {


                windStringBuilder.append((String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed())))));
                windStringBuilder.append(" ");
                windStringBuilder.append(context.getString(R.string.distance_ms));

            } else if (SharedPreference.getString(context,
                    "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Knot.toString())) {

                windStringBuilder.append((String.valueOf(Math.round(WeatherUtils.mphToKnot(currently.getWindSpeed())))));
                windStringBuilder.append(" ");
                windStringBuilder.append(context.getString(R.string.distance_knot));

            } else if (SharedPreference.getString(context,
                    "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Fts.toString())) {
                windStringBuilder.append(String.valueOf(Math.round(WeatherUtils.mphToFts(currently.getWindSpeed()))));
                windStringBuilder.append(" ");
                windStringBuilder.append(context.getString(R.string.distance_fts));
            } else {
                windStringBuilder.append(String.valueOf(Math.round(currently.getWindSpeed())));
                windStringBuilder.append(" ");
                windStringBuilder.append(context.getString(R.string.distance_mi));
            }

            // The direction is appended after the speed text, giving "<speed> <unit> <direction>".
            // The order of setText then append matters, because setText replaces any earlier text.
            String windDirection = WeatherUtils.getWindDirection(currently.getWindBearing(), context);
            windText.setText(windStringBuilder.toString());
            windText.append(" " + windDirection);


            // A new Dialog is built on every call while the content view is reused. That reuse is
            // why the parent detachment above is needed.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


            dialog.setContentView(currentlyView);
            dialog.show();
            // Copying the window's current attributes keeps every other window setting. Only the
            // width, the content-sized height and the centered gravity change, and they are
            // applied after show().
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // The listener is replaced on every call and captures this call's dialog, so the close
            // icon always dismisses the most recently shown one. Dismiss failures are logged
            // rather than thrown.
            closeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }

            });


        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows the fuller breakdown of current conditions. Sunrise, sunset and moon phase are taken
     * from the first entry of the daily list. An empty list, a null summary or a non-numeric moon
     * phase throws inside the try. That exception is logged, and because show() comes last, no
     * dialog appears.
     */
    public void showWeatherDetailDialog(Context context, WeatherEntity weatherEntity, Currently currently,
                                        int timeOffset) {
        if (weatherDetailView == null) {
            weatherDetailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            humidityText = (TextView) weatherDetailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = (TextView) weatherDetailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = (TextView) weatherDetailView.findViewById(R.id.tvPrecipitation);
            apparentTemperatureText = (TextView) weatherDetailView.findViewById(R.id.tvWillHome);
            sunriseText = (TextView) weatherDetailView.findViewById(R.id.tvSunrise);
            dewPointText = (TextView) weatherDetailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = (TextView) weatherDetailView.findViewById(R.id.tvCloudCover);
            uvIndexText = (TextView) weatherDetailView.findViewById(R.id.tv_uv_index);
            pressureText = (TextView) weatherDetailView.findViewById(R.id.tvPressure);
            sunsetText = (TextView) weatherDetailView.findViewById(R.id.tvSunset);
            moonPhaseText = (TextView) weatherDetailView.findViewById(R.id.tv_moon_phases);
            weatherIcon = (ImageView) weatherDetailView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = (ImageView) weatherDetailView.findViewById(R.id.iv_moon_phases);
            detailCloseIcon = (ImageView) weatherDetailView.findViewById(R.id.iv_close_dialog);
        }

        try {

            if (weatherDetailView.getParent() != null) {
                ((ViewGroup) weatherDetailView.getParent()).removeAllViews();
            }

            // The "Humid" summary check overrides the mapped icon here too, the same way as in the
            // current-conditions dialog.
            int iconResource = WeatherUtils.getIconResource(currently.getIcon());
            if (currently.getSummary().contains("Humid")) iconResource = R.drawable.humidity;

            // Cloud cover and humidity are treated as fractions. They are scaled by 100 and
            // rounded, so 0.456 shows as "46%", with no space before the sign in this dialog.
            cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0)) + "%");
            weatherIcon.setImageResource(iconResource);

            humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + "%");


            if (isFahrenheit(context)) {
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                apparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));

            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math
                        .round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));

            }

            // At most six fraction digits with trailing zeros dropped, and at least one integer
            // digit. 0.1234567 formats as "0.123457" and 2.5 as "2.5".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");

            // A missing key reads as mm, which converts through inchToMm. Any other stored value
            // shows the raw intensity with the unit_in label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT",
                    Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inchToMm(currently
                        .getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " "
                        + context.getString(R.string.unit_in));
            }

            // A missing key reads as mbar. mmHg and inHg convert before rounding. hPa and the mbar
            // fallback both show the same rounded raw value and differ only in their label.
            if (SharedPreference.getString(context, "PRESSURE_UNIT",
                    Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(currently.getPressure())))
                        + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT",
                    Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToInHg(currently.getPressure())))
                        + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT",
                    Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf((Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa)));

            } else {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure()))
                        + " " + context.getString(R.string.unit_mbar));
            }
            // The int cast truncates toward zero, so an index of 6.8 shows as "6". The level text
            // is still looked up from the unrounded 6.8.
            int uvValue = (int) (currently.getUvIndex());

            String uvString = WeatherUtils.getUvIndexLevel(context, currently.getUvIndex());
            uvIndexText.setText(uvValue + " (" + uvString + ")");


            StringBuilder chanceOfRainBuilder = new StringBuilder();
            chanceOfRainBuilder.append("(");
            chanceOfRainBuilder.append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType()));
            chanceOfRainBuilder.append(")");
            try {
                chanceOfRainBuilder
                        .append(" ")
                        .append((int) (Float.parseFloat(currently
                                .getPrecipProbability() == null ? "0" : currently
                                .getPrecipProbability()) * 100.0F));
            } catch (NumberFormatException ignored) {
                chanceOfRainBuilder.append(" 0");
            }
            chanceOfRainBuilder.append("%");
            chanceOfRainText.setText(chanceOfRainBuilder.toString().trim());


            if (!is12HourClock(context)) {
                // Times are multiplied by 1000 to get milliseconds, and the long literal keeps the
                // product in long arithmetic. The 12-hour branch below differs only in its
                // pattern.
                sunriseText.setText(DateFormatter.formatTime(weatherEntity
                                .getDaily().getData().get(0).getSunriseTime() * 1000L
                        , timeOffset, "HH:mm"));
                sunsetText.setText(DateFormatter.formatTime(weatherEntity
                                .getDaily().getData().get(0).getSunsetTime() * 1000L
                        , timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatTime(weatherEntity
                                .getDaily().getData().get(0).getSunriseTime() * 1000L
                        , timeOffset, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatTime(weatherEntity
                                .getDaily().getData().get(0).getSunsetTime() * 1000L
                        , timeOffset, "hh:mm a"));

            }

            // The same moon-phase string is parsed twice, once for the label and once for the
            // icon, so both always come from the same number.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseText(Double.parseDouble
                    (weatherEntity.getDaily().getData().get(0).
                            getMoonPhase()), context));

            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity
                    .getDaily().getData()
                    .get(0).getMoonPhase())));


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The view was already detached at the start of the try, so attaching it to this new
            // dialog is allowed.
            dialog.setContentView(weatherDetailView);
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            detailCloseIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }

            });

        } catch (Exception exception) {
            DebugLog.loge(exception);
        }
    }


    /**
     * Shows a single forecast entry in one of two modes. A non-null dayData selects daily mode and
     * wins even when hourData is also set; otherwise hourData selects hourly mode. Hourly mode
     * takes its moon phase from the moonPhase argument. Daily mode reads the moon phase from
     * dayData. This method has no try/catch, so parse errors and null summaries propagate to the
     * caller.
     */
    public void showHourlyDetailDialog(Context context, DataDay dayData, DataHour hourData,
                                       int timeOffset, String timeZone, String moonPhase) {

        if (hourlyItemView == null) {
            hourlyItemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            itemSummaryText = (TextView) hourlyItemView.findViewById(R.id.tv_summary_item);
            itemTimeHourText = (TextView) hourlyItemView.findViewById(R.id.tvTimeHour);
            itemDateText = (TextView) hourlyItemView.findViewById(R.id.tvDateHourly);
            humidityItemText = (TextView) hourlyItemView.findViewById(R.id.tvHumidity);
            rainChanceText = (TextView) hourlyItemView.findViewById(R.id.tv_chance_of_rain);
            precipitationItemText = (TextView) hourlyItemView.findViewById(R.id.tvPrecipitation);
            windSpeedText = (TextView) hourlyItemView.findViewById(R.id.tvWidSpeed);
            apparentTemperatureItemText = (TextView) hourlyItemView.findViewById(R.id.tvWillChill);
            dewPointItemText = (TextView) hourlyItemView.findViewById(R.id.tvDewPoint);
            cloudCoverItemText = (TextView) hourlyItemView.findViewById(R.id.tvCloudCover);
            pressureItemText = (TextView) hourlyItemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = (ImageView) hourlyItemView.findViewById(R.id.ivWeather);
            temperatureItemText = (TextView) hourlyItemView.findViewById(R.id.tvTemperature);
            minTemperatureItemText = (TextView) hourlyItemView.findViewById(R.id.tvMinTemperature);
            maxTemperatureItemText = (TextView) hourlyItemView.findViewById(R.id.tvMaxTemperature);
            windDirectionText = (TextView) hourlyItemView.findViewById(R.id.tvWindDrect);
            dayText = (TextView) hourlyItemView.findViewById(R.id.tvDay);
            unitText = (TextView) hourlyItemView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = (LinearLayout) hourlyItemView.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = (LinearLayout) hourlyItemView.findViewById(R.id.llMinMaxTemperature);
            ozoneText = (TextView) hourlyItemView.findViewById(R.id.tv_ozone);
            uvIndexItemText = (TextView) hourlyItemView.findViewById(R.id.tv_uv_index);
            moonPhaseItemText = (TextView) hourlyItemView.findViewById(R.id.tv_moon_phases);
            itemCloseIcon = hourlyItemView.findViewById(R.id.iv_close_dialog);
        }
        // Allows at most five fraction digits, one fewer than the weather detail dialog, so
        // 0.1234567 shows as "0.12346".
        DecimalFormat decimalFormat = new DecimalFormat("#0.#####");

        // When both dayData and hourData are null, no branch runs. Only this fallback icon is
        // applied, and every text keeps its previous value.
        int iconResource = R.drawable.ic_cloudy_max;
        if (dayData != null) {   //if daily data

            // Daily mode shows the day row and the min/max block, and hides the single-temperature
            // block. The hourly branch reverses all three, so each call fully decides visibility.
            dayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxTemperatureLayout.setVisibility(View.VISIBLE);


            if (isFahrenheit(context)) {

                // Daily mode shows the maximum apparent temperature and has no single current
                // temperature, only the min and max.
                apparentTemperatureItemText.setText(String.valueOf(Math.round(dayData.getApparentTemperatureMax())));
                dewPointItemText.setText(String.valueOf(Math.round(dayData.getDewPoint())));
                maxTemperatureItemText.setText(String.valueOf(Math.round(dayData.getTemperatureMax())));
                minTemperatureItemText.setText(String.valueOf(Math.round(dayData.getTemperatureMin())));

            } else {
                apparentTemperatureItemText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getApparentTemperatureMax()))));
                dewPointItemText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getDewPoint()))));
                maxTemperatureItemText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getTemperatureMax()))));
                minTemperatureItemText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getTemperatureMin()))));
            }

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT",
                    Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationItemText.setText(String.valueOf(decimalFormat.
                        format(WeatherUtils.inchToMm(dayData.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                precipitationItemText.setText(decimalFormat.format(dayData.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            if (SharedPreference.getString(context, "PRESSURE_UNIT",
                    Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(dayData.getPressure())))
                        + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT",
                    Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(WeatherUtils.mbarToInHg(dayData.getPressure())))
                        + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT",
                    Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(dayData.getPressure())) + " " + context.getString(R.string.unit_hPa));

            } else {
                pressureItemText.setText(String.valueOf(Math.round(dayData.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                // Same unit chain as the other dialogs. The preference is read once per
                // comparison, and an unknown value falls back to the raw speed with the
                // distance_mi label.
                windSpeedText.setText(Math.round(WeatherUtils.mphToKmh(dayData.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {

                windSpeedText.setText(Math.round(WeatherUtils.mphToMs(dayData.getWindSpeed())) + " " + context.getString(R.string.distance_ms));

            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.mphToKnot(dayData.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.mphToFts(dayData.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                windSpeedText.setText(Math.round(dayData.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }

            int uvValue = (int) (dayData.getUvIndex());

            String uvString = WeatherUtils.getUvIndexLevel(context, dayData.getUvIndex());
            uvIndexItemText.setText(uvValue + " (" + uvString + ")");
            // This dialog writes a space before the percent sign, so 0.456 shows as "46 %".
            cloudCoverItemText.setText(Math.round(dayData.getCloudCover() * 100.0) + " %");

            // The date line comes from formatDay using timeZone, while dayText is cleared to
            // empty. The time uses the pattern from getTimePattern instead of the is12HourClock
            // check used elsewhere.
            String day = WeatherUtils.formatDay(dayData.getTime(), timeZone, context);

            itemSummaryText.setText(WeatherUtils.getSummaryText(dayData.getSummary(), context));
            dayText.setText("");
            itemDateText.setText(day);
            itemTimeHourText.setText(DateFormatter
                    .formatTime(dayData.getTime() * 1000L, timeOffset, WeatherUtils.getTimePattern(context)));

            humidityItemText.setText(String.valueOf(Math.round(dayData.getHumidity() * 100.0)) + " %");

            // Hidden in day mode; the hour branch shows it again.
            temperatureItemText.setVisibility(View.GONE);
            windDirectionText.setText(WeatherUtils.getWindDirection(dayData.getWindBearing(), context));
            // The moon phase is read from the day entry itself. A null value throws
            // NullPointerException and a non-numeric one throws NumberFormatException, and both
            // reach the caller.
            moonPhaseItemText.setText(WeatherUtils.getMoonPhaseText(Double.parseDouble(dayData.getMoonPhase()), context));
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            builder.append(WeatherUtils.getPrecipTypeText(context, dayData.getPrecipType()));
            builder.append(")");
            // Same probability rule as above: null counts as 0, an unparseable value appends " 0",
            // and a parsed fraction is scaled by 100 and truncated.
            try {
                builder.append(" ")
                        .append((int) (Float.parseFloat(dayData
                                .getPrecipProbability() == null ? "0" : dayData
                                .getPrecipProbability()) * 100.0F));
            } catch (NumberFormatException ignored) {
                builder.append(" 0");
            }
            builder.append("%");
            rainChanceText.setText(builder.toString().trim());
            // The ozone value is concatenated as-is with the Dobson unit label, with no rounding
            // or conversion.
            ozoneText.setText(dayData.getOzone() + " " + context.getString(R.string.unit_dobson));
            iconResource = WeatherUtils.getIconResource(dayData.getIcon());

            if (dayData.getSummary().contains("Humid")) {
                iconResource = R.drawable.humidity;
            }

        } else if (hourData != null) {
            // Hourly mode makes temperatureItemText visible again, undoing the daily branch, and
            // hides the day row and the min/max block.
            dayText.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            temperatureItemText.setVisibility(View.VISIBLE);
            minMaxTemperatureLayout.setVisibility(View.GONE);

            if (isFahrenheit(context)) {
                dewPointItemText.setText(String.valueOf(Math.round(hourData.getDewPoint())));
                apparentTemperatureItemText.setText(String.valueOf(Math.round(hourData.getApparentTemperature())));
                temperatureItemText.setText(String.valueOf(Math.round(hourData.getTemperature())));
                // unitText is set only in hourly mode, because in daily mode the
                // single-temperature block that holds it is hidden.
                unitText.setText("F");

            } else {

                dewPointItemText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourData.getDewPoint()))));
                apparentTemperatureItemText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourData.getApparentTemperature()))));

                temperatureItemText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourData.getTemperature()))));
                unitText.setText("C");

            }
            if (SharedPreference.getString(context, "PRESSURE_UNIT",
                    Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(hourData.getPressure())))
                        + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT",
                    Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(WeatherUtils.mbarToInHg(hourData.getPressure())))
                        + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT",
                    Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(hourData.getPressure())) + " " + context.getString(R.string.unit_hPa));

            } else {
                pressureItemText.setText(String.valueOf(Math.round(hourData.getPressure())) + " " + context.getString(R.string.unit_mbar));

            }

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT",
                    Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationItemText.setText(String.valueOf(decimalFormat.
                        format(WeatherUtils.inchToMm(hourData.getPrecipIntensity())) + " " +
                        context.getString(R.string.unit_mm)));
            } else {
                precipitationItemText.setText(decimalFormat.format(hourData.getPrecipIntensity()) + " "
                        + context.getString(R.string.unit_in));
            }

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.mphToKmh(hourData.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.mphToMs(hourData.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.mphToKnot(hourData.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.mphToFts(hourData.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                windSpeedText.setText(Math.round(hourData.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }

            int uvValue = (int) (hourData.getUvIndex());
            String uvString = WeatherUtils.getUvIndexLevel(context, hourData.getUvIndex());
            uvIndexItemText.setText(uvValue + " (" + uvString + ")");

            // The hour text follows the clock preference directly, with no getTimePattern call as
            // in daily mode.
            if (!is12HourClock(context)) {
                itemTimeHourText.setText(DateFormatter.formatTime(hourData.getTime() * 1000L
                        , timeOffset, "HH:mm"));
            } else {
                itemTimeHourText.setText(DateFormatter.formatTime(hourData.getTime() * 1000L
                        , timeOffset, "hh:mm a"));
            }

            itemSummaryText.setText(WeatherUtils.getSummaryText(hourData.getSummary(), context));

            String day;

            // The hourly date is derived from the entry time plus timeOffset, not from timeZone as
            // in daily mode.
            day = DateFormatter.formatDate(context, hourData.getTime() * 1000L, timeOffset);
            itemDateText.setText(day);
            cloudCoverItemText.setText(String.valueOf(Math.round(hourData.getCloudCover() * 100.0)) + " %");

            humidityItemText.setText(String.valueOf(Math.round(hourData.getHumidity() * 100.0)) + " %");
            windDirectionText.setText(WeatherUtils.getWindDirection(hourData.getWindBearing(), context));
            // Hourly entries take their moon phase from the caller's string. A null or non-numeric
            // value throws out of this method.
            moonPhaseItemText.setText(WeatherUtils.getMoonPhaseText(Double.parseDouble(moonPhase), context));
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(");
            stringBuilder.append(WeatherUtils.getPrecipTypeText(context, hourData.getPrecipType()));
            stringBuilder.append(")");
            try {
                stringBuilder
                        .append(" ")
                        .append((int) (Float.parseFloat(hourData
                                .getPrecipProbability() == null ? "0" : hourData
                                .getPrecipProbability()) * 100.0F));
            } catch (NumberFormatException ignored) {
                stringBuilder.append(" 0");
            }
            stringBuilder.append("%");
            rainChanceText.setText(stringBuilder.toString().trim());
            ozoneText.setText(hourData.getOzone() + " " + context.getString(R.string.unit_dobson));
            iconResource = WeatherUtils.getIconResource(hourData.getIcon());
            if (hourData.getSummary().contains("Humid")) {
                iconResource = R.drawable.humidity;
            }
        }

        // Applied after whichever branch ran, so it receives either the mapped icon, the humidity
        // override, or the fallback.
        itemWeatherIcon.setImageResource(iconResource);
        // Detaching here, after the fields are filled, is still early enough, because it happens
        // before setContentView attaches the view to the new dialog.
        if (hourlyItemView.getParent() != null) {
            ((ViewGroup) hourlyItemView.getParent()).removeAllViews();
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(hourlyItemView);

        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // Replaces the previous listener on every call, so closing affects only the dialog created
        // by this call.
        itemCloseIcon.setOnClickListener(view -> dismissDialog(dialog, view));
    }

    /**
     * Failures while dismissing, such as a dialog whose window is already gone, are logged instead
     * of being thrown back into the click handler.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. A null, missing or
     * other stored string means false, which selects Celsius.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));

    }

    /**
     * Parsed the same way as the temperature flag, so anything other than "true" in any letter
     * case means the 24-hour clock.
     */
    public boolean is12HourClock(Context context) {

        return Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_FORMAT_TIME_12H", context));

    }

}
