/*
 * Posts notification 1122 through OngoingNotificationService, reached from NotificationScheduler,
 * from the ongoing job and from the refresh button, and reads it back from the shadow
 * NotificationManager. Each test starts at 09:00 on the Background clock with the ongoing setting
 * on and London then Paris saved. The first test follows the weather through a first fetch, a
 * 5-minute-old save shown in °F, and a refetch once stale; the second turns the setting off and
 * checks that the post, the job and the alarm receiver all stay silent. Expected texts and icon
 * names are derived from whatever weather was saved.
 */
package com.milatia.weather.widget.radar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.milatia.weather.widget.radar.Background;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.StandIn;
import com.milatia.weather.widget.radar.activities.SettingActivity;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.job.OngoingNotificationJob;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.milatia.weather.widget.radar.models.Location.Location;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.receiver.AlarmOngoingNotification;
import com.milatia.weather.widget.radar.util.NotificationScheduler;
import com.milatia.weather.widget.radar.util.WeatherUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The ongoing notification (id 1122) shows the first location's weather, in the chosen unit with the
 * status-bar icon of that temperature: fetched from the stand-in when the saved one is missing or 15
 * minutes old, else the saved one; it goes when it is turned off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.milatia.weather.widget.radar")
public class OngoingNotificationTest {

    private Application app;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        Background.newProcess();
        app = RuntimeEnvironment.getApplication();
        Background.setClock("09:00");
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        Preference.saveAddress(app, place("London, UK", 51.5074, -0.1278));
        // Paris is saved second, so a notification naming London shows that the first location is
        // used, not the latest.
        Preference.saveAddress(app, place("Paris, France", 48.8566, 2.3522));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refreshButtonShowsTheFirstLocationsWeatherFetchedWhenStale() throws Exception {
        NotificationScheduler.startOngoingNotification(app);
        assertTrue(Background.takeEnqueued(OngoingNotificationService.class));
        // The condition holds once London's weather has been saved; with nothing saved at 09:00,
        // that weather had to be fetched.
        Background.runWork(OngoingNotificationService.class, new Intent(), () -> weather() != null);
        assertShowsSavedWeather();
        Notification notification = posted();
        // flags must equal FLAG_NO_CLEAR exactly, so no other flag such as auto-cancel may be set.
        assertEquals(Notification.FLAG_NO_CLEAR, notification.flags);
        assertEquals(SettingActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // its three lines fit the 64 dp of a collapsed notification
        View content = notification.contentView.apply(app, null);
        float dp = app.getResources().getDisplayMetrics().density;
        // Width is fixed at 360 dp and height left unspecified, so the measured height is the
        // layout's natural height; at density 2 that is 720 px wide and at most 128 px high.
        content.measure(View.MeasureSpec.makeMeasureSpec(Math.round(360 * dp), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(content.getMeasuredHeight() <= 64 * dp);

        // saved 5 minutes ago: shown as it is, in °F (above the icons' 99)
        ApplicationModules.getInstance().saveWeatherData(app, "London, UK", WeatherUtils.parseWeather(
                "{\"currently\":{\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":212}}"));
        // KEY_TEMPERATURE is stored as the string "true" to select Fahrenheit; "false" restores
        // Celsius for the next step.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", app);
        Background.setClock("09:05");
        // the notification's refresh button
        notification.contentView.apply(app, null).findViewById(R.id.iv_refresh_notification).performClick();
        // The refresh click must lead to an enqueue of the service before its work is run.
        Background.idleUntil(() -> Background.takeEnqueued(OngoingNotificationService.class));
        Background.runWork(OngoingNotificationService.class, new Intent(), () -> true);
        // 212 °F is shown as 212, yet its icon is "f99", not "f212", so icon names stop at 99.
        assertPosted("212°F (Clear)", "f99");
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", app);

        // 16 minutes old: fetched again
        Background.setClock("09:21");
        // The condition waits for the 212 °F test reading to be replaced by a fetched one; the
        // expected text then comes from that new value.
        Background.runWork(OngoingNotificationService.class, new Intent(), () -> weather().getCurrently().getTemperature() != 212);
        assertShowsSavedWeather();
    }

    @Test
    public void turnedOffItIsCancelledAndNotShownAgain() throws Exception {
        OngoingNotificationJob.scheduleOngoingNotification();
        assertEquals(Job.Result.SUCCESS, Background.runJob("job_ongoing_notification_tag"));
        assertTrue(Background.takeEnqueued(OngoingNotificationService.class));
        Background.runWork(OngoingNotificationService.class, new Intent(), () -> weather() != null);
        assertTrue(posted() != null);

        // as the drawer's toggle turns it off
        NotificationScheduler.cancelAllNotifications(app);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, app);
        assertNull(posted());
        // Cancelling also removed the ongoing job's request.
        assertTrue(JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").isEmpty());
        // An explicit broadcast to AlarmOngoingNotification must not enqueue the service once the
        // setting is off.
        app.sendBroadcast(new Intent(app, AlarmOngoingNotification.class));
        Background.idleUntil(() -> true);
        assertFalse(Background.takeEnqueued(OngoingNotificationService.class));
        // Even a direct run of the service posts nothing while the setting is off.
        Background.runWork(OngoingNotificationService.class, new Intent(), () -> true);
        assertNull(posted());
    }

    /**
     * Builds an address from a formatted name and coordinates; it is package-private so
     * DailyNotificationTest can reuse it.
     */
    static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private WeatherEntity weather() {
        return ApplicationModules.getInstance().getWeatherData(app, "London, UK");
    }

    private Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1122);
    }

    private String text(Notification notification) {
        // Reads the temperature line from a view inflated from the notification's RemoteViews.
        return ((TextView) notification.contentView.apply(app, null).findViewById(R.id.tv_temperature)).getText().toString();
    }

    /** The saved °F temperature in °C, its summary, and the status-bar icon of that °C. */
    private void assertShowsSavedWeather() {
        // For example, a saved 50 °F gives round(18 × 5 / 9) = 10, so "10°C (summary)" with icon
        // "f10"; −4 °F gives round(−36 × 5 / 9) = −20, so icon "ft20".
        long celsius = Math.round((weather().getCurrently().getTemperature() - 32) * 5 / 9);
        assertPosted(celsius + "°C (" + weather().getCurrently().getSummary() + ")", (celsius < 0 ? "ft" : "f") + Math.abs(celsius));
    }

    private void assertPosted(String temperature, String icon) {
        Notification notification = posted();
        assertEquals(temperature, text(notification));
        assertEquals("London, UK", ((TextView) notification.contentView.apply(app, null).findViewById(R.id.tv_address_name)).getText().toString());
        // The icon is looked up by drawable name in the app's package; getIdentifier returns 0 for
        // an unknown name, which would not match the notification's small-icon id.
        assertEquals(app.getResources().getIdentifier(icon, "drawable", app.getPackageName()), notification.getSmallIcon().getResId());
    }
}
