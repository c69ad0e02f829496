/*
 * Stand-in for ExoPlayer's Util (com.google.android.exoplayer2.util.Util, here under the name
 * the tree imports): its SDK_INT, the device's API level, as the field a.
 */
package com.google.android.exoplayer2.l;

import android.os.Build;

public final class v {

    public static final int a = Build.VERSION.SDK_INT;

    private v() {
    }
}
