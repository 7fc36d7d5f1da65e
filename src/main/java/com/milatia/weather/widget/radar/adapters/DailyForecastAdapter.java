/*
 * Binds a list of DataDay entries into item_day rows. Each row shows the formatted day name, a
 * weather icon, zero-padded minimum and maximum temperatures in the chosen unit, and a
 * precipitation icon with a percentage. The list, time zone, unit flag and listeners are fixed at
 * construction, and onBindViewHolder reads each day by position and formats it through
 * WeatherUtils. When an OnItemActionListener is present, the day label is rendered underlined from
 * HTML, and taps on it go to onDayClicked, which reports the row position with false as the third
 * argument.
 */
package com.milatia.weather.widget.radar.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.weather.callbacks.OnItemActionListener;
import com.milatia.weather.widget.radar.weather.callbacks.OnToggleListener;

import java.util.ArrayList;

/**
 * Daily forecast list showing day, icon, min and max temperature and precipitation chance; days
 * are underlined and clickable only when an OnItemActionListener is given.
 */
public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DailyViewHolder> {
    protected Context context;
    /**
     * Held by reference, so getItemCount and onBindViewHolder see the caller's list as it is at
     * the time they run.
     */
    private ArrayList<DataDay> days;
    /**
     * Passed to WeatherUtils.formatDay with each day's time to build the day label.
     */
    private String timeZone;
    private OnToggleListener dayClickListener;
    /**
     * May be null; then the day label is plain text and no click handler is set on it.
     */
    private OnItemActionListener clickListener;
    /**
     * True shows the rounded raw temperatures; false shows them after
     * WeatherUtils.fahrenheitToCelsius.
     */
    private boolean isFahrenheit;

    public DailyForecastAdapter(Context context,
                                ArrayList<DataDay> days,
                                String timeZone,
                                boolean isFahrenheit,
                                OnToggleListener dayClickListener,
                                OnItemActionListener clickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.isFahrenheit = isFahrenheit;
        this.dayClickListener = dayClickListener;
        this.clickListener = clickListener;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false applies the row's layout params from
        // the parent and leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_day, parent, false);
        DailyViewHolder viewHolder = new DailyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, int position) {
        DataDay dataDay = days.get(position);

        // Built once and used by both the underlined branch and the plain branch.
        String day = WeatherUtils.formatDay(dataDay.getTime(), timeZone, context);
        if (clickListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and above fromHtml takes a flags argument: the legacy mode.
                holder.dayText.setText(Html.fromHtml("<u>" + day + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                // Older platforms only offer the single-argument fromHtml.
                holder.dayText.setText(Html.fromHtml("<u>" + day + "</u>"));
            }
        } else {
            holder.dayText.setText(day);
        }

        int icon = WeatherUtils.getIconResource(dataDay.getSummary(), dataDay.getIcon(), true);
        holder.icon.setImageResource(icon);
        // The raw values are Fahrenheit; fahrenheitToCelsius gives the Celsius values used
        // when isFahrenheit is false.
        long max = Math.round(dataDay.getTemperatureMax());
        long min = Math.round(dataDay.getTemperatureMin());
        long celsiusMax = Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()));
        long celsiusMin = Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()));
        if (isFahrenheit) {
            // Rounded values from 0 to 9 get a leading zero so they show two characters. For
            // example, 7.4 rounds to 7 and shows as 07, and 9.6 rounds to 10 and shows as 10;
            // negatives such as -3 are shown unchanged.
            if (min < 10 && min >= 0) {
                holder.minTempText.setText("0"
                        + Math.round(dataDay.getTemperatureMin()));
            } else {
                holder.minTempText.setText(""
                        + Math.round(dataDay.getTemperatureMin()));
            }
            if (max < 10 && max >= 0) {
                holder.maxTempText
                        .setText("0" + Math.round(dataDay.getTemperatureMax()));
            } else {
                holder.maxTempText
                        .setText("" + Math.round(dataDay.getTemperatureMax()));
            }
        } else {
            // Applies the same padding rule to the converted values. The check uses the rounded
            // celsiusMax and celsiusMin, and the text repeats the same rounding, so the padded
            // digit and the shown digit always agree.
            if (celsiusMax < 10 && celsiusMax >= 0) {
                holder.maxTempText
                        .setText("0"
                                + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay
                                .getTemperatureMax())));
            } else {
                holder.maxTempText
                        .setText(""
                                + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay
                                .getTemperatureMax())));
            }
            if (celsiusMin < 10 && celsiusMin >= 0) {
                holder.minTempText
                        .setText("0"
                                + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay
                                .getTemperatureMin())));
            } else {
                holder.minTempText
                        .setText(""
                                + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay
                                .getTemperatureMin())));
            }
        }

        // The precipitation icon is chosen from the day's precipitation type alone.
        holder.rainIcon.setImageResource(WeatherUtils.getPrecipIcon(dataDay
                .getPrecipType()));
        StringBuilder rain = new StringBuilder();
        try {
            // The probability is a string holding a fraction, and null is read as "0". The value
            // is scaled by 100 and then truncated by the int cast, not rounded: "0.5" gives 50%
            // and "0.256" gives 25%.
            rain.append((int) (100 * Float.parseFloat(dataDay
                    .getPrecipProbability() == null ? "0" : dataDay
                    .getPrecipProbability())));
        } catch (NumberFormatException e) {
            // A string that is not a number shows as 0% instead of failing the bind.
            rain.append("0");
        }
        rain.append("%");
        holder.rainText.setText(rain.toString());

        // Without an OnItemActionListener no click handler is set, but a recycled view can keep one set by
        // an earlier bind.
        if (clickListener != null) {
            holder.dayText.setOnClickListener(v -> {
                // position is the value captured when this row was bound.
                onDayClicked(position, v);
            });
        }

    }

    /**
     * Checks clickListener again and forwards the clicked view and position, always with false as
     * the third argument.
     */
    private void onDayClicked(int position, View v) {
        if (clickListener != null) {
            clickListener.onItemAction(v, position, false);
        }
    }

    @Override
    public int getItemCount() {
        // One row per entry in days; an empty list shows no rows.
        return days.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets their
     * content.
     */
    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public TextView rainText;
        public ImageView icon;
        public ImageView rainIcon;
        public RelativeLayout layout;

        public DailyViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.tvDayItem);
            minTempText = (TextView) itemView
                    .findViewById(R.id.tvMinTemperature);
            maxTempText = (TextView) itemView
                    .findViewById(R.id.tvMaxTemperature);
            rainText = (TextView) itemView
                    .findViewById(R.id.tv_rain_probability);
            rainIcon = (ImageView) itemView
                    .findViewById(R.id.iv_rain_probability);
            icon = (ImageView) itemView.findViewById(R.id.ivIconDay);
            layout = (RelativeLayout) itemView.findViewById(R.id.rl_day);
        }
    }
}
