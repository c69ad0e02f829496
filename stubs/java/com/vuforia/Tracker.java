/*
 * Plain stand-in for the Vuforia Engine's tracker base class (com.vuforia.Tracker). A started tracker
 * gets no camera frames here, so it never finds anything.
 */
package com.vuforia;

public abstract class Tracker {

    private boolean started;

    public synchronized boolean start() {
        started = true;
        return true;
    }

    public synchronized void stop() {
        started = false;
    }
}
