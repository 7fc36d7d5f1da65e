package com.milatia.weather.widget.radar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs background work as the system would start it, under Robolectric: android-job jobs through the
 * library's own path (JobProxy.Common, as its PlatformJobService does), and JobIntentService work, which
 * Robolectric's JobScheduler only records, through onHandleWork on a worker thread while the main looper
 * (Volley's replies, the services' handlers) is idled.
 */
public final class Background {

    /**
     * Drops what the process keeps of an earlier test's application: JobIntentService's enqueuers (each
     * holds the JobScheduler of the application that first enqueued) and android-job's JobManager, made
     * by the first application that started, in which case this application is started again.
     */
    public static void newProcess() {
        // Clearing this makes the next enqueue build a new enqueuer bound to this application's
        // JobScheduler; otherwise the work lands in an earlier test's scheduler.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        Application app = RuntimeEnvironment.getApplication();
        // This compares references: the JobManager singleton outlives the application object that
        // Robolectric makes for each test. When it already belongs to this application, nothing is
        // redone.
        if (ReflectionHelpers.callInstanceMethod(JobManager.instance(), "getContext") != app) {
            ReflectionHelpers.callInstanceMethod(JobManager.instance(), "destroy");
            // This runs after destroy, so the application's start registers its jobs with a new
            // JobManager.
            app.onCreate();
        }
    }

    /**
     * Sets the wall clock of the app's code to a time of today: in the classes Robolectric instruments
     * (@Config(instrumentedPackages)), System.currentTimeMillis is its clock, which only goes forward;
     * the JDK's own (Calendar.getInstance) stays the real one, hence today.
     */
    public static void setClock(String localTime) {
        // LocalTime.parse takes "HH:mm" or "HH:mm:ss". For example, "08:30" gives today at 08:30
        // in the default zone, in epoch milliseconds.
        SystemClock.setCurrentTimeMillis(LocalDate.now().atTime(LocalTime.parse(localTime)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /**
     * Takes the first request for the tag; with none scheduled, next() throws
     * NoSuchElementException. It looks the request up by id, marks it starting, then executes it,
     * in the library's order.
     */
    public static Job.Result runJob(String tag) {
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat(tag), request.getJobId());
        JobRequest pending = common.getPendingRequest(true, false);
        common.markStarting(pending);
        return common.executeJobRequest(pending, Bundle.EMPTY);
    }

    /**
     * Whether work of the JobIntentService was enqueued (its job is pending); the job is then taken as
     * run, so a later enqueue shows again.
     */
    public static boolean takeEnqueued(Class<?> service) {
        JobScheduler jobScheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(service.getName())) {
                // Only the first matching job is cancelled, so several pending jobs take one call
                // each.
                jobScheduler.cancel(job.getId());
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the service's onHandleWork(work) on a worker thread, as JobIntentService does, and idles the
     * main looper until it has returned and done holds.
     */
    public static <T extends Service> T runWork(Class<T> service, Intent work, BooleanSupplier done) throws Exception {
        T instance = Robolectric.setupService(service);
        // This is an array because the lambda can only capture effectively final locals.
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                ReflectionHelpers.callInstanceMethod(instance, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, work));
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        worker.start();
        // && binds tighter than ||. A failure stops the wait at once; otherwise the wait ends only
        // once the worker has ended and done holds.
        idleUntil(() -> failure[0] != null || !worker.isAlive() && done.getAsBoolean());
        if (failure[0] != null) {
            // The worker's exception becomes the cause. A timeout in idleUntil throws first and
            // leaves the worker running.
            throw new AssertionError(failure[0]);
        }
        return instance;
    }

    /**
     * Idles the main looper, its clock going on 50 ms a round, until done holds (at most 20 s).
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is real time, not the looper's clock, which moves 50 ms per round
        // regardless.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Done is checked only after a round, so the looper idles at least once even if it
            // already holds.
            if (done.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("Background work not done in 20 s");
            }
            // The pause gives the worker and network threads real time between rounds.
            Thread.sleep(10);
        }
    }
}
