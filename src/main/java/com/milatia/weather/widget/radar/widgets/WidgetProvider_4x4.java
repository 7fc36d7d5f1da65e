/*
 * Four-row detail widget. After the detail update it binds the list adapters for this widget id,
 * signals that their data changed, and pushes the views again.
 */
package com.milatia.weather.widget.radar.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.util.WeatherUtils;

public class WidgetProvider_4x4 extends DetailWidgetProvider {
    @Override
    public Class getReceiverClass() {
        return WidgetProvider_4x4.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Height checks run in order large, medium, compact, and the first match wins; otherwise
        // the default layout is used.
        if (isLargeHeight(context)) {
            return R.layout.view_widget_4x4_note8;
        } else if (isMediumHeight(context)) {
            return R.layout.view_widget_4x4_s8;
        } else if (isCompactHeight(context)) {
            return R.layout.view_widget_4x4_hl;
        }

        return R.layout.view_widget_4x4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Super must run first, because it fills remoteViews, which the adapters are bound onto.
        super.updateWidget(context, appWidgetManager, appWidgetId);

        if (remoteViews != null) {
            // The adapters are bound before the data-changed notice, so the notice reaches lists
            // that are already attached.
            bindRemoteAdapters(context, remoteViews, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public int getRowCount() {
        return 4;
    }
}
