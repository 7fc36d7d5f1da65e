package com.milatia.weather.widget.radar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.fragments.HomeFragment;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.milatia.weather.widget.radar.models.Location.Location;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Home as a user reaches it after the first run: settings remembered, current location on (the
 * stand-in places this machine in London), Paris saved, location mode high accuracy; open() waits
 * out the splash and the first page's weather.
 */
public final class Home {

    /**
     * Titles are compared to this exactly, so it must match the stored formatted address.
     */
    public static final String PARIS = "Paris, Île-de-France, France";

    public static MainActivity open() throws Exception {
        MainActivity home = launch();
        // text gives "" while no page has a view, so the wait simply continues.
        idleUntil(() -> text(page(home), R.id.tvTemperature).length() > 0);
        return home;
    }

    public static MainActivity launch() throws Exception {
        // Started first, because the server URL is read from a system property when requests are
        // built.
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        // All of these are stored before the activity is built, so its first start reads them.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        Address paris = new Address();
        paris.setFormatted_address(PARIS);
        // Paris at latitude 48.8566, longitude 2.3522.
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.saveAddress(context, paris);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the drawer with the toolbar's menu icon. */
    public static View drawer(MainActivity home) throws InterruptedException {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                // The menu icon is the toolbar's ImageButton child; every such child is clicked.
                if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
            }
            // the drawer slides in as frames are drawn
            idleUntil(() -> {
                // computeScroll advances the slide by hand on each round.
                drawerLayout.computeScroll();
                return drawerLayout.isDrawerOpen(GravityCompat.START);
            });
        }
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        return home.findViewById(R.id.navigation_drawer);
    }

    /** The page the pager shows. */
    public static HomeFragment fragment(MainActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages with views; the user-visible hint picks the one
            // shown. Null until any page has a view.
            if (fragment instanceof HomeFragment && fragment.getView() != null && fragment.getUserVisibleHint()) {
                return (HomeFragment) fragment;
            }
        }
        return null;
    }

    public static View page(MainActivity home) {
        return fragment(home) == null ? null : fragment(home).getView();
    }

    public static String text(View view, int id) {
        // An empty string for a missing page lets waits test length without a null check.
        return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A second of the main looper, with time for replies. */
    public static void idle() throws InterruptedException {
        // 10 rounds give 1 s of looper time and about 0.5 s of real time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper (its clock too) until done, for up to 20 s of real time: replies come from the stand-in. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // This returns silently after 400 rounds (20 s of sleep, 40 s of looper time), so callers
        // assert afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
