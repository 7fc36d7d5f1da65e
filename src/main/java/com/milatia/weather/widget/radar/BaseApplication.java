/*
 * Serves as the process-wide application object. onCreate first stores itself as the shared
 * instance. Unless the process is being killed, it then sets up the job manager, logging and
 * preferences, the news SDK and ads, and the clock and power-save receivers. Depending on stored
 * settings it also starts the ongoing notification and the screen-check service. Other code
 * reaches the object through getInstance and sends Volley requests through one queue that is built
 * on first use. A static flag records whether an activity is resumed, and each configuration
 * change reapplies the stored language.
 */
package com.milatia.weather.widget.radar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.job.FrequencyUpdateJob;
import com.milatia.weather.widget.radar.job.JobCreator;
import com.milatia.weather.widget.radar.job.OngoingNotificationJob;
import com.milatia.weather.widget.radar.news.NewsInitializer;
import com.milatia.weather.widget.radar.service.CheckScreenStateService;
import com.milatia.weather.widget.radar.util.LocaleHelper;
import com.milatia.weather.widget.radar.util.NotificationScheduler;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.widgets.WidgetHelper;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobManagerCreateException;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = "BaseApplication";

    /**
     * Set true by onActivityResumed and false by onActivityPaused; it is a single flag, so it
     * reflects only whichever of the two ran last.
     */
    private static boolean running = false;

    public static boolean isReady() {
        return running;
    }

    public static void onActivityResumed() {
        running = true;
    }

    public static void onActivityPaused() {
        running = false;
    }

    private RequestQueue requestQueue;

    private static BaseApplication instance;

    public static boolean mainActive = false;

    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Built once, on first use, from the application context; every later call returns the
        // same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this; // all setup done below this line
        // A null Resources object is taken as the app being replaced: the process is killed and
        // the rest of setup is skipped.
        if (killIfReplacing()) {
            return;
        }

        try {
            // Creation and scheduling share one try, so if JobManager.create throws, the
            // frequency-update job is not scheduled and the rest of onCreate still runs.
            JobManager.create(this).addJobCreator(new JobCreator());
            FrequencyUpdateJob.scheduleFrequencyUpdate();
        } catch (JobManagerCreateException e) {
            e.printStackTrace();
        }

        DebugLog.DEBUG = false;
        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_DEFAULT);

        NewsInitializer.initSdk(this);
        NewsInitializer.initAds(this);

        WidgetHelper.unregisterClockReceiver(this);
        WidgetHelper.registerClockReceiver(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WidgetHelper.unregisterPowerSaveReceiver(this);
            WidgetHelper.registerPowerSaveReceiver(this);
        }

        // The ongoing notification is both shown now and scheduled as a job, only when the stored
        // KEY_NOTIFICATION_ONGOING setting is true.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            NotificationScheduler.startOngoingNotification(this);
            OngoingNotificationJob.scheduleOngoingNotification();
        }

        if (WeatherUtils.isScreenCheckEnabled(this)) {
            startCheckScreenStateService(this);
        }
    }

    public static void startCheckScreenStateService(Context context) {
        // Any exception from starting the service is logged, not rethrown, so callers such as
        // onCreate carry on.
        try {
            ContextCompat.startForegroundService(context, new Intent(context, CheckScreenStateService.class));
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    private boolean killIfReplacing() {
        if(this.getResources() == null){
            DebugLog.loge("app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
        return false;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language on every configuration change.
        LocaleHelper.applyStoredLanguage(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
