/*
 * Makes a ViewPager that has one padding page at each end act as a loop. After each selection it
 * waits 300 ms, then jumps without animation from a padding page to the real page that page
 * mirrors, and asks the adapter to refresh the selected position. Selection and scroll callbacks
 * also go to a delegate, when one is present, with positions shifted down by one so the delegate
 * sees real indices; scroll-state changes pass through unchanged.
 */
package com.milatia.weather.widget.radar.weather.customview;

import android.support.v4.view.ViewPager;

import com.milatia.weather.widget.radar.adapters.LocationPagerAdapter;
import com.milatia.weather.widget.radar.models.Location.Address;

import java.util.ArrayList;

public class LoopingPageChangeListener implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener delegate;
    private LocationPagerAdapter loopAdapter;

    public LoopingPageChangeListener(ViewPager pager, LocationPagerAdapter adapter, ArrayList<Address> items) {
        viewPager = pager;
        loopAdapter = adapter;
    }

    @Override
    public void onPageSelected(int position) {
        scheduleWrap(position);
        forwardSelected(position);
    }


    /**
     * The wrap is posted to the pager's message queue and runs 300 ms later with the position
     * captured now, even if the pager has moved since.
     */
    private void scheduleWrap(final int position) {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                wrapIfNeeded(position);
            }
        }, 300);
    }

    // Jumps from the padding pages at both ends to the real page they mirror
    private void wrapIfNeeded(int position) {
        int count = viewPager.getAdapter().getCount();
        int edgeLeft = 0;
        int edgeRight = count - 1;

        // With 5 pager pages (3 real), position 0 jumps to 3, the last real page, and position 4
        // jumps to 1, the first.
        if (position == edgeLeft) {
            viewPager.setCurrentItem(edgeRight - 1, false);
        } else if (position == edgeRight) {
            viewPager.setCurrentItem(1, false);
        }

        // The refresh gets the position that was selected, even after a jump.
        loopAdapter.refreshPage(position);
    }

    private void forwardSelected(int position) {
        if (delegate != null) {
            // Position 1, the first real page, reaches the delegate as 0.
            delegate.onPageSelected(position - 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        forwardScrollState(state);
    }

    private void forwardScrollState(int state) {
        if (delegate != null) {
            delegate.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        forwardScrolled(position, positionOffset, positionOffsetPixels);
    }

    private void forwardScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (delegate != null) {
            delegate.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
        }
    }
}
