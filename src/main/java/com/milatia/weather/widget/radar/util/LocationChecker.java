/*
 * Reports whether the app holds both fine and coarse location permissions, through a lazily
 * created instance that keeps no state.
 */
package com.milatia.weather.widget.radar.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class LocationChecker {
    private static LocationChecker instance;

    public static LocationChecker getInstance() {
        if (instance == null)
            instance = new LocationChecker();
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int permissionFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both permissions must be granted; fine alone or coarse alone gives false.
        if (permissionFine == PackageManager.PERMISSION_GRANTED && permissionCoarse == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else
            return false;
    }

}
