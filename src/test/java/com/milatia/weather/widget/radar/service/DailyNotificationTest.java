/*
 * Drives DailyNotificationService through the scheduled morning job and through direct runs,
 * setting the shared Background clock before each step and reading notification 1100 back from the
 * shadow NotificationManager. A London address is saved before each test, and StandIn.start() runs
 * once for the whole class. The first test schedules all three daily jobs, runs the morning one,
 * and checks the posted title, Celsius text and MainActivity target, then that the same slot stays
 * silent after dismissal. The second test checks the posting window and the once-per-slot rule
 * across AlarmService and the service.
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

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.milatia.weather.widget.radar.Background;
import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.StandIn;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.models.weather.Currently;
import com.milatia.weather.widget.radar.util.NotificationScheduler;
import com.milatia.weather.widget.radar.util.WeatherUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The daily notification (id 1100) at 6, 12 and 18 h: the first location's weather, once a slot, only
 * in the slot's first 15 minutes (the legacy AlarmService: 5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.milatia.weather.widget.radar")
public class DailyNotificationTest {

    private Application app;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        Background.newProcess();
        app = RuntimeEnvironment.getApplication();
        // place() is OngoingNotificationTest's package-private helper; saving this address makes
        // London the first location that the notification reads.
        Preference.saveAddress(app, OngoingNotificationTest.place("London, UK", 51.5074, -0.1278));
    }

    @Test
    public void morningJobPostsTheDaysWeatherOnce() throws Exception {
        Background.setClock("06:03");
        NotificationScheduler.scheduleDailyNotifications(app);
        for (String tag : new String[]{"job_morning_notification", "job_midday_notification", "job_afternoon_notification"}) {
            // Each of the three tags holds exactly one request, so a single scheduling call adds
            // no duplicates.
            assertEquals(tag, 1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        }
        assertEquals(Job.Result.SUCCESS, Background.runJob("job_morning_notification"));
        assertTrue(Background.takeEnqueued(DailyNotificationService.class));
        // The intent carries HOUR_OF_DAY 6 for the morning slot, and 06:03 is 3 minutes into it;
        // the condition passed in holds once notification 1100 exists.
        Background.runWork(DailyNotificationService.class, slot(6), () -> posted() != null);

        Notification notification = posted();
        Currently currently = currently();
        assertEquals("London, UK", notification.extras.getString(Notification.EXTRA_TITLE));
        // The expected text converts the saved Fahrenheit reading and rounds it: 78.4 °F gives
        // (78.4 − 32) × 5 / 9 = 25.8, shown as "26°C (summary)".
        assertEquals(Math.round((currently.getTemperature() - 32) * 5 / 9) + "°C (" + currently.getSummary() + ")",
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The morning tag still holds a request after its job has run.
        assertFalse(JobManager.instance().getAllJobRequestsForTag("job_morning_notification").isEmpty());

        // dismissed; the same slot again posts nothing
        notificationManager().cancelAll();
        Background.setClock("06:04");
        // 06:04 is still inside the slot's window, so the empty result comes from the
        // once-per-slot rule and not from the time limit.
        Background.runWork(DailyNotificationService.class, slot(6), () -> true);
        assertNull(posted());
    }

    @Test
    public void outsideItsSlotOrOncePostedNothing() throws Exception {
        // weather saved now, so a post would come at once
        Background.setClock("06:20");
        saveWeather();
        // At 06:20 the 6 o'clock slot is 20 minutes in, past its window, and the 12 o'clock slot
        // has not begun, so neither run posts.
        Background.runWork(DailyNotificationService.class, slot(6), () -> true);
        Background.runWork(DailyNotificationService.class, slot(12), () -> true);
        assertNull(posted());

        // the legacy alarm posts in its 5 minutes; the job's service then finds the slot done
        Background.setClock("12:04");
        saveWeather();
        Robolectric.setupService(AlarmService.class).onHandleIntent(slot(12));
        // 212 °F converts to exactly (212 − 32) × 5 / 9 = 100 °C.
        assertEquals("100°C (Clear)", posted().extras.getString(Notification.EXTRA_TEXT));
        notificationManager().cancelAll();
        Background.setClock("12:10");
        Background.runWork(DailyNotificationService.class, slot(12), () -> true);
        // 12:10 is inside the service's window, so nothing posted means the alarm's post already
        // used up this slot.
        assertNull(posted());

        // 10 minutes in: past the alarm's 5, within the service's 15
        Background.setClock("18:10");
        Robolectric.setupService(AlarmService.class).onHandleIntent(slot(18));
        assertNull(posted());
        // This condition holds only once a post exists and the saved 212 °F reading has been
        // replaced, so the 18 o'clock post is not built from the 12:04 save.
        Background.runWork(DailyNotificationService.class, slot(18), () -> posted() != null && currently().getTemperature() != 212);
    }

    private void saveWeather() {
        ApplicationModules.getInstance().saveWeatherData(app, "London, UK", WeatherUtils.parseWeather(
                "{\"currently\":{\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":212}}"));
    }

    private Currently currently() {
        return ApplicationModules.getInstance().getWeatherData(app, "London, UK").getCurrently();
    }

    private static Intent slot(int hour) {
        // The slot is named only by the HOUR_OF_DAY extra; the tests pass 6, 12 or 18.
        return new Intent().putExtra("HOUR_OF_DAY", hour);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification posted() {
        // Returns null when no notification with id 1100 is showing, which the assertNull checks
        // rely on.
        return shadowOf(notificationManager()).getNotification(1100);
    }
}
