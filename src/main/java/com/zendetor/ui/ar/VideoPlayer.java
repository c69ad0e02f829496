package com.zendetor.ui.ar;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zendetor.tool.Logger;

import java.io.File;

/**
 * One video slot of the AR screen, on Android's MediaPlayer: loads a file (prepared, at a seek
 * position, playing or paused), pauses, tells its position and state, unloads.
 */
public class VideoPlayer {

    public enum PlaybackState {
        NOT_READY, READY, PLAYING, PAUSED, REACHED_END, ERROR
    }

    private MediaPlayer mediaPlayer;
    private Activity activity;
    private PlaybackState state = PlaybackState.NOT_READY;
    private int seekWhenReady;
    private boolean playWhenReady;

    /** Makes the slot's MediaPlayer; deinit frees it. */
    public void init() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = PlaybackState.READY;
                if (seekWhenReady > 0) {
                    mp.seekTo(seekWhenReady);
                }
                if (playWhenReady) {
                    mp.start();
                    state = PlaybackState.PLAYING;
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = PlaybackState.REACHED_END;
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.warn("VideoPlayer", "playback error " + what + "/" + extra);
                state = PlaybackState.ERROR;
                return true;
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads a video file, to be ready at seekPosition (ms) and then playing or paused. A null path
     * (a slot without a file) leaves the slot empty. Returns whether loading began.
     */
    public boolean load(String path, boolean play, int seekPosition) {
        unload();
        if (path == null || mediaPlayer == null || activity == null) {
            return false;
        }
        seekWhenReady = seekPosition;
        playWhenReady = play;
        try {
            mediaPlayer.setDataSource(activity, Uri.fromFile(new File(path)));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.warn("VideoPlayer", "cannot load " + path + ": " + e);
            state = PlaybackState.ERROR;
            return false;
        }
        return true;
    }

    public boolean isReady() {
        return state != PlaybackState.NOT_READY && state != PlaybackState.ERROR;
    }

    public void pause() {
        if (state == PlaybackState.PLAYING) {
            mediaPlayer.pause();
            state = PlaybackState.PAUSED;
        }
    }

    /** The position in ms, 0 when nothing is loaded. */
    public int getCurrentPosition() {
        return isReady() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public PlaybackState getStatus() {
        return state;
    }

    /** Frees the loaded file; the slot can load again. */
    public void unload() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        state = PlaybackState.NOT_READY;
    }

    /** Lets go of the activity. */
    public void release() {
        activity = null;
    }

    /** Frees the MediaPlayer. */
    public void deinit() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = PlaybackState.NOT_READY;
    }
}
