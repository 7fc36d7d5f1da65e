/*
 * ViewPager whose swiping can be switched off and that swallows exceptions from page changes and
 * touch handling, logging those from setCurrentItem. With paging disabled, no children, or an
 * adapter that reports zero pages, touch events are neither handled nor intercepted. Those events
 * therefore go to the pager's children and parents. Programmatic setCurrentItem still works while
 * paging is disabled.
 */
package com.milatia.weather.widget.radar.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {

        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            try {
                // Touch handling runs only with at least one child and an adapter that is absent
                // or non-empty; an exception returns false, treating the event as unhandled.
                if (getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0))
                    return super.onTouchEvent(event);
            } catch (Exception ignored) {

            }
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            try {
                // Same guard as onTouchEvent; returning false lets child views receive the gesture
                // instead of the pager.
                if (getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0))
                    return super.onInterceptTouchEvent(event);
            } catch (Exception ignored) {

            }


        }

        return false;
    }

}
