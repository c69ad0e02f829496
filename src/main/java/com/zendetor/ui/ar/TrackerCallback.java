package com.zendetor.ui.ar;

import com.vuforia.State;

/**
 * What a TrackingSession asks of its screen, under the screen's own names. Each boolean step
 * reports whether it worked.
 */
public interface TrackerCallback {

    /** Inits the trackers. */
    boolean showProgress();

    /** Loads and activates the trackers' data set. */
    boolean hideProgress();

    boolean startTracker();

    boolean stopTracker();

    /** Deactivates and destroys the data set. */
    boolean destroyDataSet();

    /** Deinits the trackers. */
    boolean deinitTracker2();

    /** The end of TrackingSession.init, on the UI thread: null when it worked. */
    void onTrackerInit(TrackerException error);

    /** Each camera frame's state (the Vuforia stand-in has no camera and delivers none). */
    void onVuforiaUpdate(State state);
}
