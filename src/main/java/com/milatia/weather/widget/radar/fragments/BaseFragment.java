/*
 * Common base for the app's fragments. On creation it subscribes itself to the temperature, wind,
 * pressure and precipitation unit registries and to the shared lifecycle registry, and it drops
 * those subscriptions in onDestroy(). Every listener and network callback does nothing here, so a
 * subclass overrides only the events it handles. Context lookups and toasts go through the
 * app-wide current-activity and main-activity instances rather than the fragment's own host.
 */
package com.milatia.weather.widget.radar.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.activities.BaseActivity;
import com.milatia.weather.widget.radar.network.RequestType;
import com.milatia.weather.widget.radar.network.WeatherCallback;
import com.milatia.weather.widget.radar.weather.customview.PlaceholderView;
import com.milatia.weather.widget.radar.util.WeatherUtils;
import com.milatia.weather.widget.radar.weather.events.temperature.TemperatureUnitRegistry;
import com.milatia.weather.widget.radar.weather.WeatherConfig;
import com.milatia.weather.widget.radar.weather.events.wind.WindUnitRegistry;
import com.milatia.weather.widget.radar.weather.events.pressure.PressureUnitRegistry;
import com.milatia.weather.widget.radar.weather.events.precipitation.PrecipitationUnitRegistry;
import com.milatia.weather.widget.radar.weather.callbacks.FragmentHolder;
import com.milatia.weather.widget.radar.weather.events.wind.WindUnitListener;
import com.milatia.weather.widget.radar.weather.events.precipitation.PrecipitationUnitListener;
import com.milatia.weather.widget.radar.weather.events.pressure.PressureUnitListener;
import com.milatia.weather.widget.radar.weather.events.temperature.TemperatureUnitListener;
import com.milatia.weather.widget.radar.weather.events.lifecycle.PageEventListener;

public class BaseFragment extends Fragment implements Response.ErrorListener, WeatherCallback, PrecipitationUnitListener, PressureUnitListener, PageEventListener, WindUnitListener, TemperatureUnitListener {

    private FragmentHolder fragmentHolder;
    /**
     * Read once when the fragment object is constructed, so it holds whatever
     * MainActivity.getInstance() returned at that moment and is never refreshed afterwards.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    /**
     * Shown in place of a list screen's list when it is empty; each list screen binds its own.
     */
    protected PlaceholderView placeholder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers with all five registries. onDestroy() unregisters from the same five, so the two lists
        // must stay in step, or a fragment keeps receiving events after it is gone.
        fragmentHolder = new FragmentHolder(this);
        TemperatureUnitRegistry.register(this);
        WindUnitRegistry.register(this);
        WeatherConfig.lifecycleRegistry.addListener(this);
        PressureUnitRegistry.register(this);
        PrecipitationUnitRegistry.register(this);

    }

    @Override
    public void onDestroy() {
        // Unregistration happens before super.onDestroy(), so the fragment leaves every registry
        // before the framework tears it down.
        TemperatureUnitRegistry.unregister(this);
        WindUnitRegistry.unregister(this);
        WeatherConfig.lifecycleRegistry.removeListener(this);
        PressureUnitRegistry.unregister(this);
        PrecipitationUnitRegistry.unregister(this);

        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Returns BaseActivity.getCurrent() instead of the activity this fragment was attached to,
        // so the result does not depend on whether this fragment is attached; is12HourFormat() and
        // isCelsius() read preferences through it.
        return BaseActivity.getCurrent();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String location) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int retry, String error) {

    }

    @Override
    public void on12hFormatChanged() {

    }

    @Override
    public void onDateFormatChanged() {

    }

    @Override
    public void onWindUnitChanged() {

    }

    @Override
    public void onPageStop() {

    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    /**
     * Both helpers read the stored preference through getContext(), so they use the current
     * activity rather than this fragment's host.
     */
    public boolean is12HourFormat() {
        return WeatherUtils.is12HourFormat(getContext());
    }

    public boolean isCelsius() {
        return WeatherUtils.isCelsius(getContext());
    }

    @Override
    public void onPrecipitationUnitChanged() {

    }

    @Override
    public void onPressureUnitChanged() {

    }

    public void showToast(String text) {
        // Appending an empty string turns a null argument into the text "null" rather than passing
        // null to Toast.makeText. The toast is built on MainActivity.getInstance(), not on this
        // fragment's host.
        Toast.makeText(MainActivity.getInstance(), text + "", Toast.LENGTH_LONG).show();
    }
}
