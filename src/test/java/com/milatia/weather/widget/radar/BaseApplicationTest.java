package com.milatia.weather.widget.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.PowerManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.receiver.ClockReceiver;
import com.milatia.weather.widget.radar.receiver.PowerSaveModeReceiver;
import com.milatia.weather.widget.radar.service.CheckScreenStateService;
import com.milatia.weather.widget.radar.service.OngoingNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.TimeUnit;

/**
 * Process start: android-job with the app's jobs and the 15-minute widget data job, the clock and
 * power-save receivers, and what the settings turn on (ongoing notification, screen-state service).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startSetsUpJobsReceiversAndWhatIsOn() throws Exception {
        Background.newProcess();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        JobRequest update = JobManager.instance().getAllJobRequestsForTag("job_frequency_update_tag").iterator().next();
        assertEquals(TimeUnit.MINUTES.toMillis(15), update.getIntervalMs());
        assertEquals(Job.Result.SUCCESS, Background.runJob("job_frequency_update_tag"));
        assertTrue(registered(app, ClockReceiver.class, Intent.ACTION_TIME_TICK));
        assertTrue(registered(app, PowerSaveModeReceiver.class, PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        assertFalse(Background.takeEnqueued(OngoingNotificationService.class));
        assertNull(shadowOf(app).getNextStartedService());

        // the next start, with the ongoing notification and the lock screen on
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        app.onCreate();
        assertTrue(Background.takeEnqueued(OngoingNotificationService.class));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size());
        assertEquals(CheckScreenStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static boolean registered(BaseApplication app, Class<? extends BroadcastReceiver> receiver, String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.isInstance(wrapper.getBroadcastReceiver()) && wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
