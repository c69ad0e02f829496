/*
 * Tests run ArVideoPlaybackActivity over files/arAndroid, which setUp fills with ten copies of a
 * bundled clip, each registered with ShadowMediaPlayer as 1000 ms long. A create listener records
 * every MediaPlayer shadow in creation order so tests can set playback positions on them. Tests
 * start the activity with or without the camera permission and poll with TestSupport.waitFor until
 * the VideoPlayer slots report ready. The private renderer and players fields are read by
 * reflection; focusFailed, dataSet and videoPaths are read directly. The tests cover a loaded
 * session, positions kept across pause and resume and across a result from the full-screen player,
 * leaving through back, and the init error dialog.
 */
package com.zendetor.ui.ar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zendetor.R;
import com.zendetor.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AR playback screen over the Vuforia stand-in (no camera: nothing is recognised), with the
 * package folder files/arAndroid holding ten one-second videos made by ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class ArVideoPlaybackActivityTest {

    private Application app;
    /**
     * Absolute paths of video0 to video9, in that order.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Filled in the order the activity creates players. pauseAndResumeKeepEachSlotsPosition
     * assumes entry i belongs to slot i.
     */
    private final List<ShadowMediaPlayer> mediaPlayers = new ArrayList<>();
    private ActivityController<ArVideoPlaybackActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "arAndroid");
        folder.mkdirs();
        for (int i = 0; i < 10; i++) {
            File video = new File(folder, "video" + i + ".mp4");
            // clip.mp4 is read from the classpath beside this class. If it is missing, the stream
            // is null and Files.copy throws, failing setup.
            try (InputStream in = getClass().getResourceAsStream("clip.mp4")) {
                Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            paths.add(video.getAbsolutePath());
            // Robolectric's MediaPlayer decodes nothing: it is told each file's length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Must be set before any activity is built, or early players would not be recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(shadow));
    }

    @After
    public void tearDown() {
        // Skips activities a test already destroyed itself; any other live activity is taken
        // through pause, stop and destroy so it does not outlive its test.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void sessionStartsSlotsLoadPausedAndOverlayTurnsClear() throws Exception {
        ArVideoPlaybackActivity activity = startWithCamera();

        assertNotNull(field(activity, "renderer"));
        assertFalse(activity.focusFailed);
        assertNotNull(activity.dataSet);
        List<String> loaded = Arrays.asList(activity.videoPaths);
        // containsAll is used instead of equality, because videoPaths may be longer than the list
        // or may order entries differently; every copied file just has to be present.
        assertTrue(loaded.containsAll(paths));
        for (VideoPlayer player : players(activity)) {
            assertEquals(VideoPlayer.PlaybackState.READY, player.getStatus());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
        // The overlay is found as the back button's parent, because it has no id used here.
        View overlay = (View) activity.findViewById(R.id.back).getParent();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) overlay.getBackground()).getColor());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pauseAndResumeKeepEachSlotsPosition() throws Exception {
        ArVideoPlaybackActivity activity = startWithCamera();
        // Ten files give ten players at start, one per slot.
        assertEquals(10, mediaPlayers.size());
        for (int i = 0; i < 10; i++) {
            // Sets positions 100, 150, … 550 ms, all inside the 1000 ms length registered in
            // setUp.
            mediaPlayers.get(i).setCurrentPosition(100 + 50 * i);
        }

        controller.pause();
        for (VideoPlayer player : players(activity)) {
            assertFalse(player.isReady());
        }
        controller.resume();
        // Players are reloaded after resume without blocking, so the test polls until every slot
        // is ready again.
        TestSupport.waitFor(() -> allReady(activity));

        VideoPlayer[] players = players(activity);
        for (int i = 0; i < 10; i++) {
            // For example, slot 3 must come back at 100 + 50 × 3 = 250 ms.
            assertEquals(100 + 50 * i, players[i].getCurrentPosition());
            assertEquals(VideoPlayer.PlaybackState.READY, players[i].getStatus());
        }
    }

    @Test
    public void aReturnFromTheFullScreenPlayerWithFewerThanTenVideosKeepsItsPosition() {
        // Deleting video3 to video9 leaves three files, so slots 3 onward get no path.
        for (int i = 3; i < 10; i++) {
            assertTrue(new File(paths.get(i)).delete());
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(ArVideoPlaybackActivity.class).setup();
        ArVideoPlaybackActivity activity = controller.get();
        // Only slot 2 is waited on, since it is the last slot that has a file.
        TestSupport.waitFor(() -> players(activity)[2].isReady());
        assertNull(activity.videoPaths[3]);

        controller.pause();
        // Request code 1, with movieName and currentSeekPosition extras, is delivered while
        // paused, so the resume that follows sees slot 1's new position of 400 ms.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra("movieName", activity.videoPaths[1]).putExtra("currentSeekPosition", 400));
        controller.resume();
        TestSupport.waitFor(() -> players(activity)[1].isReady());
        assertEquals(400, players(activity)[1].getCurrentPosition());
        // Slot 0 was not named in the result, so it must start from 0.
        assertEquals(0, players(activity)[0].getCurrentPosition());
    }

    @Test
    public void backButtonLeavesAndTheSessionEnds() throws Exception {
        ArVideoPlaybackActivity activity = startWithCamera();

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());

        // Destroy must run for the session to end; finishing alone is not enough for dataSet and
        // renderer to be cleared.
        controller.pause().stop().destroy();
        assertNull(activity.dataSet);
        assertNull(field(activity, "renderer"));
    }

    @Test
    public void initFailureShowsTheErrorAndItsButtonLeaves() {
        // Without the camera permission the engine can't start.
        controller = Robolectric.buildActivity(ArVideoPlaybackActivity.class).setup();
        ArVideoPlaybackActivity activity = controller.get();
        // The error dialog appears without blocking, so the test polls for it instead of checking
        // right after setup.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.INIT_ERROR), shadowOf(dialog).getTitle().toString());
        assertEquals("AR 引擎无法启动，请允许使用相机", shadowOf(dialog).getMessage().toString());
        // The loading indicator stays visible because initialisation never completed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_indicator).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted, so the finish is in effect before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private ArVideoPlaybackActivity startWithCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(ArVideoPlaybackActivity.class).setup();
        ArVideoPlaybackActivity activity = controller.get();
        TestSupport.waitFor(() -> allReady(activity));
        return activity;
    }

    /**
     * Returns false as soon as any slot is not ready; an empty players array counts as all ready.
     */
    private static boolean allReady(ArVideoPlaybackActivity activity) {
        for (VideoPlayer player : players(activity)) {
            if (!player.isReady()) {
                return false;
            }
        }
        return true;
    }

    private static VideoPlayer[] players(ArVideoPlaybackActivity activity) {
        return (VideoPlayer[]) field(activity, "players");
    }

    /**
     * Reflection failures become an AssertionError, so helpers can be used inside lambdas without
     * checked exceptions.
     */
    private static Object field(ArVideoPlaybackActivity activity, String name) {
        try {
            Field field = ArVideoPlaybackActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
