/*
 * Base activity shared by the app's screens. It applies the stored language when the context is
 * attached and on every configuration change, and hides the soft keyboard when a touch ends
 * outside the focused EditText. It also builds a progress dialog in onCreate and registers with
 * the forecast and current-weather caches. onDestroy dismisses the dialogs and detaches from the
 * same caches, so subclasses must call through to super in both. The unit-change callbacks and
 * onViewAttached are empty hooks for subclasses to override.
 */
package com.milatia.weather.widget.radar.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.milatia.weather.widget.radar.util.LocaleHelper;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.milatia.weather.widget.radar.weather.events.temperature.TemperatureUnitListener;
import com.milatia.weather.widget.radar.weather.events.wind.WindUnitListener;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements BaseView, WindUnitListener, TemperatureUnitListener {

    private ProgressDialog progressDialog;

    private MaterialDialog materialDialog;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {


        // Focus is read before dispatching, so the keyboard check uses the view that held focus
        // when the touch arrived, even if handling the touch moves focus.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        // Hide the soft keyboard when a touch ends outside the focused EditText
        if (v instanceof EditText) {
            View w = v;
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen coordinate into the EditText's parent coordinates: with rawX
            // 300, view left 20 and on-screen left 120, x = 300 + 20 - 120 = 200, which is then
            // compared with the left and right bounds.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger-up outside the view's bounds hides the keyboard; taps inside the
            // EditText leave it open.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >=
                    w.getRight() || y < w.getTop() || y > w.getBottom())) {

                // Any failure from the input method service is swallowed, so dispatch still
                // returns the normal result.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Re-applies the saved language so a configuration change does not leave the activity on
        // another locale.
        LocaleHelper.applyStoredLanguage(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before the activity uses it, so resources load in the stored
        // language from the start.
        super.attachBaseContext(LocaleHelper.applyStoredLanguage(base));
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        WeatherConfig.ForecastCache.attach(this);
        WeatherConfig.CurrentWeatherCache.attach(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to every non-null fragment known to the support fragment manager, then
        // to the default handling; null entries are skipped.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initDialog() {
        // Created once per activity instance; hideMaterialDialog and onDestroy dismiss it.
        materialDialog = WeatherUtils.createProgressDialog(this);
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void hideMaterialDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            // Any exception from dismiss is ignored so teardown continues.
            try {
                materialDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        hideMaterialDialog();
        // Both fields are cleared after dismissal so the dialogs are not held once the activity is
        // destroyed.
        materialDialog = null;
        progressDialog = null;

        // Must mirror the attach calls made in onCreate.
        WeatherConfig.ForecastCache.detach(this);
        WeatherConfig.CurrentWeatherCache.detach(this);
        super.onDestroy();
    }


    @Override
    public void onWindUnitChanged() {

    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    public void onViewAttached() {

    }


}
