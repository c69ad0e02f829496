/*
 * Plays raw-resource sounds with one MediaPlayer per resource id and controls two shared
 * background players held in static fields. preparePlayer looks in activePlayers, then
 * cachedPlayers, and resets and reloads a reused player. playSound then prepares it
 * asynchronously, and onPrepared starts playback. Every play call first checks the "music_setting"
 * preference, and resumeOrPauseMusic applies the same flag to the background players. When
 * loopMusicPlayer completes, a single-thread scheduler restarts it two seconds later if
 * autoRestart and the setting still allow it.
 */
package com.zendetor.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zendetor.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SoundManager implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    public static MediaPlayer musicPlayer;
    private static SoundManager instance = null;
    public static MediaPlayer loopMusicPlayer;
    public static boolean autoRestart = true;
    private ScheduledExecutorService restartScheduler;
    private LoopRestartTask restartTask;
    /**
     * Players for resource ids currently in use; stopSound removes their entries.
     */
    private Map<Integer, MediaPlayer> activePlayers = new HashMap<>();
    /**
     * Every player created by preparePlayer also lands here, so stopSound stops it without
     * releasing it and a later play reuses it.
     */
    private Map<Integer, MediaPlayer> cachedPlayers = new HashMap<>();

    private SoundManager() {
    }

    private MediaPlayer preparePlayer(final Context context, final int resId,
                                      final PlaybackCallback callback) {
        // Lookup order is an active player, then a cached one, then a new one; in the latter two
        // cases the player is registered in both maps.
        MediaPlayer mediaPlayer = this.activePlayers.get(resId);
        boolean isReuse = true;
        if (mediaPlayer == null) {
            mediaPlayer = this.cachedPlayers.get(resId);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                isReuse = false;
            }
            this.activePlayers.put(resId, mediaPlayer);
            this.cachedPlayers.put(resId, mediaPlayer);
        }
        try {
            if (isReuse) {
                // A sound still playing plays on, untouched; playSound then returns on it.
                if (mediaPlayer.isPlaying()) {
                    return mediaPlayer;
                }
                // reset returns a reused player to the idle state, the only state in which
                // setDataSource may be called again.
                mediaPlayer.reset();
            }
            final AssetFileDescriptor fd = context.getResources()
                    .openRawResourceFd(resId);
            if (fd == null) {
                // A null descriptor yields null, which playSound treats as nothing to play.
                return null;
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The player does not need the descriptor after setDataSource returns, so it is closed
            // here.
            fd.close();
        } catch (Exception e) {
            // Failures here are only logged; the player is still returned and playSound goes on to
            // prepare it.
            e.printStackTrace();
        }
        // Each prepare replaces the completion listener, so only the latest callback for this
        // resId is notified. For a non-looping sound, completion stops it and removes it from
        // activePlayers before the callback runs.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null && !mp.isLooping()) {
                    SoundManager.this.stopSound(resId);
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            }
        });
        return mediaPlayer;
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private MediaPlayer createPlayer(final Context context, final int resId) {
        return this.preparePlayer(context, resId, null);
    }

    public static boolean isMusicEnabled() {
        SharedPreferences sp = MyApplication.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Sound counts as on unless the stored value is exactly "close"; a missing value counts as
        // on.
        return !"close".equals(sp.getString("music_setting", null));
    }

    public void stopSound(int resId) {
        if (this.activePlayers != null) {
            MediaPlayer mediaPlayer = activePlayers.get(resId);
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                    // Once removed, the next playSound for resId takes the cached player and
                    // resets it.
                    this.activePlayers.remove(resId);
                    if (this.cachedPlayers != null && !this.cachedPlayers.containsKey(resId)) {
                        mediaPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void resumeMusic(Context context) {
        if (SoundManager.isMusicEnabled()) {
            // Only players that exist and are not already playing are started.
            if (musicPlayer != null && !musicPlayer.isPlaying()) {
                musicPlayer.start();
            }
            if (loopMusicPlayer != null && !loopMusicPlayer.isPlaying()) {
                loopMusicPlayer.start();
            }
        }
    }

    /**
     * The shorter overloads fill in no looping, volume 1.0 and no callback.
     */
    public void playSound(Context context, int resId) {
        this.playSound(context, resId, false);
    }

    public void playSound(Context context, int resId, boolean isLooping) {
        this.playSound(context, resId, isLooping, 1.0F);
    }

    public void playSound(Context context, int resId, boolean isLooping,
                          float volume) {
        this.playSound(context, resId, isLooping, volume, null);
    }

    public void playSound(Context context, int resId, boolean isLooping,
                          float volume, PlaybackCallback callback) {
        if (!SoundManager.isMusicEnabled()) {
            return;
        }
        MediaPlayer mediaPlayer = preparePlayer(context, resId, callback);
        if (mediaPlayer == null) {
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                return;
            }
            // The volume is applied equally to the left and right channels, on a 0.0 to 1.0 scale.
            mediaPlayer.setLooping(isLooping);
            mediaPlayer.setVolume(volume, volume);
            try {
                mediaPlayer.setOnPreparedListener(this);
                // Preparation is asynchronous, so this method returns before any sound is heard;
                // onPrepared starts playback.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the two background players are paused; sounds started by playSound keep playing.
     */
    public void pauseMusic() {

        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        if (loopMusicPlayer != null) {
            loopMusicPlayer.pause();
        }
    }

    public void resumeOrPauseMusic(Context context) {
        if (SoundManager.isMusicEnabled()) {
            this.resumeMusic(context);
        } else {
            this.pauseMusic();
        }
    }

    /**
     * Creates and loads the player for resId ahead of time, so a later playSound finds it cached
     * instead of constructing a new MediaPlayer.
     */
    public void preloadSound(Context context, int resId) {
        MediaPlayer mp = this.createPlayer(context, resId);
        if (mp != null && !this.cachedPlayers.containsKey(resId)) {
            this.cachedPlayers.put(resId, mp);
        }
    }

    public void attachPreparedListener() {
        if (loopMusicPlayer != null) {
            // Lets onPrepared start the background player once it is prepared.
            loopMusicPlayer.setOnPreparedListener(this);
        }
    }

    public void attachCompletionListener() {
        if (loopMusicPlayer != null) {
            // Without this listener onCompletion never sees the background player, and the delayed
            // restart does not happen.
            loopMusicPlayer.setOnCompletionListener(this);
        }
    }

    public void stopLoopMusic() {
        if (loopMusicPlayer != null) {
            loopMusicPlayer.stop();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (loopMusicPlayer != null && mp == loopMusicPlayer) {
            // The scheduler and its task are created on the first completion and reused for every
            // later restart.
            if (this.restartScheduler == null) {
                this.restartScheduler = Executors.newScheduledThreadPool(1);
                this.restartTask = new LoopRestartTask();
            }
            // LoopRestartTask runs 2000 ms after the background track ends.
            this.restartScheduler.schedule(restartTask, 2000,
                    TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // Runs for every player prepared from playSound, and for loopMusicPlayer once
            // attachPreparedListener has run.
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the scheduler thread and reads both flags at run time, so switching sound off during
     * the delay stops the restart.
     */
    class LoopRestartTask implements Runnable {

        @Override
        public void run() {
            if (loopMusicPlayer == null) {
                return;
            }
            if (SoundManager.autoRestart && SoundManager.isMusicEnabled()) {
                SoundManager.loopMusicPlayer.start();
            }
        }

    }

    /**
     * Called after a non-looping sound completes and has been stopped.
     */
    public interface PlaybackCallback {
        void onFinished();
    }
}
