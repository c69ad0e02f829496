/*
 * Plays one community video with a SampleVideo player. onCreate reads the CommubityInfo under
 * "VideoInfo", and initVideoPlayer parses its urls into a video source and a cover and configures
 * the player. startPlayback then starts at once, or, when a shared-element transition was
 * requested on Lollipop and above, waits for the enter transition to end. OrientationUtils rotates
 * the screen from the fullscreen button. Back first leaves landscape and only then releases the
 * players and closes. Pause and resume pass through to the player when it exists.
 */
package com.zendetor.ui.community;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetor.R;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.ViewShadowHelper;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.tool.ui.UiHandler;
import com.zendetor.tool.video.SampleVideo;
import com.zendetor.tool.video.VideoSource;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.community.listener.TransitionEndListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayVideoActivity extends BaseActivity {
    private SampleVideo videoPlayer;
    private CommubityInfo videoInfo;
    private boolean isTransition;
    private Transition sharedTransition;
    OrientationUtils orientationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("#000000");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_play_video);

        // Set by the caller. It decides both how startPlayback begins and how onBackPressed
        // closes.
        isTransition = getIntent().getBooleanExtra("TRANSITION",false);

        Intent intent = getIntent();
        if (intent.hasExtra("VideoInfo")) {
            // Without the "VideoInfo" extra, or without urls, no player is set up: videoPlayer and
            // orientationUtils stay null, and pause, resume and back skip them.
            videoInfo = (CommubityInfo) intent.getSerializableExtra("VideoInfo");
            initVideoPlayer();
        }
    }
    private void initVideoPlayer(){
        CommubityInfo.PictureInfo pictureInfo=null;
        if (videoInfo.urls != null&&videoInfo.urls.length>0) {
            int count = videoInfo.urls.length;
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            String originUrl = "";
            String smallUrl = "";
            // Each entry is a JSON string. The loop overwrites originUrl and smallUrl, so only the
            // last entry counts: with three entries, the third entry's origin plays and its small
            // image becomes the cover.
            for (int i = 0; i <count ; i++) {
                pictureInfo = gson.fromJson(parser.parse(videoInfo.urls[i]).getAsJsonObject(), CommubityInfo.PictureInfo.class);
                originUrl = pictureInfo.origin;
                smallUrl = pictureInfo.small;
            }
            if (pictureInfo != null){
                videoPlayer = findViewById(R.id.video_player);
                String name = "";
                // An empty name is used both for the source and for the player title.
                VideoSource videoSource = new VideoSource(name, originUrl);
                List<VideoSource> videoList = new ArrayList<>();
                videoList.add(videoSource);
                videoPlayer.setUp(videoList, true, name);
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadAvatar(this, smallUrl, imageView);
                // Enlarges the fullscreen button's touch area by 30dp and 10dp, converted to
                // pixels.
                ViewShadowHelper.getInstance().expandTouchArea(videoPlayer.getFullscreenButton(), DensityUtil.dpToPx(30.0F), DensityUtil.dpToPx(10.0F));
                //增加封面
                videoPlayer.setThumbImageView(imageView);
                //增加title
                videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);


                //设置返回按键功能
                videoPlayer.getBackButton().setVisibility(View.VISIBLE);

                //设置旋转
                orientationUtils = new OrientationUtils(this, videoPlayer);
                videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // resolveByClick switches orientation. onBackPressed reuses this listener
                        // through performClick to get back out of landscape.
                        orientationUtils.resolveByClick();
                    }
                });
                //是否可以滑动调整
                videoPlayer.setIsTouchWiget(true);
                //设置返回按键功能
                videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                // Called only after videoPlayer is set up, because startPlayback uses it.
                startPlayback();
            }
        }
    }
    private void startPlayback() {
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The enter transition is held until the player carries the transition name
            // "IMG_TRANSITION" and the end listener is attached. Playback then starts in that
            // listener, not here.
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer, "IMG_TRANSITION");
            setupSharedTransition();
            startPostponedEnterTransition();
        } else {
           videoPlayer.startPlayLogic();
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean setupSharedTransition() {
        boolean result = false;
        // Without a shared enter transition, no listener is attached and the result stays false.
        sharedTransition = getWindow().getSharedElementEnterTransition();
        if (sharedTransition != null) {
            result = true;
            sharedTransition.addListener(new TransitionEndListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    // Playback begins only once the animation is over. The listener then removes
                    // itself, so a later transition cannot start playback again.
                    videoPlayer.startPlayLogic();
                    transition.removeListener(this);
                }
            });
        }
        return result;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onDestroy() {
        super.onDestroy();
        // Both checks cover the case where no player was set up, which leaves these fields null.
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        if (videoPlayer!=null) {
            videoPlayer.setStandardVideoAllCallBack(null);
            // releaseAllVideos is static and releases every player, not only this one.
            GSYVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) videoPlayer.onVideoResume();
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoPlayer.getFullscreenButton().performClick();
            return;
        }
        //释放所有
        if (videoPlayer != null) videoPlayer.setStandardVideoAllCallBack(null);
        GSYVideoPlayer.releaseAllVideos();
        // With a transition, super.onBackPressed lets the framework close the activity. Otherwise
        // finish and the fade animations are posted through UiHandler with a delay of 200.
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onBackPressed();
        } else {
            UiHandler.getInstance().postDelayed(200, new Runnable() {
                @Override
                public void run() {
                    finish();
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
            });
        }
    }
}
