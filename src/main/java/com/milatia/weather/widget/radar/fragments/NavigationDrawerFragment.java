/*
 * Builds the navigation drawer's content: rows that switch screens, open dialogs or start outside
 * actions, and toggles for daily notifications, the ongoing notification, the lock screen, weather
 * news and a dark widget background. Each toggle's listener writes its stored preference and
 * starts or stops the matching scheduling or service. In the other direction, onStart, the unlock
 * broadcast, EventBus news events and the LockSettingListener callback push stored state back into
 * the toggles. The suppressListeners flag lets code change the lock toggle without its listener
 * acting, and the ongoing-notification listener ignores changes until one second after setupViews.
 * The host must be a MainActivity implementing NavigationDrawerCallbacks, and setUp must be called
 * with the activity's DrawerLayout before the drawer or the options menu is used.
 */
package com.milatia.weather.widget.radar.fragments;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.milatia.weather.widget.radar.AppConfig;
import com.milatia.weather.widget.radar.BaseApplication;
import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.job.OngoingNotificationJob;
import com.milatia.weather.widget.radar.network.HttpClient;
import com.milatia.weather.widget.radar.network.UrlBuilder;
import com.milatia.weather.widget.radar.news.NewsInitializer;
import com.milatia.weather.widget.radar.util.AppState;
import com.milatia.weather.widget.radar.util.AutoStartUtils;
import com.milatia.weather.widget.radar.util.LocaleHelper;
import com.milatia.weather.widget.radar.util.NotificationPermissionChecker;
import com.milatia.weather.widget.radar.util.NotificationScheduler;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.models.Event;
import com.milatia.weather.widget.radar.service.CheckScreenStateService;
import com.milatia.weather.widget.radar.weather.listener.LockSettingListener;
import com.milatia.weather.widget.radar.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, LockSettingListener {
   /**
    * Static, so every instance shares the drawer layout and view assigned by the latest setUp
    * call; closeDrawer and selectNavigationItem check for null before using them.
    */
   public static DrawerLayout drawerLayout;
   public static View drawerView;
   /**
    * Created only in setUp; onOptionsItemSelected uses it without a null check, so setUp must run
    * before any options item is selected.
    */
   private static ActionBarDrawerToggle drawerToggle;
   private View rootView;
   /**
    * Last selected navigation index, saved in onSaveInstanceState and restored in onCreate;
    * onClick passes 1 for the home row and 0 for the location row.
    */
   private int selectedPosition = 1;
   private NavigationDrawerCallbacks callbacks;
   private MainActivity mainActivity;
   private ToggleButton notificationToggle;
   private ToggleButton notificationOngoingToggle;
   private ToggleButton lockScreenToggle;
   private ToggleButton dailyWeatherNewsToggle;
   /**
    * Whether the drawer has been opened once; it is loaded from default preferences in onCreate
    * and written on the first open.
    */
   private boolean drawerLearned;
   /**
    * True until a Handler posted at the end of setupViews clears it one second later; while it is
    * true, the ongoing-notification listener returns at once.
    */
   private boolean startupDone = true;
   /**
    * Read only by the lock toggle's listener, which consumes it: when set, the next lock change is
    * skipped and the flag is reset to false.
    */
   private boolean suppressListeners = false;
   /**
    * Receives lock changes made by the toggle or its off dialog; it is set only through
    * setLockScreenListener and called without a null check.
    */
   private LockSettingListener lockScreenListener;
   private View fullVersionView;
   private LinearLayout rateLayout;
   private NotificationPermissionChecker notificationChecker;
   /**
    * Registered in onCreate for the unlock action and unregistered in onDestroy; it reads the
    * stored lock and daily-notification settings back into their toggles.
    */
   private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         // The lock toggle follows the stored state with its listener suppressed; the flag is
         // cleared afterwards, so the next user toggle isn't swallowed when nothing changed.
         NavigationDrawerFragment.this.suppressListeners = true;
         NavigationDrawerFragment.this.lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", NavigationDrawerFragment.this.getActivity()));
         NavigationDrawerFragment.this.suppressListeners = false;
         // Not suppressed: if the stored value differs from the toggle, the notification listener
         // runs, reschedules or cancels, and saves the same value back.
         NavigationDrawerFragment.this.notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", NavigationDrawerFragment.this.getActivity())));
      }
   };
   /**
    * Bound by ButterKnife in onCreateView and cleared by the unbind in onDestroyView;
    * showAutoStartManager and updateAutoStartVisibility check it for null.
    */
   @BindView(R.id.rl_auto_start_manager)
   RelativeLayout rlAutoStartManager;
   private ToggleButton darkBackgroundToggle;
   Unbinder unbinder;
   private String lockSettingsSource;

   public NavigationDrawerFragment() {
   }

   /**
    * Must be called before the lock toggle or its off dialog is used, since both call this
    * listener directly.
    */
   public void setLockScreenListener(LockSettingListener lockScreenListener) {
      this.lockScreenListener = lockScreenListener;
   }

   /**
    * Re-syncs every toggle from storage each time the fragment starts, for example after returning
    * from the overlay settings screen. Only the lock listener reads suppressListeners, so the
    * other listeners still run when a value here differs from the toggle. The exception is the
    * ongoing listener during the first second after setupViews.
    */
   @Override
   public void onStart() {
      super.onStart();
      this.suppressListeners = true;
      this.notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", this.getActivity())));
      this.notificationOngoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this.getActivity()));
      // Example: returning from overlay settings without granting leaves the lock toggle checked
      // and the flag set; setChecked(false) here fires the lock listener, which clears the flag
      // and does nothing else.
      this.lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this.getActivity()));
      this.dailyWeatherNewsToggle.setChecked(NewsInitializer.isNewsEnabled(this.getContext()));
      this.darkBackgroundToggle.setChecked(SharedPreference.getBoolean(this.getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
      this.suppressListeners = false;
   }

   /**
    * Casts the activity to MainActivity, so the fragment can only be hosted there; the receiver
    * and EventBus registrations here are paired with the unregistrations in onDestroy.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.notificationChecker = new NotificationPermissionChecker(this.getContext());
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
      this.drawerLearned = sp.getBoolean("navigation_drawer_learned", false);
      if (savedInstanceState != null) {
         // Without saved state the default of 1 is kept.
         this.selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
      }

      this.mainActivity = (MainActivity)this.getActivity();
      this.mainActivity.registerReceiver(this.unlockReceiver, new IntentFilter("com.milatia.weather.widget.radar.unlock"));
      this.setHasOptionsMenu(true);
      EventBus.getDefault().register(this);
   }

   @Override
   public void onDestroy() {
      this.mainActivity.unregisterReceiver(this.unlockReceiver);
      EventBus.getDefault().unregister(this);
      super.onDestroy();
   }

   /**
    * Runs on the main thread. Setting the toggle from the news state can fire the news listener,
    * but that listener compares against the same stored state: checked while enabled, or unchecked
    * while disabled, does nothing.
    */
   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onMessageEvent(Event event) {
      if (event == Event.WEATHER_NEWS_STATUS_CHANGED && this.dailyWeatherNewsToggle != null) {
         this.dailyWeatherNewsToggle.setChecked(NewsInitializer.isNewsEnabled(this.getContext()));
      }

   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt("selected_navigation_drawer_position", this.selectedPosition);
   }

   /**
    * Binds the ButterKnife fields before setupViews, because setupViews hides rlAutoStartManager.
    * It also makes this fragment the activity's LockSettingListener, so lock changes made
    * elsewhere reach onLockSettingChanged.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
      this.unbinder = ButterKnife.bind(this, this.rootView);
      this.setHasOptionsMenu(true);
      this.setupViews();
      this.mainActivity.setLockSettingListener(this);
      return this.rootView;
   }

   /**
    * Looks up the rows and toggles and gives each toggle its starting state before attaching its
    * listener, so those first setChecked calls trigger no scheduling or saving. It then attaches
    * the listeners and opens the one-second startup window for the ongoing toggle.
    */
   public void setupViews() {
      TextView tvVersion = (TextView)this.rootView.findViewById(R.id.tv_version);

      // A failed package lookup only leaves the version text unset.
      try {
         PackageInfo packageInfo = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0);
         tvVersion.setText(this.getResources().getString(R.string.app_version) + " " + packageInfo.versionName);
      } catch (Exception ex) {
      }

      LinearLayout llNavigation = (LinearLayout)this.rootView.findViewById(R.id.llNavigation);
      LinearLayout llHome = (LinearLayout)this.rootView.findViewById(R.id.llHome);
      LinearLayout llShare = (LinearLayout)this.rootView.findViewById(R.id.llShare);
      LinearLayout llReportProblem = (LinearLayout)this.rootView.findViewById(R.id.ll_report_problem);
      LinearLayout llMoreApp = (LinearLayout)this.rootView.findViewById(R.id.llMoreApp);
      LinearLayout llLocation = (LinearLayout)this.rootView.findViewById(R.id.llLocation);
      LinearLayout llGetFullVersion = (LinearLayout)this.rootView.findViewById(R.id.ll_get_full_version);
      LinearLayout llWeatherRadar = (LinearLayout)this.rootView.findViewById(R.id.llWeatherRadar);
      LinearLayout llWeatherWidgets = (LinearLayout)this.rootView.findViewById(R.id.ll_weather_widgets);
      LinearLayout llUnitSettings = (LinearLayout)this.rootView.findViewById(R.id.ll_unit_settings);
      LinearLayout llLanguageSettings = (LinearLayout)this.rootView.findViewById(R.id.ll_languages_settings);
      View ivAutoStartDescription = this.rootView.findViewById(R.id.iv_auto_start_description);
      this.rateLayout = (LinearLayout)this.rootView.findViewById(R.id.llRate);
      this.rlAutoStartManager.setVisibility(View.GONE);
      this.fullVersionView = this.rootView.findViewById(R.id.rl_get_full_version);
      this.lockScreenToggle = (ToggleButton)this.rootView.findViewById(R.id.tg_lock_screen);
      this.notificationToggle = (ToggleButton)this.rootView.findViewById(R.id.tg_alarm);
      this.notificationOngoingToggle = (ToggleButton)this.rootView.findViewById(R.id.tg_notifi_ongoing);
      this.dailyWeatherNewsToggle = (ToggleButton)this.rootView.findViewById(R.id.tg_daily_weather_news);
      this.darkBackgroundToggle = (ToggleButton)this.rootView.findViewById(R.id.tg_dark_background);
      // The radar row is hidden below Lollipop.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
         llWeatherRadar.setVisibility(View.GONE);
      }

      llLocation.setOnClickListener(this);
      llNavigation.setOnClickListener(this);
      llHome.setOnClickListener(this);
      llShare.setOnClickListener(this);
      llReportProblem.setOnClickListener(this);
      this.rateLayout.setOnClickListener(this);
      llMoreApp.setOnClickListener(this);
      llGetFullVersion.setOnClickListener(this);
      llWeatherRadar.setOnClickListener(this);
      llWeatherWidgets.setOnClickListener(this);
      llUnitSettings.setOnClickListener(this);
      llLanguageSettings.setOnClickListener(this);
      ivAutoStartDescription.setOnClickListener(this);
      // Without notification permission the daily toggle can't be clicked; the ongoing toggle's
      // state set here is replaced by its stored value a few lines later.
      if (this.notificationChecker.canPostNotifications()) {
         this.notificationToggle.setClickable(true);
         this.notificationOngoingToggle.setChecked(true);
      } else {
         this.notificationToggle.setClickable(false);
         this.notificationOngoingToggle.setChecked(false);
      }

      this.notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", this.getActivity())));
      this.notificationOngoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this.getActivity()));
      this.lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this.getActivity()));
      // Turning off asks for confirmation first. Turning on saves and notifies only when overlay
      // permission is granted; otherwise it sets the flag and opens the overlay settings without
      // saving. checkAutoStartWarning runs after every branch, including a suppressed change.
      this.lockScreenToggle.setOnCheckedChangeListener((button, isChecked) -> {
         if (this.suppressListeners) {
            this.suppressListeners = false;
         } else if (!isChecked) {
            this.showLockScreenOffDialog();
         } else if (WeatherUtils.isOverlayPermissionGranted(this.getActivity())) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, this.getActivity());
            this.lockScreenListener.onLockSettingChanged(true, "LOCK_SETTINGS");
            this.showLockScreenOnToast();
         } else {
            // The toggle stays checked while nothing is saved; the flag lets the corrective
            // setChecked(false) in onStart, on return, pass without action.
            this.suppressListeners = true;
            WeatherUtils.openOverlaySettings(this.getActivity());
         }

         ((MainActivity)this.getContext()).checkAutoStartWarning();
      });
      // Ignores the suppress flag. With permission it schedules or cancels the daily notifications
      // and stores the choice as the string "true" or "false", which onStart and the receiver read
      // back with parseBoolean. Without permission it only shows a toast and saves nothing.
      this.notificationToggle.setOnCheckedChangeListener((button, isChecked) -> {
         if (this.notificationChecker.canPostNotifications()) {
            DebugLog.loge("isChecked: " + isChecked);
            if (isChecked) {
               NotificationScheduler.scheduleDailyNotifications(this.getContext());
               PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", this.getActivity());
            } else {
               NotificationScheduler.cancelScheduledNotifications(this.getContext());
               PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", this.getActivity());
            }

            ((MainActivity)this.getContext()).checkAutoStartWarning();
         } else {
            Toast.makeText(this.getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
         }

      });
      // Turning on schedules the ongoing-notification job only when it isn't already enabled, then
      // starts the notification and saves; turning off cancels all notifications, not just the
      // ongoing one.
      this.notificationOngoingToggle.setOnCheckedChangeListener((button, isChecked) -> {
         // Changes made while the views are still being set up are ignored
         if (this.startupDone) {
            return;
         }

         if (this.notificationChecker.canPostNotifications()) {
            if (isChecked) {
               if (!WeatherUtils.isOngoingNotificationEnabled(this.getContext())) {
                  OngoingNotificationJob.scheduleOngoingNotification();
               }

               NotificationScheduler.startOngoingNotification(this.getContext());
               PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, this.getActivity());
            } else {
               NotificationScheduler.cancelAllNotifications(this.getContext());
               PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, this.getActivity());
            }

            ((MainActivity)this.getContext()).checkAutoStartWarning();
         } else {
            Toast.makeText(this.getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
         }

      });
      // Acts only when the toggle disagrees with the stored news state. Turning on enables news
      // and shows the permission dialog. Turning off disables news directly when MainActivity's
      // openSettingsRequested flag is set, clearing that flag; otherwise it asks for confirmation.
      this.dailyWeatherNewsToggle.setOnCheckedChangeListener((button, isChecked) -> {
         if (isChecked) {
            if (!NewsInitializer.isNewsEnabled(this.getContext())) {
               NewsInitializer.setNewsEnabled(this.getContext(), true);
               ((MainActivity)this.getContext()).showNewsPermissionDialog(false);
            }
         } else if (NewsInitializer.isNewsEnabled(this.getContext())) {
            if (((MainActivity)this.getContext()).openSettingsRequested) {
               NewsInitializer.setNewsEnabled(this.getContext(), false);
               // News is already disabled at this point, so this re-entrant call reaches the
               // disabled check and does nothing.
               this.dailyWeatherNewsToggle.setChecked(false);
               ((MainActivity)this.getContext()).openSettingsRequested = false;
            } else {
               this.showDisableNewsDialog();
            }
         }

      });
      // The same event is posted in both cases and carries no on/off value; the new value exists
      // only in the stored flag, which is written before posting.
      this.darkBackgroundToggle.setOnCheckedChangeListener((button, isChecked) -> {
         if (isChecked) {
            SharedPreference.setBoolean(this.getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
         } else {
            SharedPreference.setBoolean(this.getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
         }

         WeatherUtils.refreshWidgets(this.getContext());
      });
      this.hideFullVersionButton();
      // Ends the startup window one second after setup; until then the ongoing listener ignores
      // changes, including those made in onStart.
      new Handler().postDelayed(() -> this.startupDone = false, 1000);
   }

   /**
    * Re-checks the toggle at once, so the switch shows on until the user decides; that
    * setChecked(true) reaches the news listener while news is still enabled, so it does nothing.
    * Keep only closes the dialog. Turn off disables news before unchecking, so the listener then
    * finds news disabled and does nothing.
    */
   public void showDisableNewsDialog() {
      this.dailyWeatherNewsToggle.setChecked(true);
      (new MaterialDialog.Builder(this.getContext())).title(R.string.lbl_daily_weather_news).content(R.string.lbl_confirm_turn_off_weather_news).negativeText(R.string.txt_turn_off).onNegative((dialog, which) -> {
         NewsInitializer.setNewsEnabled(this.getContext(), false);
         this.dailyWeatherNewsToggle.setChecked(false);
      }).positiveText(R.string.txt_keep).build().show();
   }

   /**
    * The auto-start row stays hidden from setupViews until this is called.
    */
   public void showAutoStartManager() {
      if (this.rlAutoStartManager != null) {
         this.rlAutoStartManager.setVisibility(View.VISIBLE);
      }

   }

   /**
    * Hides the auto-start row only when all four background features are off: ongoing
    * notification, lock screen, daily notification and weather news. Otherwise it logs and leaves
    * the row as it is.
    */
   public void updateAutoStartVisibility() {
      if (!WeatherUtils.isOngoingNotificationEnabled(this.getContext()) && !WeatherUtils.isLockScreenEnabled(this.getContext()) && !WeatherUtils.isDailyNotificationEnabled(this.getContext()) && !WeatherUtils.isWeatherNewsEnabled(this.getContext())) {
         if (this.rlAutoStartManager != null) {
            this.rlAutoStartManager.setVisibility(View.GONE);
         }

      } else {
         DebugLog.loge("RETURN when has at less one background running function have enabled");
      }
   }

   /**
    * Hides the full-version row when AppConfig marks the build as the full version; 8 is
    * View.GONE.
    */
   public void hideFullVersionButton() {
      if (AppConfig.isFullVersion) {
         this.fullVersionView.setVisibility(8);
      }

   }

   /**
    * rateLayout is null until setupViews, so calls made before the view exists do nothing.
    */
   public void setRateLayoutVisible(boolean isRated) {
      if (this.rateLayout != null) {
         if (isRated) {
            this.rateLayout.setVisibility(View.GONE);
         } else {
            this.rateLayout.setVisibility(View.VISIBLE);
         }
      }

   }

   /**
    * Called after the lock is saved and reported; besides the toast, it starts the screen-state
    * service through BaseApplication.
    */
   private void showLockScreenOnToast() {
      Toast.makeText(this.getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
      BaseApplication.startCheckScreenStateService(this.getContext());
   }

   /**
    * The dialog can't be cancelled, so one of its two buttons decides. Turn off stops the
    * screen-state service if it is running, saves false and notifies the listener. Keep sets the
    * suppress flag and re-checks the toggle, so the lock listener swallows that change instead of
    * opening this dialog again.
    */
   private void showLockScreenOffDialog() {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getContext());
      alertDialog.setMessage(R.string.txt_off_lock_screen);
      alertDialog.setPositiveButton(this.getContext().getString(R.string.txt_turn_off), (dialog, which) -> {
         if (UtilsLib.isServiceRunning(this.getContext(), CheckScreenStateService.class)) {
            this.getContext().stopService(new Intent(this.getContext(), CheckScreenStateService.class));
         }
         // The weather news needs that service too, so it is started again while the news is on.
         if (NewsInitializer.isNewsEnabled(this.getContext())) NewsInitializer.scheduleNews(this.getContext());

         PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, this.getActivity());
         this.lockScreenListener.onLockSettingChanged(false, "LOCK_SETTINGS");
         ((MainActivity)this.getContext()).checkAutoStartWarning();
      });
      alertDialog.setNegativeButton(this.getContext().getString(R.string.txt_keep), (dialog, which) -> {
         this.suppressListeners = true;
         this.lockScreenToggle.setChecked(true);
      });
      alertDialog.setCancelable(false);
      alertDialog.show();
   }

   /**
    * Removes any fragment already tagged "dialog" and queues the transaction on the back stack.
    * The UnitSettingsFragment is shown with that transaction half a second later, after onClick
    * has asked the drawer to close.
    */
   private void showUnitSettings() {
      FragmentTransaction ft = this.getFragmentManager().beginTransaction();
      Fragment prev = this.getFragmentManager().findFragmentByTag("dialog");
      if (prev != null) {
         ft.remove(prev);
      }

      ft.addToBackStack(null);
      (new Handler()).postDelayed(() -> {
         showDialogFragment(ft);
      }, 500L);
   }

   /**
    * DialogFragment.show adds the fragment under the "dialog" tag and commits the given
    * transaction.
    */
   private static void showDialogFragment(FragmentTransaction ft) {
      UnitSettingsFragment.newInstance().show(ft, "dialog");
   }

   /**
    * Builds the language list from the supported keys, each either a language code or a
    * language-region pair split on "-", and names each language in its own language. The final
    * order is Auto, English, then the country's local language when it is supported and isn't
    * English, then the remaining languages sorted. English is left out of the sorted part, while
    * the local language also stays there.
    */
   private void showLanguageDialog(String countryCodeByIso) {
      String[] languages = this.getContext().getResources().getStringArray(R.array.key_language_support);
      List<String> arrayList = new ArrayList<>();
      String currentLanguage = this.getContext().getString(R.string.lbl_auto);
      String localLanguageByCountryIso = WeatherUtils.getLanguageByCountryCode(this.getContext(), countryCodeByIso);
      boolean isNeedToShowLocalLanguageByCountry = false;
      String[] keys = languages;
      int keyCount = languages.length;

      int t;
      for(t = 0; t < keyCount; ++t) {
         String key = keys[t];
         String[] splitedKey = key.split("-");
         Locale locale;
         if (splitedKey.length > 1) {
            locale = new Locale(splitedKey[0], splitedKey[1]);
         } else {
            locale = new Locale(key);
         }

         // currentLanguage starts as the Auto label and becomes the stored key's own-language
         // name; if no key matches the stored language, the Auto label is kept, which matches row
         // 0.
         if (key.equalsIgnoreCase(LocaleHelper.getStoredLanguage(this.getContext()))) {
            currentLanguage = locale.getDisplayName(locale);
         }

         if (!key.equalsIgnoreCase("en")) {
            if (key.equalsIgnoreCase(localLanguageByCountryIso)) {
               isNeedToShowLocalLanguageByCountry = true;
            }

            arrayList.add(WeatherUtils.capitalize(locale.getDisplayName(locale)));
         }
      }

      // Sorted in plain string order before the fixed rows go in front; each add(0, ...) pushes
      // earlier ones down, so the last insert, Auto, ends at index 0.
      Collections.sort(arrayList);
      if (!localLanguageByCountryIso.equalsIgnoreCase("en") && isNeedToShowLocalLanguageByCountry) {
         arrayList.add(0, WeatherUtils.capitalize((new Locale(localLanguageByCountryIso)).getDisplayName(new Locale(localLanguageByCountryIso))));
      }

      arrayList.add(0, WeatherUtils.capitalize((new Locale("en")).getDisplayName(new Locale("en"))));
      arrayList.add(0, WeatherUtils.capitalize(this.getContext().getString(R.string.lbl_auto)));

      // Finds the first row matching the current language, ignoring case because rows are
      // capitalized. For example, a stored "fr" gives "français", which matches the row
      // "Français". Without a match, position stays 0.
      int position = 0;
      for(t = 0; t < arrayList.size(); ++t) {
         if (arrayList.get(t).equalsIgnoreCase(currentLanguage)) {
            position = t;
            break;
         }
      }

      LocaleHelper.getStoredLanguage(this.getContext());
      // The dialog callback needs an effectively final copy of the preselected index.
      final int initialPosition = position;
      (new MaterialDialog.Builder(this.getContext())).title(R.string.lbl_select_language).items(arrayList).itemsCallbackSingleChoice(position, (dialog, view, which, text) -> {
         return true;
      }).positiveText(R.string.Done).onPositive((materialDialog, dialogAction) -> {
         // Nothing happens if the choice is unchanged. Row 0 stores "auto"; any other row is
         // mapped back to the first key whose own-language name equals its text ignoring case, and
         // only a found key is stored and followed by the restart dialog.
         if (materialDialog.getSelectedIndex() != initialPosition) {
            if (materialDialog.getSelectedIndex() == 0) {
               LocaleHelper.setLanguage(this.getContext(), "auto");
               this.showRestartDialog();
            } else {
               String selected = arrayList.get(materialDialog.getSelectedIndex());
               String[] keyArray = languages;
               int keyArrayLength = languages.length;

               for(int index = 0; index < keyArrayLength; ++index) {
                  String key = keyArray[index];
                  String[] splitedKey = key.split("-");
                  Locale locale;
                  if (splitedKey.length > 1) {
                     locale = new Locale(splitedKey[0], splitedKey[1]);
                  } else {
                     locale = new Locale(key);
                  }

                  if (selected.equalsIgnoreCase(locale.getDisplayName(locale))) {
                     LocaleHelper.setLanguage(this.getContext(), key);
                     this.showRestartDialog();
                     break;
                  }
               }

            }
         }
      }).show();
   }

   /**
    * Shows a message that can't be dismissed, then after three seconds restarts the ongoing
    * notification if its toggle is on and refreshes widgets. It then starts MainActivity with
    * NEW_TASK and CLEAR_TASK, which finishes the current task's activities, so the app reopens
    * fresh after the language change.
    */
   private void showRestartDialog() {
      final MaterialDialog dialog = (new MaterialDialog.Builder(this.getContext())).content(R.string.msg_restart_to_change_config).cancelable(false).canceledOnTouchOutside(false).show();
      (new Handler()).postDelayed(() -> {
         dialog.dismiss();
         if (this.notificationOngoingToggle.isChecked()) {
            NotificationScheduler.startOngoingNotification(this.getContext());
         }

         WeatherUtils.refreshWidgets(this.getContext());
         Intent intent = new Intent(this.getContext(), MainActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         this.getContext().startActivity(intent);
      }, 3000L);
   }

   /**
    * The SIM/network source is subscribed first; first("US") takes the first non-empty code and
    * disposes the chain, so the IP lookup runs only when the SIM source yields none. Both sources
    * run on an io thread and the dialog opens on the main thread, falling back to "US" when
    * neither gives a code or an error occurs.
    */
   @SuppressLint({"CheckResult"})
   void showLanguageSettings() {
      // Country code from the SIM/network first, then from the IP lookup
      Observable.concat(this.createSimCountryObservable(), this.createIpCountryObservable()).filter((countryCode) -> {
         DebugLog.loge("concat filter: " + countryCode);
         return !TextUtils.isEmpty(countryCode);
      }).first("US").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((countryCode) -> {
         this.showLanguageDialog(countryCode);
      }, (throwable) -> {
         this.showLanguageDialog("US");
      });
   }

   /**
    * Emits the country code cached in preferences when there is one. Otherwise it downloads the
    * code from a remote lookup, caches a non-empty response and emits it lowercased. A null
    * response makes toLowerCase throw, which is caught, so nothing is emitted; every path ends in
    * onComplete.
    */
   public Observable<String> createIpCountryObservable() {
      return Observable.create((e) -> {
         ipCountry: {
            try {
               String countryCodeByIp = SharedPreference.getString(this.getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
               if (!countryCodeByIp.isEmpty()) {
                  DebugLog.loge("countryCode in Preference: " + countryCodeByIp);
                  e.onNext(countryCodeByIp);
                  // The labeled break skips the network request and goes straight to onComplete.
                  break ipCountry;
               }
            } catch (Exception ex) {
               // The filter in showLanguageSettings drops this empty string, so the "US" default
               // decides.
               e.onNext("");
               break ipCountry;
            }

            try {
               HttpClient httpClient = new HttpClient();
               String response = httpClient.download(UrlBuilder.onServer("http://gsp1.apple.com/pep/gcc"));
               if (response != null && !response.isEmpty()) {
                  SharedPreference.setString(this.getContext(), "KEY_COUNTRY_CODE_BY_IP", response);
               }

               DebugLog.loge("response: " + response);
               e.onNext(response.toLowerCase());
            } catch (Exception ex) {
            }
         }

         e.onComplete();
      });
   }

   private Observable<String> createSimCountryObservable() {
      return Observable.create((e) -> {
         try {
            TelephonyManager tm = (TelephonyManager)this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            // Only a two-letter SIM country is accepted. The network country is skipped when
            // getPhoneType() returns PHONE_TYPE_CDMA, and in that case nothing is emitted.
            if (simCountry != null && simCountry.length() == 2) {
               e.onNext(simCountry.toLowerCase(Locale.US));
            } else {
               if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                  String networkCountry = tm.getNetworkCountryIso();
                  if (networkCountry != null && networkCountry.length() == 2) {
                     e.onNext(networkCountry.toLowerCase(Locale.US));
                  }
               }

            }
         } catch (Exception ex) {
            // Empty values are filtered out downstream, which leaves the choice to the IP lookup.
            e.onNext("");
         }

         e.onComplete();
      });
   }

   /**
    * Uses the static drawer fields set by setUp; before setUp it does nothing.
    */
   private void closeDrawer() {
      if (drawerLayout != null) {
         drawerLayout.closeDrawer(drawerView);
      }

   }

   /**
    * Most rows close the drawer before acting. The auto-start info icon only shows its dialog, and
    * the radar row opens the radar when hosted by MainActivity and closes the drawer 1.5 seconds
    * later.
    */
   @Override
   public void onClick(View v) {
      switch(v.getId()) {
      case R.id.iv_auto_start_description:
         this.showAutoStartDialog();
         break;
      case R.id.llHome:
         // Passing true makes selectNavigationItem close the drawer too; the following closeDrawer
         // repeats that.
         this.selectNavigationItem(1, true);
         this.closeDrawer();
         break;
      case R.id.llLocation:
         this.closeDrawer();
         // Locks the drawer closed while the location screen is selected.
         drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
         this.selectNavigationItem(0, true);
         break;
      case R.id.llMoreApp:
         this.closeDrawer();
         AppState.openMoreApps(this.getContext());
         break;
      case R.id.llRate:
         this.closeDrawer();
         WeatherUtils.rateApp(this.getContext());
         break;
      case R.id.llShare:
         this.closeDrawer();
         AppState.shareApp(this.getActivity());
         break;
      case R.id.llWeatherRadar:
         if (this.getContext() instanceof MainActivity) {
            ((MainActivity)this.getContext()).openRadar();
         }

         (new Handler()).postDelayed(this::closeDrawer, 1500L);
         break;
      case R.id.ll_get_full_version:
         this.closeDrawer();
         AppState.openOtherAppStore(this.getContext());
         break;
      case R.id.ll_languages_settings:
         this.closeDrawer();
         this.showLanguageSettings();
         break;
      case R.id.ll_report_problem:
         this.closeDrawer();
         AppState.sendFeedbackEmail(this.getContext());
         break;
      case R.id.ll_unit_settings:
         this.closeDrawer();
         this.showUnitSettings();
         break;
      case R.id.ll_weather_widgets:
         this.closeDrawer();
         this.startActivity(new Intent(this.getContext(), AppWidgetsGuideActivity.class));
      }

   }

   private void showAutoStartDialog() {
      (new MaterialDialog.Builder(this.getContext())).content(R.string.lbl_enable_auto_start_content).positiveText(R.string.lbl_ok_got_it).build().show();
   }

   /**
    * Stores the drawer view and layout in the shared static fields and builds the toggle, whose
    * open and close callbacks refresh the activity's options menu only while this fragment is
    * added. The post defers disabling the drawer indicator and syncing the toggle until the layout
    * has handled its pending work.
    */
   public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
      NavigationDrawerFragment.drawerView = this.getActivity().findViewById(fragmentId);
      NavigationDrawerFragment.drawerLayout = drawerLayout;
      drawerToggle = new ActionBarDrawerToggle(this.getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
         @Override
         public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            if (!NavigationDrawerFragment.this.isAdded()) {
               return;
            }

            NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
         }

         @Override
         public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            if (!NavigationDrawerFragment.this.isAdded()) {
               return;
            }

            // The first open records in memory and in default preferences that the drawer has been
            // seen, so later opens don't write it again.
            if (!NavigationDrawerFragment.this.drawerLearned) {
               NavigationDrawerFragment.this.drawerLearned = true;
               PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
            }

            NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
         }
      };
      drawerLayout.post(new Runnable() {
         @Override
         public void run() {
            NavigationDrawerFragment.drawerToggle.setDrawerIndicatorEnabled(false);
            NavigationDrawerFragment.drawerToggle.syncState();
         }
      });
   }

   /**
    * Fails at attach time with a clear message when the host doesn't implement
    * NavigationDrawerCallbacks, rather than later at selection.
    */
   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      try {
         this.callbacks = (NavigationDrawerCallbacks)activity;
      } catch (ClassCastException ex) {
         throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
      }
   }

   @Override
   public void onDetach() {
      super.onDetach();
      // Cleared so that selectNavigationItem skips the callback once the fragment is detached.
      this.callbacks = null;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The drawer toggle gets the first chance to handle the item.
      return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
   }

   /**
    * Records the index for saved state, closes the drawer only when isSwitchPage is true, and
    * forwards the index to the host while attached.
    */
   public void selectNavigationItem(int position, boolean isSwitchPage) {
      this.selectedPosition = position;
      if (drawerLayout != null && isSwitchPage) {
         drawerLayout.closeDrawer(drawerView);
      }

      if (this.callbacks != null) {
         this.callbacks.onNavigationDrawerItemSelected(position);
      }

   }

   /**
    * Mirrors a lock change from another source into the toggle. The flag around setChecked keeps
    * the lock listener from saving again or reopening dialogs, and resetting it afterwards keeps
    * an unchanged state from swallowing the next user change. The reporting source is stored as
    * well.
    */
   @Override
   public void onLockSettingChanged(boolean isLocked, String source) {
      this.suppressListeners = true;
      this.lockScreenToggle.setChecked(isLocked);
      this.suppressListeners = false;
      this.lockSettingsSource = source;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Releases the ButterKnife bindings made in onCreateView; rlAutoStartManager is null
      // afterwards.
      this.unbinder.unbind();
   }

   /**
    * A click on the bound auto-start row opens the auto-start manager with MainActivity's dialog
    * listener.
    */
   @OnClick({R.id.ll_auto_start_manager})
   public void onViewClicked() {
      AutoStartUtils.showAutoStartManager(this.getContext(), ((MainActivity)this.getContext()).autoStartDialogListener);
   }

   /**
    * Implemented by the host activity, as onAttach checks, to switch screens by index.
    */
   public interface NavigationDrawerCallbacks {
      void onNavigationDrawerItemSelected(int position);
   }
}
