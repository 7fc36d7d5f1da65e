package com.milatia.weather.widget.radar.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.network.MoreAppsFetcher;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppState {

    /**
     * Store path of the developer page. It stays empty until onMoreAppsLoaded stores a fetched
     * value, and while it is empty openDeveloperStore uses a built-in default path.
     */
    public static String developerPath = "";

    public static void saveMoreAppsInfo(Context context, String input) {
        // Stores the input exactly as given under MORE_APPS_INFO, overwriting any earlier value.
        SharedPreference.setString(context, "MORE_APPS_INFO", input);
    }

    public static void openAppStorePage(Context context) {
        Intent openPlaystoreIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required to start an activity from a non-Activity context.
        openPlaystoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            openPlaystoreIntent.setData(Uri.parse("market://details?id=com.milatia.weather.widget.radar"));
            context.startActivity(openPlaystoreIntent);
        } catch (ActivityNotFoundException e) {
            // If google play app cannot be found, launch the google play store through the browser
            try {
                openPlaystoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.milatia.weather.widget.radar"));
                context.startActivity(openPlaystoreIntent);
            } catch (Exception ex) {
            }
        }
    }

    public static void openDeveloperStore(Context context) {
        String path = developerPath.isEmpty() ? "developer?id=Sample+Apps+Studio" : developerPath;
        Intent openPlaystoreIntent = new Intent(Intent.ACTION_VIEW);
        openPlaystoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            openPlaystoreIntent.setData(Uri.parse("market://" + path));
            context.startActivity(openPlaystoreIntent);
        } catch (ActivityNotFoundException e) {
            // If google play app cannot be found, launch the google play store through the browser
            try {
                openPlaystoreIntent.setData(Uri.parse("https://play.google.com/store/apps/" + path));
                context.startActivity(openPlaystoreIntent);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Same two-step launch as openAppStorePage, for the fixed listing of a different package.
     */
    public static void openOtherAppStore(Context context) {
        Intent openPlaystoreIntent = new Intent(Intent.ACTION_VIEW);
        openPlaystoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            openPlaystoreIntent.setData(Uri.parse("market://details?id=com.otherdev.forecastpro"));
            context.startActivity(openPlaystoreIntent);
        } catch (ActivityNotFoundException e) {
            // If google play app cannot be found, launch the google play store through the browser
            try {
                openPlaystoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.otherdev.forecastpro"));
                context.startActivity(openPlaystoreIntent);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sends a fixed support address and a subject built from two localized strings, offered
     * through a chooser titled with the report-problem label.
     */
    public static void sendFeedbackEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@weatherapp.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_report_problem) + " " + context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_report_problem)));
    }

    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }
        // Holds one explicit intent per matched keyword, in the order of the keywords below.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        ArrayList<String> allowedPackages = new ArrayList<String>();
        allowedPackages.add("facebook");
        allowedPackages.add("twitter");
        allowedPackages.add("plus");
        allowedPackages.add("line");
        allowedPackages.add("zalo");
        allowedPackages.add("gmail");

        // Keywords with no matching installed activity are skipped, so the list can hold fewer
        // than six intents; when it is empty, no chooser is shown.
        for (String allowedPackage : allowedPackages) {
            Intent shareIntent = createShareIntent(context, allowedPackage);
            if (shareIntent != null)
                targetedShareIntents.add(shareIntent);
        }

        if (!targetedShareIntents.isEmpty()) {
            try {
                // The first intent becomes the chooser's main target and is removed from the list,
                // so it does not appear again among the initial intents added next.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");   // Choose any app
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()])); // Apps in the target array will be queried
                context.startActivity(chooserIntent);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Returns a send intent of type text/plain, or any MIME type for gmail, pinned to the first
     * resolved activity whose lowercased package or class name contains the keyword, carrying a
     * fixed subject and a store link as text. Returns null when no installed activity handles the
     * type or none matches. Because matching is by substring, a short keyword such as line or plus
     * can match any package whose name merely contains it.
     */
    private static Intent createShareIntent(Context context, String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (packageName.equals("gmail")) {
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }
        PackageManager pm = context.getPackageManager();
        boolean isAllowShareTo = false;
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(packageName)
                        || info.activityInfo.name.toLowerCase().contains(packageName)) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.milatia.weather.widget.radar");
                    shareIntent.setPackage(info.activityInfo.packageName);
                    isAllowShareTo = true;
                    break;
                }
            }
            if (!isAllowShareTo) {
                return null;
            }
        } else {
            return null;
        }
        return shareIntent;
    }

    /**
     * When developerPath is already set, the page opens at once. Otherwise a loading dialog is
     * shown and the page opens only after MoreAppsFetcher reports success.
     */
    public static void openMoreApps(Context context) {
        if (!TextUtils.isEmpty(developerPath)) {
            openDeveloperStore(context);
            return;
        }

        WeatherUtils.showLoadingDialog(context, context.getString(R.string.lbl_please_wait));

        new MoreAppsFetcher(context, new MoreAppsFetcher.MoreAppsListener() {
            @Override
            public void onGetMoreAppSuccess(String devPath) {
                onMoreAppsLoaded(context, devPath);
            }
        }).fetch();
    }

    private static void onMoreAppsLoaded(Context context, String devPath) {
        // Storing the path before opening makes later openMoreApps calls skip the fetch and the
        // dialog.
        developerPath = devPath;
        openDeveloperStore(context);
        WeatherUtils.dismissLoadingDialog();
    }

}
