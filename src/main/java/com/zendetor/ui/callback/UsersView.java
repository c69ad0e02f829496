package com.zendetor.ui.callback;

import com.zendetor.bean.GBUserDetialInfo;

import java.util.List;

/**
 * The same shape as UserView, but for a list of users.
 */
public interface UsersView {
    void showUsers(List<GBUserDetialInfo> users);

    void showProgress();

    void hideProgress();

    void showEmpty();
}
