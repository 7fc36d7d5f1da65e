package com.milatia.weather.widget.radar.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.models.Location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
