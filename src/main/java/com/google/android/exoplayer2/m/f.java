package com.google.android.exoplayer2.m;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.exoplayer2.l.v;

/**
 * Smooths frame release times against frame timestamps and snaps them to the display's vsync grid.
 * Call a() before use and b() when done.
 */
@TargetApi(16)
public final class f {
    private final a_2 c;
    private long j;
    private long f_3;
    private long k;
    private long g;
    private long l;
    private boolean i;
    private long h;
    private final WindowManager a;
    private long e;
    private final b_2 b;
    private long d;

    public f() {
        this(null);
    }

    public f(@Nullable Context context) {
        if (context == null) {
            a = null;
        } else {
            a = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (a != null) {
            // c stays null below the version check or when there is no DisplayManager, so
            // refresh-rate changes are then not tracked.
            c = v.a >= 17 ? a(context) : null;
            // Only set when a window manager exists. a() and b() test a first and never reach b
            // when it is null.
            b = b_2.a();
        } else {
            c = null;
            b = null;
        }
        // -9223372036854775807 marks "unknown". While d holds it, the release-time method returns
        // the unsnapped time.
        d = -9223372036854775807L;
        e = -9223372036854775807L;
    }

    // Snaps a release time to the nearest vsync time
    private static long a(long sampleTimeNs, long vsyncTimeNs, long vsyncDurationNs) {
        // Division truncates toward zero. With vsync 1000, period 100 and sample 1260: count 2,
        // snapped 1200, neighbours 1200 and 1300, result 1300. Sample 950 gives 900, because a tie
        // keeps the earlier vsync.
        long vsyncCount = (sampleTimeNs - vsyncTimeNs) / vsyncDurationNs;
        long snappedTimeNs = vsyncTimeNs + (vsyncDurationNs * vsyncCount);
        long bufferedTimeNs = snappedTimeNs + vsyncDurationNs;
        long snappedBeforeNs;
        long snappedAfterNs;
        if (sampleTimeNs <= snappedTimeNs) {
            snappedBeforeNs = snappedTimeNs - vsyncDurationNs;
            snappedAfterNs = snappedTimeNs;
        } else {
            snappedBeforeNs = snappedTimeNs;
            snappedAfterNs = bufferedTimeNs;
        }
        return (snappedAfterNs - sampleTimeNs) < (sampleTimeNs - snappedBeforeNs) ? snappedAfterNs : snappedBeforeNs;
    }

    @TargetApi(17)
    private a_2 a(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return displayManager == null ? null : new a_2(displayManager);
    }

    // True when the frame time and the release time have drifted apart by more than 20 ms
    private boolean b(long framePresentationTimeNs, long unadjustedReleaseTimeNs) {
        long expectedElapsedTimeNs = framePresentationTimeNs - k;
        long actualElapsedTimeNs = unadjustedReleaseTimeNs - j;
        // 20000000 ns is 20 ms.
        return Math.abs(actualElapsedTimeNs - expectedElapsedTimeNs) > 20000000;
    }

    private void c() {
        Display display = a.getDefaultDisplay();
        if (display != null) {
            double defaultDisplayRefreshRate = display.getRefreshRate();
            // At 60 Hz, d = 16666666 ns and e = 13333332 ns, so releases are moved 80% of a vsync
            // ahead of the snapped time.
            d = (long) (1000000000 / defaultDisplayRefreshRate);
            e = d * 80 / 100;
        }
    }

    /**
     * Takes the presentation time in µs and a release time in ns, and returns a release time in
     * ns. A repeated presentation time does not advance the frame count l.
     */
    public long a(long framePresentationTimeUs, long unadjustedReleaseTimeNs) {
        long framePresentationTimeNs = framePresentationTimeUs * 1000;
        long adjustedReleaseTimeNs;
        if (i) {
            if (framePresentationTimeUs != f_3) {
                l++;
                g = h;
            }
            // Smooths the frame times once enough frames have been seen since the last sync
            if (l >= 6) {
                // Each frame is the previous adjusted time plus the mean duration since the anchor
                // k, which smooths out jitter.
                long averageFrameDurationNs = (framePresentationTimeNs - k) / l;
                adjustedReleaseTimeNs = g + averageFrameDurationNs;
                if (b(adjustedReleaseTimeNs, unadjustedReleaseTimeNs)) {
                    i = false;
                    adjustedReleaseTimeNs = framePresentationTimeNs;
                } else {
                    // The release time is re-derived from the anchor pair (k, j) plus the smoothed
                    // elapsed time.
                    unadjustedReleaseTimeNs = j + adjustedReleaseTimeNs - k;
                }
            } else {
                if (b(framePresentationTimeNs, unadjustedReleaseTimeNs)) {
                    i = false;
                }
                adjustedReleaseTimeNs = framePresentationTimeNs;
            }
        } else {
            adjustedReleaseTimeNs = framePresentationTimeNs;
        }
        // Resync: the current frame becomes the new anchor and the count restarts.
        if (!i) {
            k = framePresentationTimeNs;
            j = unadjustedReleaseTimeNs;
            l = 0;
            i = true;
        }
        f_3 = framePresentationTimeUs;
        h = adjustedReleaseTimeNs;
        if (b == null || d == -9223372036854775807L) {
            return unadjustedReleaseTimeNs;
        }
        long sampledVsyncTimeNs = b.a;
        if (sampledVsyncTimeNs == -9223372036854775807L) {
            return unadjustedReleaseTimeNs;
        }
        return a(unadjustedReleaseTimeNs, sampledVsyncTimeNs, d) - e;
    }

    /**
     * Enables adjustment. i = false forces a resync on the next frame, and the refresh rate is
     * read again.
     */
    public void a() {
        i = false;
        if (a != null) {
            b.b();
            if (c != null) {
                c.a();
            }
            c();
        }
    }

    public void b() {
        if (a != null) {
            if (c != null) {
                c.b();
            }
            b.c();
        }
    }

    @TargetApi(17)
    private final class a_2 implements DisplayManager.DisplayListener {

        private final DisplayManager b;

        public a_2(DisplayManager displayManager) {
            this.b = displayManager;
        }

        public void a() {
            b.registerDisplayListener(this, null);
        }

        public void b() {
            b.unregisterDisplayListener(this);
        }

        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            if (displayId == Display.DEFAULT_DISPLAY) {
                f.this.c();
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

    }

    /**
     * Shared by all instances. All access to e and f goes through messages handled on its own
     * thread, and a is volatile because another thread reads it.
     */
    private static final class b_2 implements Handler.Callback, Choreographer.FrameCallback {

        public volatile long a;
        private int f;
        private final HandlerThread d;
        private final Handler c;
        private Choreographer e;
        private static final b_2 b = new b_2();

        private b_2() {
            this.a = -9223372036854775807L;
            d = new HandlerThread("ChoreographerOwner:Handler");
            d.start();
            c = new Handler(d.getLooper(), this);
            // Message 0 is queued first, so the choreographer exists before any subscribe message
            // is handled.
            c.sendEmptyMessage(0);
        }

        public static b_2 a() {
            return b;
        }

        private void d() {
            e = Choreographer.getInstance();
        }

        private void e() {
            // The frame callback is posted only on the first subscriber and removed on the last
            // one. At that point a resets to unknown.
            f++;
            if (f == 1) {
                e.postFrameCallback(this);
            }
        }

        private void f() {
            f--;
            if (f == 0) {
                e.removeFrameCallback(this);
                a = -9223372036854775807L;
            }
        }

        public void b() {
            c.sendEmptyMessage(1);
        }

        public void c() {
            c.sendEmptyMessage(2);
        }

        @Override
        public void doFrame(long vsyncTimeNs) {
            this.a = vsyncTimeNs;
            // Re-samples every 500 ms. The stored vsync may be old, but snapping only needs it to
            // lie on the period grid.
            e.postFrameCallbackDelayed(this, 500);
        }

        // 0 creates the choreographer, 1 adds a subscriber, 2 removes one
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    d();
                    return true;
                case 1:
                    e();
                    return true;
                case 2:
                    f();
                    return true;
                default:
                    return false;
            }
        }

    }

}
