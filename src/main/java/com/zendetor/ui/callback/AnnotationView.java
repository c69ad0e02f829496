package com.zendetor.ui.callback;

import com.zendetor.bean.AnnotationTemplate;

/**
 * onShown and onDismissed tell when the popup has appeared and when it has gone.
 */
public interface AnnotationView {

    void onShown();

    void showMessage(String s);

    void onDismissed();

    void onGoThere(AnnotationTemplate template);

}
