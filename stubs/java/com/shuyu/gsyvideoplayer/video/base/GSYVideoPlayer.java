/*
 * Stand-in for GSYVideoPlayer's player view (com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer):
 * Android's VideoView (MediaPlayer) under a cover, a start button in the middle, a title bar with
 * a back button, and a full-screen button. The start button plays; when the video ends or fails
 * the cover and the start button come back. With touch on, a sideways drag seeks.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

public abstract class GSYVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final FrameLayout thumbContainer;
    private final ImageView startButton;
    private final ImageView backButton;
    private final TextView titleText;
    private final ImageView fullscreenButton;

    private String url;
    private MediaPlayer mediaPlayer;
    private boolean pausedByOwner;
    private boolean touchWidget;
    private float downX;
    private StandardVideoAllCallBack callBack;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setVisibility(GONE);
        titleBar.addView(backButton);
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleBar.addView(titleText);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayLogic();
            }
        });
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (callBack != null) {
                    callBack.onPrepared(url);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showCover();
                if (callBack != null) {
                    callBack.onAutoComplete(url);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                return true;
            }
        });
    }

    /** The video at url, titled title; startPlayLogic() plays it. */
    protected void setUp(String url, String title) {
        this.url = url;
        titleText.setText(title);
    }

    /** Plays from the start; another video playing stops. */
    public void startPlayLogic() {
        if (url == null) {
            return;
        }
        GSYVideoManager.instance().setCurrent(this);
        thumbContainer.setVisibility(GONE);
        startButton.setVisibility(GONE);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    /** Stops playing and shows the cover and the start button again. */
    public void release() {
        videoView.stopPlayback();
        mediaPlayer = null;
        pausedByOwner = false;
        showCover();
    }

    private void showCover() {
        thumbContainer.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
    }

    public void onVideoPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            pausedByOwner = true;
        }
    }

    public void onVideoResume() {
        if (pausedByOwner) {
            pausedByOwner = false;
            videoView.start();
        }
    }

    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** On: a sideways drag over the playing video seeks by its share of the width. */
    public void setIsTouchWiget(boolean touchWidget) {
        this.touchWidget = touchWidget;
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchWidget || mediaPlayer == null || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        // Only a sideways drag is handled here, and it seeks on release; in GSYVideoPlayer the
        // same touch gestures also change the volume and the brightness with vertical drags on
        // either half of the view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int target = videoView.getCurrentPosition()
                    + (int) ((event.getX() - downX) / getWidth() * videoView.getDuration());
            target = Math.max(0, Math.min(target, videoView.getDuration()));
            if (GSYVideoManager.instance().getOption("enable-accurate-seek") == 1 && Build.VERSION.SDK_INT >= 26) {
                mediaPlayer.seekTo(target, MediaPlayer.SEEK_CLOSEST);
            } else {
                videoView.seekTo(target);
            }
        }
        return true;
    }

    /** Stops the video that is playing. */
    public static void releaseAllVideos() {
        GSYVideoPlayer player = GSYVideoManager.instance().getCurrent();
        if (player != null) {
            player.release();
        }
    }
}
