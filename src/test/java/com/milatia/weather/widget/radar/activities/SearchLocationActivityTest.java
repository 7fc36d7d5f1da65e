/*
 * Exercises the location search screen. Famous and country cities are loaded into the app's store
 * before the activity exists; typed text is then matched locally, and the keyboard's search action
 * queries the server StandIn started. The helpers read names straight from the list adapter, wait
 * through Background.idleUntil for one expected name, and tap a row by inflating it through the
 * adapter. The test relies on this order: stores filled, then the activity built, then text typed.
 */
package com.milatia.weather.widget.radar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.StandIn;
import com.milatia.weather.widget.radar.Background;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.util.PlaceStore;
import com.milatia.weather.widget.radar.util.WeatherUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Search: local matches while typing (famous and local cities, then earlier server results), the
 * server search on the keyboard's search key, the toast for a place nobody knows, and a tapped result
 * saved once.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    /**
     * Runs once for the class, so weather.server points at the shared server before any activity
     * sends a request.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /**
     * Returns the formatted names in adapter order. A list with no adapter yet yields an empty
     * list instead of failing.
     */
    private static List<String> shown(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_search_location)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((Address) adapter.getItem(i)).getFormatted_address());
        }
        return names;
    }

    /**
     * Setting the text starts the search. Waiting for one specific name, rather than a count,
     * avoids reading a list that a previous query is still filling.
     */
    private static void type(Activity activity, String text, String expected) throws Exception {
        ((EditText) activity.findViewById(R.id.et_search_location)).setText(text);
        Background.idleUntil(() -> shown(activity).contains(expected));
    }

    /**
     * getView with a null convertView inflates a fresh row for the name's position, and the click
     * goes to its inner ll_item_search view. A name not shown gives indexOf -1.
     */
    private static void tap(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.lv_search_location);
        int row = shown(activity).indexOf(name);
        list.getAdapter().getView(row, null, list).findViewById(R.id.ll_item_search).performClick();
    }

    @Test
    public void findsLocallyThenOnTheServerAndSavesOnce() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // Famous cities come from a bundled asset and local ones from country code GB. The wait
        // below makes sure the store is filled before the activity's first search.
        PlaceStore.insertFamousCities(context, WeatherUtils.readAssetFile(context, "Famous_Cities"));
        PlaceStore.loadLocalCitiesForCountry(context, "GB");
        Background.idleUntil(() -> !ApplicationModules.getInstance().getFamousCities(context).isEmpty());
        SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et_search_location);

        type(activity, "ber", "Berlin, Germany");
        // Exactly one local name matches "Ma" before the server is asked.
        type(activity, "Ma", "Manchester, United Kingdom");
        assertEquals(1, shown(activity).size());

        // The search key sends the query to the server. Its answers join the list, including a
        // longer Manchester name than the local one.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Background.idleUntil(() -> shown(activity).contains("Madrid, Community of Madrid, Spain"));
        assertTrue(shown(activity).contains("Manchester, England, United Kingdom"));

        // An empty query sent with the search key must show no results and no toast. The fixed
        // one-second sleep gives any background reply time to arrive before the check.
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity).isEmpty());
        assertNull(ShadowToast.getLatestToast());

        // Typing alone, without the search key, leads to the no-result toast for this name.
        input.setText("Zzyzx");
        Background.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.lbl_no_result_found), ShadowToast.getTextOfLatestToast());

        // "mad" now finds Madrid, which the earlier server search returned. Tapping it saves it
        // with its coordinates (latitude 40.4168, checked to within 0.001) and finishes with
        // RESULT_OK.
        type(activity, "mad", "Madrid, Community of Madrid, Spain");
        tap(activity, "Madrid, Community of Madrid, Spain");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Madrid, Community of Madrid, Spain", Preference.getAddressList(activity).get(0).getFormatted_address());
        assertEquals(40.4168, Preference.getAddressList(activity).get(0).getGeometry().getLocation().getLat(), 1e-3);

        // Picking the same place again finishes without any result intent and leaves the saved
        // list at one entry.
        SearchLocationActivity again = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        type(again, "Madrid", "Madrid, Community of Madrid, Spain");
        tap(again, "Madrid, Community of Madrid, Spain");
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getResultIntent());
        assertEquals(1, Preference.getAddressList(again).size());
    }
}
