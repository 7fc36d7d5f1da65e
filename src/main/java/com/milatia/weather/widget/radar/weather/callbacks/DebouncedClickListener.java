/*
 * Passes a click on to onDebouncedClick only if more than 600 ms of uptime have passed since the
 * previous click.
 */
package com.milatia.weather.widget.radar.weather.callbacks;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public final void onClick(View v) {

        // Prevent double click on item
        long currentTime = SystemClock.uptimeMillis();
        long timeElapsed = currentTime - lastClickTime;

        // Set before the check, so taps 500 ms apart all drop.
        lastClickTime = currentTime;
        if (timeElapsed <= 600)
            return;

        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
