/*
 * Runs the screen-off path end to end: saves a London address and its downloaded forecast, turns
 * KEY_LOCK_SCREEN on, starts CheckScreenStateService, broadcasts screen off, then builds the
 * LockScreenService whose start was requested. The overlay is found among the views held by
 * Robolectric's window manager shadow; the test checks its pages and labels, opens and closes the
 * settings dialog, and swipes the unlock bar to remove it. A second test stores a forecast without
 * its offset field and starts LockScreenService directly. overlay and london are public static, so
 * other test classes can call them.
 */
package com.milatia.weather.widget.radar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.StandIn;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.milatia.weather.widget.radar.models.Location.Location;
import com.milatia.weather.widget.radar.network.HttpClient;
import com.milatia.weather.widget.radar.network.UrlBuilder;
import com.milatia.weather.widget.radar.util.WeatherUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * Lock screen: with the setting on, screen off starts the lock-screen service, whose overlay shows
 * the first location's weather on two pages with a settings dialog; unlocking removes it. With the
 * setting off, screen off starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Idles the main looper first so queued window adds and removals have run, then returns the
     * first attached window whose tree contains id, or null if none does; a null result is how the
     * tests see the overlay gone.
     */
    public static View overlay(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }

    /**
     * Starts StandIn, saves the address as the first location and grants the draw-over-other-apps
     * permission through ShadowSettings, which overlay windows need on Android.
     */
    public static Address london(Application app) throws Exception {
        StandIn.start();
        Address address = new Address();
        address.setFormatted_address("London, United Kingdom");
        address.setGeometry(new Geometry(new Location(51.5074, -0.1278)));
        Preference.saveAddress(app, address);
        ShadowSettings.setCanDrawOverlays(true);
        return address;
    }

    @Test
    public void screenOffShowsTheWeatherUntilUnlocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Address address = london(app);
        String forecast = new HttpClient().download(UrlBuilder.buildForecastUrl(51.5074, -0.1278));
        // The weather is stored under getAddressId(address), not under the display name.
        ApplicationModules.getInstance().saveWeatherData(app, ApplicationModules.getAddressId(address), WeatherUtils.parseWeather(forecast));
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // startCommand(0, 1) passes flags 0 and start id 1; the service is created before any
        // screen-off broadcast is sent.
        Robolectric.buildService(CheckScreenStateService.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper lets the broadcast receivers run before the started-service queue
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the intent from Robolectric's queue, so the later null
        // check sees only starts made after this one.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        // Robolectric records a start request without running the service, so the test builds the
        // service itself from the captured intent.
        Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);

        View lock = overlay(R.id.vp_lock_screen);
        assertEquals(2, ((ViewPager) lock.findViewById(R.id.vp_lock_screen)).getAdapter().getCount());
        assertEquals("London, United Kingdom", ((TextView) lock.findViewById(R.id.tv_address_lock)).getText().toString());
        // Only non-empty text is checked, since the downloaded temperature is not a fixed value.
        assertTrue(((TextView) lock.findViewById(R.id.tv_temperature_lock)).getText().length() > 0);
        assertEquals("London, United Kingdom", ((TextView) lock.findViewById(R.id.tv_name_lock)).getText().toString());

        lock.findViewById(R.id.iv_setting_lock).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // The toggle mirrors the stored true setting; pressing Done closes the dialog and leaves
        // the setting on.
        assertTrue(((ToggleButton) settings.findViewById(R.id.tg_lock_screen_menu)).isChecked());
        settings.findViewById(R.id.tvDoneLock).performClick();
        assertFalse(settings.isShowing());
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));

        View bar = lock.findViewById(R.id.iv_unlock);
        assertNotNull(((ImageView) bar).getDrawable());
        long now = SystemClock.uptimeMillis();
        // One gesture on the unlock bar: down at x 0, a move to x 2000 and up there, all at y 10
        // with the same timestamp; the overlay must be gone afterwards.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2000, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2000, 10, 0));
        assertNull(overlay(R.id.vp_lock_screen));

        // With the setting off, the same broadcast must queue no start, even though
        // CheckScreenStateService was created earlier in this test.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Weather stored without an offset still fills the lock screen. */
    @Test
    public void weatherWithoutAnOffsetIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Address address = london(app);
        JSONObject forecast = new JSONObject(new HttpClient().download(UrlBuilder.buildForecastUrl(51.5074, -0.1278)));
        // Only the "offset" key is removed before re-serializing; the rest of the reply stays as
        // downloaded.
        forecast.remove("offset");
        ApplicationModules.getInstance().saveWeatherData(app, ApplicationModules.getAddressId(address), WeatherUtils.parseWeather(forecast.toString()));
        // Started with no intent and without KEY_LOCK_SCREEN set, so this checks only what the
        // overlay shows, not the screen-off path.
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);

        View lock = overlay(R.id.vp_lock_screen);
        assertEquals("London, United Kingdom", ((TextView) lock.findViewById(R.id.tv_address_lock)).getText().toString());
    }
}
