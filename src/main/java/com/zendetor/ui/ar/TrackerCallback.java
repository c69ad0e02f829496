package com.zendetor.ui.ar;

import com.vuforia.State;

/**
 * What a TrackingSession asks of its screen. Each boolean step
 * reports whether it worked.
 */
public interface TrackerCallback {

    /** Inits the trackers. */
    boolean initTracker();

    /** Loads and activates the trackers' data set. */
    boolean loadTrackerData();

    boolean startTracker();

    boolean stopTracker();

    /** Deactivates and destroys the data set. */
    boolean destroyDataSet();

    /** Deinits the trackers. */
    boolean deinitTracker();

    /** The end of TrackingSession.init, on the UI thread: null when it worked. */
    void onTrackerInit(TrackerException error);

    /** Each camera frame's state (the Vuforia stand-in has no camera and delivers none). */
    void onVuforiaUpdate(State state);
}
