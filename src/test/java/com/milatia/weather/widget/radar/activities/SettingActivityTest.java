/*
 * Runs the settings screen as a first launch against a second server started for New York, so the
 * country lookup presets imperial units; the test polls the looper until the Fahrenheit toggle
 * flips. It then drives the wind-unit dialog, the lock toggle's round trip through the
 * overlay-permission screen, and Done, checking the stored preferences and the scheduled job. The
 * @After step stops that server and points weather.server back at the shared one, so later tests
 * get the default location again.
 */
package com.milatia.weather.widget.radar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.milatia.weather.widget.radar.Background;
import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.StandIn;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * First run from the launcher, on a machine the IP lookup places in New York: °F and mph/in are
 * preset, the wind unit is picked in its dialog, the lock toggle goes back off when the overlay
 * permission is not granted, Done saves, schedules the ongoing notification and opens home; the next
 * launch goes straight home.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private StandInServer newYork;

    @After
    public void backToLondon() throws Exception {
        newYork.stop();
        System.setProperty("weather.server", StandIn.start());
    }

    @Test
    public void firstRunPresetsUnitsByCountryAndDoneOpensHome() throws Exception {
        Background.newProcess();
        // The shared server is started first so that StandIn holds it. The property is then
        // overwritten to point at the New York server, and @After restores it.
        StandIn.start();
        newYork = StandInServer.start("New York");
        System.setProperty("weather.server", newYork.url());
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton fahrenheit = activity.findViewById(R.id.tgTemperature_setting);
        // Up to 100 rounds of 100 ms, about ten seconds, for the lookup's answer to arrive. The
        // loop stops as soon as the toggle is checked.
        for (int i = 0; i < 100 && !fahrenheit.isChecked(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(fahrenheit.isChecked());
        assertEquals("Mph", SharedPreference.getString(activity, "WIND_SPEED_UNIT", ""));
        assertEquals("in", SharedPreference.getString(activity, "PRECIPITATION_UNIT", ""));

        activity.findViewById(R.id.rl_wind_speed_format).performClick();
        MaterialDialog units = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's RecyclerView has no child views until it is measured and laid out. Child 3,
        // the fourth unit listed, is stored as Knot.
        units.getRecyclerView().measure(0, 0);
        units.getRecyclerView().layout(0, 0, 500, 2000);
        units.getRecyclerView().getChildAt(3).performClick();
        assertEquals("Knot", SharedPreference.getString(activity, "WIND_SPEED_UNIT", ""));
        assertEquals(activity.getString(R.string.distance_knot), ((TextView) activity.findViewById(R.id.tv_wind_speed_format)).getText().toString());

        ToggleButton lock = activity.findViewById(R.id.tgLock_settings);
        // The lock toggle first asks for the overlay permission. Answering RESULT_CANCELED, with
        // the permission still not granted, unchecks it again.
        lock.performClick();
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertFalse(lock.isChecked());

        activity.findViewById(R.id.tg_notifi_second_settings).performClick();
        // Done opens home, finishes, and stores the temperature flag as the string "true". With
        // the ongoing-notification toggle on, exactly one job is scheduled under its tag.
        activity.findViewById(R.id.tvDone).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE", activity));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", activity));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size());

        // A second launch finds the settings already saved, forwards straight to home and finishes
        // at once.
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
