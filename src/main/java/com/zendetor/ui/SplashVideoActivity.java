/*
 * Plays a bundled video full screen and then opens MainActivity, either when playback completes or
 * when the root view is tapped. Both paths go through openMain, which starts MainActivity and
 * finishes this activity with a fade transition. onPause saves the playback position and onResume
 * seeks back to it. onDestroy stops playback and clears the view reference, so later lifecycle
 * calls skip the video. Audio service lookups are routed to the application context.
 */
package com.zendetor.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zendetor.R;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.view.MyVideoView;

public class SplashVideoActivity extends BaseActivity implements View.OnClickListener {

    private MyVideoView videoView;
    private FrameLayout rootView;
    /**
     * This is the playback position in milliseconds, saved in onPause; it stays 0 until the first
     * pause that happens during playback.
     */
    private int mCurrentPosition = 0;

    /**
     * 播放视频
     */
    private void playVideo() {
        String uri = "android.resource://" + getPackageName() + "/" + R.raw.demo;
        videoView.setVideoPath(uri);
        videoView.requestFocus();
        videoView.setOnCompletionListener(new VideoCompletionListener());
        videoView.seekTo(0);
        // setZOrderOnTop places the video surface above the window's other content.
        videoView.setZOrderOnTop(true);
        videoView.start();
    }

    /**
     * 跳转到主界面
     */
    private void openMain() {
        startActivity(new Intent(SplashVideoActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                // Only AUDIO_SERVICE is fetched from the application context; every other service
                // goes through the normal wrapped context.
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    private class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            openMain();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_view:
                openMain();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("");
        setHideStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_video);

        videoView = (MyVideoView) findViewById(R.id.my_video_view);
        rootView = (FrameLayout) findViewById(R.id.root_view);
        rootView.setOnClickListener(this);

        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        playVideo();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setOnCompletionListener(null);
            videoView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // The position is saved only while playing, so a pause when not playing keeps the
            // earlier value.
            if (videoView.isPlaying()) {
                mCurrentPosition = videoView.getCurrentPosition();
                videoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // For example, a pause at 3500 ms resumes from 3500. This also runs right after
            // onCreate, where the position is still 0.
            videoView.seekTo(mCurrentPosition);
            videoView.start();
        }
    }
}
