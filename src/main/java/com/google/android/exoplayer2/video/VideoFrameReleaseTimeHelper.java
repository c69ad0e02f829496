package com.google.android.exoplayer2.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

/**
 * Smooths frame release times against frame timestamps and snaps them to the display's vsync grid.
 * Call enable() before use and disable() when done.
 */
@TargetApi(16)
public final class VideoFrameReleaseTimeHelper {
    private final DefaultDisplayListener displayListener;
    private long syncUnadjustedReleaseTimeNs;
    private long lastFramePresentationTimeUs;
    private long syncFramePresentationTimeNs;
    private long adjustedLastFrameTimeNs;
    private long frameCount;
    private boolean haveSync;
    private long pendingAdjustedFrameTimeNs;
    private final WindowManager windowManager;
    private long vsyncOffsetNs;
    private final VSyncSampler vsyncSampler;
    private long vsyncDurationNs;

    public VideoFrameReleaseTimeHelper() {
        this(null);
    }

    public VideoFrameReleaseTimeHelper(@Nullable Context context) {
        if (context == null) {
            windowManager = null;
        } else {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (windowManager != null) {
            // displayListener stays null below the version check or when there is no DisplayManager, so
            // refresh-rate changes are then not tracked.
            displayListener = Build.VERSION.SDK_INT >= 17 ? maybeBuildDefaultDisplayListenerV17(context) : null;
            // Only set when a window manager exists. enable() and disable() test windowManager first and
            // never reach vsyncSampler when it is null.
            vsyncSampler = VSyncSampler.getInstance();
        } else {
            displayListener = null;
            vsyncSampler = null;
        }
        // -9223372036854775807 marks "unknown". While vsyncDurationNs holds it, the release-time method returns
        // the unsnapped time.
        vsyncDurationNs = -9223372036854775807L;
        vsyncOffsetNs = -9223372036854775807L;
    }

    // Snaps a release time to the nearest vsync time
    private static long closestVsync(long sampleTimeNs, long vsyncTimeNs, long vsyncDurationNs) {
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
    private DefaultDisplayListener maybeBuildDefaultDisplayListenerV17(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return displayManager == null ? null : new DefaultDisplayListener(displayManager);
    }

    // True when the frame time and the release time have drifted apart by more than 20 ms
    private boolean isDriftTooLarge(long framePresentationTimeNs, long unadjustedReleaseTimeNs) {
        long expectedElapsedTimeNs = framePresentationTimeNs - syncFramePresentationTimeNs;
        long actualElapsedTimeNs = unadjustedReleaseTimeNs - syncUnadjustedReleaseTimeNs;
        // 20000000 ns is 20 ms.
        return Math.abs(actualElapsedTimeNs - expectedElapsedTimeNs) > 20000000;
    }

    private void updateDefaultDisplayRefreshRateParams() {
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            double defaultDisplayRefreshRate = display.getRefreshRate();
            // At 60 Hz, vsyncDurationNs = 16666666 ns and vsyncOffsetNs = 13333332 ns, so releases are
            // moved 80% of a vsync ahead of the snapped time.
            vsyncDurationNs = (long) (1000000000 / defaultDisplayRefreshRate);
            vsyncOffsetNs = vsyncDurationNs * 80 / 100;
        }
    }

    /**
     * Takes the presentation time in µs and a release time in ns, and returns a release time in
     * ns. A repeated presentation time does not advance frameCount.
     */
    public long adjustReleaseTime(long framePresentationTimeUs, long unadjustedReleaseTimeNs) {
        long framePresentationTimeNs = framePresentationTimeUs * 1000;
        long adjustedReleaseTimeNs;
        if (haveSync) {
            if (framePresentationTimeUs != lastFramePresentationTimeUs) {
                frameCount++;
                adjustedLastFrameTimeNs = pendingAdjustedFrameTimeNs;
            }
            // Smooths the frame times once enough frames have been seen since the last sync
            if (frameCount >= 6) {
                // Each frame is the previous adjusted time plus the mean duration since the anchor
                // syncFramePresentationTimeNs, which smooths out jitter.
                long averageFrameDurationNs = (framePresentationTimeNs - syncFramePresentationTimeNs) / frameCount;
                adjustedReleaseTimeNs = adjustedLastFrameTimeNs + averageFrameDurationNs;
                if (isDriftTooLarge(adjustedReleaseTimeNs, unadjustedReleaseTimeNs)) {
                    haveSync = false;
                    adjustedReleaseTimeNs = framePresentationTimeNs;
                } else {
                    // The release time is re-derived from the anchor pair plus the smoothed elapsed
                    // time.
                    unadjustedReleaseTimeNs = syncUnadjustedReleaseTimeNs + adjustedReleaseTimeNs - syncFramePresentationTimeNs;
                }
            } else {
                if (isDriftTooLarge(framePresentationTimeNs, unadjustedReleaseTimeNs)) {
                    haveSync = false;
                }
                adjustedReleaseTimeNs = framePresentationTimeNs;
            }
        } else {
            adjustedReleaseTimeNs = framePresentationTimeNs;
        }
        // Resync: the current frame becomes the new anchor and the count restarts.
        if (!haveSync) {
            syncFramePresentationTimeNs = framePresentationTimeNs;
            syncUnadjustedReleaseTimeNs = unadjustedReleaseTimeNs;
            frameCount = 0;
            haveSync = true;
        }
        lastFramePresentationTimeUs = framePresentationTimeUs;
        pendingAdjustedFrameTimeNs = adjustedReleaseTimeNs;
        if (vsyncSampler == null || vsyncDurationNs == -9223372036854775807L) {
            return unadjustedReleaseTimeNs;
        }
        long sampledVsyncTimeNs = vsyncSampler.sampledVsyncTimeNs;
        if (sampledVsyncTimeNs == -9223372036854775807L) {
            return unadjustedReleaseTimeNs;
        }
        return closestVsync(unadjustedReleaseTimeNs, sampledVsyncTimeNs, vsyncDurationNs) - vsyncOffsetNs;
    }

    /**
     * Enables adjustment. haveSync = false forces a resync on the next frame, and the refresh rate is
     * read again.
     */
    public void enable() {
        haveSync = false;
        if (windowManager != null) {
            vsyncSampler.addObserver();
            if (displayListener != null) {
                displayListener.register();
            }
            updateDefaultDisplayRefreshRateParams();
        }
    }

    public void disable() {
        if (windowManager != null) {
            if (displayListener != null) {
                displayListener.unregister();
            }
            vsyncSampler.removeObserver();
        }
    }

    @TargetApi(17)
    private final class DefaultDisplayListener implements DisplayManager.DisplayListener {

        private final DisplayManager displayManager;

        public DefaultDisplayListener(DisplayManager displayManager) {
            this.displayManager = displayManager;
        }

        public void register() {
            displayManager.registerDisplayListener(this, null);
        }

        public void unregister() {
            displayManager.unregisterDisplayListener(this);
        }

        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            if (displayId == Display.DEFAULT_DISPLAY) {
                VideoFrameReleaseTimeHelper.this.updateDefaultDisplayRefreshRateParams();
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

    }

    /**
     * Shared by all instances. All access to choreographer and observerCount goes through messages
     * handled on its own thread, and sampledVsyncTimeNs is volatile because another thread reads it.
     */
    private static final class VSyncSampler implements Handler.Callback, Choreographer.FrameCallback {

        public volatile long sampledVsyncTimeNs;
        private int observerCount;
        private final HandlerThread choreographerOwnerThread;
        private final Handler choreographerOwnerHandler;
        private Choreographer choreographer;
        private static final VSyncSampler INSTANCE = new VSyncSampler();

        private VSyncSampler() {
            this.sampledVsyncTimeNs = -9223372036854775807L;
            choreographerOwnerThread = new HandlerThread("ChoreographerOwner:Handler");
            choreographerOwnerThread.start();
            choreographerOwnerHandler = new Handler(choreographerOwnerThread.getLooper(), this);
            // Message 0 is queued first, so the choreographer exists before any subscribe message
            // is handled.
            choreographerOwnerHandler.sendEmptyMessage(0);
        }

        public static VSyncSampler getInstance() {
            return INSTANCE;
        }

        private void createChoreographerInstanceInternal() {
            choreographer = Choreographer.getInstance();
        }

        private void addObserverInternal() {
            // The frame callback is posted only on the first subscriber and removed on the last
            // one. At that point sampledVsyncTimeNs resets to unknown.
            observerCount++;
            if (observerCount == 1) {
                choreographer.postFrameCallback(this);
            }
        }

        private void removeObserverInternal() {
            observerCount--;
            if (observerCount == 0) {
                choreographer.removeFrameCallback(this);
                sampledVsyncTimeNs = -9223372036854775807L;
            }
        }

        public void addObserver() {
            choreographerOwnerHandler.sendEmptyMessage(1);
        }

        public void removeObserver() {
            choreographerOwnerHandler.sendEmptyMessage(2);
        }

        @Override
        public void doFrame(long vsyncTimeNs) {
            this.sampledVsyncTimeNs = vsyncTimeNs;
            // Re-samples every 500 ms. The stored vsync may be old, but snapping only needs it to
            // lie on the period grid.
            choreographer.postFrameCallbackDelayed(this, 500);
        }

        // 0 creates the choreographer, 1 adds a subscriber, 2 removes one
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    createChoreographerInstanceInternal();
                    return true;
                case 1:
                    addObserverInternal();
                    return true;
                case 2:
                    removeObserverInternal();
                    return true;
                default:
                    return false;
            }
        }

    }

}
