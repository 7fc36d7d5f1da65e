package com.milatia.weather.widget.radar.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.r;

import java.util.List;

/**
 * Supplies one guide page per step in the shared list.
 */
public class GuidePagerAdapter extends r {
    List<GuideStep> steps;

    public GuidePagerAdapter(FragmentManager fm, List<GuideStep> steps) {
        super(fm);
        this.steps = steps;
    }

    @Override
    public Fragment a(int i) {
        // A new page is built from the step at that position.
        return PagerWidgetGuideItem.newInstance(steps.get(i));
    }

    @Override
    public int b() {
        // The page count always follows the current list size.
        return steps.size();
    }
}
