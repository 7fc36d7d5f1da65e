/*
 * Configures the two-row transparent widget on WidgetTransparentDetailsDateBase, adding detail
 * fields to the weather-timezone date. getLayoutId checks large, medium and compact height in
 * order and falls back to the standard 5x2 layout.
 */
package com.milatia.weather.widget.radar.widgets.transparent;

import android.content.Context;

import com.milatia.weather.widget.radar.R;

public class WidgetTransparentProvider_5x2 extends WidgetTransparentDetailsDateBase {

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    @Override
    public int getLayoutId(Context context) {
        if (isLargeHeight(context)) {
            return R.layout.view_widget_transparent_5x2_note8;
        }
        if (isMediumHeight(context)) {
            return R.layout.view_widget_transparent_5x2_s8;
        }
        if (isCompactHeight(context)) {
            return R.layout.view_widget_transparent_5x2_hl;
        }
        return R.layout.view_widget_transparent_5x2;
    }
}
