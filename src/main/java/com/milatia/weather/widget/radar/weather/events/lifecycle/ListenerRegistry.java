package com.milatia.weather.widget.radar.weather.events.lifecycle;

import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches in insertion order. Duplicates are kept, and removal drops only the first match.
 */
public class ListenerRegistry {

    private List<OnPageResumeListener> listeners = new ArrayList<>();

    public void addListener(OnPageResumeListener lifecycleListener) {
        listeners.add(lifecycleListener);
    }

    public void removeListener(OnPageResumeListener lifecycleListener) {
        listeners.remove(lifecycleListener);
    }

    public void notifyDateFormatChanged() {
        // Dispatches over a copy, so a listener may remove itself; one that throws doesn't keep
        // the event from the listeners after it.
        for (OnPageResumeListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onTimezoneChanged();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public void notifyTimeFormatChanged() {
        for (OnPageResumeListener listener : new ArrayList<>(listeners)) {
            try {
                listener.on12hFormatChanged();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public void dispatchStop() {
        for (OnPageResumeListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onPageStop();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }
}
