/*
 * Configures the two-row transparent widget on WidgetTransparentDetailsBase, so the detail fields
 * are filled. getLayoutId checks large, medium and compact height in that order, takes the first
 * match and otherwise uses the standard 4x2 layout.
 */
package com.milatia.weather.widget.radar.widgets.transparent;

import android.content.Context;

import com.milatia.weather.widget.radar.R;

public class WidgetTransparentProvider_4x2 extends WidgetTransparentDetailsBase {

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_4x2.class;
    }

    @Override
    public int getLayoutId(Context context) {
        if (isLargeHeight(context)) {
            return R.layout.view_widget_transparent_4x2_note8;
        }
        if (isMediumHeight(context)) {
            return R.layout.view_widget_transparent_4x2_s8;
        }
        if (isCompactHeight(context)) {
            return R.layout.view_widget_transparent_4x2_hl;
        }
        return R.layout.view_widget_transparent_4x2;
    }
}
