/*
 * Tests check that SplashVideoActivity points its MyVideoView at the raw demo video and starts
 * playback. Then, either when the video's completion listener fires or when the root view is
 * tapped, the activity must start MainActivity and finish. ShadowVideoView does not play anything,
 * so completion is triggered by calling the registered listener by hand.
 */
package com.zendetor.ui;

import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.view.MyVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashVideoActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void playsTheSplashVideoAndOpensTheMapWhenItEnds() {
        SplashVideoActivity activity = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
        ShadowVideoView video = shadowOf((MyVideoView) activity.findViewById(R.id.my_video_view));
        // A raw resource is played through an android.resource URI whose last path segment is the
        // resource id, hence the endsWith check.
        assertTrue(video.getVideoPath().endsWith("/" + R.raw.demo));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The shadow never reaches the end of the video, so the listener is invoked directly, with
        // null passed as the MediaPlayer.
        video.getOnCompletionListener().onCompletion(null);

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOpensTheMap() {
        SplashVideoActivity activity = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();

        activity.findViewById(R.id.root_view).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
