/*
 * Sends ACTION_BOOT_COMPLETED twice and checks what the receiver queued, scheduled and started
 * each time. On the first boot every feature is off. On the second, the news, the ongoing
 * notification, the daily notifications and the lock screen are on. Jobs are read from JobManager
 * by tag, and Background's queue shows the ongoing notification service. screenServiceStarts
 * counts the CheckScreenStateService starts the shadow application recorded.
 */
package com.milatia.weather.widget.radar.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evernote.android.job.JobManager;
import com.milatia.weather.widget.radar.Background;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.news.NewsInitializer;
import com.milatia.weather.widget.radar.service.CheckScreenStateService;
import com.milatia.weather.widget.radar.service.OngoingNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * After a reboot, what is on comes back: the ongoing notification and its job, the three daily
 * notification jobs, the screen-state service for the news and for the lock screen; nothing that is off.
 */
@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {

    /**
     * Tags of the daily notification jobs; the off case checks only the first tag, the on case all
     * three.
     */
    private static final String[] DAILY = {"job_morning_notification", "job_midday_notification", "job_afternoon_notification"};

    @Test
    public void bootReschedulesWhatIsOn() throws Exception {
        Background.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Background.idleUntil(() -> true);
        assertFalse(Background.takeEnqueued(OngoingNotificationService.class));
        assertEquals(0, JobManager.instance().getAllJobRequestsForTag(DAILY[0]).size());
        // Nothing is on yet, so no screen-state service start may be recorded.
        assertEquals(0, screenServiceStarts(app));

        // turned on as the drawer and the first-run settings store them
        ShadowSettings.setCanDrawOverlays(true);
        NewsInitializer.setNewsEnabled(app, true);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        // This key is stored as the string "true", unlike the boolean keys around it.
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", app);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // Drops the service starts recorded so far, so the count below covers only the second
        // boot.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Background.idleUntil(() -> true);
        assertTrue(Background.takeEnqueued(OngoingNotificationService.class));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size());
        for (String tag : DAILY) {
            assertEquals(tag, 1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        }
        // The news and the lock screen each start the service once, giving 2.
        assertEquals(2, screenServiceStarts(app));
    }

    private static int screenServiceStarts(Application app) {
        int starts = 0;
        Intent started;
        // getNextStartedService removes each intent it returns, so this loop empties the record; a
        // second call with no new starts would count 0.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(CheckScreenStateService.class.getName())) {
                starts++;
            }
        }
        return starts;
    }
}
