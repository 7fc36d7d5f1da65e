/*
 * Hands the daily widget list a DailyWidgetFactory built for the requesting intent; any exception
 * while building it returns null instead.
 */
package com.milatia.weather.widget.radar.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        try {
            return (new DailyWidgetFactory(this, intent));
        }
        catch(Exception e) {
          return null;
        }
    }
}
