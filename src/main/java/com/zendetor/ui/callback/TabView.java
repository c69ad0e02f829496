package com.zendetor.ui.callback;

public interface TabView {


    /**
     * Tabs are addressed by index in both selectTab and setTabTitle.
     */
    void selectTab(int index);

    void setTabTitle(int index, String title);

    void showProgress();

    void hideProgress();
}
