/*
 * Displays one guide step as a page. newInstance() stores the GuideStep in the fragment's
 * arguments, onCreate() reads it back, and onViewCreated() shows its description and loads its
 * image. Keeping the step in arguments lets the framework recreate the page with the same step
 * after the adapter discards it or the activity is rebuilt.
 */
package com.milatia.weather.widget.radar.widget_guide;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.util.WeatherUtils;

public class PagerWidgetGuideItem extends Fragment {
    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;
    Unbinder unbinder;
    private GuideStep step;

    public static PagerWidgetGuideItem newInstance(@NonNull GuideStep step) {

        Bundle args = new Bundle();
        // The key "widgetGuide" must match the one read back in onCreate() below.
        args.putParcelable("widgetGuide", step);

        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, step stays null. newInstance() always sets the arguments, so pages
        // should be created only through it.
        if (getArguments() != null)
            step = getArguments().getParcelable("widgetGuide");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvStepDescription.setText(step.description);
        WeatherUtils.loadImage(getContext(), step.imageRes, ivStepOfGuide,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the two view fields bound in onCreateView() so the fragment no longer holds the
        // discarded view.
        unbinder.unbind();
    }
}
