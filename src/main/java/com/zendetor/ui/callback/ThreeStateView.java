package com.zendetor.ui.callback;

/**
 * These names match Activity lifecycle methods. An Activity implementing this must make them
 * public, and the system calls them too.
 */
public interface ThreeStateView {
    void onStart();

    void onPause();

    void onStop();
}
