/*
 * Configures the one-row transparent widget on WidgetTransparentDateBase, whose date follows the
 * weather's timezone. getLayoutId checks large, medium and compact height in that order, takes the
 * first match and otherwise uses the standard 5x1 layout.
 */
package com.milatia.weather.widget.radar.widgets.transparent;

import android.content.Context;

import com.milatia.weather.widget.radar.R;

public class WidgetTransparentProvider_5x1 extends WidgetTransparentDateBase {

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    @Override
    public int getLayoutId(Context context) {
        if (isLargeHeight(context)) {
            return R.layout.view_widget_transparent_5x1_note8;
        }
        if (isMediumHeight(context)) {
            return R.layout.view_widget_transparent_5x1_s8;
        }
        if (isCompactHeight(context)) {
            return R.layout.view_widget_transparent_5x1_hl;
        }
        return R.layout.view_widget_transparent_5x1;
    }
}
