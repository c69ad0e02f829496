package com.zendetor.view.listener;

/**
 * The "enter scene" button of MarkDetailDialog: opens the scene with that number.
 */
public interface SceneJumpListener {
    void jumpToScene(int scene);
}
