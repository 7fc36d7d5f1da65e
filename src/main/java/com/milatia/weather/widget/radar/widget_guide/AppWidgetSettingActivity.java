/*
 * Sets the widget settings layout, makes its toolbar the action bar with an up arrow that runs
 * onBackPressed, and fills the fragment container with a new ChangeOpacityFragment.
 */
package com.milatia.weather.widget.radar.widget_guide;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.activities.BaseActivity;

/**
 * Widget settings, opened from a widget's settings button through MainActivity: the opacity of the
 * transparent widgets' background (ChangeOpacityFragment).
 */
public class AppWidgetSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_widget_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so getSupportActionBar returns the toolbar's action
        // bar here and is not null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Uses replace rather than add, so any fragment already in the container, including one
        // restored after a recreation, gives way to a new opacity screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ChangeOpacityFragment.newInstance())
                .commit();
    }
}
