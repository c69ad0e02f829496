package com.zendetor.ui.callback;

/**
 * The items of LeftMenuView, and the end of its hiding.
 */
public interface MenuListener {
    void onShareClick();
    void onArClick();
    void onPathClick();
    void onSettingClick();
    void onInformationClick();
    void onMenuHidden();
}
