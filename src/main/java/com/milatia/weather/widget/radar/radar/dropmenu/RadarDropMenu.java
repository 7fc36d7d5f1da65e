/*
 * Builds the radar-type picker as a two-column grid and keeps the chosen type in preferences.
 * Construction loads the types and the saved choice first, then creates the adapter from them. A
 * tap comes back through onRadarTypeSelected, which needs a network connection. It then updates
 * the stored choice, the adapter highlight and the RadarView, in that order.
 */
package com.milatia.weather.widget.radar.radar.dropmenu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.base.BaseLayout;
import com.milatia.weather.widget.radar.database.PreferenceHelper;
import com.milatia.weather.widget.radar.models.radar.RadarType;
import com.milatia.weather.widget.radar.radar.RadarTypeListener;
import com.milatia.weather.widget.radar.radar.RadarView;
import com.milatia.weather.widget.radar.radar.adapter.RadarTypeAdapter;
import com.milatia.weather.widget.radar.util.radar.RadarConstants;
import com.milatia.weather.widget.radar.util.radar.RadarTypeProvider;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenu extends BaseLayout implements RadarTypeListener {
    private Context context;
    private View rootView;
    private List<RadarType> radarTypes = new ArrayList<>();
    private RadarTypeAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Only a starting value: loadRadarTypes replaces it with the saved preference, or with the
     * first provided type when nothing is saved.
     */
    private String radarType = RadarConstants.DEFAULT_RADAR_TYPE;
    private RadarView radarView;

    public RadarDropMenu(Context context, RadarView radarView) {
        super(context);
        // The fields must be set before initView runs, because inflating and building the adapter
        // use context, and later selections use radarView.
        this.radarView = radarView;
        this.context = context;
        initView();
    }

    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        // Must come before initViews, since the adapter is built from the list and the selected
        // type filled in here.
        loadRadarTypes();
        initViews();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeProvider.getRadarTypes(context));
        radarType = PreferenceHelper.getRadarType(context);
        // An empty stored value means no choice was ever saved. The first provided type becomes
        // the default and is saved, so the next load finds it.
        if (radarType.isEmpty()) {
            radarType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, radarType);
        }
    }

    @Override
    protected void initViews() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, radarType);
        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // When offline, nothing changes: the preference, the highlight and the map all keep the
        // previous type, and only a toast is shown.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        this.radarType = radarType.type;
        PreferenceHelper.setRadarType(context, radarType.type);
        adapter.setSelectedType(radarType.type);
        radarView.onRadarTypeSelected(radarType);
    }

}
