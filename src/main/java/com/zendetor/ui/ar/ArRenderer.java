package com.zendetor.ui.ar;

import android.opengl.GLSurfaceView;

import com.vuforia.Vec3F;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plain stand-in for the AR screen's video renderer. It draws nothing: the Vuforia stand-in has no
 * camera image and recognises no target to put a video on. It keeps what the screen hands it: the
 * ten slots' players, whose files it loads at once (there is no texture to wait for), the targets'
 * sizes and texture ids.
 */
public class ArRenderer implements GLSurfaceView.Renderer {

    private static final int SLOTS = 10;

    public boolean active = false;
    public final Vec3F[] targetDimensions = new Vec3F[SLOTS];
    public final int[] textureIds = new int[SLOTS];

    private VideoPlayer[] players = new VideoPlayer[SLOTS];
    private Vector<TrackableItem> trackables;

    public ArRenderer(ArVideoPlaybackActivity activity, TrackingSession session) {
        for (int i = 0; i < SLOTS; i++) {
            targetDimensions[i] = new Vec3F();
        }
    }

    public void setTrackables(Vector<TrackableItem> trackables) {
        this.trackables = trackables;
    }

    public void setVideoPlayer(int slot, VideoPlayer player) {
        players[slot] = player;
    }

    /** Loads the slot's file (null: the slot has none) at seekPosition, playing or paused. */
    public void requestLoad(int slot, String path, int seekPosition, boolean play) {
        if (players[slot] != null) {
            players[slot].load(path, play, seekPosition);
        }
    }

    public void release() {
        active = false;
        players = new VideoPlayer[SLOTS];
        trackables = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
