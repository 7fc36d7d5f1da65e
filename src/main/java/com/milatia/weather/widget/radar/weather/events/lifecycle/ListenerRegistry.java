package com.milatia.weather.widget.radar.weather.events.lifecycle;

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
        // A listener that throws ends the loop silently, so later listeners miss the event.
        // Changing the list during dispatch is swallowed the same way.
        try {
            for (OnPageResumeListener listener : listeners) {
                listener.onTimezoneChanged();
            }
        } catch (Exception e) {
        }
    }

    public void notifyTimeFormatChanged() {
        try {
            for (OnPageResumeListener listener : listeners) {
                listener.on12hFormatChanged();
            }
        } catch (Exception e) {
        }
    }

    public void dispatchStop() {
        try {
            for (OnPageResumeListener listener : listeners) {
                listener.onPageStop();
            }
        } catch (Exception e) {
        }
    }
}
