/*
 * Supplies the five rows of an hourly-forecast widget list, each with an hour's time, an icon and
 * a temperature. The host's onCreate and onDataSetChanged both call reload. reload finds the
 * widget's address, loads its stored weather, turns the location's hour offset into milliseconds
 * and cuts a five-hour window into entries, and getViewAt renders one entry per row. A widget id
 * present in WidgetHelper.hourlyRefreshIds moves the window forward one page, while an address
 * change or the end of the data sends it back to the first page.
 */
package com.milatia.weather.widget.radar.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.util.DateFormatter;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.weather.DataHour;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.widgets.WidgetHelper;
import com.milatia.weather.widget.radar.widgets.WeatherRepository;

import java.util.ArrayList;
import java.util.List;

public class HourlyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    private volatile List<ForecastEntry> entries = new ArrayList<>();
    private volatile int appWidgetId;
    private volatile String addressName = "";
    /**
     * The location's offset from UTC in milliseconds, used to print each hour's local time; it
     * stays 0 until a parsable offset loads.
     */
    private volatile int utcOffsetMillis = 0;
    /**
     * Index of the five-hour window on show; onDataSetChanged advances it and reload wraps or
     * resets it.
     */
    private int page = 0;
    private WeatherRepository locator;
    /**
     * Id of the shown address; reload compares it to spot an address change, and every row's click
     * carries it.
     */
    private volatile String addressId;

    public HourlyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        this.addressId = WidgetHelper.getWidgetAddressId(context, appWidgetId);

        locator = new WeatherRepository();
    }

    @Override
    public void onCreate() {
        reload();
    }

    @Override
    public void onDataSetChanged() {
        // Removing the id as soon as it is seen makes each refresh request advance exactly one
        // page.
        if (WidgetHelper.hourlyRefreshIds.contains(String.valueOf(appWidgetId))) {
            WidgetHelper.hourlyRefreshIds.remove(String.valueOf(appWidgetId));
            page += 1;
        }
        reload();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Five rows regardless of how many entries were loaded; rows past the end of entries keep
        // the layout's text.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews view = new RemoteViews(
                context.getPackageName(), R.layout.widget_hourly_item);
        if (WidgetHelper.isTallLayout(context))
            view = new RemoteViews(context.getPackageName(),R.layout.widget_hourly_item_s8);


        if (position <= (entries.size() - 1)) {

            ForecastEntry entry = entries.get(position);

            if (entry != null) {
                view.setImageViewResource(R.id.iv_summary_item_widget_hourly,
                        WeatherUtils.getIconResource(entry.summary, entry.icon, true));
                // The unit is asked of WeatherUtils for every row rather than cached; stored
                // values are treated as Fahrenheit and converted only for Celsius.
                if (!WeatherUtils.isFahrenheit(context))
                    view.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(entry.maxTemp))));
                else
                    view.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(entry.maxTemp)));

                // WeatherUtils.is12HourFormat picks the pattern, giving for example 02:00 PM
                // rather than 14:00 for the same hour.
                if (WeatherUtils.is12HourFormat(context)) {
                    view.setTextViewText(R.id.tv_day_item_widget_hourly,
                            DateFormatter.formatTime(entry.timestamp, utcOffsetMillis, "hh:mm a"));
                } else {
                    view.setTextViewText(R.id.tv_day_item_widget_hourly,
                            DateFormatter.formatTime(entry.timestamp, utcOffsetMillis, "HH:mm"));
                }
            } else {
                // A null row shows dashes and no icon.
                view.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                view.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                view.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }

        // Every row carries the address name and id, so a tap can open that location through the
        // list's click template.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        view.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);

        return (view);
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private ForecastEntry toEntry(DataHour hour) {
        ForecastEntry entry = new ForecastEntry();
        entry.icon = hour.getIcon();
        entry.summary = hour.getSummary();
        // Source times are in seconds and rows need milliseconds, so 60 becomes 60000.
        entry.timestamp = hour.getTime() * 1000L;
        // An hour has one temperature, so it fills both fields; getViewAt reads only maxTemp.
        entry.minTemp = hour.getTemperature();
        entry.maxTemp = hour.getTemperature();
        return entry;
    }

    private void reload() {
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);

        Address address = locator.getAddress(context, position, appWidgetId);
        this.entries.clear();
        List<ForecastEntry> loadedEntries = new ArrayList<ForecastEntry>();
        if (address != null) {
            String newAddressId = ApplicationModules.getAddressId(address);
            // Switching to another address starts again from the first window.
            if (!addressId.equals(newAddressId))
                page = 0;
            addressId = newAddressId;
            WeatherEntity weather = ApplicationModules.getInstance()
                    .getWeatherData(context, ApplicationModules.getAddressId(address));

            if (weather != null) {
                // Offset is given in hours; convert to milliseconds
                try {
                    // Example: an offset of "-4.5" gives −4.5 × 3,600,000 = −16,200,000 ms. An
                    // unparsable offset leaves the previous value in place.
                    utcOffsetMillis = (int) (Float.parseFloat(weather.getOffset()) * 60.0f * 60.0f * 1000.0f);
                } catch (NumberFormatException ex) {
                }
                addressName = address.getFormatted_address();

                // Pages of five hours; go back to the first page once past the end of the data
                if (((page - 1) * 5) >= weather.getHourly().getData().size() ||
                        (page * 5) >= weather.getHourly().getData().size())
                    page = 0;
                // Worked example with 49 hours: page 9 gives from 45 and to 50, and since 50 ≥ 49,
                // from becomes 45 − (50 − 48) = 43 and indices 43 to 47 load. Page 10 meets the
                // check above and resets to 0.
                int from = page * 5;
                int to = (page + 1) * 5;

                if (to >= weather.getHourly().getData().size()) {
                    from = from - (to - (weather.getHourly().getData().size() - 1));
                }
                // The loop ends at the first index that is not below size − 1.
                for (int i = from; i <= to; i++) {
                    if (i < (weather.getHourly().getData().size() - 1)) {
                        DataHour dataHour = weather.getHourly().getData().get(i);
                        ForecastEntry forecastEntry = toEntry(dataHour);
                        loadedEntries.add(forecastEntry);
                    } else
                        break;
                }

            } else {
                // No weather is stored for this address, so rows show dashes and paging restarts.
                showPlaceholders();

            }
        } else {
            showPlaceholders();
        }
        this.entries.addAll(loadedEntries);
    }

    /**
     * Resets paging and adds null rows that getViewAt shows as dashes; reload calls it right after
     * clearing entries.
     */
    private void showPlaceholders() {
        page = 0;
        for (int i = 0; i <= 5; i++) {
            this.entries.add(null);
        }
    }
}
