/*
 * Plain stand-in for the Vuforia Engine's entry class (com.vuforia.Vuforia), the AR device SDK that
 * can't be had here. There is no camera behind this stand-in: a session initialises and starts, but
 * no camera frame ever arrives, so no image target is ever recognised and no State is delivered.
 * As the engine does, init() fails when the app may not use the camera.
 */
package com.vuforia;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class Vuforia {

    private static Activity activity;
    private static boolean initialized;
    private static final Map<Integer, Integer> hints = new HashMap<>();

    public static synchronized void setInitParameters(Activity activity) {
        Vuforia.activity = activity;
    }

    /** Returns 100 when the engine is ready, a negative value when it can't start. */
    public static synchronized int init() {
        if (activity == null
                || activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        initialized = true;
        return 100;
    }

    public static synchronized void deinit() {
        initialized = false;
        activity = null;
        hints.clear();
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }

    static synchronized Activity getActivity() {
        return activity;
    }

    /** No camera image is drawn under the app's surface, so it needs no alpha. */
    public static boolean requiresAlpha() {
        return false;
    }

    public static synchronized boolean setHint(int hint, int value) {
        if (!initialized) {
            return false;
        }
        hints.put(hint, value);
        return true;
    }
}
