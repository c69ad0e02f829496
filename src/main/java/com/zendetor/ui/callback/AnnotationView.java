package com.zendetor.ui.callback;

import com.zendetor.bean.AnnotationTemplate;

/**
 * showEmpty and hideEmpty form a pair that toggles the empty state.
 */
public interface AnnotationView {

    void showEmpty();

    void showMessage(String s);

    void hideEmpty();

    void showTemplate(AnnotationTemplate template);

}
