/*
 * A single Handler bound to the main looper, created on the first getInstance call. Anything
 * posted to it runs on the UI thread.
 */
package com.zendetor.tool.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 */
public class UiHandler extends Handler {

    private static UiHandler instance;

    private UiHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized UiHandler getInstance() {
        if (instance == null) {
            instance = new UiHandler();
        }
        return instance;
    }

    public boolean postDelayed(long delayMillis, Runnable runnable) {
        // Same as Handler.postDelayed with the arguments swapped. It returns false if the runnable
        // could not be queued.
        return postDelayed(runnable, delayMillis);
    }
}
