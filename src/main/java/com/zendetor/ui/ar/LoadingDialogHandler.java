/*
 * Shows or hides the loading indicator on the main thread, depending on the message sent. It holds
 * the activity only through a weak reference. The caller must assign loadingIndicator before
 * sending messages. release drops queued messages and clears both references.
 */
package com.zendetor.ui.ar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Shows (message 1) and hides (message 0) the AR screen's loading indicator on the UI thread.
 */
public class LoadingDialogHandler extends Handler {

    public View loadingIndicator;
    private final WeakReference<ArVideoPlaybackActivity> activity;

    public LoadingDialogHandler(ArVideoPlaybackActivity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ArVideoPlaybackActivity act = activity.get();
        // Messages that arrive after the activity is gone or finishing, or after release(), are
        // ignored.
        if (act == null || act.isFinishing() || loadingIndicator == null) {
            return;
        }
        // Any other what value leaves the indicator as it is.
        if (msg.what == 1) {
            loadingIndicator.setVisibility(View.VISIBLE);
        } else if (msg.what == 0) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    public void release() {
        // A null token removes every pending callback and message on this handler.
        removeCallbacksAndMessages(null);
        loadingIndicator = null;
        activity.clear();
    }
}
