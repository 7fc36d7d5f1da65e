/*
 * Two-row widget that adds the detail fields through DetailWidgetProvider and only picks its
 * layout and row count.
 */
package com.milatia.weather.widget.radar.widgets;

import android.content.Context;

import com.milatia.weather.widget.radar.R;

public class WidgetProvider_4x2 extends DetailWidgetProvider {
    @Override
    public Class getReceiverClass() {
        return WidgetProvider_4x2.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Height checks run in order large, medium, compact, and the first match wins; otherwise
        // the default layout is used.
        if (isLargeHeight(context)) {
            return R.layout.view_widget_4x2_note8;
        } else if (isMediumHeight(context)) {
            return R.layout.view_widget_4x2_s8;
        } else if (isCompactHeight(context)) {
            return R.layout.view_widget_4x2_hl;
        }

        return R.layout.view_widget_4x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }
}
