/*
 * Keeps an ordered list of PageEventListener objects and fans the page stop and the date and clock
 * format changes out to them. Adding the same listener twice makes it receive each event twice,
 * and each removeListener call takes out one such entry. All three notify methods loop the same
 * way, logging failures through DebugLog.
 */
package com.milatia.weather.widget.radar.weather.events.lifecycle;

import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    private List<PageEventListener> listeners = new ArrayList<>();

    public void addListener(PageEventListener lifecycleListener) {
        listeners.add(lifecycleListener);
    }

    public void removeListener(PageEventListener lifecycleListener) {
        listeners.remove(lifecycleListener);
    }

    public void notifyDateFormatChanged() {
        // Dispatches over a copy, so a listener may remove itself; one that throws doesn't keep
        // the event from the listeners after it.
        for (PageEventListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onDateFormatChanged();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public void notifyTimeFormatChanged() {
        for (PageEventListener listener : new ArrayList<>(listeners)) {
            try {
                listener.on12hFormatChanged();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Listeners added while this runs are not called until the next event, since the loop walks
     * the copy.
     */
    public void dispatchStop() {
        for (PageEventListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onPageStop();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }
}
