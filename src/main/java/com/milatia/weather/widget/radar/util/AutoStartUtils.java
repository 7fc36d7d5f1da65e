package com.milatia.weather.widget.radar.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.afollestad.materialdialogs.MaterialDialog;
import com.milatia.weather.widget.radar.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;

/**
 * Some device makers stop apps in the background unless the user allows them to start on their
 * own in the maker's auto-start screen. The widgets, notifications and lock screen need that.
 */
public class AutoStartUtils {

    /**
     * Makers whose devices hold back apps that are not allowed to auto-start, with the screen
     * where the user allows it.
     */
    private static final String[] MANUFACTURERS = {"xiaomi", "letv", "huawei", "honor", "oppo", "vivo", "asus"};
    /**
     * The two lists are not paired by index. Screens are tried in this order on any device, and
     * the first one installed is used.
     */
    private static final ComponentName[] AUTO_START_SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")
    };

    /**
     * Set once the user has been taken to the auto-start screen, so the warning is not shown again.
     */
    private static final String KEY_AUTO_START_OPENED = "KEY_AUTO_START_MANAGER_OPENED";

    public static boolean isAutoStartRequired(Context context) {
        // The maker name is lower-cased and matched by substring, so any name containing a listed
        // one also counts. context is not read.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        for (String name : MANUFACTURERS) {
            if (manufacturer.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when one of the makers' auto-start screens is installed on this device.
     */
    public static boolean isAutoStartManagerAvailable(Context context) {
        return getAutoStartIntent(context) != null;
    }

    /**
     * Stays true on a listed maker's device until the auto-start screen has actually been opened
     * once. Cancelling the dialog leaves it true.
     */
    public static boolean shouldShowEnableAutoStart(Context context) {
        return isAutoStartRequired(context) && !SharedPreference.getBoolean(context, KEY_AUTO_START_OPENED, false);
    }

    /**
     * Explains why auto-start is needed; Settings opens the maker's screen, and either button
     * then calls callback.
     */
    public static void showAutoStartManager(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.button_settings)
                .negativeText(R.string.button_cancel)
                .onPositive((dialog, which) -> {
                    // The screen is opened before callback runs. With no screen installed, nothing
                    // opens and callback still runs.
                    startAutoStartManager(context);
                    callback.onClick(dialog, which);
                })
                .onNegative(callback)
                .show();
    }

    private static void startAutoStartManager(Context context) {
        Intent intent = getAutoStartIntent(context);
        if (intent == null) {
            return;
        }
        try {
            // Needed because context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Recorded only after startActivity returns, so a start that throws leaves the warning
            // to be offered again.
            SharedPreference.setBoolean(context, KEY_AUTO_START_OPENED, true);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static Intent getAutoStartIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (ComponentName screen : AUTO_START_SCREENS) {
            Intent intent = new Intent().setComponent(screen);
            // An empty result means this screen is not on the device. Null from the loop means
            // none of them is.
            if (!packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                return intent;
            }
        }
        return null;
    }
}
