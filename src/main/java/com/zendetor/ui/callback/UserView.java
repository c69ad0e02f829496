package com.zendetor.ui.callback;

import com.zendetor.bean.GBUserDetialInfo;

public interface UserView {
    /**
     * onLoadFailed covers the case where there is no user to show.
     */
    void showUser(GBUserDetialInfo user);

    void onLogoutSuccess();

    void onLogoutFailed();

    void onLoadFailed();
}
