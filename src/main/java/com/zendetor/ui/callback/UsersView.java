/*
 * Receives a user list and the outcomes of loading it and of a follow action.
 */
package com.zendetor.ui.callback;

import com.zendetor.bean.GBUserDetialInfo;

import java.util.List;

public interface UsersView {
    void showUsers(List<GBUserDetialInfo> users);

    void onLoadFailed();

    void onFollowSuccess();

    void onFollowFailed();
}
