/*
 * Plain stand-in for the Cocos2d-x game engine's host Activity (org.cocos2dx.lib.Cocos2dxActivity);
 * the engine and its native library can't be had here. It builds the content the way the engine
 * does: a frame holding the GL view the subclass makes in onCreateView(), and the download
 * progress view over it on the decor view. No native library is loaded and nothing is rendered:
 * the scenes are the engine's native code.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {

    protected DownloadProgressView downloadProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.BLACK);
        frame.addView(onCreateView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frame);
        downloadProgressView = new DownloadProgressView(this);
        ((ViewGroup) getWindow().getDecorView()).addView(downloadProgressView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * The scene's loading progress (percent), with the word for cancelling in the app's language.
     */
    public static class DownloadProgressView extends TextView {

        private String cancelText = "取消";

        public DownloadProgressView(Context context) {
            super(context);
            setTextColor(Color.WHITE);
        }

        public void setDownloadCancelText(boolean chinese) {
            cancelText = chinese ? "取消" : "Cancel";
        }

        public void setProgress(float progress) {
            setText(Math.round(progress) + "%  " + cancelText);
        }
    }
}
