/*
 * Single-row detail-free widget that only picks its layout and declares one row; all rendering
 * comes from BaseWidgetProvider.
 */
package com.milatia.weather.widget.radar.widgets;

import android.content.Context;

import com.milatia.weather.widget.radar.R;

public class WidgetProvider_4x1 extends BaseWidgetProvider {
    @Override
    public Class getReceiverClass() {
        return WidgetProvider_4x1.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Height checks run in order large, medium, compact, and the first match wins; otherwise
        // the default layout is used.
        if (isLargeHeight(context)) {
            return R.layout.view_widget_4x1_note8;
        } else if (isMediumHeight(context)) {
            return R.layout.view_widget_4x1_s8;
        } else if (isCompactHeight(context)) {
            return R.layout.view_widget_4x1_hl;
        }

        return R.layout.view_widget_4x1;
    }

    @Override
    public int getRowCount() {
        return 1;
    }
}
