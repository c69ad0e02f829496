/*
 * Plain stand-in for the Vuforia Engine's camera (com.vuforia.CameraDevice). There is no camera here:
 * init/start succeed once the engine is initialised, but no device is opened and no frame is ever
 * delivered, so nothing is recognised.
 */
package com.vuforia;

public class CameraDevice {

    public static final class FocusMode {
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
    }

    private static final CameraDevice instance = new CameraDevice();

    private boolean opened;
    private boolean started;
    private int focusMode;

    public static CameraDevice getInstance() {
        return instance;
    }

    public synchronized boolean init(int camera) {
        opened = Vuforia.isInitialized();
        return opened;
    }

    public synchronized boolean start() {
        started = opened;
        return started;
    }

    public synchronized boolean stop() {
        boolean wasStarted = started;
        started = false;
        return wasStarted;
    }

    public synchronized boolean deinit() {
        boolean wasOpened = opened;
        opened = false;
        return wasOpened;
    }

    public synchronized boolean setFocusMode(int mode) {
        if (!started) {
            return false;
        }
        focusMode = mode;
        return true;
    }
}
