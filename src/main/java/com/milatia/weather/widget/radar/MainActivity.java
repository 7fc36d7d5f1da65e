/*
 * Runs the app's home screen: a swipeable pager of saved weather locations with an advertising
 * entry kept last, a navigation drawer, a splash overlay, and the dialogs that gate location, lock
 * screen, news and exit. Start-up runs in stages. onCreate builds the views and starts the splash
 * countdown, and a 100 ms post builds the pager. The countdown then either shows an open-app
 * interstitial or goes straight to the permission check, and 2 s after launch tracking, banners
 * and the location service start. Location results come back either as a broadcast from
 * LocationService or through onSuccess and onError for an IP lookup, and each path ends by
 * reloading the shared address list and refreshing the pager. The receivers, EventBus subscription
 * and splash timer set up in onCreate are released in onDestroy, and volatile flags and
 * WeatherConfig statics carry state between the callbacks.
 */
package com.milatia.weather.widget.radar;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.milatia.weather.widget.radar.activities.BaseActivity;
import com.milatia.weather.widget.radar.activities.MyLocationActivity;
import com.milatia.weather.widget.radar.adapters.LocationPagerAdapter;
import com.milatia.weather.widget.radar.consent.CuebiqConsent;
import com.milatia.weather.widget.radar.custom.CustomViewPager;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.fragments.CachedHourlyFragment;
import com.milatia.weather.widget.radar.fragments.DailyFragment;
import com.milatia.weather.widget.radar.fragments.HourlyFragment;
import com.milatia.weather.widget.radar.fragments.NavigationDrawerFragment;
import com.milatia.weather.widget.radar.models.Event;
import com.milatia.weather.widget.radar.models.FamousCity;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.milatia.weather.widget.radar.models.Location.Location;
import com.milatia.weather.widget.radar.models.LocationNetwork;
import com.milatia.weather.widget.radar.network.LocationFetcher;
import com.milatia.weather.widget.radar.network.RequestType;
import com.milatia.weather.widget.radar.news.NewsInitializer;
import com.milatia.weather.widget.radar.radar.RadarActivity;
import com.milatia.weather.widget.radar.service.CheckScreenStateService;
import com.milatia.weather.widget.radar.service.LocationService;
import com.milatia.weather.widget.radar.service.OngoingNotificationService;
import com.milatia.weather.widget.radar.util.AppState;
import com.milatia.weather.widget.radar.util.AutoStartUtils;
import com.milatia.weather.widget.radar.util.PlaceStore;
import com.milatia.weather.widget.radar.util.ViewHelper;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.milatia.weather.widget.radar.weather.customview.LoopingPageChangeListener;
import com.milatia.weather.widget.radar.weather.indicator.CirclePageIndicator;
import com.milatia.weather.widget.radar.weather.listener.LockSettingListener;
import com.milatia.weather.widget.radar.weather.callbacks.DebouncedClickListener;
import com.milatia.weather.widget.radar.widget_guide.AppWidgetSettingActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tohsoft.lib.LocaleHelper;
import com.tohsoft.lib.RatePrompt;
import com.tohsoft.lib.TrackingHelper;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the drawer's item-selection callback and the lock setting listener, so the drawer
 * fragment can report both back here. Network results arrive through the onSuccess, onError and
 * onErrorResponse overrides of BaseActivity.
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks, LockSettingListener {

    /**
     * Minimum splash time in milliseconds. startSplashCountdown adds 5000 ms for non-pro builds,
     * giving a 7000 ms ceiling. It does not hide the splash image before this much time has passed
     * while an open-app ad is still loading.
     */
    private static int splashDelayMs = 2000;
    /**
     * Assigned the running activity in onCreate, after initViews, so other classes can reach it
     * through getInstance.
     */
    public static MainActivity instance;
    private LinearLayout titleToolbarLayout;
    private LinearLayout locationLayout;
    private LinearLayout lockHomeLayout;

    /**
     * Receives lock changes from the home lock button, the lock-off dialog and the overlay
     * permission result. Those paths call it without a null check, so it must be set before any of
     * them run.
     */
    public void setLockSettingListener(LockSettingListener lockSettingListener) {
        this.lockSettingListener = lockSettingListener;
    }

    private LockSettingListener lockSettingListener;

    private RelativeLayout optionHomeLayout;
    private TextView titleTextView;
    private TextView lockHomeTextView;
    private ImageView homeImageView;
    private ImageView locationImageView;
    private ImageView giftImageView;
    private ImageView lockImageView;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    private View splashView;
    private CustomViewPager viewPager;
    private LocationPagerAdapter pagerAdapter;
    private CirclePageIndicator pageIndicator;
    private Toolbar toolbar;
    /**
     * Backs the pager. Every loader clears and refills this same list object, then calls
     * ensureAdItem, so after each reload the advertisement entry sits last.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Set when the back-navigation interstitial is shown. showExitOrAd then goes straight to the
     * exit dialog instead of showing the open-app ad again on this instance.
     */
    private volatile boolean interstitialShown = false;
    private boolean currentLocationEnabled;
    /**
     * Read from the KEY_FIRT_SETTINGS preference. checkLocationPermissions shows the GPS settings
     * dialog only while this is true, and clears both the field and the preference when it does,
     * so that prompt appears at most once there.
     */
    private boolean firstSettings = false;
    /**
     * Set when the user asks for their current location. The next location result with at least
     * two list entries jumps the pager to page 1 and clears it. The cancel buttons of the network
     * and low-accuracy dialogs also clear it.
     */
    private boolean locationPending = false;
    /**
     * True when the launch intent has KEY_HAS_WIDGET. The page named by KEY_LOCATION_WIDGET is
     * then selected after the pager is built, and again after a successful IP lookup. The
     * current-location button clears it.
     */
    private boolean fromWidget = false;
    /**
     * Holds the home title so handleBackPress and openNavigationDrawer can restore it after a
     * fragment screen has changed the toolbar title.
     */
    private String titleText;
    private ConnectivityManager connectivityManager;
    private AlertDialog networkDialog;
    public NavigationDrawerFragment navigationDrawer;
    public CachedHourlyFragment cachedHourlyFragment;
    public DailyFragment dailyFragment;
    public HourlyFragment hourlyFragment;
    /**
     * Set by showNoInternetState and never cleared in this class. While true, the back press skips
     * the rate prompt and goes to the exit path.
     */
    public boolean networkUnavailable = false;
    /**
     * Set from the OPEN_APP_SETTINGS extra. It opens the drawer after 250 ms and makes
     * scheduleProPromptCheck skip counting this launch.
     */
    public boolean openSettingsRequested = false;
    /**
     * True between onStop and onResume. refreshAds skips the pager page while it is set, and the
     * splash will not show its ad to a stopped activity.
     */
    public volatile boolean stopped = false;
    @SuppressWarnings("FieldCanBeLocal")
    private static volatile boolean restartRequested = false;
    @SuppressWarnings("FieldCanBeLocal")
    private volatile boolean active = true;
    /**
     * Set only when the splash hands over to the open-app interstitial. onAdClosed then hides the
     * loading overlay and schedules the permission check that the splash would otherwise have
     * scheduled itself.
     */
    private volatile boolean waitingForAd = false;
    /**
     * Set when the exit path shows the open-app ad. onAdOpened then clears it and opens the exit
     * dialog.
     */
    private volatile boolean pendingExit = false;
    private InterstitialAd bannerInterstitial;
    /**
     * One interstitial shared by the splash, the back-navigation counter and the exit path. It
     * stays null when ads are off or offline, or when the show-time gate blocks it, and it is set
     * back to null after all three ad ids fail.
     */
    private InterstitialAd openAppInterstitial;
    Handler titleHandler;
    private boolean lockScreenEnabled = false;
    /**
     * Last image id passed to setHomeImage. Zero means none was set, and setHomeBackground then
     * falls back to bg1.
     */
    private int homeBackgroundResId;
    private LoopingPageChangeListener pageChangeListener;
    private int unusedRetryCount = 0;
    /**
     * Per-slot banner retry counters. Each slot tries its main id, then its retry_1 id, then its
     * retry_2 id, and the counter goes back to zero on a successful load or after the third
     * failure.
     */
    private int bannerRetryCount = 0;
    private int bannerPageRetryCount = 0;
    private int bannerDialogRetryCount = 0;
    /**
     * Reset only after the third failed load, because the open-app listener has no load-success
     * handler that resets it.
     */
    private int openAppRetryCount = 0;
    /**
     * Counts returns from fragment screens. maybeShowInterstitial shows the ad when the count is 0
     * or a multiple of 3.
     */
    private int interstitialCounter = 0;
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;

    /**
     * Kept so showNewsPermissionDialog does not stack a second copy while one is showing.
     */
    private MaterialDialog newsPermissionDialog;

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    /**
     * Cancelled in onDestroy, and by its own tick once the ad decision is made.
     */
    private CountDownTimer splashTimer;

    /**
     * Created during construction on the main thread. It reposts exitCheckRunnable every 100 ms
     * while the exit poll is running.
     */
    private Handler exitHandler = new Handler();
    /**
     * Turns the title into a marquee that repeats without limit (-1). showMarqueeTitle posts this
     * 3 s after each title change, so a long name first appears truncated with an ellipsis and
     * only then starts scrolling.
     */
    Runnable marqueeRunnable = new Runnable() {

        @Override
        public void run() {

            titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleTextView.setMarqueeRepeatLimit(-1);
            titleTextView.setSingleLine(true);
            titleTextView.setFocusable(true);
        }
    };
    // Waits until the prompt shown on back press is closed, then finishes the activity
    private Runnable exitCheckRunnable = new Runnable() {

        @Override
        public void run() {

            if (RatePrompt.isClosed()) {
                // The closed flag is reset before finishing, so a later prompt starts from the
                // not-closed state.
                RatePrompt.setClosed(false);
                exitHandler.removeCallbacks(MainActivity.this.exitCheckRunnable);
                MainActivity.this.exitCheckRunnable = null;
                exitHandler = null;

                finish();
            } else {

                exitHandler.postDelayed(this, 100);
            }
        }
    };
    private MaterialDialog proDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved bundle is not passed to the base class; the address list and views are rebuilt
        // from storage and preferences below.
        super.onCreate(null);

        setContentView(R.layout.activity_home);
        // Binding must come before initViews and startSplashCountdown, which use the bound
        // ivWarningAutoStartManager and mProgressLoading.
        ButterKnife.bind(this);
        RatePrompt.language = LocaleHelper.getLocale(getResources()).getLanguage();
        BaseApplication.mainActive = true;

        UtilsLib.preventCrashError(MainActivity.this);

        // Created before initViews because loadAddresses may call requestLocationByIp, which reads
        // locationDetector.isLocating().
        locationDetector = new LocationFetcher(this);

        fromWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        // Read once at start; checkLocationPermissions and the Wi-Fi settings result use it to
        // decide whether to show the GPS settings dialog.
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", MainActivity.this);

        // Each receiver registered here is unregistered in onDestroy. A new receiver must be added
        // in both places, because the framework throws when unregistering a receiver that was
        // never registered.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        // Custom action handled by locationReceiver once the location service has produced a
        // result.
        registerReceiver(locationReceiver, new IntentFilter("com.milatia.weather.widget.radarBROADCAST_LOCATION_SERVICE_ACTION"));
        registerReceiver(lockReceiver, new IntentFilter("com.milatia.weather.widget.radar.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // initViews must run before startSplashCountdown, which uses the splashView that initViews
        // finds.
        initViews();
        checkAutoStartWarning();
        // The lambda is run through run() on the current thread, so the interstitial object exists
        // before the splash countdown makes its first check.
        new Thread(() -> loadOpenAppInterstitial(getString(R.string.interstitial_open_app))).run();
        startSplashCountdown();
        openWidgetSettingsIfRequested();

        loadFamousCities();
        // Stored only after the views exist; getInstance returns this reference from then on.
        instance = MainActivity.this;
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Tracking, banner ads and the location service start 2 s after launch, the same span as
        // splashDelayMs.
        new Handler().postDelayed(this::initAfterSplash, 2000L);

        WeatherUtils.loadImage(MainActivity.this, R.drawable.bg1, homeImageView, true);

        scheduleClearOldHourlyWeather();

        // onMessageEvent receives events on the main thread from here on; onDestroy unregisters
        // the subscription.
        EventBus.getDefault().register(MainActivity.this);

        if (!UtilsLib.isNetworkConnect(MainActivity.this)) {
            showNoInternetState();
        }
    }
    private void initAfterSplash() {
        initTracking();
        loadBannerAds();
        startLocationService();
    }
    /**
     * Shows or hides the auto-start warning. If none of the four background features (daily
     * notification, ongoing notification, weather news, auto update) is on, the toolbar icon is
     * hidden and the drawer refreshes its entry. Otherwise, when AutoStartUtils says the warning
     * is due, the toolbar icon is shown if the auto-start manager is available, or the drawer
     * shows its own entry if it is not.
     */
    public void checkAutoStartWarning() {

        if (!WeatherUtils.isDailyNotificationEnabled(asContext()) && !WeatherUtils.isOngoingNotificationEnabled(asContext()) && !WeatherUtils.isWeatherNewsEnabled(asContext()) && !WeatherUtils.isAutoUpdateEnabled(asContext())) {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) {
                ivWarningAutoStartManager.setVisibility(View.GONE);
            }
            if (navigationDrawer != null) {
                navigationDrawer.updateAutoStartVisibility();
            }
            return;
        }
        // An icon that is already visible is left as it is; later event and settings calls return
        // here without asking AutoStartUtils again.
        if (ivWarningAutoStartManager != null && ivWarningAutoStartManager.getVisibility() == View.VISIBLE)
            return;

        if (AutoStartUtils.shouldShowEnableAutoStart(asContext())) {
            DebugLog.loge("shouldShowEnableAutoStart");
            if (AutoStartUtils.isAutoStartManagerAvailable(asContext())) {
                ivWarningAutoStartManager.setVisibility(View.VISIBLE);
            } else {
                if (navigationDrawer != null) {
                    navigationDrawer.showAutoStartManager();
                }
            }
        } else {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawer != null) {
                navigationDrawer.updateAutoStartVisibility();
            }
        }
    }
    /**
     * Called when the splash or its ad ends; the check runs 250 ms later on the main thread.
     */
    private void schedulePermissionCheck() {
        new Handler().postDelayed(this::checkLocationPermissions, 250L);
    }
    /**
     * Runs the post-splash chain in order. When online it deals with location: a missing
     * permission is requested, a first-run GPS-off state gets the settings dialog, and anything
     * else starts the service. It then syncs the lock service, applies the settings-drawer extra,
     * counts the pro prompt, checks the news overlay dialog and initialises consent. Everything
     * after the location step also runs when offline.
     */
    private void checkLocationPermissions() {
        if (WeatherUtils.isNetworkAvailable(asContext())) {
            if (RuntimePermissions.checkAccessLocationPermission(asContext())) {
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, asContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }
            } else {
                // The answer arrives in onRequestPermissionsResult, where request code 1004 is
                // handled as the location permission result.
                RuntimePermissions.requestLocationPermission(asContext());
            }
        }

        updateLockScreen();
        checkOpenSettingsExtra();
        scheduleProPromptCheck();
        // Passing true lets the dialog turn the news feature off instead of asking again once the
        // user has cancelled it twice.
        showNewsPermissionDialog(true);
        CuebiqConsent.init(MainActivity.this);
    }
    /**
     * The flag also stops scheduleProPromptCheck, which runs right after this in
     * checkLocationPermissions, from counting this launch.
     */
    public void checkOpenSettingsExtra() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openSettingsRequested = true;
        }

        new Handler().postDelayed(() -> {
            if (openSettingsRequested) {
                openNavigationDrawer();
            }
        }, 250);
    }
    /**
     * Called from onCreate after the splash starts; the widget settings screen opens on top of the
     * home screen when the launch intent carries OPEN_WIDGET_SETTINGS.
     */
    public void openWidgetSettingsIfRequested() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
            Intent intent = new Intent(asContext(), AppWidgetSettingActivity.class);
            startActivity(intent);
            getIntent().getExtras().remove("OPEN_WIDGET_SETTINGS");
        }
    }
    /**
     * Exit path of the back press. If the open-app interstitial is loaded and no back-navigation
     * ad has been shown on this instance, it shows the ad and leaves the exit dialog to
     * onAdOpened. Otherwise it shows the exit dialog at once.
     */
    public void showExitOrAd() {
        if (openAppInterstitial != null && openAppInterstitial.isLoaded() && !interstitialShown) {
            pendingExit = true;
            openAppInterstitial.show();
        } else {
            showExitDialog();
        }
    }
    /**
     * Counts cancels of the news overlay dialog in shared preferences, so the count carries across
     * launches.
     */
    private void incrementOverlayCancelCount() {
        int currentCount = SharedPreference.getInt(this, "com.milatia.weather.widget.radarCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        SharedPreference.setInt(this, "com.milatia.weather.widget.radarCOUNT_CANCEL_OVERLAY_PERMISSION", currentCount + 1);
    }
    /**
     * Two or more cancels stop the dialog. For example, after the second cancel the stored count
     * is 2, and the next call with mayTurnNewsOff true switches news off instead of asking again.
     */
    private boolean shouldSkipOverlayPermission() {
        int cancelCount = SharedPreference.getInt(this, "com.milatia.weather.widget.radarCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        return cancelCount >= 2;
    }
    /**
     * Asks for the overlay permission described in the news dialog. It returns without showing
     * anything when news is off, the permission is already granted or a copy is already showing.
     * With mayTurnNewsOff false, the dialog is shown whatever the cancel count is.
     */
    public void showNewsPermissionDialog(boolean mayTurnNewsOff) {
        if (!NewsInitializer.isNewsEnabled(asContext()) || WeatherUtils.isOverlayPermissionGranted(this)) {
            return;
        }

        if (newsPermissionDialog != null && newsPermissionDialog.isShowing())
            return;

        if (shouldSkipOverlayPermission() && mayTurnNewsOff) {
            NewsInitializer.setNewsEnabled(asContext(), false);
            return;
        }

        newsPermissionDialog = new MaterialDialog.Builder(asContext())
                .title(R.string.lbl_today_weather_news)
                .content(R.string.lbl_description_today_weather_news_permission)
                .negativeText(R.string.button_cancel).onNegative((dialog, which) -> onNewsDialogCancel(dialog, which))
                .positiveText(R.string.lbl_grant).onPositive((dialog, which) -> onNewsDialogGrant(dialog, which))
                .build();
        newsPermissionDialog.show();
    }
    /**
     * Only the negative button adds to the cancel count; closing the dialog any other way leaves
     * the count unchanged.
     */
    private void onNewsDialogCancel(MaterialDialog dialog, DialogAction which) {
        incrementOverlayCancelCount();
    }
    private void onNewsDialogGrant(MaterialDialog dialog, DialogAction which) {
        RuntimePermissions.requestOverlayPermission(MainActivity.this);
    }
    private void scheduleClearOldHourlyWeather() {
        new Handler().postDelayed(() -> {
            clearOldHourlyWeather();
        }, 3000);
    }
    private void clearOldHourlyWeather() {
        ApplicationModules.getInstance().clearOldDataOfHourlyWeather(asContext());
    }
    /**
     * Starts LocationService, whose result comes back through locationReceiver. If GPS is on but
     * the location mode is not high accuracy, the low-accuracy dialog is shown as well, and the
     * service starts either way. Always returns true.
     */
    public boolean startLocationService() {
        if (!isLocationModeEnabled() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        final Intent intent = new Intent(MainActivity.this, LocationService.class);
        startService(intent);
        return true;
    }
    /**
     * On KitKat and later this is true only for high-accuracy mode; battery-saving and device-only
     * modes count as false. A missing setting leaves mode at 0, which equals LOCATION_MODE_OFF.
     * Before KitKat, any non-empty list of allowed providers counts as enabled.
     */
    public boolean isLocationModeEnabled() {
        boolean locationEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            int mode = 0;
            try {
                mode = Settings.Secure.getInt(asContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            locationEnabled = (mode != Settings.Secure.LOCATION_MODE_OFF)
                    && (mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        } else {
            String locationProviders = Settings.Secure.getString(asContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            locationEnabled = !TextUtils.isEmpty(locationProviders);
        }
        return locationEnabled;
    }
    /**
     * Not cancelable, so the user must choose. Cancel drops the pending location request and its
     * progress dialog; Settings opens location settings under request code 116.
     */
    private void showLowAccuracyDialog() {

        new MaterialDialog.Builder(asContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel).onNegative((dialog, which) -> onLowAccuracyCancel(dialog, which))
                .positiveText(R.string.settings).onPositive((dialog, which) -> openLocationSettingsFromDialog(dialog, which)).build()
                .show();
    }
    private void onLowAccuracyCancel(MaterialDialog dialog, DialogAction which) {
        locationPending = false;
        dismissProgressDialog();
    }
    private void openLocationSettingsFromDialog(MaterialDialog dialog, DialogAction which) {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
    }
    /**
     * Each known event maps to one UI refresh on the main thread; any other event is ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.DARK_BACKGROUND_ENABLE) {
            updateDarkBackground();
        } else if (event == Event.OPEN_NAV_MENU) {
            openNavigationDrawer();
        } else if (event == Event.CHECK_AUTO_START_MANAGER) {
            checkAutoStartWarning();
        }
    }
    /**
     * Handles the location service's result broadcast. A DETECT_LOCATION extra leads to an IP
     * lookup instead. Otherwise the stored address list is reloaded, the advertisement entry is
     * appended, and the pager is built or refreshed.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
                requestLocationByIp(true);
            } else {
                dismissProgressDialog();

                List<Address> list = ApplicationModules.getAddressList(context);
                addresses.clear();
                addresses.addAll(list);
                ensureAdItem(addresses);

                // The pager may not exist yet if the broadcast arrives before the 100 ms
                // onViewsReady post, so it is built here in that case.
                if (pagerAdapter == null) {
                    setupPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }

                // Page 1 shows list index 0, because selectPageByAddress maps index i to page i +
                // 1. The jump needs at least two entries, one address plus the advertisement.
                if (viewPager != null && addresses.size() >= 2 && locationPending) {
                    locationPending = false;
                    viewPager.setCurrentItem(1);
                }

                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.updateFragmentLocation(1);
                }

            }
        }
    };
    /**
     * Only records the change; the restart itself happens in onRestoreInstanceState when the
     * system recreates the activity.
     */
    private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartRequested = true;
        }
    };
    /**
     * Reacts to connectivity changes. On connect it closes the no-network dialog, then either
     * starts an IP lookup (current location wanted but none stored) or refreshes the visible page.
     * On disconnect it closes the progress dialog and shows a toast. Exceptions in both the check
     * and the handling are swallowed.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = false;
            try {
                isConnected = WeatherUtils.isNetworkAvailable(MainActivity.this);
            } catch (Exception e) {
            }

            try {
                if (isConnected) {
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }

                    // This local variable shadows the field of the same name; the field is not
                    // updated here.
                    boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    Address currentAddress = ApplicationModules.getCurrentAddress(asContext());

                    if (currentAddress == null && currentLocationEnabled) {
                        requestLocationByIp(true);
                    } else {
                        if (pagerAdapter != null) {
                            pagerAdapter.updateFragmentLocation(viewPager.getCurrentItem());
                        }
                    }
                } else {

                    dismissProgressDialog();
                    Toast.makeText(asContext(), asContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Handles the unlock broadcast. The lock icon is set again from KEY_LOCK_SCREEN, and the
     * drawer gets its onResume call so it can refresh its own state.
     */
    private final BroadcastReceiver lockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockImageView.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImageView.setImageResource(R.drawable.ic_unlock_home);
            }

            if (navigationDrawer != null)
                navigationDrawer.onResume();
        }
    };
    /**
     * ACTION_TIME_TICK is delivered every minute, so the in-memory hourly cache is cleared about
     * once a minute while the activity is alive.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            WeatherConfig.HourlyCache.clear();
        }
    };

    /**
     * Clears stopped before refreshAds, so the pager page is included again, then asks the adapter
     * to refresh the fragment on the visible page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        BaseApplication.onActivityResumed();
        refreshLockIcon();
        refreshAds();
        if (pagerAdapter != null) {
            pagerAdapter.refreshFragment(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.onActivityPaused();
    }

    /**
     * stopped is set before the base call; background refresh is turned off here and not turned
     * back on in onResume.
     */
    @Override
    protected void onStop() {
        stopped = true;
        WeatherUtils.setBackgroundRefresh(MainActivity.this, false);
        super.onStop();
    }

    /**
     * active is cleared first so IP lookup callbacks are ignored during teardown. The five
     * receivers registered in onCreate are each unregistered below, matching the registrations one
     * for one.
     */
    @Override
    protected void onDestroy() {
        active = false;

        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        if (splashTimer != null) splashTimer.cancel();

        EventBus.getDefault().unregister(this);
        BaseApplication.mainActive = false;
        super.onDestroy();
    }

    /**
     * Skipped for pro builds and when the launch asked for the settings drawer; otherwise the
     * launch is counted after 500 ms.
     */
    private void scheduleProPromptCheck() {
        if (AppConfig.isProVersion || openSettingsRequested) return;

        new Handler().postDelayed(this::countProVersionPrompt, 500);
    }
    /**
     * Counts launches in GET_PRO_APP_VERSION until the user opts out. The dialog shows on launch
     * 3, which also moves the counter to 5, so the next launch counts 6 and later prompts fall on
     * 10, 15, 20 and so on. Without the jump, launch 5 would prompt again just two launches after
     * 3.
     */
    private void countProVersionPrompt() {
        if (!SharedPreference.getBoolean(asContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
            int countOpenAppProVersion = SharedPreference.getInt(asContext(), "GET_PRO_APP_VERSION", 0);
            ++countOpenAppProVersion;
            SharedPreference.setInt(asContext(), "GET_PRO_APP_VERSION", countOpenAppProVersion);
            if (countOpenAppProVersion > 0 && (countOpenAppProVersion == 3 || countOpenAppProVersion % 5 == 0)) {
                if (countOpenAppProVersion == 3) {
                    SharedPreference.setInt(asContext(), "GET_PRO_APP_VERSION", 5);
                }

                showProDialog();
            }
        }
    }
    /**
     * When the locale changed while this instance existed, the activity is started again in a new,
     * cleared task and this instance finishes, so the screen is rebuilt under the new locale.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (restartRequested) {
            restartRequested = false;
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(i);
            finish();
        }
    }
    /**
     * Creates three banner slots, each only when ads are enabled and a network is connected: the
     * main banner, the page banner and the exit dialog banner. Each is stored in a WeatherConfig
     * static; showExitDialog reads bannerAdDialogView.
     */
    private void loadBannerAds() {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(asContext())) {
            loadBannerAd(getString(R.string.banner_id));
            loadBannerPageAd(getString(R.string.banner_medium_ad_page));
            loadBannerDialogAd(getString(R.string.banner_medium_ad_dialog));
        }
    }
    /**
     * On failure the failed view is hidden and detached, and a new one is created with the next
     * id. The first failure loads retry_1, the second loads retry_2, and the third resets the
     * counter and gives up. On success the view is shown and refreshAds lets the pager page and
     * the fragments update.
     */
    private void loadBannerAd(final String adId) {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(asContext())) {
            WeatherConfig.bannerAdView = ViewHelper.createBannerAd(asContext(), adId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    WeatherConfig.bannerAdView.setVisibility(View.GONE);
                    DebugLog.loge("\n---\nadsId: " + adId + "\ntryToReloadBannerAds: " + bannerRetryCount + "\n---");
                    if (bannerRetryCount < 2) {
                        // A view can have only one parent, so the failed banner is detached before
                        // its replacement is created and later attached.
                        if (WeatherConfig.bannerAdView != null && WeatherConfig.bannerAdView.getParent() != null) {
                            ((ViewGroup) WeatherConfig.bannerAdView.getParent()).removeView(WeatherConfig.bannerAdView);
                        }
                        bannerRetryCount++;
                        if (bannerRetryCount == 1) {
                            loadBannerAd(getString(R.string.banner_id_retry_1));
                        } else if (bannerRetryCount == 2) {
                            loadBannerAd(getString(R.string.banner_id_retry_2));
                        }
                    } else {
                        bannerRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    WeatherConfig.bannerAdView.setVisibility(View.VISIBLE);
                    bannerRetryCount = 0;
                    refreshAds();
                }
            });
        }
    }
    /**
     * Same three-id retry scheme as loadBannerAd, with its own counter, for the smart banner
     * stored in bannerAdPageView.
     */
    private void loadBannerPageAd(final String adId) {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(asContext())) {
            WeatherConfig.bannerAdPageView = ViewHelper.createSmartBannerAd(asContext(), adId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (WeatherConfig.bannerAdPageView != null) {
                        WeatherConfig.bannerAdPageView.setVisibility(View.GONE);
                    }
                    DebugLog.loge("\n---\nadsId: " + adId + "\ntryToReloadBannerAdsPage: " + bannerPageRetryCount + "\n---");
                    if (bannerPageRetryCount < 2) {
                        if (WeatherConfig.bannerAdPageView != null && WeatherConfig.bannerAdPageView.getParent() != null) {
                            ((ViewGroup) WeatherConfig.bannerAdPageView.getParent()).removeView(WeatherConfig.bannerAdPageView);
                        }
                        bannerPageRetryCount++;
                        if (bannerPageRetryCount == 1) {
                            loadBannerPageAd(getString(R.string.banner_medium_ad_page_retry_1));
                        } else if (bannerPageRetryCount == 2) {
                            loadBannerPageAd(getString(R.string.banner_medium_ad_page_retry_2));
                        }
                    } else {
                        bannerPageRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerPageRetryCount = 0;
                    if (WeatherConfig.bannerAdPageView != null) {
                        WeatherConfig.bannerAdPageView.setVisibility(View.VISIBLE);
                        refreshAds();
                    }
                }
            });
        }
    }
    /**
     * Same three-id retry scheme for the exit dialog banner. No refreshAds call is made on load,
     * because showExitDialog attaches this banner itself when it builds the dialog.
     */
    private void loadBannerDialogAd(final String adId) {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(asContext())) {
            WeatherConfig.bannerAdDialogView = ViewHelper.createSmartBannerAd(asContext(), adId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (WeatherConfig.bannerAdDialogView != null) {
                        WeatherConfig.bannerAdDialogView.setVisibility(View.GONE);
                    }
                    DebugLog.loge("\n---\nadsId: " + adId + "\ntryToReloadBannerDialogQuitApp: " + bannerDialogRetryCount + "\n---");
                    if (bannerDialogRetryCount < 2) {
                        if (WeatherConfig.bannerAdDialogView != null && WeatherConfig.bannerAdDialogView.getParent() != null) {
                            ((ViewGroup) WeatherConfig.bannerAdDialogView.getParent()).removeView(WeatherConfig.bannerAdDialogView);
                        }
                        bannerDialogRetryCount++;
                        if (bannerDialogRetryCount == 1) {
                            loadBannerDialogAd(getString(R.string.banner_medium_ad_dialog_retry_1));
                        } else if (bannerDialogRetryCount == 2) {
                            loadBannerDialogAd(getString(R.string.banner_medium_ad_dialog_retry_2));
                        }
                    } else {
                        bannerDialogRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerDialogRetryCount = 0;
                    if (WeatherConfig.bannerAdDialogView != null) {
                        WeatherConfig.bannerAdDialogView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    /**
     * Builds the open-app interstitial unless PreferenceHelper.canShowAdsOPA reports the last
     * showing as too recent; onAdOpened saves each showing time for that check. It retries with
     * two fallback ids. On the third failure it sets openAppInterstitial to null, which makes the
     * splash countdown stop waiting on its next tick.
     */
    private void loadOpenAppInterstitial(final String adId) {
        if (!PreferenceHelper.canShowAdsOPA(asContext())){
            DebugLog.loge("RETURN when previous show OPA less than 3 minutes");
            return;
        }
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(asContext())) {
            openAppInterstitial = ViewHelper.createInterstitialAd(asContext(), adId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    DebugLog.loge("\n---\nadsId: "+adId+"\ntryToReloadInterstitialOPA: " + openAppRetryCount + "\n---");
                    if (openAppRetryCount < 2) {
                        openAppRetryCount++;
                        if (openAppRetryCount == 1){
                            loadOpenAppInterstitial(getString(R.string.interstitial_open_app_retry_1));
                        } else if (openAppRetryCount == 2){
                            loadOpenAppInterstitial(getString(R.string.interstitial_open_app_retry_2));
                        }
                    } else {
                        openAppInterstitial = null;
                        openAppRetryCount = 0;
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    PreferenceHelper.saveTimeShowAdsOPA(asContext(), System.currentTimeMillis());
                    // The exit path sets pendingExit before calling show(), so the exit dialog
                    // opens together with the ad.
                    if (pendingExit) {
                        pendingExit = false;
                        showExitDialog();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Only the splash path sets waitingForAd, so closing an ad shown on back
                    // navigation or exit leaves the loading overlay and the permission check
                    // alone.
                    if (waitingForAd) {
                        waitingForAd = false;
                        mProgressLoading.setVisibility(View.GONE);
                        schedulePermissionCheck();
                    }
                }
            });
        }
    }
    /**
     * Runs after a banner loads, on resume and after each back press. It asks the visible pager
     * page (skipped while stopped) and any detail fragments still referenced to update their
     * banners, so a newly loaded banner reaches them.
     */
    private void refreshAds() {
        if (pagerAdapter != null && viewPager != null && !stopped) {
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        }

        if (dailyFragment != null) {
            dailyFragment.updateBottomBanner();
        }

        if (cachedHourlyFragment != null ) {
            cachedHourlyFragment.updateBottomBanner();
        }

        if (hourlyFragment != null) {
            hourlyFragment.updateBanners();
        }
    }
    /**
     * Ends the splash. If the activity is not stopped and the ad is loaded, the ad is shown and
     * the permission check is left to onAdClosed; otherwise the loading overlay is hidden and the
     * check is scheduled now. onTick cancels the timer before calling this, so onFinish does not
     * call it a second time.
     */
    private void onSplashAdReadyOrTimeout() {
        if (!stopped && openAppInterstitial != null && openAppInterstitial.isLoaded()) {
            waitingForAd = true;

            openAppInterstitial.show();
        } else {
            schedulePermissionCheck();
            mProgressLoading.setVisibility(View.GONE);
        }

        splashView.setVisibility(View.GONE);
    }
    /**
     * Timeline for non-pro builds: the duration is 2000 + 5000 = 7000 ms, with 100 ms ticks. While
     * an ad object exists that is not loaded, or the app is not ready, ticks before 2000 ms do
     * nothing and later ticks hide only the splash image; the loading overlay stays until the ad
     * is ready or 7000 ms pass. Pro builds run 2000 ms in total.
     */
    private void startSplashCountdown() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);

        final long installInterval = splashDelayMs;
        final long durationMs = installInterval + (AppConfig.isProVersion ? 0 : 5000);

        splashTimer = new CountDownTimer(durationMs, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // True only while an ad object exists but is either not loaded or BaseApplication
                // is not ready. A tick with no ad object, or with a loaded ad and a ready app,
                // ends the splash at once.
                if ((openAppInterstitial != null) && (openAppInterstitial == null || (!openAppInterstitial.isLoaded() || !BaseApplication.isReady()))) {
                    long elapsed = durationMs - millisUntilFinished;
                    if (elapsed < installInterval) {
                        return;
                    }

                } else {
                    splashTimer.cancel();
                    onSplashAdReadyOrTimeout();
                    return;
                }

                splashView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                onSplashAdReadyOrTimeout();
            }
        };

        splashTimer.start();
    }

    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Not cancelable. Settings opens location source settings under 116, and on return the service
     * starts if GPS is now on, otherwise an IP lookup runs. Cancel runs an IP lookup when a
     * location is pending, otherwise it starts the service anyway.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);

        builder.setPositiveButton(R.string.button_settings, (dialog, which) -> onGpsSettingsClick(dialog, which));
        builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> onGpsSettingsCancel(dialog, which));
        builder.setCancelable(false);
        builder.show();
    }
    private void onGpsSettingsClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
    }
    private void onGpsSettingsCancel(DialogInterface dialog, int which) {
        if (locationPending) {
            requestLocationByIp(true);
        } else {
            startLocationService();
        }

        dialog.dismiss();
    }
    /**
     * Code 1010 only warns when phone-state permission was denied and the system would still show
     * a rationale. Code 1004 is the location answer: granted with GPS off shows the GPS dialog and
     * clears the first-run preference, granted with GPS on starts the service, and denied drops
     * the pending flag and falls back to an IP lookup. An empty grantResults, as with a cancelled
     * request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {

            case 1010: {

                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {

                        UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                    }
                }
                break;
            }

            case 1004: {

                boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, asContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    locationPending = false;
                    requestLocationByIp(true);
                }
                break;
            }
        }
    }
    /**
     * Opens Wi-Fi settings under 115 only when no network is connected, returning true in that
     * case. The 115 result then reruns the location setup. Uses connectivityManager, which
     * onCreate assigns.
     */
    public boolean openWifiSettingsIfOffline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isConnected()) {

            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);

            return true;
        }

        return false;
    }
    /**
     * Matches the screen-state service to KEY_LOCK_SCREEN at start-up; stopLockService may still
     * keep the service running.
     */
    private void updateLockScreen() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", MainActivity.this)) {
            startLockService();
        } else {
            stopLockService();
        }
    }

    private void startLockService() {
        BaseApplication.startCheckScreenStateService(MainActivity.this);
    }

    private void stopLockService() {
        // The weather news needs this service too, so it keeps running while the news is on.
        if (NewsInitializer.isNewsEnabled(asContext())) return;
        if (UtilsLib.isServiceRunning(asContext(), CheckScreenStateService.class)) {
            stopService(new Intent(MainActivity.this, CheckScreenStateService.class));
        }
    }
    /**
     * Tracking errors are logged and ignored, so a failure here does not stop the rest of
     * initAfterSplash from running.
     */
    private void initTracking() {
        try {
            TrackingHelper.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Closes any existing progress dialog first, so at most one is open; the new one can be
     * cancelled by back or an outside touch. Errors while creating or showing it are only logged.
     */
    private void showProgressDialog(String message) {
        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs inside initViews before the pager exists. When online with current location enabled, it
     * starts an IP lookup if there is no stored current address or it has no coordinates. The else
     * branch shows the no-network dialog whenever the device is offline or current location is
     * off.
     */
    private void loadAddresses() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(asContext()));
        ensureAdItem(addresses);

        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);

        if (WeatherUtils.isNetworkAvailable(MainActivity.this) && currentLocationEnabled) {
            Address currentAddress = ApplicationModules.getCurrentAddress(asContext());

            if (currentAddress == null || currentAddress.getGeometry() == null) {
                requestLocationByIp(true);
            }
        } else {
            showNetworkNotFoundDialog();
        }
    }
    /**
     * Starts an IP-based lookup through LocationFetcher; onSuccess and onError act on results
     * tagged CURRENT_LOCATION_IP. It does nothing while a lookup is running, when offline or when
     * current location is off, so callers can invoke it repeatedly.
     */
    private void requestLocationByIp(boolean showProgressDialog) {

        if (locationDetector.isLocating()) {
            return;
        }
        if (WeatherUtils.isNetworkAvailable(MainActivity.this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this)) {
            DebugLog.loge("requestLocationIP");
            if (showProgressDialog)
                showProgressDialog(getString(R.string.alert_detecting_data));
            locationDetector.fetchLocation(asContext());
        }
    }
    /**
     * Kept in networkDialog so the connectivity receiver and the Wi-Fi settings result can close
     * it when the network returns. Not cancelable. Settings opens Wi-Fi settings only if still
     * offline; Cancel drops the pending location request.
     */
    private void showNetworkNotFoundDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettingsIfOffline();
                dialog.dismiss();

            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                locationPending = false;
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }
    private ProgressDialog progressDialog;

    /**
     * Builds a new adapter over the shared list and wires up the indicator and looping listener.
     * Page 1 is selected when there are at least two entries, since page i + 1 shows index i. The
     * title takes entry 0's name, and with only the advertisement entry present, page 0 is updated
     * directly. Exceptions are swallowed.
     */
    private void setupPager() {

        try {
            pagerAdapter = new LocationPagerAdapter(getSupportFragmentManager(), addresses);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            // Converts 5 dp to pixels: at a density of 3.0 the radius is 15 px.
            pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);
            pageChangeListener = new LoopingPageChangeListener(viewPager, pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageChangeListener);

            if (addresses.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
            setTitleText(addresses.get(0).getFormatted_address());

            if (addresses.size() == 1) {
                pagerAdapter.updateFragmentLocation(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Matches the formatted name case-insensitively and selects page i + 1 for list index i; for
     * example, index 2 is page 3. With no match the page is unchanged, and a null name never
     * matches.
     */
    private void selectPageByAddress(String formatted_address) {
        if (viewPager == null)
            return;
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getFormatted_address().equalsIgnoreCase(formatted_address)) {
                viewPager.setCurrentItem(i + 1);
                break;
            }
        }
    }
    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;

    /**
     * Loads addresses first (this may open the no-network dialog or start a lookup), then finds
     * and configures the toolbar, drawer and home controls. Building the pager is deferred 100 ms
     * to onViewsReady. The title shows the advertisement label until setupPager sets the first
     * address.
     */
    private void initViews() {
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
        loadAddresses();
        viewPager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);
        splashView = findViewById(R.id.rl_splash);
        locationLayout = findViewById(R.id.llLocation);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View navigationDrawerContainer = findViewById(R.id.navigation_drawer);

        optionHomeLayout = findViewById(R.id.rl_option_home);
        titleToolbarLayout = findViewById(R.id.llTitleToolbar);
        homeImageView = findViewById(R.id.ivHome);
        locationImageView = findViewById(R.id.ivLocation);
        giftImageView = findViewById(R.id.iv_gift_home);
        lockImageView = findViewById(R.id.iv_lock_home);
        lockHomeLayout = findViewById(R.id.ll_lock_home);
        lockHomeTextView = findViewById(R.id.tv_lock_home);

        toolbar = findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleTextView = toolbar.findViewById(R.id.tvTitle);
        titleTextView.setText(getString(R.string.txt_advertisement));

        titleTextView.setSelected(true);
        giftImageView.setVisibility(View.GONE);
        ivWarningAutoStartManager.setVisibility(View.GONE);

        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setLockScreenListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        assert navigationDrawerContainer != null;
        // The drawer takes 80% of the screen width; a 1080 px wide screen gives 864 px.
        navigationDrawerContainer.getLayoutParams().width = deviceWidth * 8 / 10;

        if (currentLocation) {
            locationImageView.setVisibility(View.VISIBLE);
        } else {
            locationImageView.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.VISIBLE);
        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The pager stops taking clicks while the drawer is open and takes them again when it
        // closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

                viewPager.setClickable(false);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);

            }
        });
        toolbar.setNavigationOnClickListener(v -> onNavButtonClick(v));

        // Ignored while the drawer is open. Online, it opens MyLocationActivity under 110 and
        // locks the drawer closed; back navigation unlocks it. Offline, it shows the network
        // dialog.
        titleToolbarLayout.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {

                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START))
                    return;
                if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkNotFoundDialog();
                }

            }
        });
        assert locationLayout != null;
        locationImageView.setOnClickListener(v -> onCurrentLocationClick(v));

        giftImageView.setOnClickListener(v -> onGiftClick(v));

        lockHomeLayout.setOnClickListener(v -> onLockClick(v));

        refreshLockIcon();
        updateDarkBackground();

        new Handler().postDelayed(() -> onViewsReady(), 100);
    }
    private void onNavButtonClick(View v) {
        openNavigationDrawer();
    }
    /**
     * Marks a location as pending so the result jumps to page 1. Online with permission: GPS on
     * shows progress and starts the service, GPS off shows the settings dialog. Without permission
     * the request goes out and is answered under 1004. Offline shows the network dialog.
     */
    private void onCurrentLocationClick(View v) {
        fromWidget = false;
        locationPending = true;

        if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
            if (RuntimePermissions.checkAccessLocationPermission(asContext())) {

                if (isGpsEnabled()) {
                    showProgressDialog(getString(R.string.alert_detecting_data));
                    startLocationService();
                } else {
                    showGpsSettingsDialog();
                }

            } else {
                RuntimePermissions.requestLocationPermission(asContext());
            }
        } else {
            showNetworkNotFoundDialog();
        }
    }
    private void onGiftClick(View v) {
        if (WeatherUtils.isNetworkAvailable(asContext())) {
            showOrLoadInterstitial();
        } else {
            openWifiSettingsIfOffline();
        }
    }
    /**
     * Toggles the home lock screen. Turning it on needs overlay permission: with it, the
     * preference, icon, listener and service are updated and auto-start is checked again; without
     * it, the overlay settings open, and the 1102 result branch repeats those steps once
     * permission is granted. Turning it off goes through a confirmation dialog.
     */
    private void onLockClick(View v) {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", asContext());
        WeatherConfig.lockRequested = false;

        if (!lockScreenEnabled) {

            if (WeatherUtils.isOverlayPermissionGranted(MainActivity.this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, asContext());
                lockImageView.setImageResource(R.drawable.ic_lock_home);
                lockSettingListener.onLockSettingChanged(true, "LOCK_HOME");
                Toast.makeText(asContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();
                checkAutoStartWarning();
            } else {
                WeatherUtils.openOverlaySettings(MainActivity.this);
            }
        } else {
            showLockScreenOffDialog();
        }
    }
    /**
     * Runs 100 ms after initViews. The widget's location name is kept in widgetLocationName so
     * onSuccess can select it again after an IP lookup rebuilds the list.
     */
    private void onViewsReady() {

        setupPager();

        if (fromWidget) {
            widgetLocationName = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
            selectPageByAddress(widgetLocationName);
        }
    }
    private String widgetLocationName;
    /**
     * Called at start-up and on DARK_BACKGROUND_ENABLE events; shows the darkening image only when
     * the preference is true.
     */
    public void updateDarkBackground() {
        boolean isDarkBackgroundEnable = SharedPreference.getBoolean(asContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkBackgroundEnable) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }
    public TextView getLockTextView() {
        return lockHomeTextView;
    }
    /**
     * Up navigation goes through the same back logic as finishOnce before the base handling runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finishOnce();
        return super.onSupportNavigateUp();
    }

    /**
     * Not cancelable. Keep does nothing. Turn off clears the preference, updates the icon and
     * listener, goes through stopLockService and checks auto-start again.
     */
    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), (dialog, which) -> onTurnOffLock(dialog, which));
        builder.setNegativeButton(getString(R.string.txt_keep), (dialog, which) -> ignoreClick(dialog, which));
        builder.setCancelable(false);
        builder.show();
    }
    private void onTurnOffLock(DialogInterface dialog, int which) {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, asContext());
        lockImageView.setImageResource(R.drawable.ic_unlock_home);
        lockSettingListener.onLockSettingChanged(false, "LOCK_HOME");
        stopLockService();
        checkAutoStartWarning();
    }
    private static void ignoreClick(DialogInterface dialog, int which) {
    }
    /**
     * Called from initViews and every onResume, so the icon matches the stored preference after
     * changes made while the screen was away.
     */
    private void refreshLockIcon() {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", asContext());
        if (lockScreenEnabled) {
            lockImageView.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImageView.setImageResource(R.drawable.ic_unlock_home);
        }
    }
    public void setLocationClickable(boolean status) {
        locationLayout.setClickable(status);
        titleToolbarLayout.setClickable(status);
    }
    public void setNavigationIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }
    /**
     * Stores the text in titleText, which back navigation later restores, and restarts the
     * ellipsis-then-marquee sequence.
     */
    public void setTitleText(String txt) {
        titleTextView.setText(txt);
        showMarqueeTitle();
        titleText = txt;
    }
    /**
     * Starts with an end ellipsis and queues the marquee switch for 3 s later. Removing the
     * pending callback first means quick title changes restart the 3 s wait rather than stacking
     * runs.
     */
    public void showMarqueeTitle() {
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setSingleLine(true);
        titleTextView.setFocusable(true);

        if (titleHandler == null)
            titleHandler = new Handler();
        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000);
    }
    /**
     * Hides the pager, the location button and the option bar, leaving only the background.
     * handleBackPress and openNavigationDrawer show the pager and option bar again, and
     * refreshLocationButtons restores the location button.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setHomeBackgroundOnly(int imgId) {
        homeImageView.setBackgroundResource(imgId);

        locationImageView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }

    /**
     * Searching uses a dedicated background; otherwise the last setHomeImage id is used, or bg1
     * when none was set.
     */
    public void setHomeBackground(boolean isSearching) {

        if (isSearching) {
            homeImageView.setBackgroundResource(R.drawable.bg_search_location);
        } else {
            if (homeBackgroundResId != 0) {
                homeImageView.setBackgroundResource(homeBackgroundResId);
            } else {
                homeImageView.setBackgroundResource(R.drawable.bg1);
            }
        }
    }
    public void setHomeImage(int imgId) {
        homeBackgroundResId = imgId;
        homeImageView.setImageResource(imgId);
    }
    /**
     * Dispatches on request code: 115 Wi-Fi settings, 110 location list (only on RESULT_OK), 116
     * location settings, 1102 overlay permission for the lock, and 888 radar (only on RESULT_OK).
     * Each branch is a separate if, and since the codes differ, one result runs at most one
     * branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isLocationByPrefEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);

        // Back from Wi-Fi settings. When online, it closes the network dialog and may show the
        // first-run GPS dialog. If current location is wanted but there is no stored current
        // address or it has no coordinates, it starts the service when providers and permission
        // allow, or an IP lookup otherwise; with a usable address it just refreshes the page.
        // Still offline shows the network dialog again.
        if (requestCode == 115) {

            Address currentAddress = ApplicationModules.getCurrentAddress(MainActivity.this);

            if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                if (networkDialog != null && networkDialog.isShowing())
                    networkDialog.dismiss();

                if (RuntimePermissions.checkAccessLocationPermission(asContext()) && isLocationByPrefEnabled && !isGpsEnabled() && firstSettings) {
                    showGpsSettingsDialog();
                }

                if ((currentAddress == null || currentAddress.getGeometry() == null) && isLocationByPrefEnabled) {
                    if (WeatherUtils.isLocationProviderEnabled(asContext()) && RuntimePermissions.checkAccessLocationPermission(asContext())) {

                        startLocationService();
                    } else {
                        requestLocationByIp(true);
                    }
                } else {
                    if (pagerAdapter != null)
                        pagerAdapter.updateFragmentLocation(viewPager.getCurrentItem());
                }
            } else {
                showNetworkNotFoundDialog();
            }
        }

        // The list screen reports its edits through extras. KEY_ADDRESS_LIST_BE_CHANGED rebuilds
        // the list and pager first, so the KEY_FORMATTED_ADDRESS selection then lands on the
        // rebuilt pager.
        if (resultCode == RESULT_OK && requestCode == 110) {
            refreshLocationButtons();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupPager();
            }

            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectPageByAddress(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }

        // resultCode is not checked here; only the GPS state after returning decides between
        // starting the service with progress and an IP lookup.
        if (requestCode == 116) {

            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestLocationByIp(true);
            }
        }

        // Checks overlay permission again after returning. Denied tells the listener the lock is
        // off; granted turns the lock on with the same steps as onLockClick. refreshLockIcon then
        // sets the icon from the stored preference either way.
        if (requestCode == 1102) {
            if (!WeatherUtils.isOverlayPermissionGranted(this)) {
                lockSettingListener.onLockSettingChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, asContext());
                lockImageView.setImageResource(R.drawable.ic_lock_home);
                lockSettingListener.onLockSettingChanged(true, "LOCK_HOME");
                Toast.makeText(asContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();
                checkAutoStartWarning();
            }
            refreshLockIcon();
        }
        // Radar screen result: with ADDRESS_NAME present, an optional list rebuild runs first,
        // then that address's page is selected.
        if (resultCode == RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddresses();
                    setupPager();
                }
                selectPageByAddress(data.getExtras().getString("ADDRESS_NAME"));
            }
        }
    }
    /**
     * Refills the shared list and appends the advertisement entry. If the first entry is the
     * current-location entry and has no coordinates, an IP lookup fills them in. Callers rebuild
     * the pager afterwards.
     */
    private void reloadAddresses() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(asContext()));
        ensureAdItem(addresses);
        if (!addresses.isEmpty() && addresses.get(0).isCurrentAddress) {
            if (addresses.get(0).getGeometry() == null) {
                requestLocationByIp(true);
            }
        }
    }
    /**
     * Does nothing when no dialog exists. After dismissing, the field is nulled so the next
     * showProgressDialog starts a fresh one.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Used after a failed IP lookup: loads the list directly from Preference (a null result is
     * skipped), appends the advertisement entry and rebuilds the pager. Errors are swallowed.
     */
    private void loadAddressesFallback() {
        try {
            dismissProgressDialog();

            addresses.clear();
            if (Preference.getAddressList(this) != null) {
                addresses.addAll(Preference.getAddressList(this));
            }
            ensureAdItem(addresses);
            setupPager();
        } catch (Exception e) {
        }
    }
    /**
     * Marks this instance offline (networkUnavailable is never cleared here), shows the drawer's
     * rate layout and passes true to updateAllFragments on the adapter.
     */
    public void showNoInternetState() {
        networkUnavailable = true;

        if (navigationDrawer != null)
            navigationDrawer.setRateLayoutVisible(true);

        if (pagerAdapter != null) {
            pagerAdapter.updateAllFragments(true);
        }
    }
    /**
     * Any network error passed up from the base handling puts the screen into the offline state
     * and closes the progress dialog.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        showNoInternetState();
        dismissProgressDialog();
    }
    /**
     * Acts only on IP location failures while the activity is active. The offline state is shown
     * in every such case. The fallback list and the error toast appear only when no stored current
     * address with coordinates exists under KEY_OBJECT_ADDRESS.
     */
    @Override
    public void onError(RequestType requestType, int statusCode, String error) {
        super.onError(requestType, statusCode, error);

        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active) {
            showNoInternetState();
            dismissProgressDialog();

            Address storedAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
            }.getType(), asContext());
            if (storedAddress == null || storedAddress.getGeometry() == null) {

                loadAddressesFallback();

                UtilsLib.showToast(this, error);
            }
        }
    }

    /**
     * Handles a successful IP lookup. A body containing country_code is parsed into
     * LocationNetwork and written into the current-location entry as "city,country" plus
     * coordinates, which is saved under KEY_OBJECT_ADDRESS. The list is then reloaded and the
     * pager built or refreshed, using the same page-1 rule as locationReceiver plus the widget
     * selection. Any other response, or an exception, shows the offline state.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String messages) {
        super.onSuccess(requestType, response, messages);
        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active && response.contains("country_code")) {
                locationImageView.setVisibility(View.VISIBLE);
                LocationNetwork network = parseLocationNetwork(response);
                Address currentAddress = ApplicationModules.getCurrentAddress(asContext());
                // With no stored current location yet, a new entry is created and flagged as the
                // current address.
                if (currentAddress == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }

                try {
                    currentAddress.setFormatted_address(network.getCity() + "," + network.getCountry());
                    currentAddress.setGeometry(new Geometry(new Location(network.getLatitude(), network.getLongitude())));
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, MainActivity.this);
                } catch (Exception e) {
                    if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty())
                        currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                }
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", asContext());
                if (WeatherUtils.isDailyNotificationEnabled(asContext()) && (!WeatherUtils.isEmptyList(addresses) || addresses.get(0).isAdView())) {
                    OngoingNotificationService.startService(asContext(), new Intent());
                }

                addresses.clear();
                addresses.addAll(ApplicationModules.getAddressList(asContext()));
                ensureAdItem(addresses);

                dismissProgressDialog();
                if (pagerAdapter == null) {
                    setupPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }

                if (viewPager != null && addresses.size() >= 2 && locationPending) {
                    locationPending = false;
                    viewPager.setCurrentItem(1);
                }

                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.updateFragmentLocation(1);
                }

                if (fromWidget) {
                    selectPageByAddress(widgetLocationName);
                }

                PlaceStore.loadLocalCitiesForCountry(MainActivity.this, network.country_code);
            } else {
                showNoInternetState();
            }
        } catch (Exception e) {
            showNoInternetState();
        }
    }
    private LocationFetcher locationDetector;
    /**
     * Parses the text into a JsonObject first, then maps that to LocationNetwork. Malformed JSON
     * is logged and gives null.
     */
    private LocationNetwork parseLocationNetwork(String response) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            return gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces whatever fragment_container holds. With addToBackStack set, the back press and
     * openNavigationDrawer can pop it and restore the home view. Commit exceptions are ignored.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {

        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception ignored) {

        }
    }
    /**
     * Example with a loaded ad: returns 1 (count 0) and 4 (count 3) show it, returns 2 and 3 do
     * not, then 7, 10 and so on. The count rises even when the ad is not loaded, so that slot is
     * lost rather than moved to the next return.
     */
    private void maybeShowInterstitial() {
        if (AppConfig.adsEnabled) {
            if (interstitialCounter == 0 || interstitialCounter % 3 == 0) {
                if (openAppInterstitial != null && openAppInterstitial.isLoaded()) {
                    openAppInterstitial.show();
                    interstitialShown = true;
                }
            }
            interstitialCounter++;
        }
    }

    /**
     * Overrides the base finish hook and sends it to the home back logic; synchronized, so
     * concurrent calls run one after another.
     */
    @Override
    public synchronized void finishOnce() {
        handleBackPress();
    }
    /**
     * Checks in order: the loading overlay swallows the press, a fragment on the back stack is
     * popped and the home view restored, an open drawer is closed, and otherwise the rate prompt
     * or exit path runs. refreshAds follows every branch except the first.
     */
    public void handleBackPress() {
        try {
            // While the splash loading overlay is visible, back presses are ignored, so the
            // start-up sequence runs to its end.
            if (mProgressLoading != null && mProgressLoading.getVisibility() == View.VISIBLE) {
                return;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                try {
                    // Fragment references are dropped, so refreshAds stops updating fragments that
                    // are leaving.
                    dailyFragment = null;
                    cachedHourlyFragment = null;
                    hourlyFragment = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                viewPager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                // Counts toward the every-third-return interstitial.
                maybeShowInterstitial();
                WeatherUtils.setBackgroundRefresh(MainActivity.this, false);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                setHomeBackground(false);
                setTitleText(titleText);
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                refreshLocationButtons();
                optionHomeLayout.setVisibility(View.VISIBLE);
                setLocationEnabled(false);

            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {

                // Offline, or when no rate prompt was shown: the exit confirmation runs unless the
                // user ticked never show again, in which case the activity finishes at once. When
                // the rate prompt did show, scheduleExit waits for it to close and then finishes.
                if (networkUnavailable
                        || !RatePrompt.show(MainActivity.this, 1, WeatherConfig.rateUrl, getString(R.string.app_name))) {

                    SharedPreferences preferences = getSharedPreferences(PREF_NAME_EXIT,
                            MODE_PRIVATE);
                    boolean isUserSelect = preferences.getBoolean(EXIT_APP_SELECT, false);
                    if (!isUserSelect) {

                        showExitOrAd();
                    } else {

                        finish();
                    }
                } else {
                    scheduleExit();
                }
            }
            refreshAds();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Preference file and key holding the exit dialog's never-show-again choice, which
     * handleBackPress reads.
     */
    private static final String PREF_NAME_EXIT = "com.tohsoft.weatherforecast.EXIT_APP_PREF";
    private static final String EXIT_APP_SELECT = "EXIT_APP_SEL";

    private void scheduleExit() {
        exitHandler.postDelayed(exitCheckRunnable, 100);
    }
    /**
     * Enables the title area and shows the location button only while KEY_CURRENT_LOCATION is on.
     */
    private void refreshLocationButtons() {
        titleToolbarLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this)) {
            locationImageView.setEnabled(true);
            locationImageView.setVisibility(View.VISIBLE);
        } else {
            locationImageView.setVisibility(View.GONE);
        }
    }
    /**
     * proDialog is assigned only here and never set back to null, so once built the dialog shows
     * at most once per activity instance. OK and No thanks both disable later counting, and OK
     * also opens the store. Later has no handler, so counting goes on.
     */
    public void showProDialog() {
        if (proDialog != null)
            return;

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok)).onPositive((dialog, which) -> onProDialogOk(dialog, which))
                .neutralText(getString(R.string.lbl_no_thanks)).onNeutral((dialog, which) -> onProDialogLater(dialog, which));

        try {
            proDialog = dialogBuilder.build();
            proDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
    private void onProDialogOk(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(asContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        AppState.openOtherAppStore(asContext());
    }
    private void onProDialogLater(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(asContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }
    private AlertDialog exitDialog;
    /**
     * Builds the exit confirmation around the preloaded dialog banner. The never-show-again box
     * saves its state on every toggle, so unticking it before answering undoes the choice. Yes
     * dismisses and finishes after 150 ms; No cancels the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);

        RelativeLayout containerExit = viewDialog.findViewById(R.id.ll_ads_container_exit);
        ViewHelper.attachAdView(containerExit, WeatherConfig.bannerAdDialogView);

        CheckBox cbNeverAgain = viewDialog.findViewById(R.id.cb_never_show_again);

        cbNeverAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences pref = getSharedPreferences(PREF_NAME_EXIT, MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(EXIT_APP_SELECT, isChecked);
            editor.apply();
        });
        builder.setView(viewDialog);
        builder.setPositiveButton(R.string.btn_yes, (dialog, which) -> onExitConfirmed(dialog, which));
        builder.setNegativeButton(R.string.btn_no, (dialog, which) -> onExitCancelled(dialog, which));

        exitDialog = builder.create();

        exitDialog.show();
    }
    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitDialog.dismiss();
        finishAfterDelay();
    }
    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public void showOrLoadInterstitial() {
        if (bannerInterstitial.isLoaded()) {
            bannerInterstitial.show();
        } else {
            bannerInterstitial.loadAd(ViewHelper.createAdRequest(asContext()));
        }
    }
    private void finishAfterDelay() {
        new Handler().postDelayed(() -> finishActivity(), 150);
    }
    private void finishActivity() {
        finish();
    }
    /**
     * Offline with an empty saved list only shows a toast. Otherwise a fragment on the back stack
     * is popped, an open drawer is closed, or the drawer is opened, in that order.
     */
    public void openNavigationDrawer() {
        try {
            if (!WeatherUtils.isNetworkAvailable(MainActivity.this) && Preference.getAddressList(asContext()) != null
                    && Preference.getAddressList(asContext()).size() == 0) {
                Toast.makeText(asContext(), R.string.network_not_found, Toast.LENGTH_LONG).show();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    viewPager.setVisibility(View.VISIBLE);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                    homeImageView.setBackgroundResource(homeBackgroundResId);
                    WeatherUtils.setBackgroundRefresh(MainActivity.this, false);

                    // popBackStack is asynchronous, so the count still includes the entry being
                    // popped. Above 1 means another fragment remains and the back arrow stays;
                    // exactly 1 means the home view is restored.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                    } else {
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        setHomeBackground(false);
                        setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                        refreshLocationButtons();
                        setTitleText(titleText);
                        setLocationEnabled(false);
                        optionHomeLayout.setVisibility(View.VISIBLE);
                    }
                } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {

                    NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item 0 opens the location list under 110 when online, otherwise the network dialog; item 1
     * jumps to page 1, the first saved address.
     */
    @Override
    public void onNavigationDrawerItemSelected(int pos) {

        switch (pos) {
            case 0:
                if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkNotFoundDialog();
                }
                break;
            case 1:

                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
    /**
     * Same as drawer item 0 but without the network check; the drawer stays locked closed until
     * back navigation unlocks it.
     */
    public void openLocationPicker() {
        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
    /**
     * true makes the title and location areas unclickable, false makes them clickable again; back
     * navigation passes false.
     */
    public void setLocationEnabled(boolean status) {
        if (status) {
            locationLayout.setClickable(false);
            titleToolbarLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleToolbarLayout.setClickable(true);
        }
    }

    /**
     * Keeps exactly one trailing advertisement entry when at most one is stored. For example,
     * [Paris, Ad, Rome] becomes [Paris, Rome, Ad], and [Paris] becomes [Paris, newAd]. Only the
     * first ad entry found is moved. With null input the new list is local, so the caller sees no
     * change.
     */
    private void ensureAdItem(final ArrayList<Address> addresses) {
        try {

            Address adAddress = null;
            ArrayList<Address> list;

            if (addresses == null)
                list = new ArrayList<>();
            else
                list = addresses;

            // if found saved ad entity
            for (int i = 0; i < list.size(); i++) {
                Address addrItem = list.get(i);
                if (addrItem.isAdView()) {
                    adAddress = addrItem;
                    list.remove(i);
                    break;
                }
            }

            // move the saved one to the end or add a new one
            if (adAddress != null) {
                list.add(adAddress);
            } else {
                list.add(new Address(getString(R.string.txt_advertisement), true));
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
    /**
     * Registered with the drawer through setLockScreenListener in initViews, so the home icon
     * follows a lock change made there; source is not used.
     */
    @Override
    public void onLockSettingChanged(boolean isLocked, String source) {
        if (isLocked) {
            lockImageView.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImageView.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Seeds the famous-cities table from the Famous_Cities asset when it is empty, on an IO thread
     * so reading and inserting stay off the main thread. The emitted value is ignored and errors
     * are only logged.
     */
    @SuppressLint("CheckResult")
    public void loadFamousCities() {
        Observable
                .create((ObservableOnSubscribe<Boolean>) emitter -> {
                    try {
                        List<FamousCity> famousCities = ApplicationModules.getInstance().getFamousCities(MainActivity.this);
                        if (famousCities == null || famousCities.isEmpty()){
                            PlaceStore.insertFamousCities(MainActivity.this,WeatherUtils.readAssetFile(MainActivity.this,"Famous_Cities"));
                        }

                        emitter.onNext(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                }, throwable -> DebugLog.loge(throwable.getMessage()));
    }

    /**
     * Registering a click handler makes the splash and loading overlays clickable, so taps on them
     * are consumed instead of reaching the views underneath.
     */
    @OnClick({R.id.progress_loading, R.id.rl_splash})
    void fakeClick() {
    }

    @OnClick(R.id.iv_warning_auto_start_manager)
    void showDialogAutoStartManager() {
        AutoStartUtils.showAutoStartManager(asContext(), autoStartDialogListener);
    }
    /**
     * After any button in the auto-start dialog, the toolbar warning is hidden and the drawer
     * refreshes its auto-start entry.
     */
    public MaterialDialog.SingleButtonCallback autoStartDialogListener = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawer != null) {
                navigationDrawer.updateAutoStartVisibility();
            }
        }
    };
    /**
     * Needs a network and at least one real address, meaning entry 0 is not the advertisement. The
     * current page is mapped back to a list index through the adapter, and RadarActivity opens
     * under 888 with that address name.
     */
    public void openRadar() {
        if (!UtilsLib.isNetworkConnect(asContext())) {
            UtilsLib.showToast(asContext(), asContext().getString(R.string.network_not_found));
            return;
        }
        if (WeatherUtils.isEmptyList(addresses) || addresses.get(0).isAdView()) {
            UtilsLib.showToast(asContext(), getString(R.string.lbl_location_not_found));
            return;
        }

        String addressName = addresses.get(
                pagerAdapter.toAddressIndex(viewPager.getCurrentItem())
        ).getFormatted_address();

        // the last page maps back to the first address
        if (pagerAdapter.toAddressIndex(viewPager.getCurrentItem()) == addresses.size() - 1) {
            addressName = addresses.get(0).getFormatted_address();
        }

        Intent intent = new Intent(MainActivity.this, RadarActivity.class);
        intent.putExtra("ADDRESS_NAME", addressName);
        startActivityForResult(intent, 888);
    }

}
