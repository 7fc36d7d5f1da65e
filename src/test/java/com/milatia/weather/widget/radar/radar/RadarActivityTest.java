/*
 * Drives RadarActivity through its views and reads the WebView's last loaded URL to see what the
 * page was told. tile opens nothing itself: the grid must already have been shown by tapping the
 * drop-menu button with tap. tile then lays the grid out so its item views exist. The test saves
 * an address, opens the activity with that address's name and switches the overlay with a network,
 * then tries again with the active network removed.
 */
package com.milatia.weather.widget.radar.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.milatia.weather.widget.radar.models.Location.Location;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Radar: the page opens on the address's coordinates; a tile of the type grid saves the type and
 * sends the overlay and its metric to the page; without network the grid stays shut.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    private static View tile(RadarActivity activity, int index) {
        // Idling runs whatever is posted to the main looper before the grid is measured.
        RecyclerView grid = activity.findViewById(R.id.rv_drop_menu);
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 1080 by 1920 measure and layout make the RecyclerView create its item views,
        // which getChildAt needs.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.getChildAt(index).findViewById(R.id.view_type_radar_item);
    }

    /** A tap, then the looper runs (ButterKnife takes the next tap only after that). */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnTheAddressAndSwitchesTheOverlay() {
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        // The address is stored first, and the activity is opened with the same name in its
        // ADDRESS_NAME extra.
        Preference.saveAddress(RuntimeEnvironment.getApplication(), paris);
        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class,
                new Intent().putExtra("ADDRESS_NAME", "Paris, France")).setup().get();
        WebView page = activity.findViewById(R.id.web_view_radar);

        assertEquals("Paris, France", ((TextView) activity.findViewById(R.id.tv_address_radar)).getText().toString());
        String url = shadowOf(page).getLastLoadedUrl();
        // The first load carries the saved coordinates and the temp overlay; the metric value is
        // not checked.
        assertTrue(url, url.contains("lat=48.8566&lng=2.3522&overlay=temp&metric="));

        tap(activity, R.id.iv_drop_menu);
        tile(activity, 1).performClick();
        assertEquals("rain", PreferenceHelper.getRadarType(activity));
        // The overlay is switched inside the loaded page by a javascript: URL carrying rain's
        // metric, mm.
        assertEquals("javascript:W.overlays.rain.setMetric('mm')", shadowOf(page).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.radar_rain), ((TextView) activity.findViewById(R.id.tv_type_radar)).getText().toString());
        // Picking a tile closes the grid.
        assertEquals(View.GONE, activity.findViewById(R.id.fr_drop_menu_radar).getVisibility());

        tap(activity, R.id.iv_drop_menu);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
        // With no active network, the next tile pick must leave the saved type at rain and only
        // show the toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tile(activity, 2).performClick();
        assertEquals("rain", PreferenceHelper.getRadarType(activity));
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());

        // The grid is still open from the earlier tap, so it is closed first. The following tap
        // then tests opening with no network.
        tap(activity, R.id.iv_close_radar);
        tap(activity, R.id.iv_drop_menu);
        assertEquals(View.GONE, activity.findViewById(R.id.fr_drop_menu_radar).getVisibility());
    }
}
