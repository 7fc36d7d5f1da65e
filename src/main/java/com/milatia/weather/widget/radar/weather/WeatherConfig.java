package com.milatia.weather.widget.radar.weather;

import android.view.animation.AlphaAnimation;

import com.milatia.weather.widget.radar.weather.events.refresh.RefreshRegistry;
import com.milatia.weather.widget.radar.weather.events.update.UpdateRegistry;
import com.milatia.weather.widget.radar.weather.events.reload.ReloadRegistry;
import com.milatia.weather.widget.radar.weather.events.close.CloseRegistry;
import com.milatia.weather.widget.radar.weather.events.lifecycle.ListenerRegistry;
import com.google.android.gms.ads.AdView;

/**
 * Process-wide static state shared across screens. Every field lives as long as the process and
 * none is guarded for concurrent access.
 */
public class WeatherConfig {

    public static AdView interstitialAd;
    public static AdView bannerAd;
    public static AdView nativeAd;

    /**
     * A single shared animation fading from full opacity to 20%. Every view that starts it shares
     * its timing state.
     */
    public static final AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0.2f);

    public static int currentIndex = 0;

    //listeners
    public static ListenerRegistry lifecycleRegistry = new ListenerRegistry();
    public static CloseRegistry closeRegistry = new CloseRegistry();
    public static RefreshRegistry refreshRegistry = new RefreshRegistry();
    public static ReloadRegistry reloadRegistry = new ReloadRegistry();
    public static UpdateRegistry updateRegistry = new UpdateRegistry();

    public static String dayFragmentTag = "WeatherListDayFragment";
    public static String hourFragmentTag = "WeatherListHourFragment";

    public static String supportEmail = "support@mail.example";

    public static boolean debugMode = false;
}
