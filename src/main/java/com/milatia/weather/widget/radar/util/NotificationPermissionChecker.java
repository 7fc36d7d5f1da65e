/*
 * Reports whether the app may post notifications by asking the platform's app-ops service, through
 * reflection, for the mode of the post-notification operation for this app's uid and package. Only
 * the context passed at construction is used, and each call repeats the full lookup.
 */
package com.milatia.weather.widget.radar.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class to check if this app is allowed to send notifications.
 */
public class NotificationPermissionChecker {

    private Context context;

    public NotificationPermissionChecker(Context context) {

        this.context = context;
    }

    /**
     * Returns whether a notification can be posted, or not.
     */

    public boolean canPostNotifications() {

        // Below KitKat the check is skipped and true is returned; on KitKat and later the answer
        // is true only when the operation's mode equals MODE_ALLOWED, and false when any of the
        // caught reflective steps throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager)
                    context.getSystemService( Context.APP_OPS_SERVICE );
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass;

            try {
                appOpsClass = Class.forName( AppOpsManager.class.getName() );
                Method checkOpNoThrowMethod = appOpsClass.getMethod( "checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class );
                Field opPostNotificationValue = appOpsClass.getDeclaredField( "OP_POST_NOTIFICATION" );

                // The field is static, so the object handed to get is ignored.
                int value = (int) opPostNotificationValue.get( Integer.class );
                return ((int) checkOpNoThrowMethod.invoke( appOps, value, uid, pkg ) == AppOpsManager.MODE_ALLOWED);

            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException |
                    IllegalAccessException e) {

                e.printStackTrace();

            }


        } else return true;

        return false;
    }
}
