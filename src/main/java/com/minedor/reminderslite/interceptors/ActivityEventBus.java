/*
 * Relays "finished" events to every registered listener through one shared, lazily created
 * instance. Activities register and unregister themselves, and finishing screens and the
 * notification receivers post the class that finished plus an optional data object.
 */
package com.minedor.reminderslite.interceptors;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ActivityEventBus {
    private static ActivityEventBus instance;

    private final Set listeners = Collections.synchronizedSet(new HashSet());

    private ActivityEventBus() {
    }

    public static ActivityEventBus getInstance() {
        if (instance == null) {
            instance = new ActivityEventBus();
        }
        return instance;
    }

    /**
     * Listeners stay until removeListener, which activities call when destroyed.
     */
    public void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener gets the same class and data, and the call order follows the HashSet, so it is
     * not fixed.
     */
    public void notifyActivityFinished(Class act, Object data) {
        for (Object o : listeners) {
            ActivityListener listener = (ActivityListener) o;
            listener.onActivityFinished(act, data);
        }
    }

    public interface ActivityListener {
        void onActivityFinished(Class act, Object data);
    }
}
