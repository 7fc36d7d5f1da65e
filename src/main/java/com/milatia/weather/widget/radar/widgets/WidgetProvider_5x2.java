/*
 * Two-row widget that adds the sun, wind and UV fields through SunWidgetProvider and only picks
 * its layout and row count.
 */
package com.milatia.weather.widget.radar.widgets;

import android.content.Context;

import com.milatia.weather.widget.radar.R;

public class WidgetProvider_5x2 extends SunWidgetProvider {
    @Override
    public Class getReceiverClass() {
        return WidgetProvider_5x2.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Height checks run in order large, medium, compact, and the first match wins; otherwise
        // the default layout is used.
        if (isLargeHeight(context)) {
            return R.layout.view_widget_5x2_note8;
        } else if (isMediumHeight(context)) {
            return R.layout.view_widget_5x2_s8;
        } else if (isCompactHeight(context)) {
            return R.layout.view_widget_5x2_hl;
        }

        return R.layout.view_widget_5x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }
}
