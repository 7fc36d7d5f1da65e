/*
 * Fills list rows with either hourly or daily forecast entries, picking the source list by
 * comparing forecastType with the daily and hourly constants in getCount, getItem, getView and
 * showDetails. getView inflates a row layout once, caches its views in a ViewHolder kept as the
 * row's tag, and then writes formatted values into them, converting units according to the
 * constructor flags and the stored precipitation preference. Each bind ends with
 * updateDetailsVisibility, which posts a check that reveals a details control when any value is
 * cut off. Tapping that control passes the row's entry to a shared dialog helper. Hourly rows and
 * the dialog take the moon phase from setMoonPhase, so it should be set before rows are bound.
 */
package com.milatia.weather.widget.radar.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.fragments.WeatherDetailDialogs;
import com.milatia.weather.widget.radar.util.DateFormatter;
import com.milatia.weather.widget.radar.util.LocaleHelper;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.models.Precipitation;
import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.models.weather.DataHour;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter whose row contents depend on forecastType; the two data lists are read by position and
 * cast to DataDay or DataHour, so each list must hold only its own entry type.
 */
public class WeatherDetailsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stored as passed, not copied, so the caller's list backs the rows; read only when
     * forecastType is not the daily constant.
     */
    private ArrayList<Object> hourlyData;
    private ArrayList<Object> dailyData;
    /**
     * Offset handed to DateFormatter for every time and date label in the rows.
     */
    private int timeOffset = 0;
    private boolean use12HourFormat;
    private boolean useFahrenheit;
    /**
     * Compared with equals everywhere, so it must not be null; getCount and getItem treat any
     * value other than the daily constant as hourly.
     */
    private String forecastType;
    /**
     * Parsed with Double.parseDouble for each hourly row, so it must hold a numeric string; the
     * default "0" parses to 0.0.
     */
    private String moonPhase = "0";
    private String timezone = "";
    /**
     * Created on the first tap and then reused for every later details request from this adapter.
     */
    private WeatherDetailDialogs detailDialogs;

    /**
     * Only stores its arguments; nothing is formatted until getView runs, so the flags captured
     * here apply to every row.
     */
    public WeatherDetailsAdapter(Context context, ArrayList<Object> hourlyData, ArrayList<Object> dailyData, String timezone, int timeOffset, String forecastType, boolean useFahrenheit, boolean use12HourFormat) {
        this.context = context;
        this.hourlyData = hourlyData;
        this.dailyData = dailyData;
        this.timeOffset = timeOffset;
        this.timezone = timezone;
        this.forecastType = forecastType;
        this.useFahrenheit = useFahrenheit;
        this.use12HourFormat = use12HourFormat;
    }

    /**
     * Affects hourly rows and the dialog only; daily rows read the phase from their own DataDay.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }


    @Override
    public int getCount() {
        // Row count follows the list that matches the current forecastType, e.g. 24 hourly entries
        // give 24 rows when the type is hourly.
        if (forecastType.equals(WeatherConfig.FORECAST_TYPE_DAILY)) {
            return dailyData.size();
        } else {
            return hourlyData.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (forecastType.equals(WeatherConfig.FORECAST_TYPE_DAILY)) {
            return dailyData.get(position);
        } else {
            return hourlyData.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View rowView;
        int viewType = getItemViewType(position);

        if (viewType == 1) {
            if (convertView == null) {
                holder = new ViewHolder();

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.backgroundView.setBackgroundDrawable(null);
            rowView = convertView;
        } else {
            // A new row is inflated only when there is no recycled view; the findViewById lookups
            // run once here instead of on every bind.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater;
                inflater = (LayoutInflater) context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_list_details_wethear, parent, false);
                holder.timeHour = rowView.findViewById(R.id.tvTimeHour);
                holder.dateHourly = rowView.findViewById(R.id.tvDateHourly);
                holder.humidity = rowView.findViewById(R.id.tvHumidity);
                holder.chanceOfRain = rowView.findViewById(R.id.tv_chance_of_rain);
                holder.precipitation = rowView.findViewById(R.id.tvPrecipitation);
                holder.windSpeed = rowView.findViewById(R.id.tvWidSpeed);
                holder.windChill = rowView.findViewById(R.id.tvWillChill);
                holder.dewPoint = rowView.findViewById(R.id.tvDewPoint);
                holder.cloudCover = rowView.findViewById(R.id.tvCloudCover);
                holder.ozone = rowView.findViewById(R.id.tv_ozone);
                holder.pressure = rowView.findViewById(R.id.tvPressure);
                holder.weatherIcon = rowView.findViewById(R.id.ivWeather);
                holder.temperature = rowView.findViewById(R.id.tvTemperature);
                holder.minTemperature = rowView.findViewById(R.id.tvMinTemperature);
                holder.maxTemperature = rowView.findViewById(R.id.tvMaxTemperature);
                holder.windDirection = rowView.findViewById(R.id.tvWindDrect);
                holder.day = rowView.findViewById(R.id.tvDay);
                holder.summary = rowView.findViewById(R.id.tv_summary_item);
                holder.typeTemperature = rowView.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = rowView.findViewById(R.id.llTemperature);
                holder.minMaxTemperatureLayout = rowView.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndex = rowView.findViewById(R.id.tv_uv_index);
                holder.moonPhases = rowView.findViewById(R.id.tv_moon_phases);
                holder.backgroundImage = rowView.findViewById(R.id.img_background);
                holder.blurImage = rowView.findViewById(R.id.img_blur);
                holder.detailWeatherLayout = rowView.findViewById(R.id.ll_detail_weather_item);
                holder.detailWeatherItem = rowView.findViewById(R.id.tv_detail_weather_item);


                // Keeping the holder as the tag lets the else branch recover the cached views from
                // a recycled row.
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                rowView = convertView;
            }

            // Fallback icon for a row whose forecastType matches neither branch below.
            int iconId = R.drawable.ic_cloudy_max;
            // Recycled rows may still carry visibility changes from a previous bind, so these
            // views are put back to a known state first.
            holder.blurImage.setVisibility(View.GONE);
            holder.detailWeatherLayout.setVisibility(View.GONE);
            holder.dateHourly.setVisibility(View.VISIBLE);

            // Prints at most three decimals with at least one integer digit, e.g. 0.1234 becomes
            // "0.123" and 2.0 becomes "2".
            DecimalFormat decimalFormat = new DecimalFormat("#0.###");
            // The listener is set again on every bind so that it captures this call's position
            // rather than the position the recycled row had before.
            holder.detailWeatherItem.setOnClickListener(view -> showDetails(position, view));

            // Each label prefix is added with a trailing space and the value is appended in the
            // branch below; trim at the end removes the space when no value follows.
            StringBuilder windDirBuilder = new StringBuilder();
            windDirBuilder.append(context.getString(R.string.details_weather_wind_direct)).append(" ");

            StringBuilder rainProbBuilder = new StringBuilder();
            rainProbBuilder.append(context.getString(R.string.lbl_rain_probability)).append(" ");

            StringBuilder moonPhasesBuilder = new StringBuilder();
            moonPhasesBuilder.append(context.getString(R.string.lbl_moon_phases)).append(" ");

            // The summary line is shown only when the current locale's language code starts with
            // "en" or "vi"; for all other languages it is hidden.
            if (LocaleHelper.getCurrentLocale(context.getResources()).getLanguage().startsWith("en") || LocaleHelper.getCurrentLocale(context.getResources()).getLanguage().startsWith("vi")) {
                holder.summary.setVisibility(View.VISIBLE);
            } else holder.summary.setVisibility(View.GONE);

            // Hourly rows show a single temperature and hide the day label and the min/max block.
            if (forecastType.equals(WeatherConfig.FORECAST_TYPE_HOURLY)) {
                DataHour hourData = (DataHour) hourlyData.get(position);
                holder.day.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);

                rainProbBuilder.append("(")
                        .append(WeatherUtils.getPrecipTypeText(context, hourData.getPrecipType())).append(")");

                // A probability of "0.5" becomes (int)(0.5f * 100) = 50, giving a label such as
                // "(type) 50%"; a null value is read as "0", and an unparseable string appends 0.
                try {
                    rainProbBuilder.append(" ")
                            .append((int) (Float.parseFloat(hourData.getPrecipProbability() == null ? "0" : hourData.getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainProbBuilder.append(" 0");
                }

                rainProbBuilder.append("%");
                holder.summary.setText(WeatherUtils.getSummaryText(hourData.getSummary(), context));

                // Source values are treated as Fahrenheit: they are rounded as they are when
                // useFahrenheit is set, and otherwise passed through fahrenheitToCelsius before
                // rounding.
                if (useFahrenheit) {
                    holder.dewPoint.setText(String.valueOf(Math.round(hourData.getDewPoint())));
                    holder.temperature.setText(String.valueOf(Math.round(hourData.getTemperature())));
                    holder.typeTemperature.setText("F");
                    holder.windChill.setText(String.valueOf(Math.round(hourData.getApparentTemperature())));
                } else {
                    holder.dewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourData.getDewPoint()))));
                    holder.temperature.setText(String.valueOf(Math.round(
                            WeatherUtils.fahrenheitToCelsius(hourData.getTemperature()))));
                    holder.typeTemperature.setText("C");
                    holder.windChill.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourData.getApparentTemperature()))));
                }

                // Intensity is treated as inches; it is converted to millimetres unless the stored
                // PRECIPITATION_UNIT differs from the mm default, in which case the raw inch value
                // is shown.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitation.setText(String.valueOf(decimalFormat.format(WeatherUtils.inchToMm(hourData.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                } else
                    holder.precipitation.setText(decimalFormat.format(hourData.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                holder.windSpeed.setText(context.getString(R.string.details_weather_wind_speed) + " " + WeatherUtils.getWindSpeedText(context, hourData.getWindSpeed()));
                holder.pressure.setText(WeatherUtils.getPressureText(context, hourData.getPressure()));
                // The cast drops the fraction, so a UV index of 6.8 is shown as 6 while its level
                // text is still computed from 6.8.
                holder.uvIndex.setText((int) hourData.getUvIndex() + " (" + WeatherUtils.getUvIndexLevel(context, hourData.getUvIndex()) + ")");

                // The timestamp is multiplied by 1000L so the product is in long milliseconds
                // before formatting with a 24-hour or 12-hour pattern.
                if (!use12HourFormat)
                    holder.timeHour.setText(DateFormatter.formatTime(hourData.getTime() * 1000L, timeOffset, "HH:mm"));
                else
                    holder.timeHour.setText(DateFormatter.formatTime(hourData.getTime() * 1000L, timeOffset, "hh:mm a"));
                holder.dateHourly.setText(DateFormatter.formatDate(context, hourData.getTime() * 1000L, timeOffset));

                // Fractions are scaled to percentages and rounded, e.g. a cloud cover of 0.75
                // shows as "75 %".
                holder.cloudCover.setText(Math.round(hourData.getCloudCover() * 100) + " %");
                holder.humidity.setText(Math.round(hourData.getHumidity() * 100) + " %");
                holder.ozone.setText(hourData.getOzone() + " " + context.getString(R.string.unit_dobson));

                // The icon is chosen from both the summary and the icon code; the result replaces
                // the default set above.
                iconId = WeatherUtils.getIconResource(hourData.getSummary(), hourData.getIcon(), true);

                windDirBuilder.append(WeatherUtils.getWindDirection(hourData.getWindBearing(), context));
                // Hourly entries carry no moon phase of their own, so every hourly row shows the
                // same adapter-level value.
                moonPhasesBuilder.append(WeatherUtils.getMoonPhaseText(Double.parseDouble(moonPhase), context));
            }

            // Daily rows show the day label and the min/max block in place of the single
            // temperature.
            if (forecastType.equals(WeatherConfig.FORECAST_TYPE_DAILY)) {
                DataDay dayData = (DataDay) dailyData.get(position);
                holder.day.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);

                rainProbBuilder.append("(")
                        .append(WeatherUtils.getPrecipTypeText(context, dayData.getPrecipType())).append(")");

                try {
                    rainProbBuilder.append(" ")
                            .append((int) (Float.parseFloat(dayData.getPrecipProbability() == null ? "0" : dayData.getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainProbBuilder.append(" 0");
                }

                rainProbBuilder.append("%");
                holder.summary.setText(WeatherUtils.getSummaryText(dayData.getSummary(), context));

                if (useFahrenheit) {
                    // The wind chill field uses the day's maximum apparent temperature.
                    holder.windChill.setText(String.valueOf(Math.round(dayData.getApparentTemperatureMax())));
                    holder.dewPoint.setText(String.valueOf(Math.round(dayData.getDewPoint())));
                    holder.maxTemperature.setText(String.valueOf(Math.round(dayData.getTemperatureMax())));
                    holder.minTemperature.setText(String.valueOf(Math.round(dayData.getTemperatureMin())));
                } else {
                    holder.windChill.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getApparentTemperatureMax()))));
                    holder.dewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getDewPoint()))));
                    holder.maxTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getTemperatureMax()))));
                    holder.minTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getTemperatureMin()))));
                }

                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitation.setText(String.valueOf(decimalFormat.format(WeatherUtils.inchToMm(dayData.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                } else
                    holder.precipitation.setText(decimalFormat.format(dayData.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                holder.windSpeed.setText(context.getString(R.string.details_weather_wind_speed) + " " + WeatherUtils.getWindSpeedText(context, dayData.getWindSpeed()));
                holder.pressure.setText(WeatherUtils.getPressureText(context, dayData.getPressure()));
                holder.uvIndex.setText((int) dayData.getUvIndex() + " (" + WeatherUtils.getUvIndexLevel(context, dayData.getUvIndex()) + ")");
                holder.cloudCover.setText(Math.round(dayData.getCloudCover() * 100) + " %");

                // The weekday-style text uses the timezone string, while the time slot below shows
                // a date computed with the numeric timeOffset.
                String dateTime = WeatherUtils.formatDay(dayData.getTime(), timezone, context);
                holder.day.setText("");

                holder.dateHourly.setText(dateTime);
                holder.timeHour.setText(DateFormatter.formatDate(context, dayData.getTime() * 1000L, timeOffset));

                holder.humidity.setText(Math.round(dayData.getHumidity() * 100) + " %");
                holder.temperature.setVisibility(View.GONE);
                holder.ozone.setText(dayData.getOzone() + " " + context.getString(R.string.unit_dobson));

                iconId = WeatherUtils.getIconResource(dayData.getSummary(), dayData.getIcon(), true);

                windDirBuilder.append(WeatherUtils.getWindDirection(dayData.getWindBearing(), context));
                // The day's own moon phase string is parsed here, so it must be numeric for every
                // daily entry.
                moonPhasesBuilder.append(WeatherUtils.getMoonPhaseText(Double.parseDouble(dayData.getMoonPhase()), context));
            }
            holder.weatherIcon.setImageResource(iconId);
            // Trimming removes the trailing space left after a label prefix when no value was
            // appended.
            holder.windDirection.setText(windDirBuilder.toString().trim());
            holder.chanceOfRain.setText(rainProbBuilder.toString().trim());
            holder.moonPhases.setText(moonPhasesBuilder.toString().trim());
        }
        // Runs for every bind so the details control reflects the text just written into this row.
        updateDetailsVisibility(holder);
        return rowView;
    }


    /**
     * Looks up the entry for the tapped position in the list that matches forecastType and passes
     * it to the shared dialog helper.
     */
    private void showDetails(int position, View view) {
        if (detailDialogs == null) {
            detailDialogs = new WeatherDetailDialogs();
        }

        DataHour dataHour = null;
        DataDay dataDay = null;
        if (forecastType.equals(WeatherConfig.FORECAST_TYPE_HOURLY)) {
            dataHour = (DataHour) hourlyData.get(position);
        } else if (forecastType.equals(WeatherConfig.FORECAST_TYPE_DAILY)) {
            dataDay = (DataDay) dailyData.get(position);
        }

        // Exactly one of dataDay or dataHour is non-null for the hourly or daily types; if
        // forecastType matches neither constant, both arguments are null.
        detailDialogs.showHourlyDetailDialog(context, dataDay, dataHour, timeOffset, timezone, moonPhase);
    }

    /**
     * Hides the details control, then posts a check that shows it again when any of the listed
     * text views cannot display its full text.
     */
    public void updateDetailsVisibility(ViewHolder holder) {
        // Returning early on a null holder keeps the posted check from reading views that were
        // never looked up.
        if (holder == null) return;

        // Hiding first means a recycled row whose earlier content was truncated does not keep the
        // control visible for content that now fits.
        holder.detailWeatherLayout.setVisibility(View.GONE);

        // Checked after layout so the text views have been measured
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // A single truncated field is enough to reveal the control; the check runs once
                // per bind and does not run again if the text changes later.
                if (WeatherUtils.isTextTruncated(holder.humidity) ||
                        WeatherUtils.isTextTruncated(holder.chanceOfRain) ||
                        WeatherUtils.isTextTruncated(holder.precipitation) ||
                        WeatherUtils.isTextTruncated(holder.windSpeed) ||
                        WeatherUtils.isTextTruncated(holder.windChill) ||
                        WeatherUtils.isTextTruncated(holder.dewPoint) ||
                        WeatherUtils.isTextTruncated(holder.cloudCover) ||
                        WeatherUtils.isTextTruncated(holder.pressure) ||
                        WeatherUtils.isTextTruncated(holder.ozone) ||
                        WeatherUtils.isTextTruncated(holder.summary) ||
                        WeatherUtils.isTextTruncated(holder.uvIndex) ||
                        WeatherUtils.isTextTruncated(holder.moonPhases) ||
                        WeatherUtils.isTextTruncated(holder.windDirection)) {
                    holder.detailWeatherLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Holds the view references looked up once per inflated row; getView reuses them through the
     * row's tag instead of calling findViewById again.
     */
    public class ViewHolder {
        TextView timeHour;
        TextView dateHourly;
        TextView humidity;
        TextView chanceOfRain;
        TextView precipitation;
        TextView windSpeed;
        TextView windChill;
        TextView dewPoint;
        TextView cloudCover;
        TextView ozone;
        TextView pressure;
        ImageView weatherIcon;
        TextView temperature;
        TextView minTemperature;
        TextView maxTemperature;
        TextView windDirection;
        TextView day;
        TextView summary;
        TextView typeTemperature;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        TextView uvIndex;
        TextView moonPhases;
        ImageView backgroundImage;
        ViewGroup backgroundView;
        View blurImage;
        View detailWeatherLayout;
        View detailWeatherItem;
    }

}
