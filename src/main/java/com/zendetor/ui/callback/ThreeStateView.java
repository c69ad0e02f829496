package com.zendetor.ui.callback;

/**
 * The settings changed in SettingView: music, language and map style.
 */
public interface ThreeStateView {
    void onMusicChanged();

    void onLanguageChanged();

    void onMapChanged();
}
