/*
 * Binds a list of DataHour entries into item_hour_view rows. Each row shows a weather icon, the
 * temperature, the hour's time and a precipitation icon with a percentage. The unit, the 12- or
 * 24-hour choice and the UTC offset are fixed at construction and applied on every bind.
 * Temperatures are shown as rounded raw values or converted with WeatherUtils.fahrenheitToCelsius,
 * without the zero padding the daily rows use.
 */
package com.milatia.weather.widget.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.models.weather.DataHour;
import com.milatia.weather.widget.radar.util.DateFormatter;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.weather.callbacks.OnToggleListener;
import com.milatia.weather.widget.radar.weather.callbacks.TimeUpdateListener;
import com.utility.DebugLog;

import java.util.ArrayList;

public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourlyViewHolder> {
    protected Context context;
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly.
     */
    private ArrayList<DataHour> hours;

    private boolean isFahrenheit;
    /**
     * Chooses the pattern passed to DateFormatter.formatTime: "hh:mm a" when true, "HH:mm" when
     * false.
     */
    private boolean is12HourFormat;
    /**
     * The location's offset from UTC in milliseconds.
     * Passed to DateFormatter together with each hour's time to format the displayed time.
     */
    private int offsetMillis = 0;
    private TimeUpdateListener hourClickListener;
    private OnToggleListener clickListener;

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hour_view, parent, false);
        HourlyViewHolder viewHolder = new HourlyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HourlyViewHolder holder, int position) {
        DataHour dataHour = hours.get(position);

        int icon = WeatherUtils.getIconResource(dataHour.getSummary(), dataHour.getIcon(), true);
        holder.summaryIcon.setImageResource(icon);
        if (isFahrenheit) {
            // Math.round gives the nearest whole degree; for example, 71.5 shows as 72 and -0.4
            // shows as 0.
            holder.temperatureText.setText(String.valueOf(Math.round(dataHour.getTemperature())));
        } else {
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getTemperature()))));
        }
        if (!is12HourFormat) {
            // getTime is multiplied by 1000L, which scales it from seconds to milliseconds and
            // keeps the product in long arithmetic. The result is formatted with the location's
            // offset.
            holder.hourText.setText(DateFormatter.formatTime(dataHour.getTime() * 1000L, offsetMillis, "HH:mm"));
        } else {
            holder.hourText.setText(DateFormatter.formatTime(dataHour.getTime() * 1000L, offsetMillis, "hh:mm a"));
        }

        StringBuilder rain = new StringBuilder();
        try {
            // A null probability is read as "0". The fraction is scaled by 100 and truncated by
            // the int cast, so "0.5" gives 50% and "0.256" gives 25%.
            rain.append((int) (100 * Float.parseFloat(dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability())));
        } catch (NumberFormatException e) {
            // A probability that is not a number shows as 0% instead of failing the bind.
            rain.append("0");
        }
        rain.append("%");
        holder.rainIcon.setImageResource(WeatherUtils.getPrecipIcon(dataHour.getPrecipType()));
        holder.rainText.setText(rain.toString());

    }

    @Override
    public int getItemCount() {
        // One row per entry in hours.
        return hours.size();
    }

    /**
     * hourList is stored as given. offsetMillis is the single UTC offset applied to the time of
     * every row.
     */
    public HourlyForecastAdapter(Context context,
                                 ArrayList<DataHour> hourList,
                                 int offsetMillis,
                                 boolean isFahrenheit,
                                 boolean is12HourFormat,
                                 OnToggleListener clickListener,
                                 TimeUpdateListener hourClickListener) {
        this.context = context;
        this.offsetMillis = offsetMillis;
        this.hours = hourList;
        this.is12HourFormat = is12HourFormat;
        this.isFahrenheit = isFahrenheit;

        this.clickListener = clickListener;
        this.hourClickListener = hourClickListener;
        DebugLog.loge("is12hFormat: " + is12HourFormat);
    }

    /**
     * Looks up the row's views once per holder, so binds only set their content.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText, temperatureText, rainText;
        public ImageView summaryIcon, rainIcon;
        private LinearLayout layout;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            hourText = (TextView) itemView
                    .findViewById(R.id.tvHourItem);
            temperatureText = (TextView) itemView
                    .findViewById(R.id.tvTemperature);
            summaryIcon = (ImageView) itemView
                    .findViewById(R.id.iv_hourly_summary);
            rainText = (TextView) itemView
                    .findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = (ImageView) itemView
                    .findViewById(R.id.iv_hourly_rain_probability);
            layout = (LinearLayout) itemView.findViewById(R.id.ll_hour);
        }
    }
}
