/*
 * Drives the saved-locations screen through Robolectric, seeding addresses through Preference
 * before the activity that reads them is set up. The helpers lay out the RecyclerView so its rows
 * exist as child views, accept the latest alert dialog, and send a back key; each runs the main
 * looper afterwards so posted work settles before an assertion. The first test walks single and
 * multi-row deletion, the refused back and the current-location toggle. The second opens the list
 * from home's toolbar and delivers the tapped row back to home as the activity result.
 */
package com.milatia.weather.widget.radar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.milatia.weather.widget.radar.MainActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * My locations: the saved list, deleting one row and a selection (each after the confirm dialog),
 * back refused with no place at all, the current-location toggle, and a tapped row shown at home.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

    /**
     * Only a formatted name and a lat/lng geometry are filled, which is what the list rows and
     * home's title read. The method is package-private, not private.
     */
    static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out, so this forces a
     * 1080×1920 pass first. The index is a child position, which equals the adapter position only
     * while the first row sits at the top.
     */
    private static View row(RecyclerView list, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    /**
     * The deletion under test happens only after this click and the looper run that follows, so
     * assertions must come after confirm().
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The key goes through the activity's own dispatch, so the activity's back handling decides
     * whether it finishes.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletesOneAndSeveralAndLeavesOnlyWithAPlace() {
        // This instance serves only as a context for saving. The three addresses must be stored
        // before the activity that lists them is set up.
        MyLocationActivity activity = Robolectric.buildActivity(MyLocationActivity.class).get();
        for (String name : new String[]{"Paris, France", "Berlin, Germany", "Rome, Italy"}) {
            Preference.saveAddress(activity, place(name, 1, 2));
        }
        // Built after saving so the list loads all three. Berlin is at index 1 because the
        // addresses keep their save order.
        activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_my_location);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Berlin, Germany", ((TextView) row(list, 1).findViewById(R.id.tvInfoLocation)).getText().toString());

        // Removing Berlin leaves Paris and Rome, so Rome moves up to index 1.
        row(list, 1).findViewById(R.id.ivDelete).performClick();
        confirm();
        assertEquals(2, Preference.getAddressList(activity).size());
        assertEquals("Rome, Italy", Preference.getAddressList(activity).get(1).getFormatted_address());

        // In edit mode a tap on a row selects it instead of opening it. With two rows left,
        // selecting rows 0 and 1 and deleting empties the list.
        activity.findViewById(R.id.iv_edit_location).performClick();
        assertEquals(activity.getString(R.string.lbl_select_addresses_to_delete), ShadowToast.getTextOfLatestToast());
        row(list, 0).performClick();
        row(list, 1).performClick();
        activity.findViewById(R.id.iv_delete_location).performClick();
        confirm();
        assertTrue(Preference.getAddressList(activity).isEmpty());
        // With nothing left to edit, the edit icon is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_edit_location).getVisibility());

        // Back with no saved address and current location off shows a toast and leaves the
        // activity open.
        back(activity);
        assertEquals(activity.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Turning current location on gives the app a place, so the next back finishes with
        // RESULT_OK and the changed-list flag.
        activity.findViewById(R.id.tg_current_location).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", activity));
        back(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void aTappedRowIsShownAtHome() {
        // Saved first through a throwaway instance, so home and the list both see Paris and
        // Berlin.
        MyLocationActivity context = Robolectric.buildActivity(MyLocationActivity.class).get();
        Preference.saveAddress(context, place("Paris, France", 48.8566, 2.3522));
        Preference.saveAddress(context, place("Berlin, Germany", 52.52, 13.405));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Eight seconds of looper time let home finish its posted startup work before the toolbar
        // is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        home.findViewById(R.id.llTitleToolbar).performClick();
        // The list is built from the very intent home started for a result, so the reply can be
        // delivered back against that same request.
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        MyLocationActivity activity = Robolectric.buildActivity(MyLocationActivity.class, opened.intent).setup().get();

        // Tapping Berlin's row finishes the list and puts its formatted address into the result
        // intent.
        row(activity.findViewById(R.id.rv_my_location), 1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals("Berlin, Germany", shadowOf(activity).getResultIntent().getStringExtra("KEY_FORMATTED_ADDRESS"));
        shadowOf(home).receiveResult(opened.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Berlin, the second saved address, is expected on pager page 2, with its name as home's
        // title.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Berlin, Germany", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
    }
}
