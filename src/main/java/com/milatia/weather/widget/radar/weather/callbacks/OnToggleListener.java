/*
 * Callback told when a view is shown or hidden.
 */
package com.milatia.weather.widget.radar.weather.callbacks;

import android.view.View;

public interface OnToggleListener {
    void onToggle(View v, boolean showing);
}
