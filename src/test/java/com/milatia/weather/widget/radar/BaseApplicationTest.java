/*
 * Checks what application start registers and starts: first a start with default settings, then a
 * second onCreate after two settings are saved. registered counts receivers by class and action,
 * so a doubled registration would count 2. Background.takeEnqueued cancels any job it finds, and
 * getNextStartedService removes the intent it returns, so each check uses up what it saw.
 */
package com.milatia.weather.widget.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.PowerManager;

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
 * Process start: the clock and power-save receivers, and what the settings turn on: the ongoing
 * notification with its 15-minute job, the screen-state service. (The widget data job that it schedules
 * is run through android-job in WidgetsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startSetsUpJobsReceiversAndWhatIsOn() throws Exception {
        // Clears what earlier tests left in the process and, if android-job belongs to another
        // application, runs onCreate again, so the asserts below see this application.
        Background.newProcess();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertEquals(1, registered(app, ClockReceiver.class, Intent.ACTION_TIME_TICK));
        assertEquals(1, registered(app, PowerSaveModeReceiver.class, PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        // With default settings the ongoing notification is off, so no work is enqueued and no
        // service is started.
        assertFalse(Background.takeEnqueued(OngoingNotificationService.class));
        assertNull(shadowOf(app).getNextStartedService());

        // the next start, with the ongoing notification and the lock screen on
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        // Both settings are saved before onCreate because the start reads them there.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        app.onCreate();
        // the receivers of the first start are replaced, not doubled
        assertEquals(1, registered(app, ClockReceiver.class, Intent.ACTION_TIME_TICK));
        assertEquals(1, registered(app, PowerSaveModeReceiver.class, PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        assertTrue(Background.takeEnqueued(OngoingNotificationService.class));
        // iterator().next() throws if no request has this tag, so a missing job fails the test
        // here.
        JobRequest ongoing = JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").iterator().next();
        // 15 minutes is 900,000 ms, the repeat interval of the ongoing notification job.
        assertEquals(TimeUnit.MINUTES.toMillis(15), ongoing.getIntervalMs());
        // The null check above showed that nothing was started before, so this started service
        // comes from the second start.
        assertEquals(CheckScreenStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static int registered(BaseApplication app, Class<? extends BroadcastReceiver> receiver, String action) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Both tests must pass: a receiver of the right class that does not filter for this
            // action is not counted.
            if (receiver.isInstance(wrapper.getBroadcastReceiver()) && wrapper.getIntentFilter().hasAction(action)) {
                count++;
            }
        }
        return count;
    }
}
