/*
 * Runs an augmented-reality camera view that tracks image targets from the "zendetor.xml" data set
 * and plays up to ten videos through a TrackingSession, ArRenderer and ArGLView. onCreate adds a
 * black overlay with a loading indicator and back button, starts session initialization, and
 * prepares ten VideoPlayer slots. Their paths come from files in the app's "arAndroid" directory.
 * The TrackerCallback methods create, load, start, stop and tear down the Vuforia object tracker
 * and its data set. onTrackerInit builds the renderer and GL view, places them under the overlay
 * and starts the camera. players, seekPositions, wasPlaying and videoPaths are parallel arrays
 * indexed by slot 0-9; onPause saves each slot and onResume reloads it.
 */
package com.zendetor.ui.ar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.ui.base.BaseActivity;
import com.vuforia.CameraDevice;
import com.vuforia.DataSet;
import com.vuforia.ObjectTracker;
import com.vuforia.State;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

import java.io.File;
import java.util.Vector;

public class ArVideoPlaybackActivity extends BaseActivity implements TrackerCallback {

    ArVideoPlaybackActivity activity;
    TrackingSession vuforiaSession;

    private ArGLView mGlView;
    private ArRenderer renderer;
    private RelativeLayout overlayView;
    private AlertDialog errorDialog;
    /**
     * Ten entries, one per slot, filled in onCreate; slots beyond the number of files found stay
     * null.
     */
    protected String[] videoPaths = null;
    private Vector<TrackableItem> trackables;
    DataSet dataSet = null;
    boolean orientationLocked = false;
    boolean focusFailed = false;
    private VideoPlayer[] players = null;
    /**
     * Together with wasPlaying, keeps each slot's position and playing state from onPause or
     * onActivityResult until the next onResume.
     */
    private int[] seekPositions = null;
    private boolean[] wasPlaying = null;

    /**
     * Set only by a RESULT_OK return for request code 1. It makes onResume restore each slot's
     * wasPlaying flag instead of loading every video paused. onPause and onResume clear it again.
     */
    private boolean returningFromVideo = false;
    private boolean initialized = false;
    private LoadingDialogHandler loadingDialogHandler = new LoadingDialogHandler(this);


    /**
     * Passing -1 matches no slot, so every ready player is paused, as onBackPressed does.
     */
    private void pauseOtherVideos(int exceptThisOne) {
        for (int i = 0; i < 10; i++) {
            if (i == exceptThisOne) {
                continue;
            }
            if (players[i].isReady()) {
                players[i].pause();
            }
        }
    }

    /// <summary>
    /// create overlay view
    /// </summary>
    private void addCameraOverlay() {
        // Inflated with the application context and kept on a black background until onTrackerInit
        // makes it transparent over the camera view.
        overlayView = (RelativeLayout) View.inflate(MyApplication.appContext, R.layout.camera_overlay, null);

        overlayView.setVisibility(View.VISIBLE);
        overlayView.setBackgroundColor(Color.BLACK);

        loadingDialogHandler.loadingIndicator = overlayView.findViewById(R.id.loading_indicator);
        // The handler gets message 1 here and message 0 in onTrackerInit, after the GL view has
        // been added.
        loadingDialogHandler.sendEmptyMessage(1);

        ImageView backButton = (ImageView) overlayView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addContentView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setupRenderer() {
        // Whether the GL surface needs an alpha channel comes from Vuforia and is passed to
        // ArGLView.init.
        boolean transp = Vuforia.requiresAlpha();
        mGlView = new ArGLView(MyApplication.appContext);
        mGlView.init(transp, 16, 0);


        renderer = new ArRenderer(activity, vuforiaSession);
        renderer.setTrackables(trackables);

        // Each slot gets its player and a load request for its path at position 0, not playing.
        for (int i = 0; i < 10; i++) {
            renderer.setVideoPlayer(i, players[i]);
            renderer.requestLoad(i, videoPaths[i], 0, false);
        }
        mGlView.setRenderer(renderer);

        // After the renderer is attached, every slot starts with zeroed target dimensions and a
        // texture id of -1.
        for (int i = 0; i < 10; i++) {
            renderer.targetDimensions[i].setData(new float[]{0f, 0f, 0f});
            renderer.textureIds[i] = -1;
        }
    }

    @Override
    public void onTrackerInit(TrackerException error) {
        // On failure the message goes to a dialog that finishes the activity, and no renderer or
        // GL view is created.
        if (error != null) {
            showInitError(error.getMessage());
            return;
        }
        setupRenderer();
        renderer.active = true;
        // The GL view is added after the overlay, so bringToFront puts the overlay and its back
        // button back on top.
        addContentView(mGlView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView.bringToFront();

        loadingDialogHandler.sendEmptyMessage(0);
        overlayView.setBackgroundColor(Color.TRANSPARENT);
        // A TrackerException from start is swallowed, so the overlay stays transparent with no
        // camera running.
        try {
            vuforiaSession.start(0);

        } catch (TrackerException error1) {
        }
        // If continuous autofocus cannot be set, the failure is only recorded in focusFailed.
        if (!CameraDevice.getInstance().setFocusMode(CameraDevice.FocusMode.FOCUS_MODE_CONTINUOUSAUTO)) {
            focusFailed = true;
        }
    }

    @Override
    public void onVuforiaUpdate(State state) {

    }

    public void showInitError(final String message) {
        // The dialog is built on the UI thread, and any earlier error dialog is dismissed first.
        // The new one cannot be cancelled, so its OK button, which finishes the activity, is the
        // only way out.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
                if (activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(message).setTitle(getString(R.string.INIT_ERROR)).setCancelable(false).setIcon(0).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    errorDialog = builder.create();
                    errorDialog.show();
                }
            }
        });
    }

    @Override
    public boolean initTracker() {
        boolean ret = true;
        TrackerManager tm = TrackerManager.getInstance();
        // A null result from initTracker is reported as false.
        if (tm.initTracker(ObjectTracker.getClassType()) == null) {
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean loadTrackerData() {
        boolean ret = true;
        ObjectTracker objectTracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker == null) {
            ret = false;
        } else {
            // Each step runs only if the one before succeeded: create the data set, load
            // "zendetor.xml", then activate it. The first failure returns false, and dataSet keeps
            // whatever was created so far.
            dataSet = objectTracker.createDataSet();
            if (dataSet == null) {
                ret = false;
            } else if (!dataSet.load("zendetor.xml", 1)) {
                ret = false;
            } else if (!objectTracker.activateDataSet(dataSet)) {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public boolean startTracker() {
        boolean ret = true;
        // Returns false only when no object tracker exists; otherwise it starts the tracker and
        // sets a Vuforia hint.
        Tracker objectTracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker != null) {
            objectTracker.start();
            Vuforia.setHint(0, 2);
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean stopTracker() {
        boolean ret = true;
        Tracker objectTracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker != null) {
            objectTracker.stop();
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean destroyDataSet() {
        boolean ret = true;
        ObjectTracker objectTracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker != null) {
            if (dataSet != null) {
                // If the set is active but cannot be deactivated, it is not destroyed and false is
                // returned. Either way dataSet is cleared afterwards.
                if (objectTracker.getActiveDataSet(0) == dataSet && !objectTracker.deactivateDataSet(dataSet)) {
                    ret = false;
                } else if (!objectTracker.destroyDataSet(dataSet)) {
                    ret = false;
                }
                dataSet = null;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean deinitTracker() {
        boolean ret = true;
        TrackerManager tmgr = TrackerManager.getInstance();
        tmgr.deinitTracker(ObjectTracker.getClassType());
        // Always reports success, whatever deinitTracker does.
        return ret;
    }

    /**
     * Restores the portrait orientation and keeps the seek position of the returned movie
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. "movieName" is compared with every slot's path, so a
        // duplicate path updates every matching slot. A matched slot keeps the returned position
        // but is marked not playing.
        if (requestCode == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (resultCode == Activity.RESULT_OK) {
                String movieBeingPlayed = data.getStringExtra("movieName");
                returningFromVideo = true;

                for (int i = 0; i < 10; i++) {
                    if (movieBeingPlayed.equals(videoPaths[i])) {
                        seekPositions[i] = data.getIntExtra("currentSeekPosition", 0);
                        wasPlaying[i] = false;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        pauseOtherVideos(-1);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the tracking session adapt to the new configuration, such as a rotation.
        vuforiaSession.updateConfiguration();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("");
        setHideStatusBar(true);
        super.onCreate(savedInstanceState);
        vuforiaSession = new TrackingSession(this);
        activity = this;


        // The overlay is added before the session starts initializing, so the loading indicator
        // and overlay exist when onTrackerInit uses them.
        addCameraOverlay();
        vuforiaSession.init(activity, 1);
        trackables = new Vector<>();
        players = new VideoPlayer[10];
        seekPositions = new int[10];
        wasPlaying = new boolean[10];
        videoPaths = new String[10];

        // Every slot gets a player up front, so later loops index players[i] without allocating.
        for (int i = 0; i < 10; i++) {
            players[i] = new VideoPlayer();
            players[i].init();
            players[i].setActivity(activity);
        }

        try {
            File dataDirectory = getFilesDir();
            // A missing directory makes listFiles return null and leaves every path null. Files
            // are taken in listFiles order. An eleventh file overflows the array, and the
            // exception is caught after the first ten paths are stored.
            File[] list = new File(dataDirectory.getPath() + "/arAndroid").listFiles();
            if (list != null && list.length > 0) {
                int order = 0;
                for (File item : list) {
                    videoPaths[order] = item.getAbsolutePath();
                    order++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Every player is released, deinitialized and nulled before the session is stopped.
        for (int i = 0; i < 10; i++) {
            if (players[i] != null) {
                players[i].release();
                players[i].deinit();
            }
            players[i] = null;
        }
        try {
            vuforiaSession.stop();
        } catch (TrackerException error) {

        }
        vuforiaSession = null;

        trackables.clear();
        trackables = null;

        loadingDialogHandler.release();
        loadingDialogHandler = null;

        // Only the reference is dropped here; the data set itself is not destroyed in this method.
        if (dataSet != null) {
            dataSet = null;
        }
        if (mGlView != null) {
            mGlView.destroyDrawingCache();
            mGlView.clearAnimation();
            mGlView = null;
        }

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        videoPaths = null;
        seekPositions = null;
        wasPlaying = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mGlView stays null until onTrackerInit has run.
        if (mGlView != null) {
            mGlView.setVisibility(View.INVISIBLE);
            mGlView.onPause();
        }
        for (int i = 0; i < 10; i++) {
            // Position and playing state are captured only from ready players. Every player is
            // then unloaded, so onResume must reload from these saved values.
            if (players[i].isReady()) {
                seekPositions[i] = players[i].getCurrentPosition();
                wasPlaying[i] = players[i].getStatus() == VideoPlayer.PlaybackState.PLAYING;
            }
            if (players[i] != null) {
                players[i].unload();
            }
        }

        // Cleared here so that only an onActivityResult arriving between this pause and the next
        // resume can set it again.
        returningFromVideo = false;

        vuforiaSession.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests landscape, then portrait, so portrait is the final requested orientation.
        if (orientationLocked) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {
            vuforiaSession.resume();
        } catch (TrackerException error) {

        }
        if (mGlView != null) {
            mGlView.setVisibility(View.VISIBLE);
            mGlView.onResume();
        }

        // Example: onActivityResult stores position 5000 for slot 3. Slot 3 is requested at 5000,
        // not playing, while other slots use the state saved in onPause. Without
        // returningFromVideo, every slot loads paused at its saved position.
        if (renderer != null) {
            for (int i = 0; i < 10; i++) {
                if (!returningFromVideo) {
                    renderer.requestLoad(i, videoPaths[i], seekPositions[i], false);
                } else {
                    renderer.requestLoad(i, videoPaths[i], seekPositions[i], wasPlaying[i]);
                }
            }
        }
        // Reset so the next resume without a video result loads everything paused.
        returningFromVideo = false;
    }
}
