/*
 * Drives MainActivity as a user would under Robolectric with native graphics. Each test opens home
 * through Home, then clicks views, moves the pager or sends key events, and idles the main looper
 * until the weather replies have arrived. Asserts compare the views' text with the WeatherEntity
 * cached in ApplicationModules, so the screen is checked against the data it was built from.
 * pressBack idles after each press, which leaves time for dialogs and finishing to happen.
 */
package com.milatia.weather.widget.radar;

import static com.milatia.weather.widget.radar.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.google.gson.Gson;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.utility.SharedPreference;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Home and the screens it opens, as a user goes through them from the launcher's second start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** A page per location with its own weather from the proxy, cached, in the units set; swiping wraps round; pulling down refetches weather older than 15 minutes. */
    @Test
    public void homeShowsEachLocationsWeatherSwipesAndRefreshes() throws Exception {
        // This is saved before home opens, and the page is then expected to show "F", so this
        // value selects Fahrenheit.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", RuntimeEnvironment.getApplication());
        MainActivity home = Home.open();
        assertEquals("London,United Kingdom", text(home.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("F", text(Home.page(home), R.id.tvTypeTemperature));
        WeatherEntity london = ApplicationModules.getInstance().getWeatherData(home, "CURRENT_ADDRESS");
        // The page shows the cached temperature rounded to a whole number: for example, 59.6 shows
        // as "60".
        assertEquals(Math.round(london.getCurrently().getTemperature()) + "", text(Home.page(home), R.id.tvTemperature));

        ViewPager pager = home.findViewById(R.id.pager);
        // The pager's positions are 1 for London (current location), 2 for Paris and 3 for the
        // page with the ads view.
        pager.setCurrentItem(2);
        Home.idleUntil(() -> text(Home.page(home), R.id.tvTemperature).length() > 0);
        assertEquals(Home.PARIS, text(home.getWindow().getDecorView(), R.id.tvTitle));
        assertNotNull(ApplicationModules.getInstance().getWeatherData(home, Home.PARIS));
        pager.setCurrentItem(3);
        Home.idle();
        assertEquals(View.VISIBLE, Home.page(home).findViewById(R.id.ll_adsview).getVisibility());
        pager.setCurrentItem(4);
        // Position 4 lies past the last real page, and the pager jumps back to 1, London; waiting
        // for that checks the wrap-round.
        Home.idleUntil(() -> pager.getCurrentItem() == 1);
        Home.idle();
        assertEquals("London,United Kingdom", text(home.getWindow().getDecorView(), R.id.tvTitle));

        // the stored weather made 20 minutes old (saveWeatherData would stamp it as new), then the pull's listener told
        long beforePull = System.currentTimeMillis();
        // 20 * 60 * 1000 = 1,200,000 ms, five minutes past the 15-minute limit, so the pull must
        // refetch.
        london.setUpdatedTime(beforePull - 20 * 60 * 1000L);
        // The cache is a JSON object mapping an address key to the entity's Gson form; only
        // CURRENT_ADDRESS is written here.
        SharedPreference.setString(home, "com.milatia.weather.widget.radarWEATHER_DATA", new JSONObject().put("CURRENT_ADDRESS", new Gson().toJson(london)).toString());
        SwipeRefreshLayout pull = Home.page(home).findViewById(R.id.swipe_refresh_layout);
        // The listener is read through reflection and called directly, just as a finished pull
        // gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // getUpdatedTime reaches beforePull only once fresh weather has been fetched and saved
        // with a new stamp.
        Home.idleUntil(() -> ApplicationModules.getInstance().getWeatherData(home, "CURRENT_ADDRESS").getUpdatedTime() >= beforePull);
        assertTrue(ApplicationModules.getInstance().getWeatherData(home, "CURRENT_ADDRESS").getUpdatedTime() >= beforePull);
    }

    /** Offline, home asks for the network settings; back from them with a network, the weather comes. */
    @Test
    public void withoutNetworkHomeOffersTheNetworkSettings() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline part; setting null
        // below makes the device offline.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity home = Home.launch();
        Home.idleUntil(() -> Home.page(home) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.msg_network_setttings), text(dialog.getWindow().getDecorView(), android.R.id.message));

        // The positive button opens the Wi-Fi settings for a result; the intent is checked after
        // the looper idles.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.idle();
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The settings screen returns RESULT_CANCELED; with the network restored, home then loads
        // weather, so the result code does not block the reload.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Home.idleUntil(() -> text(Home.page(home), R.id.tvTemperature).length() > 0);
        assertEquals("London,United Kingdom", text(home.getWindow().getDecorView(), R.id.tvTitle));
    }

    /** More hours, more days and a tapped day's hours (fetched for that day, headed with the place's date) open over home; back returns home each time. */
    @Test
    public void listsOpenFromHomeAndBackReturnsHome() throws Exception {
        MainActivity home = Home.open();
        View page = Home.page(home);
        WeatherEntity london = ApplicationModules.getInstance().getWeatherData(home, "CURRENT_ADDRESS");
        page.findViewById(R.id.llMoreHour).performClick();
        Home.idle();
        // One row for each hour cached in London's entity.
        assertEquals(london.getHourly().getData().size(), ((ListView) home.findViewById(R.id.lvHour)).getAdapter().getCount());
        pressBack(home);
        // A back stack count of 0 shows that the hourly list was popped and home is showing again.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        page.findViewById(R.id.llMoreDay).performClick();
        Home.idle();
        assertEquals(london.getDaily().getData().size(), ((ListView) home.findViewById(R.id.lvDay)).getAdapter().getCount());
        pressBack(home);

        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // the device five hours behind London
        try {
            ((RecyclerView) page.findViewById(R.id.rvDay)).getChildAt(2).findViewById(R.id.tvDayItem).performClick();
            long day = london.getDaily().getData().get(2).getTime();
            Home.idleUntil(() -> ApplicationModules.getInstance().getHourlyWeatherData(home, day, "CURRENT_ADDRESS") != null);
            WeatherEntity hours = ApplicationModules.getInstance().getHourlyWeatherData(home, day, "CURRENT_ADDRESS");
            // The fetched hours start at the tapped day's start time.
            assertEquals(day, hours.getHourly().getData().get(0).getTime());
            Home.idle();
            assertEquals(hours.getHourly().getData().size(), ((ListView) home.findViewById(R.id.lvHour)).getAdapter().getCount());
            // The expected date is formatted in UTC, not the device zone set above: a time just
            // after midnight UTC falls on the previous evening in New York, so a header built in
            // device time would show a different date.
            String londonDate = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).format(Instant.ofEpochSecond(day).atOffset(ZoneOffset.UTC));
            assertEquals(home.getString(R.string.title_hourly_weather) + " " + londonDate, text(home.getWindow().getDecorView(), R.id.tv_hourly_time));
        } finally {
            // Restored in finally, so a failed assert does not leave the New York zone in place
            // for other tests.
            TimeZone.setDefault(device);
        }
        pressBack(home);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pager).getVisibility());
        assertEquals("London,United Kingdom", text(home.getWindow().getDecorView(), R.id.tvTitle));
    }

    /** Now, the details and an hour's details each open in a dialog with the page's weather and close with their cross. */
    @Test
    public void detailDialogsShowTheWeatherAndClose() throws Exception {
        MainActivity home = Home.open();
        View page = Home.page(home);
        page.findViewById(R.id.tv_detail_currently).performClick();
        Dialog now = ShadowDialog.getLatestDialog();
        // The dialog's summary must match the one on the page it was opened from.
        assertEquals(text(page, R.id.tvSummary), text(now.getWindow().getDecorView(), R.id.tvSummary));
        now.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(now.isShowing());

        page.findViewById(R.id.tv_detail_weather_detail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(text(page, R.id.tvHumidity), text(details.getWindow().getDecorView(), R.id.tvHumidity));
        details.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(details.isShowing());

        page.findViewById(R.id.llMoreHour).performClick();
        Home.idle();
        // The first visible row of the hourly list; its detail button opens that hour's dialog.
        View row = ((ListView) home.findViewById(R.id.lvHour)).getChildAt(0);
        row.findViewById(R.id.tv_detail_weather_item).performClick();
        Dialog hour = ShadowDialog.getLatestDialog();
        assertTrue(hour.isShowing());
        assertEquals(text(row, R.id.tvTimeHour), text(hour.getWindow().getDecorView(), R.id.tvTimeHour));
        hour.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(hour.isShowing());
    }

    /** Back on home: the rate prompt once, then the exit dialog whose "never again" makes back leave at once. */
    @Test
    public void backFromHomeRatesThenAsksThenLeaves() throws Exception {
        MainActivity home = Home.open();
        pressBack(home);
        android.app.AlertDialog rate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the rate prompt also ends home, as the wait for isFinishing shows.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Home.idle();
        Home.idleUntil(home::isFinishing);
        assertTrue(home.isFinishing());

        // A new home in the same application; the rate prompt was shown once and is not shown
        // again, so back brings up the exit dialog instead.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Home.idleUntil(() -> text(Home.page(again), R.id.tvTemperature).length() > 0);
        pressBack(again);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The "never show again" box is ticked before the positive button, so the choice is saved
        // as home exits.
        exit.findViewById(R.id.cb_never_show_again).performClick();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.idle();
        Home.idleUntil(again::isFinishing);
        assertTrue(again.isFinishing());

        MainActivity last = Robolectric.buildActivity(MainActivity.class).setup().get();
        Home.idleUntil(() -> text(Home.page(last), R.id.tvTemperature).length() > 0);
        pressBack(last);
        // No dialog appears: pressBack has already idled, and home is finishing directly.
        assertTrue(last.isFinishing());
    }

    private static void pressBack(Activity activity) throws InterruptedException {
        // Both key down and key up are sent because the Activity handles Back on the key up that
        // follows a tracked key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Home.idle();
    }
}
