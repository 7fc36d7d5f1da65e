package com.milatia.weather.widget.radar.fragments;

import static com.milatia.weather.widget.radar.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.milatia.weather.widget.radar.Home;
import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

/**
 * A temperature unit saved with Done in the unit settings dialog reaches the home page, which
 * shows the unit's letter: saving each of the two units shows each of the two letters.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitSettingsFragmentTest {

    @Test
    public void savedTemperatureUnitReachesHomePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        HomeFragment home = HomeFragment.newInstance(new Address(), false);
        fragmentManager.beginTransaction().add(home, "home").commitNow();
        TextView unitText = home.getView().findViewById(R.id.tvTypeTemperature);

        String[] shown = new String[2];
        for (int i = 0; i < 2; i++) {
            UnitSettingsFragment dialog = UnitSettingsFragment.newInstance();
            // As the drawer shows it: on the back stack, which Done pops.
            dialog.show(fragmentManager.beginTransaction().addToBackStack(null), "dialog");
            fragmentManager.executePendingTransactions();
            ((ToggleButton) dialog.getView().findViewById(R.id.tg_temperature)).setChecked(i == 0);
            dialog.getView().findViewById(R.id.btn_done).performClick();
            shown[i] = unitText.getText().toString();
        }

        assertEquals(new HashSet<>(Arrays.asList("C", "F")), new HashSet<>(Arrays.asList(shown)));
    }

    /** Wind, pressure and precipitation units picked in the dialog the drawer opens are saved with Done, and home shows its weather in them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unitsPickedFromTheDrawerAreSavedAndShownOnHome() throws Exception {
        MainActivity home = Home.open();
        Home.drawer(home).findViewById(R.id.ll_unit_settings).performClick();
        Home.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = home.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        pick(dialog, R.id.rl_distance_format, 2);
        pick(dialog, R.id.rl_pressure_format, 1);
        pick(dialog, R.id.rl_precipitation_format, 1);
        dialog.findViewById(R.id.btn_done).performClick();
        Home.idle();

        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals("Ms", SharedPreference.getString(home, "WIND_SPEED_UNIT", ""));
        assertEquals("inHg", SharedPreference.getString(home, "PRESSURE_UNIT", ""));
        assertEquals("in", SharedPreference.getString(home, "PRECIPITATION_UNIT", ""));
        View page = Home.page(home);
        assertTrue(text(page, R.id.tvWind).contains(" " + home.getString(R.string.distance_ms)));
        assertTrue(text(page, R.id.tvPressure).endsWith(home.getString(R.string.unit_inHg)));
        assertTrue(text(page, R.id.tvPrecipitation).endsWith(" " + home.getString(R.string.unit_in)));
    }

    private static void pick(View dialog, int row, int item) {
        dialog.findViewById(row).performClick();
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 500, 2000);
        list.getChildAt(item).performClick();
    }
}
