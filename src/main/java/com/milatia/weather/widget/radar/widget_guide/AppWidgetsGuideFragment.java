/*
 * Shows a swipeable guide of four steps. onViewCreated fills the step list, gives it to a
 * GuidePagerAdapter on the ViewPager, links the circle indicator, and keeps the next button's
 * label and icon matched to the selected page. The next button moves one page forward, or on the
 * last page hands off to the activity's back handling. View fields are valid only between the bind
 * in onCreateView and the unbind in onDestroyView.
 */
package com.milatia.weather.widget.radar.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {
    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;
    private Context context;
    private Unbinder unbinder;
    private GuidePagerAdapter adapter;
    /**
     * The adapter reads this same list by reference, so clearing or refilling it changes what the
     * pager shows.
     */
    private List<GuideStep> guideSteps = new ArrayList<>();

    public static AppWidgetsGuideFragment newInstance() {

        Bundle args = new Bundle();

        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);

        // Must run before the adapter is built so getCount() sees all four steps.
        initGuideSteps();

        adapter = new GuidePagerAdapter(getActivity().getSupportFragmentManager(), guideSteps);
        pagerWidgetGuide.setAdapter(adapter);

        circlePager.setViewPager(pagerWidgetGuide);
        // The listener below fires only on page changes, so the first page's label and icon are
        // set by hand here.
        updateButtons(0);
        pagerWidgetGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                updateButtons(position);
            }
        });
    }

    /**
     * Clears first so that a recreated view does not append a second set of four steps to the list
     * this fragment keeps.
     */
    private void initGuideSteps() {
        guideSteps.clear();
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
    }

    private void updateButtons(int position) {
        // With four steps the last index is 3. Position 3 shows the 'got it' label and a check
        // icon, and positions 0 to 2 show next with an arrow.
        if (position == guideSteps.size() - 1) {
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(R.id.ll_next_page)
    void onNextGuide() {
        // Example: on page 1 of 0 to 3 this moves to page 2, while on page 3 it leaves the guide
        // through onBackPressed().
        if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1) {
            getActivity().onBackPressed();
        } else {
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references bound in onCreateView() above.
        unbinder.unbind();
    }

    /**
     * Empty handler; attaching a click listener to the root container makes it consume taps, so
     * they do not reach views beneath the fragment.
     */
    @OnClick(R.id.rl_container)
    void fakeClick() {
    }
}
