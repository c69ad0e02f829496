/*
 * Plays looping background music through a MediaPlayer kept in the static
 * SoundManager.musicPlayer, which other code shares. The first bind creates the player, and later
 * binds reuse it. Bound clients reach controlMusic through LocalBinder, and onDestroy stops and
 * releases the player.
 */
package com.zendetor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.zendetor.R;
import com.zendetor.tool.SoundManager;

public class BackGroundMusicService extends Service{

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {

        if(SoundManager.musicPlayer == null){
            try {
                SoundManager.musicPlayer = MediaPlayer.create(this, R.raw.background);
                SoundManager.musicPlayer.setLooping(true);
                // When music_setting equals "close", the player is created and set to loop but not
                // started, so controlMusic("open") can start it later.
                String musicSetting = getSharedPreferences("setting", MODE_PRIVATE).getString("music_setting", null);
                if(musicSetting.equals("close")){
                    return binder;
                }
                SoundManager.musicPlayer.start();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return binder;
    }

    public class LocalBinder extends Binder {
        public BackGroundMusicService getService(){
            return BackGroundMusicService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundManager.musicPlayer.stop();
        SoundManager.musicPlayer.release();
        // Nulling the shared player lets the next bind create a fresh one.
        SoundManager.musicPlayer = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    public void controlMusic(String action){
        // Only "close" (pause) and "open" (start) have an effect; other strings are ignored.
        if(action.equals("close")){
            SoundManager.musicPlayer.pause();
        }else if(action.equals("open")){
            SoundManager.musicPlayer.start();
        }
    }

}
