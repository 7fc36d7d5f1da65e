/*
 * Callback for an action on the item at pos, flagging long clicks.
 */
package com.milatia.weather.widget.radar.weather.callbacks;

import android.view.View;

public interface OnItemActionListener {
    void onItemAction(View v, int pos, final boolean longClick);
}
