package com.milatia.weather.widget.radar.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.adapters.LockScreenPagerAdapter;
import com.milatia.weather.widget.radar.database.ApplicationModules;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.weather.WeatherEntity;
import com.milatia.weather.widget.radar.util.AppState;
import com.milatia.weather.widget.radar.util.LocaleHelper;
import com.milatia.weather.widget.radar.util.NotificationPermissionChecker;
import com.milatia.weather.widget.radar.weather.callbacks.OnToggleListener;
import com.milatia.weather.widget.radar.weather.indicator.CirclePageIndicatorLockScreen;
import com.milatia.weather.widget.radar.weather.indicator.LockScreenCallbacks;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import java.util.List;

/**
 * Shows the lock-screen weather over everything else, in a window of its own: the two pages of
 * LockScreenPagerAdapter (clock, weather and unlock bar, then the details) for the first location,
 * from its cached weather. Unlocking, or turning the lock screen off in its settings, removes the
 * window and stops the service; stopping the service removes the window too.
 */
public class LockScreenService extends Service implements LockScreenCallbacks, LockScreenPagerAdapter.ScreenListener, OnToggleListener {

    private WindowManager windowManager;

    /**
     * Non-null from inflation until removeLockScreen. The checks in onStartCommand and
     * removeLockScreen depend on this.
     */
    private View lockView;

    /**
     * Kept so the adapter can be taken away and page turns blocked during touches.
     */
    private ViewPager viewPager;

    @Override
    protected void attachBaseContext(Context base) {
        // Strings and layouts this service loads come from the context
        // LocaleHelper.applyStoredLanguage returns.
        super.attachBaseContext(LocaleHelper.applyStoredLanguage(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The pages' layouts are styled for the app's theme, which a service does not get by itself.
        setTheme(R.style.AppTheme);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From O on it is started with startForegroundService, so it must come to the foreground.
        startForeground(1144, CheckScreenStateService.createNotification(this));
        // A screen event while the lock screen is up leaves it as it is.
        if (lockView == null) {
            showLockScreen();
        }
        // Not recreated after the system kills it; the next screen event starts it again.
        return START_NOT_STICKY;
    }

    @SuppressLint("InflateParams")
    private void showLockScreen() {
        List<Address> addressList = ApplicationModules.getAddressList(this);
        // Without a location or without the overlay permission there is nothing to show.
        if (addressList.isEmpty() || !RuntimePermissions.checkOverlayPermission(this)) {
            // Stopping the service also takes its foreground notification away.
            stopSelf();
            return;
        }
        Address address = addressList.get(0);
        // Null when nothing is cached; the adapter receives it as it is.
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
        try {
            lockView = LayoutInflater.from(this).inflate(R.layout.layout_lock_screen, null);
            viewPager = lockView.findViewById(R.id.vp_lock_screen);
            // This service is passed for each listener role it implements.
            viewPager.setAdapter(new LockScreenPagerAdapter(this, weather, address.getFormatted_address(), this,
                    this, this, new NotificationPermissionChecker(this), viewPager));
            CirclePageIndicatorLockScreen indicator = lockView.findViewById(R.id.circle_pager);
            indicator.setViewPager(viewPager);

            // A service has no window of its own, so it needs an overlay window type; API 26 and
            // above only accepts TYPE_APPLICATION_OVERLAY.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // Full screen over the keyguard with FLAG_SHOW_WHEN_LOCKED. Without FLAG_NOT_FOCUSABLE
            // it takes key input, unlike the news overlay.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(lockView, params);
        } catch (Exception e) {
            DebugLog.loge(e);
            // A half-built window is torn down and the service stops. Removing a view that was
            // never added may throw, and removeLockScreen catches that.
            dismiss();
        }
    }

    /**
     * Taking the adapter away destroys its pages, which unregisters them from the events; its
     * clock receiver is unregistered separately.
     */
    private void removeLockScreen() {
        if (lockView == null) {
            return;
        }
        if (viewPager != null && viewPager.getAdapter() != null) {
            LockScreenPagerAdapter pagerAdapter = (LockScreenPagerAdapter) viewPager.getAdapter();
            // Done before setAdapter(null), while the adapter can still be reached.
            pagerAdapter.unregisterTimeTick();
            viewPager.setAdapter(null);
        }
        try {
            // Caught because showing may have failed before the view was added.
            windowManager.removeView(lockView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Cleared even when removal failed, so a later start builds a new window.
        lockView = null;
    }

    @Override
    public void dismiss() {
        removeLockScreen();
        // onDestroy calls removeLockScreen again, and the null check makes that second call do
        // nothing.
        stopSelf();
    }

    /**
     * A list that scrolls sideways is being touched: the pager must not take the gesture to turn
     * the page. The request holds until the finger is lifted.
     */
    @Override
    public void onChildTouched() {
        // Reached only from the pages, which exist only after viewPager has been set.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Dragging the unlock bar to the right must not turn the page either.
     */
    @Override
    public void onUnlockTouched() {
        onChildTouched();
    }

    /**
     * Clicks on the pages. Camera, share and rate open another app, which the lock screen would
     * cover, so it goes away first.
     */
    @Override
    public void onToggle(View v, boolean showing) {
        // Clicks on any other id are ignored.
        switch (v.getId()) {
            case R.id.iv_camera_lock:
                dismiss();
                openCamera();
                break;
            case R.id.iv_share_details_lock:
                dismiss();
                AppState.shareApp(this);
                break;
            case R.id.iv_rate_details_lock:
                dismiss();
                AppState.openAppStorePage(this);
                break;
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // NEW_TASK is needed to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Throws ActivityNotFoundException when no app handles the still-image camera intent;
            // it is logged and dropped.
            startActivity(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the service from anywhere also takes the window away.
        removeLockScreen();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
