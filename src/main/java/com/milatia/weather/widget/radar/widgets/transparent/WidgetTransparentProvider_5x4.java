/*
 * Configures the four-row transparent widget with detail fields and a weather-timezone date.
 * getLayoutId checks large, medium and compact height in order and falls back to the standard 5x4
 * layout. updateWidget then adds collection adapters on top of what the details date base built.
 */
package com.milatia.weather.widget.radar.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.util.WeatherUtils;

public class WidgetTransparentProvider_5x4 extends WidgetTransparentDetailsDateBase {

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getLayoutId(Context context) {
        if (isLargeHeight(context)) {
            return R.layout.view_widget_transparent_5x4_note8;
        }

        if (isMediumHeight(context)) {
            return R.layout.view_widget_transparent_5x4_s8;
        }

        if (isCompactHeight(context)) {
            return R.layout.view_widget_transparent_5x4_hl;
        }
        return R.layout.view_widget_transparent_5x4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.updateWidget(context, appWidgetManager, appWidgetId);
        if (views != null) {
            // Must follow super, which built and pushed the detailed views. The adapters are bound
            // onto those views and the data change is signalled before the final push sends both.
            bindRemoteAdapters(context, views, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
