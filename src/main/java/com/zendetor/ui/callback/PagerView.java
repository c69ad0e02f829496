package com.zendetor.ui.callback;

public interface PagerView {
    /**
     * The same shape as TabView, with pages addressed by index.
     */
    void selectPage(int index);

    void setPageTitle(int index, String title);

    void showProgress();

    void hideProgress();
}
