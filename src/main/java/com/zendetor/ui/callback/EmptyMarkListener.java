package com.zendetor.ui.callback;

import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.MarkDetailInfo;
import com.zendetor.bean.MarkPoint;

import java.util.List;

/**
 * 什么都不做
 */
public class EmptyMarkListener implements MarkListener {
    /**
     * Every callback is empty. Subclasses override only what they need, and the rest do nothing.
     */
    @Override
    public void onMarkSelected(MarkPoint markPoint) {
    }

    @Override
    public void onMarkDetailLoaded(MarkDetailInfo markInfo) {
    }

    @Override
    public void onScaleChanged(float scale) {
    }

    @Override
    public void onMarksLoaded(List<MarkPoint> data) {
    }

    @Override
    public void onTemplatesLoaded(List<AnnotationTemplate> data) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTitleSet(String title) {

    }

    @Override
    public void onUrlSet(String url) {

    }

    @Override
    public void onMarkCleared() {
    }

    @Override
    public void onEditStart() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onError(String msg) {
    }

    @Override
    public void onMarkAdded(MarkPoint markPoint) {
    }

    @Override
    public void onMarkTypeChanged(int markType) {
    }
}
