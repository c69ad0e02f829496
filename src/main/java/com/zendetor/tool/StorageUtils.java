/*
 * Picks a directory path for app files: the external storage root if storage is mounted writable
 * and the directory exists or can be created, otherwise the app's internal files directory. Also
 * returns the device model string.
 */
package com.zendetor.tool;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    private static boolean useExternalStorage = true;
    private static int retryCount = 0;

    public static String getStoragePath(Context context) {
        String path;
        if (isExternalStorageMounted()) {
            File f = Environment.getExternalStorageDirectory();
            // 外部存储目录不存在且无法创建时，退回到应用内部目录
            path = !f.exists() && !f.mkdirs()
                    ? context.getFilesDir().getAbsolutePath() : f.getAbsolutePath();
        } else {
            // Used when external storage is missing, read-only or in any other unmounted state.
            path = context.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    public static boolean isExternalStorageMounted() {
        boolean mExternalStorageAvailable;
        boolean mExternalStorageWriteable;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        // True only for MEDIA_MOUNTED; MEDIA_MOUNTED_READ_ONLY and every other state give false.
        return !(!mExternalStorageAvailable || !mExternalStorageWriteable);
    }

    
    public static String getDeviceModel() {
    	return Build.MODEL;
    }
}
