package com.milatia.weather.widget.radar.weather.events.lifecycle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The registry the unit settings tell of a clock or date format change (as BaseFragment registers
 * its pages): each change reaches its own handler, and a page taken off hears nothing more.
 */
public class ListenerRegistryTest {

    @Test
    public void formatChangesReachRegisteredPagesOnly() {
        final List<String> heard = new ArrayList<>();
        // onPageStop must never be called by a format change.
        PageEventListener page = new PageEventListener() {
            @Override
            public void onPageStop() {
                heard.add("stop");
            }

            @Override
            public void onDateFormatChanged() {
                heard.add("date");
            }

            @Override
            public void on12hFormatChanged() {
                heard.add("time");
            }
        };
        ListenerRegistry registry = new ListenerRegistry();

        registry.addListener(page);
        // Each notify call reaches only its own handler, in the order sent.
        registry.notifyTimeFormatChanged();
        registry.notifyDateFormatChanged();
        registry.removeListener(page);
        // After removal the page hears nothing, so only two entries are recorded.
        registry.notifyTimeFormatChanged();

        assertEquals(Arrays.asList("time", "date"), heard);
    }
}
