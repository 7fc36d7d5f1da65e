package com.milatia.weather.widget.radar.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The circle indicator of a plain pager, whose pages are not padded: the lock screen's two pages
 * and the widget guide's steps.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    /**
     * There is only the layout constructor, so this indicator is always inflated from XML.
     */
    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * CirclePageIndicator follows a looping pager, where real page p sits at position p + 1, so a
     * plain pager's position is moved up by one before it is passed on. A listener set with
     * setOnPageChangeListener gets that moved position too.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example: the first page, position 0, reaches the indicator as 1. The offset and the
        // pixels pass on unchanged.
        super.onPageScrolled(position + 1, positionOffset, positionOffsetPixels);
    }
}
