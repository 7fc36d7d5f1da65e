/*
 * Test-side shadows and launcher helpers make Robolectric act as a widget host for the widget
 * tests. Manager forwards the state calls of every AppWidgetManager instance to the application's
 * own instance, so widget state lives in one place. Broadcasts delivers each explicit broadcast to
 * a new instance of its target receiver, and Jobs records each piece of JobIntentService work.
 * runWork, showList and reload then act on those records as the system and a launcher would. The
 * static dataChanged and work collections are shared by every test, so reset must run before each
 * one.
 */
package com.milatia.weather.widget.radar.widgets;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * The system's side of the widgets, where Robolectric's differs: one widget service behind every
 * context's AppWidgetManager (the app draws through localized contexts; it lists the installed
 * widgets too), an explicit broadcast
 * reaching its own component only, list reloads asked for (notifyAppWidgetViewDataChanged) kept
 * for the test to act on, and the work enqueued for a JobIntentService kept for runWork.
 */
public final class WidgetHost {

    /**
     * Each entry is written as "widgetId:viewId", for example "3:2131230999".
     */
    static final List<String> dataChanged = new ArrayList<>();
    /**
     * Holds the enqueued work in order, each intent with its job's service set as the component,
     * so that runWork can pick out the items for one service class.
     */
    static final Queue<Intent> work = new ArrayDeque<>();

    /**
     * Nothing else here clears these static collections, so a caller must run reset before each
     * test or that test inherits work and reload records from earlier tests.
     */
    static void reset() {
        dataChanged.clear();
        work.clear();
    }

    @Implements(AppWidgetManager.class)
    public static class Manager extends ShadowAppWidgetManager {

        /**
         * A context other than the application, such as a localized one, has its own manager and
         * its own shadow; each override compares itself with this one and forwards when they
         * differ.
         */
        private static Manager main() {
            return Shadow.extract(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        }

        @Override
        @Implementation
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            // The main instance goes to the stock shadow; without this check, main would call
            // itself without end.
            if (main() == this) super.updateAppWidget(appWidgetId, views);
            else main().updateAppWidget(appWidgetId, views);
        }

        /** A launcher merges a partial update into the views it shows. */
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Reapplies the partial views on top of the view the main shadow already holds, so the
            // widget must first have been drawn by a full update.
            views.reapply(RuntimeEnvironment.getApplication(), main().getViewFor(appWidgetId));
        }

        @Override
        @Implementation
        protected int[] getAppWidgetIds(ComponentName provider) {
            return main() == this ? super.getAppWidgetIds(provider) : main().getAppWidgetIds(provider);
        }

        @Override
        @Implementation
        protected List<AppWidgetProviderInfo> getInstalledProviders() {
            return main() == this ? super.getInstalledProviders() : main().getInstalledProviders();
        }

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            // Only records the request and does not reload anything; the tests check the record
            // and then call reload themselves.
            dataChanged.add(appWidgetId + ":" + viewId);
        }
    }

    /**
     * Every context's sendBroadcast goes through ContextImpl, so shadowing it covers the
     * application and any derived context.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class Broadcasts extends ShadowContextImpl {

        @Override
        @Implementation
        protected void sendBroadcast(Intent intent) {
            ComponentName to = intent.getComponent();
            // An implicit broadcast, with no component, keeps Robolectric's normal delivery to
            // registered receivers.
            if (to == null) {
                super.sendBroadcast(intent);
                return;
            }
            // Delivery is posted rather than called in place, so onReceive runs on the main thread
            // only when a test idles the main looper. Each broadcast gets a new receiver built
            // with its no-argument constructor.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    ((BroadcastReceiver) Class.forName(to.getClassName()).newInstance())
                            .onReceive(RuntimeEnvironment.getApplication(), intent);
                } catch (ReflectiveOperationException e) {
                    // Turns a missing class or constructor into a failure raised when the looper
                    // runs the post.
                    throw new RuntimeException(e);
                }
            });
        }
    }

    /**
     * The scheduler's implementation class is hidden from the SDK, which is why it is named by a
     * string and isInAndroidSdk is false.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            // Records a copy of the work intent, with the job's service as its component, and
            // still passes the job to the stock scheduler.
            work.add(new Intent(item.getIntent()).setComponent(job.getService()));
            return super.enqueue(job, item);
        }
    }

    /**
     * Hands the enqueued work to a new service of that class, one item after another on a worker
     * thread as JobIntentService does, while the main looper runs the service's callbacks.
     */
    static void runWork(Class<? extends JobIntentService> service) throws Exception {
        // create runs the service's onCreate, so whatever it sets up there is ready before any
        // work is handled.
        JobIntentService instance = Robolectric.buildService(service).create().get();
        // onHandleWork is protected, so it is reached through reflection; found on the base class,
        // the call still runs the subclass's override.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        List<Intent> items = new ArrayList<>();
        // Selects work by exact class name; items queued for other services stay in the queue.
        for (Intent item : work) {
            if (item.getComponent().getClassName().equals(service.getName())) items.add(item);
        }
        // The selected items are taken out before the worker starts, so work queued while it runs
        // waits for a later call.
        work.removeAll(items);
        // One thread handles the items in queue order; an exception in one item ends the thread,
        // and the items after it are not run.
        Thread worker = new Thread(() -> {
            for (Intent item : items) {
                try {
                    handle.invoke(instance, item);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        worker.start();
        // The main looper keeps running posted callbacks while the worker is busy. At most 600
        // rounds are made, each moving looper time 100 ms and sleeping 10 ms, which is about 6 s
        // of real waiting, and the loop stops as soon as the worker ends.
        for (int i = 0; i < 600 && worker.isAlive(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // A last idle runs whatever the worker posted just before it ended, such as widget
        // updates.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Shows a widget list's rows as the launcher does: from the factory that the list's
     * RemoteViewsService gives for the widget (the intent WeatherWidgetProvider.bindRemoteAdapters
     * sets), each row applied as a collection item of the list.
     */
    static RemoteViewsService.RemoteViewsFactory showList(ListView list, Class<? extends RemoteViewsService> service, int widgetId) {
        // The widget id goes in as an extra, matching the intent the provider binds to the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service).onGetViewFactory(intent);
        // onCreate is called before the factory is first read, as a host does.
        factory.onCreate();
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return factory.getCount();
            }

            @Override
            public Object getItem(int position) {
                // Only getView is used to draw rows, so no item object is needed.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                // With this flag the row is applied as an item of a collection, so a click on the
                // list item reaches the click setup of the row rather than the setup of a
                // standalone widget.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                // convertView is ignored, so every layout pass builds a new row from the factory's
                // current data.
                return row.apply(parent.getContext(), parent);
            }
        });
        // The list gets an immediate layout so its children exist for the test to read.
        layout(list);
        return factory;
    }

    /** What the launcher does on notifyAppWidgetViewDataChanged for a list. */
    static void reload(ListView list, RemoteViewsService.RemoteViewsFactory factory) {
        // The factory must re-read its data before the adapter is notified; the other way round,
        // the relayout would draw the old rows.
        factory.onDataSetChanged();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        layout(list);
    }

    private static void layout(ListView list) {
        // A fixed 400 by 2000 exact size is tall enough for all the rows the tests read to be laid
        // out as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
    }

    /**
     * Holds only static members and shadow classes, so it is never instantiated.
     */
    private WidgetHost() {
    }
}
