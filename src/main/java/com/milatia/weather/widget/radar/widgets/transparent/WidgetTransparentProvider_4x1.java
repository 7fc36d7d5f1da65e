/*
 * Configures the one-row transparent widget on WidgetTransparentBase, which has no detail fields.
 * getLayoutId tests large, medium and compact height in that order and returns the first match,
 * else the standard 4x1 layout. getReceiverClass names this class.
 */
package com.milatia.weather.widget.radar.widgets.transparent;

import android.content.Context;

import com.milatia.weather.widget.radar.R;

public class WidgetTransparentProvider_4x1 extends WidgetTransparentBase {

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    @Override
    public int getLayoutId(Context context) {
        if (isLargeHeight(context)) {
            return R.layout.view_widget_transparent_4x1_note8;
        }
        if (isMediumHeight(context)) {
            return R.layout.view_widget_transparent_4x1_s8;
        }
        if (isCompactHeight(context)) {
            return R.layout.view_widget_transparent_4x1_hl;
        }
        return R.layout.view_widget_transparent_4x1;
    }
}
