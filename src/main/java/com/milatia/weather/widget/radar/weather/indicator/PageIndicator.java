package com.milatia.weather.widget.radar.weather.indicator;

import android.support.v4.view.ViewPager;

/**
 * A page indicator follows its pager: it is the pager's page-change listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
