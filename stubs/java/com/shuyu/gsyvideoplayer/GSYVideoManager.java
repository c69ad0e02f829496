/*
 * Stand-in for GSYVideoPlayer's manager (com.shuyu.gsyvideoplayer.GSYVideoManager): one video
 * plays at a time; it holds that player and the player options.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager {

    private static GSYVideoManager manager;

    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    private WeakReference<GSYVideoPlayer> current = new WeakReference<>(null);

    public static synchronized GSYVideoManager instance() {
        if (manager == null) {
            manager = new GSYVideoManager();
        }
        return manager;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    /** The value of the option called name, or -1 when it is not set. */
    public int getOption(String name) {
        for (VideoOptionModel option : optionModelList) {
            if (option.getName().equals(name)) {
                return option.getValueInt();
            }
        }
        return -1;
    }

    /** player starts playing: the one playing before stops. */
    public void setCurrent(GSYVideoPlayer player) {
        GSYVideoPlayer previous = current.get();
        if (previous != null && previous != player) {
            previous.release();
        }
        current = new WeakReference<>(player);
    }

    public GSYVideoPlayer getCurrent() {
        return current.get();
    }

    /** Pauses the video that is playing. */
    public static void onPause() {
        GSYVideoPlayer player = instance().getCurrent();
        if (player != null) {
            player.onVideoPause();
        }
    }
}
