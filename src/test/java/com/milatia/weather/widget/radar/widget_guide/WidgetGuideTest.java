/*
 * Robolectric tests drive the two widget guide screens through their views. The first registers,
 * with the shadow AppWidgetManager, each of the app's receivers that answers the widget update
 * action as an installed provider, then taps through the guide pager until the pager gives way to
 * the list of the app's widgets. The second moves the opacity slider, applies it, and checks the
 * saved value, the toast and an update broadcast aimed at a bound transparent widget. Every tap
 * idles the main looper, so each assertion sees what the posted work left behind.
 */
package com.milatia.weather.widget.radar.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.widgets.WidgetSettings;
import com.milatia.weather.widget.radar.widgets.WidgetHost;
import com.milatia.weather.widget.radar.widgets.transparent.WidgetTransparentProvider_4x2;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The widget guide steps through its pages with Next and leaves with Got it; the widget settings
 * save the opacity picked on the slider and refresh the transparent widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetGuideTest {

    /** A tap, then the looper runs (ButterKnife takes the next tap only after that). */
    static void tap(Activity activity, int id) {
        // performClick runs the click listener at once; the idle after it runs whatever the
        // listener posted, such as a page change or a toast.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The custom Manager shadow makes lookups of installed providers from any context reach the
     * one application manager that the loop below fills.
     */
    @Test
    @Config(shadows = WidgetHost.Manager.class)
    public void guideStepsToGotItAndCloses() {
        // the widgets installed, as the system lists them from the manifest's receivers
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // setPackage keeps the query to this app's receivers, so only the app's own widget
        // providers are registered.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo receiver : packages.queryBroadcastReceivers(update, 0)) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name);
            // The label comes from the manifest, and the widget list later reads these labels
            // back.
            info.label = receiver.activityInfo.loadLabel(packages).toString();
            shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(info);
        }
        // setup runs the activity through create, start and resume; the idle then runs the work
        // those steps posted.
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
        TextView next = activity.findViewById(R.id.tv_next_guide);
        // With four pages, three Next taps go from page 0 to page 3, the last page, where the
        // button text switches.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.lbl_next), next.getText().toString());

        for (int step = 1; step <= 3; step++) {
            tap(activity, R.id.ll_next_page);
            assertEquals(step, pager.getCurrentItem());
        }
        assertEquals(activity.getString(R.string.lbl_ok_got_it), next.getText().toString());

        // A tap on the last page does not finish the activity: it removes the pager and shows the
        // widget list in the same activity.
        tap(activity, R.id.ll_next_page);
        assertNull(activity.findViewById(R.id.pager_widget_guide));
        assertFalse(activity.isFinishing());
        // the list of the app's widgets below: each kind and size under its own label
        RecyclerView widgets = activity.findViewById(R.id.rv_app_widgets);
        // A RecyclerView that is never laid out has no children; measuring and laying it out in a
        // 1000 by 20000 box binds all the rows at once, so they can be read.
        widgets.measure(0, 0);
        widgets.layout(0, 0, 1000, 20000);
        // A set counts repeated labels once, so the 16 below means 16 distinct labels.
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < widgets.getChildCount(); i++) {
            labels.add(((TextView) widgets.getChildAt(i).findViewById(R.id.tv_app_widget_label)).getText().toString());
        }
        assertEquals(16, labels.size());
    }

    @Test
    public void opacityIsSavedAndTransparentWidgetsRefreshed() {
        AppWidgetSettingActivity activity = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        ComponentName transparent = new ComponentName(activity, WidgetTransparentProvider_4x2.class);
        // Binding id 7 to the 4x2 transparent provider gives the Apply step a widget to refresh.
        shadowOf(AppWidgetManager.getInstance(activity)).bindAppWidgetId(7, transparent);
        shadowOf(Looper.getMainLooper()).idle();

        ((SeekBar) activity.findViewById(R.id.seek_bar_opacity)).setProgress(40);
        // The preview follows the slider at once (progress 40 gives alpha 0.4), while the stored
        // opacity keeps its earlier value until Apply.
        assertEquals(0.4f, activity.findViewById(R.id.iv_background_preview).getAlpha(), 1e-6);
        assertEquals(0.05f, WidgetSettings.getTransparentWidgetOpacity(activity), 1e-6);
        tap(activity, R.id.btn_apply);

        assertEquals(0.4f, WidgetSettings.getTransparentWidgetOpacity(activity), 1e-6);
        assertEquals(activity.getString(R.string.msg_set_opacity_successfully), ShadowToast.getTextOfLatestToast());
        boolean refreshed = false;
        // Scans every broadcast sent; the flag ends up true if any one of them targets the
        // transparent provider with widget id 7 first in its id list.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refreshed |= transparent.equals(sent.getComponent()) && sent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0] == 7;
        }
        assertTrue(refreshed);
    }
}
