/*
 * Opens home through Home.open and drives the drawer's views, found through Home.drawer. It checks
 * the intents home starts, the preferences and jobs each toggle writes, and the restart that a
 * language pick triggers. Started activities are read from the shadow's queue, so clickItem and
 * pickLanguage first drain whatever home already queued; the next intent read then belongs to the
 * click. Home.idle and Home.idleUntil run the main looper between steps, so posted work lands
 * before each assertion. The overlay permission is switched through ShadowSettings, and each grant
 * is undone before the next step that needs it refused.
 */
package com.milatia.weather.widget.radar.fragments;

import static com.milatia.weather.widget.radar.Home.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.milatia.weather.widget.radar.Home;
import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.news.NewsInitializer;
import com.milatia.weather.widget.radar.util.LocaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The drawer, opened from home's menu icon: its items and toggles, and the language picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationDrawerFragmentTest {

    /** Share offers the installed share apps, report mails support, more apps opens the publisher page the server names, rate opens the app's store page. */
    @Test
    public void itemsShareReportMoreAppsAndRate() throws Exception {
        MainActivity home = Home.open();
        // A share target is registered with the package manager. Its plain-text SEND filter is
        // what lets it match, so the share intent has one app to aim at.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(twitter, send);

        // Share starts a chooser whose wrapped intent targets the registered package, with text
        // ending in the app's store id.
        Intent share = clickItem(home, R.id.llShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent tweet = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", tweet.getPackage());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + home.getPackageName()));

        // Report problem also starts a chooser, and the mail intent sits inside it as an extra.
        Intent mail = clickItem(home, R.id.ll_report_problem).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@weatherapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Rate builds its link from the package name, so the expected URI is built the same way
        // here.
        assertEquals("market://developer?id=Milatia", clickItem(home, R.id.llMoreApp).getDataString());
        assertEquals("market://details?id=" + home.getPackageName(), clickItem(home, R.id.llRate).getDataString());
    }

    /** News asks for the overlay (granting it leaves the lock screen off), lock screen needs the overlay permission (without it the toggle falls back), the notification toggles schedule their jobs, dark background darkens home. */
    @Test
    public void togglesSaveAndAct() throws Exception {
        MainActivity home = Home.open();
        // Turning news on stores the flag at once, before the dialog is answered.
        Home.drawer(home).findViewById(R.id.tg_daily_weather_news).performClick();
        assertTrue(NewsInitializer.isNewsEnabled(home));
        MaterialDialog news = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.lbl_today_weather_news), news.getTitleView().getText().toString());
        // Confirming asks for the overlay permission. Granting it and delivering RESULT_OK must
        // not also switch the lock screen on.
        news.getActionButton(DialogAction.POSITIVE).performClick();
        Intent newsOverlay = shadowOf(home).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(home).receiveResult(newsOverlay, Activity.RESULT_OK, null);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", home));
        // The grant is undone so that the lock toggle below meets a refused permission.
        ShadowSettings.setCanDrawOverlays(false);

        View lock = Home.drawer(home).findViewById(R.id.tg_lock_screen);
        lock.performClick();
        Intent overlay = shadowOf(home).getNextStartedActivityForResult().intent;
        // The lock toggle sends the user to the system overlay-permission screen. A cancelled
        // result, with the permission still refused, unchecks it.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        shadowOf(home).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertFalse(((android.widget.Checkable) lock).isChecked());
        // an unlock that leaves the toggle as it is doesn't swallow the next tap
        home.sendBroadcast(new Intent("com.milatia.weather.widget.radar.unlock"));
        // Idling lets the broadcast reach its receiver before the next tap.
        Home.idle();
        // With the permission now granted, the same tap turns the lock on directly and shows the
        // confirmation toast.
        ShadowSettings.setCanDrawOverlays(true);
        lock.performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", home));
        assertEquals(home.getString(R.string.msg_lock_screen_on), ShadowToast.getTextOfLatestToast());

        // Each notification toggle writes its flag and schedules exactly one job under its own
        // tag. The alarm flag is stored as the string "true", the ongoing one as a boolean.
        Home.drawer(home).findViewById(R.id.tg_alarm).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", home));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_midday_notification").size());
        Home.drawer(home).findViewById(R.id.tg_notifi_ongoing).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", home));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size());


        // The dark background is applied through posted work, hence the idle before checking the
        // overlay view.
        Home.drawer(home).findViewById(R.id.tg_dark_background).performClick();
        Home.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_dark_background).getVisibility());
    }

    /** The picked language is stored and home starts again in it: its date, its labels, the drawer and the unit settings. */
    @Test
    public void languagePickedRestartsTheAppInIt() throws Exception {
        // pickLanguage returns the restarted home activity, not the one passed in, so later
        // lookups must use german.
        MainActivity german = pickLanguage(Home.open(), "Deutsch");
        assertEquals("de", LocaleHelper.getStoredLanguage(german));
        // The weekday is formatted in German and in London time, the zone the page's date is
        // expected in, and the page date must begin with it.
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.GERMAN);
        weekday.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        assertTrue(text(Home.page(german), R.id.tvDate).startsWith(weekday.format(new Date())));
        assertTrue(texts(Home.page(german)).contains("Luftfeuchtigkeit"));
        assertTrue(texts(Home.drawer(german)).contains("Sprache"));

        // Picking from the German instance checks that a second restart switches again, to French,
        // in the page, the drawer and the units dialog.
        MainActivity french = pickLanguage(german, "Français");
        assertTrue(texts(Home.page(french)).contains("Humidité"));
        assertTrue(texts(Home.drawer(french)).contains("Langue"));
        Home.drawer(french).findViewById(R.id.ll_unit_settings).performClick();
        Home.idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Pression"));
    }

    /** Picks the language in the drawer's dialog and starts home again as the app asks. */
    private static MainActivity pickLanguage(MainActivity home, String language) throws Exception {
        // Drains the whole queue. The body stays empty because each getNextStartedActivity call
        // removes one entry.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what started before (home asks for the location permission)
        }
        Home.drawer(home).findViewById(R.id.ll_languages_settings).performClick();
        // The dialog counts as ready only once it is a shown MaterialDialog with its items filled,
        // which can take posted work.
        Home.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog languages = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = languages.getRecyclerView();
        // measure(0, 0) is an UNSPECIFIED spec. The 5000-pixel-tall layout lets every language row
        // be created, so the child index equals the item index.
        list.measure(0, 0);
        list.layout(0, 0, 500, 5000);
        // The row is found by the language's position in the dialog's items, so the test does not
        // depend on the list's order.
        list.getChildAt(languages.getItems().indexOf(language)).performClick();
        languages.getActionButton(DialogAction.POSITIVE).performClick();
        Home.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent restart = shadowOf(home).getNextStartedActivity();
        // The restart must clear the task, so the old home does not stay below the new one.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The new home is built from the intent the old one started. The wait ends once the page
        // shows a temperature.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        Home.idleUntil(() -> text(Home.page(again), R.id.tvTemperature).length() > 0);
        return again;
    }

    /**
     * Collects texts depth-first, including hidden views and empty texts.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Drains earlier started activities, clicks the item, then waits until an intent is queued and
     * returns that one.
     */
    private static Intent clickItem(MainActivity home, int id) throws InterruptedException {
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what started before (home asks for the location permission)
        }
        Home.drawer(home).findViewById(id).performClick();
        Home.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }
}
