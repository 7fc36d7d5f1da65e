package com.milatia.weather.widget.radar.news;

import android.content.Context;
import android.text.format.DateUtils;

import com.milatia.weather.widget.radar.BaseApplication;
import com.milatia.weather.widget.radar.consent.RemoteConfig;
import com.milatia.weather.widget.radar.models.Event;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Random;

import news.sdk.NewsSdk;

/**
 * The switch and the timing of today's weather news: once a day, from 6:00, the first screen-on
 * shows today's weather for the first location over the screen (ScreenStateReceiver starts
 * GetDataNewsService). Also sets up the outside SDKs the app starts with.
 */
public class NewsInitializer {

    private static final String KEY_NEWS_ENABLED = "KEY_WEATHER_NEWS_ENABLED";

    /**
     * Time (ms) from which the next news may be shown.
     */
    private static final String KEY_NEXT_NEWS_TIME = "KEY_NEXT_WEATHER_NEWS_TIME";

    /**
     * Time (ms) the news was last shown.
     */
    private static final String KEY_LAST_NEWS_TIME = "KEY_LAST_WEATHER_NEWS_TIME";

    public static void initSdk(BaseApplication application) {
        NewsSdk.init(application);
    }

    public static void initAds(BaseApplication application) {
        NewsSdk.initAds(application);
    }

    /**
     * Off until it is turned on: NewsManager.onFirstInstall does that for a new install.
     */
    public static boolean isNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, KEY_NEWS_ENABLED, false);
    }

    /**
     * Turning the news on schedules it at once, so it does not wait for the next boot. The
     * drawer's toggle follows the switch wherever it was changed.
     */
    public static void setNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, KEY_NEWS_ENABLED, enabled);
        if (enabled) {
            scheduleNews(context);
        }
        // Posted whether the switch goes on or off, so listeners read it again.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    /**
     * Sets when the next news is due, and starts the screen-state service, since screen-on
     * reaches ScreenStateReceiver only while that service has it registered.
     */
    public static void scheduleNews(Context context) {
        setNextNewsTime(context);
        BaseApplication.startCheckScreenStateService(context);
    }

    public static boolean canShowWeatherNews(Context context) {
        // No saved due time reads as 0, so the news is due at once. The switch is checked too,
        // because turning it off leaves the due time in place.
        return isNewsEnabled(context) && System.currentTimeMillis() >= SharedPreference.getLong(context, KEY_NEXT_NEWS_TIME, 0L);
    }

    /**
     * Called by GetDataNewsService once the news is on the screen: the next one is due tomorrow.
     */
    static void onNewsShown(Context context) {
        // This must be saved before setNextNewsTime runs, since that asks whether the last show
        // was today.
        SharedPreference.setLong(context, KEY_LAST_NEWS_TIME, System.currentTimeMillis());
        setNextNewsTime(context);
    }

    /**
     * The news is due from 6:00 of the first day it has not been shown on yet. With remote
     * config's wtnews_random on, a random minute of the six hours after that is added, so the
     * devices do not all fetch the weather at once.
     */
    private static void setNextNewsTime(Context context) {
        Calendar due = Calendar.getInstance();
        // Shown today at 7:10: the due time moves to tomorrow at 6:00. Never shown (0) or shown on
        // an earlier day: today at 6:00, possibly already past, so the next screen-on qualifies.
        if (DateUtils.isToday(SharedPreference.getLong(context, KEY_LAST_NEWS_TIME, 0L))) {
            due.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Keeps the date and sets only the time of day.
        due.set(Calendar.HOUR_OF_DAY, 6);
        due.set(Calendar.MINUTE, 0);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        if (RemoteConfig.getInstance().isRandomEnabled(context)) {
            // nextInt(360) gives 0 to 359 minutes, so the due time falls between 6:00 and 11:59.
            due.add(Calendar.MINUTE, new Random().nextInt(6 * 60));
        }
        // Milliseconds of the device clock, which canShowWeatherNews compares with
        // currentTimeMillis.
        SharedPreference.setLong(context, KEY_NEXT_NEWS_TIME, due.getTimeInMillis());
    }
}
