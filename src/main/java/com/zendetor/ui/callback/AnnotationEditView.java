/*
 * Callbacks for the annotation editing screen: template selection, the search panel showing and
 * hiding, loaded mark-point paths, and a chosen index.
 */
package com.zendetor.ui.callback;

import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.MarkPoint;

import java.util.ArrayList;

public interface AnnotationEditView {


    void onTemplateSelected(AnnotationTemplate template);

    void onSearchHidden();
    void onTemplatePicked(AnnotationTemplate template);
    void onSearchInputClicked();
    void onSearchShown();

    void onPathsLoaded(ArrayList<ArrayList<MarkPoint>> paths);
    void onIndexSelected(int index);
}
