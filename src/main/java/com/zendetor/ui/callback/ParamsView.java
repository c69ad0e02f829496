package com.zendetor.ui.callback;

import java.util.Map;

public interface ParamsView {
    /**
     * Parameters arrive as string-to-string pairs.
     */
    void showParams(Map<String, String> params);
}
