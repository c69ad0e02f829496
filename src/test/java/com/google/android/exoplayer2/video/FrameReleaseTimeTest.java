/*
 * Feeds a helper a run of eight frames spaced 33,333 µs apart whose release times carry fixed
 * jitter. The first six times must come back unchanged and the last two on the exact spacing. A
 * second helper built with the application context repeats the run, and its last two times only
 * need to land within two 60 Hz vsync periods of the exact times.
 */
package com.google.android.exoplayer2.video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * VideoFrameReleaseTimeHelper: release times drifting around evenly spaced frames
 * come back on the frames' own spacing once enough frames were seen.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameReleaseTimeTest {

    private static final long FRAME_US = 33_333, START_NS = 5_000_000_000L;
    /**
     * Nanosecond offsets added to each frame's ideal release time; frame 6 is 3 ms late and is
     * still expected at its exact time.
     */
    private static final long[] JITTER_NS = {0, 2_000_000, -1_500_000, 1_000_000, -2_000_000, 1_500_000, 3_000_000, -1_000_000};

    private static long[] release(VideoFrameReleaseTimeHelper helper) {
        long[] released = new long[JITTER_NS.length];
        for (int i = 0; i < JITTER_NS.length; i++) {
            // Frame i has presentation time i * 33,333 µs and release START_NS + i * 33,333,000 ns
            // plus its jitter, e.g. frame 1 is 5,033,333,000 + 2,000,000 ns.
            released[i] = helper.adjustReleaseTime(i * FRAME_US, START_NS + i * FRAME_US * 1000 + JITTER_NS[i]);
        }
        return released;
    }

    @Test
    public void jitteredReleaseTimesAreSmoothedOntoTheFrameSpacing() {
        VideoFrameReleaseTimeHelper helper = new VideoFrameReleaseTimeHelper();
        helper.enable();
        long[] released = release(helper);
        helper.disable();
        for (int i = 0; i < 6; i++) {
            assertEquals(START_NS + i * FRAME_US * 1000 + JITTER_NS[i], released[i]);
        }
        for (int i = 6; i < JITTER_NS.length; i++) {
            assertEquals(START_NS + i * FRAME_US * 1000, released[i]);
        }

        // With the display: at most moved onto its vsync grid (60 Hz here), one vsync ahead.
        VideoFrameReleaseTimeHelper display = new VideoFrameReleaseTimeHelper(RuntimeEnvironment.getApplication());
        display.enable();
        long[] onDisplay = release(display);
        display.disable();
        for (int i = 6; i < JITTER_NS.length; i++) {
            // 2 * 1,000,000,000 / 60 is 33,333,333 ns in integer division, two vsync periods at 60
            // Hz.
            assertTrue(Math.abs(onDisplay[i] - (START_NS + i * FRAME_US * 1000)) < 2 * 1_000_000_000L / 60);
        }
    }
}
