package com.milatia.weather.widget.radar.widget_guide;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.activities.BaseActivity;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather widgets screen: lists the app's home-screen widgets, and opens with the guide to
 * adding one (AppWidgetsGuideFragment) over the list; the guide's last step closes it.
 */
public class AppWidgetsGuideActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    private Unbinder unbinder;
    private List<WidgetGuideItem> widgetItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_widgets_guide);
        // Binding must come after setContentView, because the views are looked up in that layout.
        unbinder = ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // This only works after setSupportActionBar, since getSupportActionBar() depends on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The list is filled before the adapter gets it, so no notify is needed. The adapter
        // shares this same list.
        initWidgetItems();
        rvAppWidgets.setLayoutManager(new LinearLayoutManager(this));
        rvAppWidgets.setAdapter(new AppWidgetsAdapter(widgetItems));

        // The dark background is off unless it has been turned on.
        if (SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.VISIBLE);
        } else {
            ivDarkBackground.setVisibility(View.GONE);
        }

        // On the back stack, so Back or the guide's last step uncovers the list.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, AppWidgetsGuideFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    /**
     * One item per widget this app installs. The side padding is half of the width it lacks to
     * the widest one, so a 4-cell widget shows narrower than a 5-cell one.
     */
    private void initWidgetItems() {
        List<AppWidgetProviderInfo> providers = new ArrayList<>();
        int maxWidth = 0;
        // getInstalledProviders lists the widgets of every app, so the package check keeps only
        // this app's. With none found, the list stays empty.
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(this).getInstalledProviders()) {
            if (info.provider.getPackageName().equals(getPackageName())) {
                providers.add(info);
                // maxWidth needs the first pass over all widgets, because the padding in the
                // second pass depends on it.
                maxWidth = Math.max(maxWidth, info.minWidth);
            }
        }
        for (AppWidgetProviderInfo info : providers) {
            // Example: widest 250, this one 180, so 35 on each side. The widest gets 0. An odd
            // difference loses one to integer division: 71 gives 35 per side.
            widgetItems.add(new WidgetGuideItem(info.minHeight, info.label, (maxWidth - info.minWidth) / 2));
        }
    }

    @Override
    protected void onDestroy() {
        // Views are released before the activity is torn down.
        unbinder.unbind();
        super.onDestroy();
    }
}
