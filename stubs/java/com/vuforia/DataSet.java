/*
 * Plain stand-in for the Vuforia Engine's target data set (com.vuforia.DataSet). load() checks that
 * the data set's file is where the caller says it is; its targets are never looked for, as the
 * stand-in has no camera image.
 */
package com.vuforia;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;

public class DataSet {

    /** The storage type of a file among the app's assets. */
    private static final int STORAGE_APPRESOURCE = 1;

    private boolean loaded;

    public synchronized boolean load(String path, int storageType) {
        Activity activity = Vuforia.getActivity();
        if (activity == null || storageType != STORAGE_APPRESOURCE) {
            return false;
        }
        try {
            InputStream in = activity.getAssets().open(path);
            in.close();
        } catch (IOException e) {
            return false;
        }
        loaded = true;
        return true;
    }

    synchronized boolean isLoaded() {
        return loaded;
    }
}
