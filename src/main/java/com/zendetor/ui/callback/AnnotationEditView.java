package com.zendetor.ui.callback;

import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.MarkPoint;

import java.util.ArrayList;

public interface AnnotationEditView {


    void onTemplateSelected(AnnotationTemplate template);

    void onSave();
    void onTemplateSaved(AnnotationTemplate template);
    void onCancel();
    void onClear();

    /**
     * A nested list: the outer list holds the paths, and each inner list holds one path's points.
     */
    void onPathsLoaded(ArrayList<ArrayList<MarkPoint>> paths);
    void onIndexSelected(int index);
}
