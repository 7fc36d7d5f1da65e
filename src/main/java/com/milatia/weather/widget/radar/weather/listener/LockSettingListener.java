package com.milatia.weather.widget.radar.weather.listener;

/**
 * Told when the lock screen is switched on or off, and where: "LOCK_HOME" (the home screen's
 * lock button) or "LOCK_SETTINGS" (the drawer's switch).
 */
public interface LockSettingListener {
    /**
     * source must be exactly "LOCK_HOME" or "LOCK_SETTINGS", because it is a plain string.
     */
    void onLockSettingChanged(boolean isLocked, String source);
}
