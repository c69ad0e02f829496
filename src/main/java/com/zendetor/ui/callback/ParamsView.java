package com.zendetor.ui.callback;

import java.util.Map;

public interface ParamsView {
    /**
     * The third-party profile of the signed-in user, as string-to-string pairs.
     */
    void onUserInfo(Map<String, String> params);
}
