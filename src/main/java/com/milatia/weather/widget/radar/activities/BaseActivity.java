/*
 * Shared base for the app's screens: it applies the stored language to the base context and again
 * after each configuration change, hides the soft keyboard when a touch ends outside a focused
 * text field, and forwards activity results to every attached fragment. A static reference tracks
 * the screen most recently created or resumed. The back key finishes through finishOnce, whose
 * flag allows one finish per visible period and is cleared in onStop. The network callbacks are
 * empty here so subclasses override only the ones they need.
 */
package com.milatia.weather.widget.radar.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milatia.weather.widget.radar.network.RequestType;
import com.milatia.weather.widget.radar.network.WeatherCallback;
import com.milatia.weather.widget.radar.util.LocaleHelper;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, WeatherCallback {
    private boolean finishRequested = false;
    private static BaseActivity currentInstance;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatching, because the touch itself can move focus to another
        // view.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (view instanceof EditText) {
            View w = view;
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the field's parent coordinates: with the field's
            // left at 100, its screen x at 300 and a touch at raw x 250, x is 250 + 100 - 300 =
            // 50, which is left of 100 and so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // hide the keyboard when a touch ends outside the focused text field
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                // Any failure to reach the input service is swallowed, so the dispatch result is
                // still returned.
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // reapply the app locale after a configuration change
        LocaleHelper.applyStoredLanguage(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale-adjusted context replaces the base before attachment, so resources load in
        // the stored language from the start.
        Context context = LocaleHelper.applyStoredLanguage(base);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // null is passed to the superclass, so the framework restores no saved state here,
        // fragments included.
        super.onCreate(null);
        currentInstance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updated on both create and resume so getCurrent returns the screen in front; cleared
        // when that screen is destroyed.
        currentInstance = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Forwards the result to each non-null fragment; a null list is skipped, an exception
            // from a fragment silently stops the loop, and the superclass still receives the
            // result afterwards.
            List<Fragment> frags = getSupportFragmentManager().getFragments();
            if (frags != null) {
                for (Fragment frag : frags) {
                    if (frag != null) frag.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag lets finishOnce act again once the screen is back in front.
        finishRequested = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if no newer screen has replaced it, so a screen created or
        // resumed later stays reachable.
        if (currentInstance == this) currentInstance = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back skips super.onKeyDown and finishes through finishOnce; returning false
                // reports the key as not handled.
                finishOnce();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int statusCode, String message) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String requestId) {

    }

    /**
     * Returns null before any screen is created or after the tracked screen is destroyed.
     */
    public static BaseActivity getCurrent() {
        return currentInstance;
    }

    /**
     * Synchronized with the flag so repeated back presses call finish() at most once until onStop
     * resets it.
     */
    protected synchronized void finishOnce() {
        if (finishRequested) return;
        finishRequested = true;
        super.finish();
    }

    public Context asContext() {
        return this;
    }


}
