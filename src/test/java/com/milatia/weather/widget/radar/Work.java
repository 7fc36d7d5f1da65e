package com.milatia.weather.widget.radar;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Robolectric's job scheduler keeps an enqueued job but drops its work, so this shadow
 * (@Config(shadows = Work.class)) records the work of each JobIntentService, and run() hands it to
 * the service as the system would. until() idles the main looper while Volley and RxJava threads
 * finish (10 s at most).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class Work extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> queue = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (queue) {
            queue.add(new Object[]{job.getService().getClassName(), work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** The work enqueued for service so far, taken off the queue. */
    public static List<Intent> take(Class<? extends JobIntentService> service) {
        List<Intent> taken = new ArrayList<>();
        synchronized (queue) {
            for (Object[] item : new ArrayList<>(queue)) {
                if (item[0].equals(service.getName())) {
                    taken.add((Intent) item[1]);
                    queue.remove(item);
                }
            }
        }
        return taken;
    }

    /** Runs the enqueued work of service in a new instance, on the calling thread; returns how many. */
    public static int run(Class<? extends JobIntentService> service) throws Exception {
        List<Intent> work = take(service);
        if (work.isEmpty()) return 0;
        JobIntentService instance = Robolectric.buildService(service).create().get();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent intent : work) onHandleWork.invoke(instance, intent);
        return work.size();
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
