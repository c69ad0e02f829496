/*
 * Plays a sequence of raw image resources as an ImageView's background by posting a chain of
 * delayed runnables, where each shown frame schedules the next one. Construction starts the chain
 * at frame 0, so a listener set afterwards still sees onStart if it is set before the first delay
 * ends. stop only sets a flag, and the next pending runnable sees it and ends the chain instead of
 * scheduling another frame.
 */
package com.zendetor.tool;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class FrameAnimation {

    //最后一帧的下标
    private int lastFrameIndex;
    private int[] frameResIds;
    private ImageView imageView;
    private int frameDelay;
    private boolean loop;
    private boolean stopped;
    private AnimationListener listener;
    private Context context;
    private int pendingState;
    private int pendingFrame;
    private boolean downsample = true;

    /**
     * frameResIds must hold at least one id, because lastFrameIndex is its length minus one and
     * frame 0 is always read; interval is the delay in milliseconds before every frame, including
     * the first.
     */
    public FrameAnimation(Context context, ImageView imageView, int[] frameResIds, int interval, boolean loop, boolean downsample) {
        this.context = context;
        this.imageView = imageView;
        this.frameResIds = frameResIds;
        this.frameDelay = interval;
        this.lastFrameIndex = frameResIds.length - 1;
        this.loop = loop;
        this.downsample = downsample;
        showFrame(0);
    }

    private void showFrame(final int frameIndex) {
        //让ImageView在一段给出的延迟时间后显示当前帧
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When stopped, the frame this runnable would have shown is kept in pendingFrame
                // with pendingState 4, and returning without scheduling ends the chain.
                if (stopped) {
                    if (stopped) {
                        pendingState = 4;
                        pendingFrame = frameIndex;
                    }
                    return;
                }
                // Runs each time frame 0 is shown, so a looping animation calls onLoop and then,
                // one delay later, onStart again.
                if (frameIndex == 0 && listener != null) {
                    listener.onStart();
                }
                int resId = frameResIds[frameIndex];
                // Two passes over the resource: the first reads only the bounds, and the second
                // decodes with a sample size taken from the downsample flag alone, where 2 halves
                // both width and height.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                InputStream bounds = context.getResources().openRawResource(resId);
                BitmapFactory.decodeStream(bounds, null, opts);
                opts.inSampleSize = calculateSampleSize();
                opts.inJustDecodeBounds = false;
                InputStream frame = context.getResources().openRawResource(resId);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(),
                        BitmapFactory.decodeStream(frame, null, opts));
                try {
                    bounds.close();
                    frame.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imageView.setBackground(bitmapDrawable);
                if (frameIndex == lastFrameIndex) {
                    if (loop) {
                        if (listener != null) {
                            listener.onLoop();
                        }
                        showFrame(0);
                    } else {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                } else {
                    showFrame(frameIndex + 1);
                }
            }
        }, frameDelay);
    }

    public int calculateSampleSize() {
        if (downsample) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 停止帧动画
     */
    public void stop() {
        stopped = true;
    }

    /**
     * 设置帧动画的回调
     */
    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public interface AnimationListener {
        // 帧动画开始播放时回调的接口
        void onStart();

        // 帧动画播放完成时回调（如果不循环播放）
        void onComplete();

        // 帧动画开始下一轮循环时回调（如果循环播放）
        void onLoop();
    }
}
