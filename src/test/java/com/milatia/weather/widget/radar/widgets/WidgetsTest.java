/*
 * Robolectric tests that place the app's widget providers through the shadow AppWidgetManager,
 * together with the WidgetHost shadows, which forward managers, deliver explicit broadcasts and
 * record service work. Each test saves places the way the search screen does, places widgets, runs
 * the queued WidgetService work so weather is fetched after StandIn.start has run, and then reads
 * the widget's views. Expected values are computed from the WeatherEntity the app saved, not
 * fixed, converting °F to °C and miles to kilometres where the widgets show metric units. place
 * and click idle the main looper, so every read sees the finished update.
 */
package com.milatia.weather.widget.radar.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.StandIn;
import com.milatia.weather.widget.radar.activities.SettingActivity;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.milatia.weather.widget.radar.models.Location.Location;
import com.milatia.weather.widget.radar.models.weather.Currently;
import com.milatia.weather.widget.radar.models.weather.DataDay;
import com.milatia.weather.widget.radar.models.weather.DataHour;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.service.WidgetService;
import com.milatia.weather.widget.radar.util.DateFormatter;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.util.WidgetBackgroundResolver;
import com.milatia.weather.widget.radar.widgets.hourly.WidgetDailyService;
import com.milatia.weather.widget.radar.widgets.hourly.WidgetHourlyService;
import com.milatia.weather.widget.radar.widgets.transparent.WidgetTransparentProvider_4x1;
import com.milatia.weather.widget.radar.widgets.transparent.WidgetTransparentProvider_4x2;
import com.milatia.weather.widget.radar.widgets.transparent.WidgetTransparentProvider_4x3;
import com.milatia.weather.widget.radar.widgets.transparent.WidgetTransparentProvider_4x4;
import com.milatia.weather.widget.radar.widgets.transparent.WidgetTransparentProvider_5x1;
import com.milatia.weather.widget.radar.widgets.transparent.WidgetTransparentProvider_5x2;
import com.milatia.weather.widget.radar.widgets.transparent.WidgetTransparentProvider_5x3;
import com.milatia.weather.widget.radar.widgets.transparent.WidgetTransparentProvider_5x4;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The home-screen widgets as a launcher shows them: placed, drawn from the weather WidgetService
 * fetched from the stand-in, for the places saved the way the search screen saves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetHost.Manager.class, WidgetHost.Broadcasts.class, WidgetHost.Jobs.class})
public class WidgetsTest {

    // The formatted address serves both as the name a widget shows and as the key under which the
    // app saves and reads a place's weather.
    private static final String HONOLULU = "Honolulu, Hawaii, United States";
    private static final String TOKYO = "Tokyo, Japan";

    private Context context;
    // Shadow of the application's manager, which the Manager shadow makes the one shared by every
    // context.
    private ShadowAppWidgetManager widgets;

    // Runs once for the class, before any test.
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Before
    public void host() {
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Clears the work and reload records that earlier tests left in WidgetHost's static
        // collections.
        WidgetHost.reset();
    }

    // Honolulu is saved first and is the place a new widget shows; the next arrow goes to Tokyo.
    private void savePlaces() {
        save(HONOLULU, 21.3069, -157.8583);
        save(TOKYO, 35.6762, 139.6503);
    }

    private void save(String name, double lat, double lng) {
        Address place = new Address();
        place.setFormatted_address(name);
        place.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(context, place);
    }

    private int place(Class<? extends AppWidgetProvider> provider) {
        // The layout passed in is only the starting view; the provider's own update replaces it,
        // and the idle lets that update and any broadcasts it posts finish.
        int id = widgets.createWidget(provider, R.layout.view_widget_4x1);
        ShadowLooper.idleMainLooper();
        return id;
    }

    private View view(int widgetId, int viewId) {
        // Reads from the view the shadow holds after the widget's latest update.
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    private int image(int widgetId, int viewId) {
        // Gives the drawable resource id the image was set from, which the test compares with the
        // ids the app's helpers return.
        return shadowOf(((ImageView) view(widgetId, viewId)).getDrawable()).getCreatedFromResId();
    }

    private void click(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        // The click sends the view's pending intent; the idle delivers the resulting broadcast and
        // the redraw it triggers.
        ShadowLooper.idleMainLooper();
    }

    private WeatherEntity weather(String place) {
        // Reads the weather the app saved under the place's name.
        return ApplicationModules.getInstance().getWeatherData(context, place);
    }

    private static String celsius(double fahrenheit) {
        // Rounds to a whole number, for example 77 °F gives (77 − 32) / 1.8 = 25 and so "25";
        // Math.round returns a long, so no decimal point appears.
        return String.valueOf(Math.round((fahrenheit - 32) / 1.8));
    }

    private static String clock(long millis, String zone) {
        // 24-hour clock in the place's zone, for example 13:05.
        return DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochMilli(millis).atZone(ZoneId.of(zone)));
    }

    /** The place's time now, or a minute ago when drawn just before the minute turned. */
    private static void assertNow(String zone, String shown) {
        long now = System.currentTimeMillis();
        // Accepts the previous minute too: a widget drawn at 10:59:59.9 and checked at 11:00:00.1
        // shows "10:59", which matches clock(now − 60000).
        if (!shown.equals(clock(now - 60000, zone))) assertEquals(clock(now, zone), shown);
    }

    @Test
    public void classicWidgetsShowTheirPlacesWeatherInTheSetUnit() throws Exception {
        savePlaces();
        // The order fixes the indices used below: 0 to 3 are the 4x1 to 4x4 widgets and 4 to 7 the
        // 5x1 to 5x4 widgets.
        List<Class<? extends AppWidgetProvider>> sizes = Arrays.asList(WidgetProvider_4x1.class,
                WidgetProvider_4x2.class, WidgetProvider_4x3.class, WidgetProvider_4x4.class, WidgetProvider_5x1.class,
                WidgetProvider_5x2.class, WidgetProvider_5x3.class, WidgetProvider_5x4.class);
        int[] ids = new int[sizes.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = place(sizes.get(i));
            // no weather saved yet: dashes, and a refresh under way
            assertEquals("--", text(ids[i], R.id.tv_widget_temperature));
            // Placing a widget with no saved weather already shows the refresh animation, since a
            // fetch is under way.
            assertEquals(View.VISIBLE, view(ids[i], R.id.iv_refresh_widget_animation).getVisibility());
        }
        assertEquals("--", text(ids[1], R.id.tv_widget_humidity));
        assertEquals("--", text(ids[5], R.id.tv_sunrise));

        // Runs all the WidgetService work the placed widgets queued; the widgets are redrawn from
        // the fetched weather.
        WidgetHost.runWork(WidgetService.class);

        WeatherEntity weather = weather(HONOLULU);
        // Checks the zone the forecast reports, since the clock and date checks below depend on
        // it.
        assertEquals("Pacific/Honolulu", weather.getTimezone());
        Currently now = weather.getCurrently();
        DataDay today = weather.getDaily().getData().get(0);
        for (int id : ids) {
            assertEquals(HONOLULU, text(id, R.id.tv_widget_address_name));
            assertEquals(celsius(now.getTemperature()), text(id, R.id.tv_widget_temperature));
            assertEquals("C", text(id, R.id.tv_widget_temp_unit));
            assertNow("Pacific/Honolulu", text(id, R.id.tv_widget_hour));
            assertEquals(DateFormatter.formatDate(context, "Pacific/Honolulu"), text(id, R.id.tv_widget_date));
            assertEquals(WeatherUtils.getSummaryText(now.getSummary(), context), text(id, R.id.tv_widget_summary));
            assertEquals(WeatherUtils.getIconResource(now.getSummary(), now.getIcon(), true), image(id, R.id.iv_widget_summary));
            assertEquals(WidgetBackgroundResolver.getWidgetBackground(now.getIcon()), image(id, R.id.iv_default_background_widget));
            assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        }
        // the 4x sizes from two rows up add today's range, rain chance and humidity
        assertEquals(celsius(today.getTemperatureMax()), text(ids[1], R.id.tv_widget_temperature_max));
        // endsWith skips the label before the number; humidity is a fraction, so 0.65 is shown as
        // "65%".
        assertTrue(text(ids[3], R.id.tv_widget_humidity).endsWith(" " + Math.round(now.getHumidity() * 100) + "%"));
        // The probability is saved as a string, and the int cast truncates rather than rounds, so
        // the widget must truncate in the same way.
        assertTrue(text(ids[2], R.id.tv_widget_chance_of_rain).endsWith(" " + (int) (Float.parseFloat(now.getPrecipProbability()) * 100) + "%"));
        // the 5x sizes add today's range beside the temperature, and from two rows up sun, wind and humidity
        assertEquals(celsius(today.getTemperatureMin()), text(ids[4], R.id.tv_temp_min));
        assertEquals(clock(today.getSunriseTime() * 1000L, "Pacific/Honolulu"), text(ids[6], R.id.tv_sunrise));
        // Wind speed in miles per hour is converted at 1.609344 km per mile and rounded, so 10 mph
        // gives "16" followed by the km label.
        assertEquals(Math.round(now.getWindSpeed() * 1.609344) + " " + context.getString(R.string.distance_km), text(ids[7], R.id.tv_wind));
        assertEquals(Math.round(now.getHumidity() * 100) + "%", text(ids[5], R.id.tv_humidity));

        // °F set: every widget shows the forecast's own numbers
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", context);
        WeatherUtils.refreshWidgets(context);
        ShadowLooper.idleMainLooper();
        for (int id : ids) {
            // In Fahrenheit no conversion applies: the widget shows the forecast's own values,
            // rounded.
            assertEquals(String.valueOf(Math.round(now.getTemperature())), text(id, R.id.tv_widget_temperature));
            assertEquals("F", text(id, R.id.tv_widget_temp_unit));
        }
        assertEquals(String.valueOf(Math.round(today.getTemperatureMax())), text(ids[5], R.id.tv_temp_max));
    }

    @Test
    public void arrowsMoveBetweenPlacesAndRefreshFetchesThePlacesWeather() throws Exception {
        savePlaces();
        int id = place(WidgetProvider_4x1.class);
        WidgetHost.runWork(WidgetService.class);
        // Kept to show, after the round trip below, that coming back to a place shows its saved
        // reading.
        String honolulu = text(id, R.id.tv_widget_temperature);
        assertEquals(View.VISIBLE, view(id, R.id.iv_next_widget).getVisibility());

        click(id, R.id.iv_next_widget);
        assertEquals(TOKYO, text(id, R.id.tv_widget_address_name));
        // Tokyo has no saved weather yet, so its temperature shows dashes.
        assertEquals("--", text(id, R.id.tv_widget_temperature));
        // Drops any work the move queued, so the next runWork handles only the refresh button's
        // fetch.
        WidgetHost.work.clear();

        // the refresh button: spinning icon over the place, as a launcher that redraws a full
        // update from scratch shows it, then the place's weather fetched, saved and shown
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        click(id, R.id.iv_refresh_widget);
        assertEquals(TOKYO, text(id, R.id.tv_widget_address_name));
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget).getVisibility());
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        // The fetch ends with a redraw that brings back the refresh button and hides the
        // animation.
        WidgetHost.runWork(WidgetService.class);
        WeatherEntity tokyo = weather(TOKYO);
        assertEquals("Asia/Tokyo", tokyo.getTimezone());
        assertEquals(celsius(tokyo.getCurrently().getTemperature()), text(id, R.id.tv_widget_temperature));
        assertNow("Asia/Tokyo", text(id, R.id.tv_widget_hour));
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget).getVisibility());
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());

        click(id, R.id.iv_previous_widget);
        assertEquals(HONOLULU, text(id, R.id.tv_widget_address_name));
        // Honolulu's saved reading returns without a new fetch.
        assertEquals(honolulu, text(id, R.id.tv_widget_temperature));
        // With two places, previous from the first place wraps round to the last.
        click(id, R.id.iv_previous_widget);
        assertEquals(TOKYO, text(id, R.id.tv_widget_address_name));
    }

    private int layout(int widgetId) {
        // Reads the layout id tagged on the widget's root view; unboxing fails if no tag is set.
        return (Integer) widgets.getViewFor(widgetId).getTag(com.android.internal.R.id.widget_frame);
    }

    // Only the maximum height is given; the idle lets the options-changed handling redraw the
    // widget.
    private void resize(int widgetId, int maxHeight) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(widgetId, options);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void widgetHeightPicksTheLayoutVariant() {
        savePlaces();
        int id = place(WidgetProvider_4x1.class);
        // Before any resize, the widget keeps the default layout.
        assertEquals(R.layout.view_widget_4x1, layout(id));
        // Each resize replaces the previous layout choice, going down through the heights 130, 110
        // and 92.
        resize(id, 130);
        assertEquals(R.layout.view_widget_4x1_note8, layout(id));
        resize(id, 110);
        assertEquals(R.layout.view_widget_4x1_s8, layout(id));
        resize(id, 92);
        assertEquals(R.layout.view_widget_4x1_hl, layout(id));
        // A second widget's resize must not change the first widget's layout, since the options
        // belong to each widget.
        int tall = place(WidgetTransparentProvider_5x3.class);
        resize(tall, 350);
        assertEquals(R.layout.view_widget_transparent_5x3_s8, layout(tall));
        assertEquals(R.layout.view_widget_4x1_hl, layout(id));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transparentWidgetsShowBlurredBackgroundAndTheirBaseClassesDate() throws Exception {
        savePlaces();
        // The JVM-wide default zone is saved so that finally can restore it for later tests.
        TimeZone device = TimeZone.getDefault();
        // a day ahead of Honolulu, so the device's date is never the place's
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            // Opacity 0.4 gives alpha 0.4 × 255 = 102 in the blurred background checked below.
            WidgetSettings.setTransparentWidgetOpacity(context, 0.4f);
            List<Class<? extends AppWidgetProvider>> sizes = Arrays.asList(WidgetTransparentProvider_4x1.class,
                    WidgetTransparentProvider_4x2.class, WidgetTransparentProvider_4x3.class,
                    WidgetTransparentProvider_4x4.class, WidgetTransparentProvider_5x1.class,
                    WidgetTransparentProvider_5x2.class, WidgetTransparentProvider_5x3.class,
                    WidgetTransparentProvider_5x4.class);
            int[] ids = new int[sizes.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = place(sizes.get(i));
                // Transparent widgets show their temperature in tv_temp rather than the classic
                // widgets' view.
                assertEquals("--", text(ids[i], R.id.tv_temp));
            }
            WidgetHost.runWork(WidgetService.class);

            WeatherEntity weather = weather(HONOLULU);
            Currently now = weather.getCurrently();
            DataDay today = weather.getDaily().getData().get(0);
            String deviceDate = DateFormatter.formatDate(context, "Pacific/Kiritimati");
            String placeDate = DateFormatter.formatDate(context, "Pacific/Honolulu");
            // If the two dates matched, the date check below could not tell the two base classes
            // apart.
            assertNotEquals(deviceDate, placeDate);
            for (int i = 0; i < ids.length; i++) {
                int id = ids[i];
                assertEquals(HONOLULU, text(id, R.id.tv_address_name));
                assertEquals(celsius(now.getTemperature()), text(id, R.id.tv_temp));
                assertEquals(celsius(today.getTemperatureMax()), text(id, R.id.tv_temp_max));
                assertNow("Pacific/Honolulu", text(id, R.id.tv_widget_hour));
                assertEquals(WeatherUtils.getSummaryText(now.getSummary(), context), text(id, R.id.tv_summary));
                // WidgetTransparentBase dates by the device, WidgetTransparentDateBase by the place
                assertEquals(i < 4 ? deviceDate : placeDate, text(id, R.id.tv_widget_date));
                BitmapDrawable blur = (BitmapDrawable) ((ImageView) view(id, R.id.iv_background_widget)).getDrawable();
                // The top byte of an ARGB pixel is its alpha; the tolerance of 2 allows for
                // rounding when the background is drawn.
                assertEquals(102, blur.getBitmap().getPixel(0, 0) >>> 24, 2);
                // Skips indices 0 and 4, the 4x1 and 5x1 transparent widgets, which are not
                // checked for these details.
                if (i % 4 != 0) {
                    assertEquals(Math.round(now.getHumidity() * 100) + "%", text(id, R.id.tv_humidity));
                    assertEquals(Math.round(now.getWindSpeed() * 1.609344) + " " + context.getString(R.string.distance_km), text(id, R.id.tv_wind));
                    // The moon phase is saved as a string and parsed to a double before the icon
                    // is looked up.
                    assertEquals(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(today.getMoonPhase())), image(id, R.id.iv_moon_phases));
                }
            }
            // a forecast with no moon phase still fills the other details
            ReflectionHelpers.setField(today, "moonPhase", null);
            // The changed day is saved back so the app reads a forecast with no moon phase.
            ApplicationModules.getInstance().saveWeatherData(context, HONOLULU, weather);
            widgets.setAlwaysRecreateViewsDuringUpdate(true);
            // Redraws every widget from the saved weather; no work is run, so nothing is fetched
            // again.
            WidgetHelper.updateWidgets(context);
            ShadowLooper.idleMainLooper();
            assertEquals(Math.round(now.getHumidity() * 100) + "%", text(ids[1], R.id.tv_humidity));
            assertEquals(Math.round(now.getHumidity() * 100) + "%", text(ids[5], R.id.tv_humidity));

            // Only the 5x2 widget moves on; the 5x1 at index 4 stays on Honolulu, so each widget
            // keeps its own place.
            click(ids[5], R.id.iv_next_widget);
            WidgetHost.runWork(WidgetService.class);
            assertEquals(TOKYO, text(ids[5], R.id.tv_address_name));
            assertEquals(celsius(weather(TOKYO).getCurrently().getTemperature()), text(ids[5], R.id.tv_temp));
            // This 5x size takes its date from the place's own zone, Tokyo's here.
            assertEquals(DateFormatter.formatDate(context, "Asia/Tokyo"), text(ids[5], R.id.tv_widget_date));
            assertEquals(HONOLULU, text(ids[4], R.id.tv_address_name));
        } finally {
            // Restored even if an assertion fails, so later tests keep the device zone.
            TimeZone.setDefault(device);
        }
    }

    private static String row(ListView list, int position, int viewId) {
        // The child index equals the row position only while the list shows its first row and
        // every row fits, which the 2000 px layout ensures.
        return ((TextView) list.getChildAt(position).findViewById(viewId)).getText().toString();
    }

    @Test
    public void listsShowFiveHoursAndDaysAndATapShowsTheNextFive() throws Exception {
        savePlaces();
        // The 4x3 widget holds both the hourly and the daily list.
        int id = place(WidgetProvider_4x3.class);
        ListView hours = (ListView) view(id, R.id.widget_hourly_list);
        ListView days = (ListView) view(id, R.id.widget_daily_list);
        // The shadow does not fill remote lists, so showList fills them from each list's own
        // service.
        RemoteViewsService.RemoteViewsFactory hourly = WidgetHost.showList(hours, WidgetHourlyService.class, id);
        RemoteViewsService.RemoteViewsFactory daily = WidgetHost.showList(days, WidgetDailyService.class, id);
        assertEquals("--", row(hours, 0, R.id.tv_day_item_widget_hourly));
        // Dashes in row 4 show that the day list already has five rows before any weather is
        // fetched.
        assertEquals("--", row(days, 4, R.id.tv_temp_max_item_widget_hourly));

        WidgetHost.runWork(WidgetService.class);
        // The fetch asked for the hourly list to reload; the test then reloads both lists itself.
        assertTrue(WidgetHost.dataChanged.contains(id + ":" + R.id.widget_hourly_list));
        WidgetHost.reload(hours, hourly);
        WidgetHost.reload(days, daily);
        WeatherEntity weather = weather(HONOLULU);
        List<DataHour> hourData = weather.getHourly().getData();
        List<DataDay> dayData = weather.getDaily().getData();
        assertEquals(5, hours.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(clock(hourData.get(i).getTime() * 1000L, "Pacific/Honolulu"), row(hours, i, R.id.tv_day_item_widget_hourly));
            // Hourly temperatures are converted to °C in the same way as celsius().
            assertEquals(String.valueOf(Math.round((hourData.get(i).getTemperature() - 32) / 1.8)), row(hours, i, R.id.tv_temp_max_item_widget_hourly));
            assertEquals(day(dayData.get(i).getTime(), "Pacific/Honolulu"), row(days, i, R.id.tv_day_item_widget_hourly));
        }

        // A tap on the third row moves the hourly list on by five, so hour 5 becomes the first
        // row.
        hours.performItemClick(hours.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();
        WidgetHost.reload(hours, hourly);
        assertEquals(clock(hourData.get(5).getTime() * 1000L, "Pacific/Honolulu"), row(hours, 0, R.id.tv_day_item_widget_hourly));
        days.performItemClick(days.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        WidgetHost.reload(days, daily);
        // a week of days: the next five end with the day before the last
        assertEquals(day(dayData.get(dayData.size() - 6).getTime(), "Pacific/Honolulu"), row(days, 0, R.id.tv_day_item_widget_hourly));

        // another place starts from its first hour
        click(id, R.id.iv_next_widget);
        WidgetHost.runWork(WidgetService.class);
        WidgetHost.reload(hours, hourly);
        long first = weather(TOKYO).getHourly().getData().get(0).getTime() * 1000L;
        assertEquals(clock(first, "Asia/Tokyo"), row(hours, 0, R.id.tv_day_item_widget_hourly));

        // a forecast of five days lists them from the first
        WeatherEntity tokyo = weather(TOKYO);
        // Clearing the subList removes those days from the saved forecast's list itself, leaving
        // five.
        tokyo.getDaily().getData().subList(5, tokyo.getDaily().getData().size()).clear();
        ApplicationModules.getInstance().saveWeatherData(context, TOKYO, tokyo);
        // Only the days are reloaded; with exactly five days, the list that the earlier tap moved
        // on starts again from day 0.
        WidgetHost.reload(days, daily);
        assertEquals(day(tokyo.getDaily().getData().get(0).getTime(), "Asia/Tokyo"), row(days, 0, R.id.tv_day_item_widget_hourly));
    }

    private static String day(long seconds, String zone) {
        // Three-letter English day name, from a time in seconds, in the place's zone.
        return DateTimeFormatter.ofPattern("EEE", Locale.US).format(Instant.ofEpochSecond(seconds).atZone(ZoneId.of(zone)));
    }

    @Test
    public void warningDateHourAndSettingsTapsDoWhatTheyAreSetTo() {
        savePlaces();
        int id = place(WidgetProvider_4x2.class);
        // With power save off, the warning icon is hidden.
        assertEquals(View.GONE, view(id, R.id.iv_widget_warning).getVisibility());
        shadowOf(context.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        // An implicit broadcast, so it reaches the receivers registered for it in the normal way.
        context.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view(id, R.id.iv_widget_warning).getVisibility());
        click(id, R.id.iv_widget_warning);
        assertEquals(context.getString(R.string.msg_power_save_mode_is_active), ShadowToast.getTextOfLatestToast());

        // date and hour open the widget's settings, or the calendar and alarms once chosen so
        ShadowApplication app = shadowOf((Application) context);
        click(id, R.id.tv_widget_date);
        // Each started activity is taken off the queue straight after its click, so every check
        // reads the intent from that click.
        Intent settings = app.getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(HONOLULU, settings.getStringExtra("KEY_LOCATION_WIDGET"));
        WidgetSettings.setOpenCalendarWhenClickDate(context, true);
        click(id, R.id.tv_widget_date);
        // The calendar is opened through its time content URI.
        assertTrue(app.getNextStartedActivity().getDataString().startsWith("content://com.android.calendar/time/"));
        click(id, R.id.tv_widget_hour);
        assertEquals(SettingActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        WidgetSettings.setOpenAlarmWhenClickTime(context, true);
        click(id, R.id.tv_widget_hour);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, app.getNextStartedActivity().getAction());

        assertEquals(View.VISIBLE, view(id, R.id.iv_widget_setting).getVisibility());
        click(id, R.id.iv_widget_setting);
        Intent main = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("OPEN_WIDGET_SETTINGS", main.getStringExtra("OPEN_WIDGET_SETTINGS"));
        // A tap anywhere on the widget opens the settings for the widget's place.
        click(id, R.id.rl_widget);
        assertEquals(HONOLULU, app.getNextStartedActivity().getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void periodicJobFetchesWhatTheWidgetsMissed() throws Exception {
        savePlaces();
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network makes the app offline, so placing the widget queues no fetch.
        shadowOf(network).setActiveNetworkInfo(null);
        int id = place(WidgetProvider_5x1.class);
        assertEquals("--", text(id, R.id.tv_widget_temperature));
        assertTrue(WidgetHost.work.isEmpty());
        // The network is back before the periodic job runs.
        shadowOf(network).setActiveNetworkInfo(online);

        // BaseApplication scheduled it with android-job; the system runs it as PlatformJobService does
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("job_frequency_update_tag").iterator().next();
        assertEquals(TimeUnit.MINUTES.toMillis(15), request.getIntervalMs());
        // Runs the job through android-job's common proxy; markStarting must come before
        // executeJobRequest.
        JobProxy.Common job = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("system"), request.getJobId());
        JobRequest pending = job.getPendingRequest(true, true);
        job.markStarting(pending);
        // The job succeeds and queues WidgetService work for the widget that missed its fetch,
        // which runWork then runs.
        assertEquals(Job.Result.SUCCESS, job.executeJobRequest(pending, null));
        ShadowLooper.idleMainLooper();
        WidgetHost.runWork(WidgetService.class);
        assertEquals(celsius(weather(HONOLULU).getCurrently().getTemperature()), text(id, R.id.tv_widget_temperature));
    }

    @Test
    public void timeTickRedrawsWidgetsWithTheSetClock() throws Exception {
        savePlaces();
        int id = place(WidgetProvider_4x1.class);
        // With the 24-hour clock the AM/PM view is empty.
        assertEquals("", text(id, R.id.tv_widget_hour_type));
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        // The tick is an implicit broadcast sent after the 12-hour setting is saved.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // ClockReceiver refreshes on a thread of its own
        for (int i = 0; i < 200 && text(id, R.id.tv_widget_hour_type).isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(text(id, R.id.tv_widget_hour_type).matches("AM|PM"));
    }

    @Test
    public void withNoPlaceWidgetsShowTheEmptyLayout() {
        // No place is saved in this test, so both widget kinds draw their empty layouts.
        int classic = place(WidgetProvider_5x2.class);
        int transparent = place(WidgetTransparentProvider_4x2.class);
        assertEquals(R.layout.view_widget_empty, layout(classic));
        assertEquals(R.layout.view_widget_transparent_empty, layout(transparent));
        assertEquals(context.getString(R.string.lbl_location_not_found), text(transparent, R.id.tv_location_not_found));
        // With no place there is nothing to fetch, so no service work is queued.
        assertEquals(0, WidgetHost.work.size());
    }
}
