package com.milatia.weather.widget.radar.weather.indicator;

/**
 * What the lock-screen pages (LockScreenPagerAdapter) tell the window that shows them
 * (LockScreenService).
 */
public interface LockScreenCallbacks {

    /**
     * A list on a page that scrolls sideways was touched.
     */
    void onChildTouched();

    /**
     * The lock screen is to go away: unlocked, or turned off in its settings.
     */
    void dismiss();

    /**
     * The unlock bar was touched.
     */
    void onUnlockTouched();
}
