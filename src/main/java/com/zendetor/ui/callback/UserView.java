package com.zendetor.ui.callback;

import com.zendetor.bean.GBUserDetialInfo;

public interface UserView {
    /**
     * showEmpty covers the case where there is no user to show.
     */
    void showUser(GBUserDetialInfo user);

    void showProgress();

    void hideProgress();

    void showEmpty();
}
