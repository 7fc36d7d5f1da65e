package com.milatia.weather.widget.radar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.utility.DebugLog;

/**
 * Power-save mode turned on or off: the widgets read it when they are drawn, so they are drawn
 * again to show or hide their power-save warning.
 */
public class PowerSaveModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("action: " + intent.getAction());
        // The action is not checked: any broadcast this receiver gets redraws every widget.
        WeatherUtils.refreshWidgets(context);
    }
}
