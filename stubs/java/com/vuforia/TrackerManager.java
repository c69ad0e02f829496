/*
 * Plain stand-in for the Vuforia Engine's tracker registry (com.vuforia.TrackerManager). It makes the
 * one tracker kind the app asks for, the ObjectTracker, once the engine is initialised.
 */
package com.vuforia;

import java.util.HashMap;
import java.util.Map;

public class TrackerManager {

    private static final TrackerManager instance = new TrackerManager();

    private final Map<Integer, Tracker> trackers = new HashMap<>();

    public static TrackerManager getInstance() {
        return instance;
    }

    /** Returns null when the engine isn't initialised or the kind is unknown. */
    public synchronized Tracker initTracker(int type) {
        if (!Vuforia.isInitialized() || type != ObjectTracker.getClassType()) {
            return null;
        }
        Tracker tracker = trackers.get(type);
        if (tracker == null) {
            tracker = new ObjectTracker();
            trackers.put(type, tracker);
        }
        return tracker;
    }

    public synchronized Tracker getTracker(int type) {
        return trackers.get(type);
    }

    public synchronized boolean deinitTracker(int type) {
        return trackers.remove(type) != null;
    }
}
