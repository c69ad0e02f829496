package com.zendetor.ui.ar;

import android.app.Activity;

import com.vuforia.CameraDevice;
import com.vuforia.Vuforia;

/**
 * An AR session over the Vuforia engine for one screen (its TrackerCallback). init starts the
 * engine, inits the trackers and loads their data on a worker thread, then reports to
 * onTrackerInit on the UI thread. start opens the camera and starts the trackers; pause and
 * resume close and reopen the camera; stop undoes everything.
 */
public class TrackingSession {

    // TrackerException codes, one per step that can fail.
    private static final int ENGINE_INIT_FAILED = 0;
    private static final int TRACKERS_INIT_FAILED = 1;
    private static final int LOADING_DATA_FAILED = 2;
    private static final int CAMERA_FAILED = 3;
    private static final int UNLOADING_DATA_FAILED = 4;
    private static final int TRACKERS_DEINIT_FAILED = 5;

    private final TrackerCallback callback;
    private final Object lock = new Object();
    private int camera;
    private boolean started = false;
    // Set by stop(): an init still running then reports nothing.
    private boolean stopped = false;

    public TrackingSession(TrackerCallback callback) {
        this.callback = callback;
    }

    public void init(final Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
        Vuforia.setInitParameters(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TrackerException error = initEngineAndTrackers();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (stopped) {
                                return;
                            }
                        }
                        callback.onTrackerInit(error);
                    }
                });
            }
        }, "TrackingSession-init").start();
    }

    private TrackerException initEngineAndTrackers() {
        synchronized (lock) {
            if (stopped) {
                return null;
            }
            if (Vuforia.init() < 0) {
                return new TrackerException(ENGINE_INIT_FAILED, "AR 引擎无法启动，请允许使用相机");
            }
            if (!callback.initTracker()) {
                return new TrackerException(TRACKERS_INIT_FAILED, "无法初始化图像识别");
            }
            if (!callback.loadTrackerData()) {
                return new TrackerException(LOADING_DATA_FAILED, "无法加载识别数据");
            }
            return null;
        }
    }

    public void start(int camera) throws TrackerException {
        this.camera = camera;
        startCamera();
        started = true;
    }

    private void startCamera() throws TrackerException {
        CameraDevice device = CameraDevice.getInstance();
        if (!device.init(camera) || !device.start()) {
            device.deinit();
            throw new TrackerException(CAMERA_FAILED, "无法打开相机");
        }
        callback.startTracker();
    }

    private void stopCamera() {
        callback.stopTracker();
        CameraDevice.getInstance().stop();
        CameraDevice.getInstance().deinit();
    }

    public void pause() {
        if (started) {
            stopCamera();
        }
    }

    public void resume() throws TrackerException {
        if (started) {
            startCamera();
        }
    }

    /** There is nothing to refit: the stand-in camera gives no image behind the screen. */
    public void updateConfiguration() {
    }

    public void stop() throws TrackerException {
        synchronized (lock) {
            stopped = true;
            if (started) {
                stopCamera();
                started = false;
            }
            boolean unloaded = callback.destroyDataSet();
            boolean deinitialized = callback.deinitTracker();
            Vuforia.deinit();
            if (!unloaded) {
                throw new TrackerException(UNLOADING_DATA_FAILED, "无法卸载识别数据");
            }
            if (!deinitialized) {
                throw new TrackerException(TRACKERS_DEINIT_FAILED, "无法关闭图像识别");
            }
        }
    }
}
