/*
 * Supplies the five rows of a daily-forecast widget list, each with a weekday, an icon and high
 * and low temperatures. The host calls onCreate and then onDataSetChanged on each refresh, and
 * both run reload. reload finds the widget's address, loads its stored weather and cuts a window
 * of days into entries, and getViewAt turns one entry into a row. A widget id listed in
 * WidgetHelper.dailyRefreshIds moves the window forward one page, while a change of address or
 * running out of days sends it back to the first page.
 */
package com.milatia.weather.widget.radar.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.widgets.WidgetHelper;
import com.milatia.weather.widget.radar.widgets.WeatherRepository;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DailyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    /**
     * Rows for getViewAt: forecast entries from reload, or null rows when no address or weather is
     * found; cleared and refilled on every reload.
     */
    private volatile List<ForecastEntry> entries = new ArrayList<>();
    private volatile int appWidgetId;
    private volatile String addressName = "";
    /**
     * Id of the shown address; reload compares it to spot an address change, and every row's click
     * carries it.
     */
    private volatile String addressId;
    /**
     * Zone used to print weekday names; replaced by the weather's own zone once weather loads.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getDisplayName();
    /**
     * Either "F" or "C"; read from the KEY_TEMPERATURE preference in the constructor and again on
     * each data change.
     */
    private volatile String temperatureUnit;
    /**
     * Index of the five-day window on show; onDataSetChanged advances it and reload wraps or
     * resets it.
     */
    private int page = 0;
    private WeatherRepository locator;

    public DailyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        this.addressId = WidgetHelper.getWidgetAddressId(context, appWidgetId);

        String temperatureUnitStr = PreferenceHelper.getStringKey("KEY_TEMPERATURE", context);
        // Only the string "true" selects Fahrenheit; any other stored value, including a missing
        // one, gives Celsius.
        temperatureUnit = Boolean.parseBoolean(temperatureUnitStr) ? "F" : "C";
        locator = new WeatherRepository();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        reload();
    }

    @Override
    public void onDataSetChanged() {
        // Read again so that a unit change shows on the next refresh without building a new
        // factory.
        String temperatureUnitStr = PreferenceHelper.getStringKey("KEY_TEMPERATURE", context);
        temperatureUnit = Boolean.parseBoolean(temperatureUnitStr) ? "F" : "C";
        // The id is removed as soon as it is seen, so one request moves the window forward exactly
        // one page.
        if (WidgetHelper.dailyRefreshIds.contains(String.valueOf(appWidgetId))) {
            WidgetHelper.dailyRefreshIds.remove(String.valueOf(appWidgetId));
            page += 1;
        }
        reload();
    }

    @Override
    public void onDestroy() {}

    @Override
    public int getCount() {
        // Always five rows, whatever reload loaded; a row past the end of entries keeps the
        // layout's own text.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews view = new RemoteViews(
                context.getPackageName(), R.layout.widget_daily_item);
        // Tall screens get a separate row layout; the same view ids are filled in either case.
        if (WidgetHelper.isTallLayout(context))
            view = new RemoteViews(context.getPackageName(),R.layout.widget_daily_item_s8);
        if (position <= (entries.size() - 1)) {

            ForecastEntry entry = entries.get(position);
            if (entry != null) {
                view.setTextViewText(R.id.tv_day_item_widget_hourly,
                        WeatherUtils.formatDay(entry.timestamp, timeZoneId, "EEE"));
                view.setImageViewResource(R.id.iv_summary_item_widget_hourly,
                        WeatherUtils.getIconResource(entry.summary, entry.icon, true));
                // Stored temperatures are treated as Fahrenheit: they are converted only for
                // Celsius and otherwise just rounded.
                if (temperatureUnit.equals("C")) {
                    view.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(entry.maxTemp))));
                    view.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(entry.minTemp))));
                } else {
                    view.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(entry.maxTemp)));
                    view.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                            String.valueOf(Math.round(entry.minTemp)));
                }
            } else {
                // A null row shows dashes and clears the icon.
                view.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                view.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                view.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                view.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }

        // Every row, even an empty one, carries the address name and id, so a tap can open that
        // location; the host merges this into the list's click template.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        view.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);

        return (view);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, which stay stable because the row count is fixed.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private ForecastEntry toEntry(DataDay day) {
        ForecastEntry entry = new ForecastEntry();
        entry.icon = day.getIcon();
        entry.summary = day.getSummary();
        // Source times are in seconds and rows need milliseconds, so 60 becomes 60000.
        entry.timestamp = day.getTime() * 1000L;
        entry.minTemp = day.getTemperatureMin();
        entry.maxTemp = day.getTemperatureMax();
        return entry;
    }

    private void reload() {
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);

        Address address = locator.getAddress(context, position, appWidgetId);
        // Entries are emptied before the lookups, so no rows from the last reload survive.
        this.entries.clear();
        List<ForecastEntry> loadedEntries = new ArrayList<ForecastEntry>();
        if (address != null) {
            String newAddressId = ApplicationModules.getAddressId(address);
            // A different address restarts paging at the first window.
            if (!addressId.equals(newAddressId))
                page = 0;
            addressId = newAddressId;
            WeatherEntity weather = ApplicationModules.getInstance()
                    .getWeatherData(context, ApplicationModules.getAddressId(address));

            if (weather != null) {

                timeZoneId = weather.getTimezone();
                addressName = address.getFormatted_address();

                // Pages of five days; go back to the first page once past the end of the data
                if (((page - 1) * 5) >= weather.getDaily().getData().size() ||
                        (page * 5) >= weather.getDaily().getData().size())
                    page = 0;

                // Worked example with 8 days: page 0 gives from 0 and to 5 and loads indices 0 to
                // 5. Page 1 gives to 10, so from becomes max(0, 5 − (10 − 7)) = 2 and indices 2 to
                // 6 load. Page 2 meets the check above and resets to 0.
                int from = page * 5;
                int to = (page + 1) * 5;

                // When the window runs past the data, "from" moves back by the overflow, but not
                // before the first day: with 5 days, page 0 starts at 0.
                if (to >= weather.getDaily().getData().size()) {
                    from = Math.max(0, from - (to - (weather.getDaily().getData().size() - 1)));
                }
                // The loop stops at the first index that is not below size − 1, so it never reads
                // past the list.
                for (int i = from; i <= to; i++) {
                    if (i < (weather.getDaily().getData().size() - 1)) {
                        DataDay dataDay = weather.getDaily().getData().get(i);
                        ForecastEntry forecastEntry = toEntry(dataDay);
                        loadedEntries.add(forecastEntry);
                    } else
                        break;
                }

            } else {
                // No weather is stored for this address, so null rows are shown and paging
                // restarts.
                showPlaceholders();
            }
        } else {
            showPlaceholders();
        }
        this.entries.addAll(loadedEntries);
    }

    /**
     * Resets paging and fills entries with null rows, which getViewAt draws as dashes; reload
     * calls it right after clearing entries.
     */
    private void showPlaceholders() {
        page = 0;
        for (int i = 0; i <= 5; i++) {
            this.entries.add(null);
        }
    }
}
