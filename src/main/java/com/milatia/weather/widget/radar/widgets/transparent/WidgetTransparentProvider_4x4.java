/*
 * Configures the four-row transparent widget with detail fields. getLayoutId checks large, medium
 * and compact height in order and falls back to the standard 4x4 layout. updateWidget then adds
 * collection adapters to the views the details base produced.
 */
package com.milatia.weather.widget.radar.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.util.WeatherUtils;

public class WidgetTransparentProvider_4x4 extends WidgetTransparentDetailsBase {

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    @Override
    public int getLayoutId(Context context) {
        if (isLargeHeight(context)) {
            return R.layout.view_widget_transparent_4x4_note8;
        }
        if (isMediumHeight(context)) {
            return R.layout.view_widget_transparent_4x4_s8;
        }
        if (isCompactHeight(context)) {
            return R.layout.view_widget_transparent_4x4_hl;
        }
        return R.layout.view_widget_transparent_4x4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.updateWidget(context, appWidgetManager, appWidgetId);
        if (views != null) {
            // Must follow super, which built and pushed the views. The adapters bound here sit on
            // the detailed views, and the last push sends both to the host.
            bindRemoteAdapters(context, views, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
