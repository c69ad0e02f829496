/*
 * Implements every transition callback as a no-op, so a subclass overrides only the ones it needs.
 */
package com.zendetor.ui.community.listener;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/**
 * 只关心部分转场回调时使用，其余回调为空
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TransitionEndListener implements Transition.TransitionListener {
    /**
     * These bodies stay empty: a subclass that overrides nothing reacts to no transition events.
     */
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
