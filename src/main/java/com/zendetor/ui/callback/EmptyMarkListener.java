/*
 * MarkListener in which every method has an empty body. Extending it lets a subclass override only
 * the callbacks it needs, and any callback not overridden is ignored.
 */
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
     * Each override ignores its argument, null included, so callback data can never make an
     * instance fail.
     */
    @Override
    public void onNearestMarkLoaded(MarkPoint markPoint) {
    }

    @Override
    public void onMarkDetailLoaded(MarkDetailInfo markInfo) {
    }

    @Override
    public void onDownloadProgress(float percent) {
    }

    @Override
    public void onMarksLoaded(List<MarkPoint> data) {
    }

    @Override
    public void onTemplatesLoaded(List<AnnotationTemplate> data) {
    }

    @Override
    public void onDownloadStarted() {
    }

    @Override
    public void onErrorCode(String errcode) {

    }

    @Override
    public void onVersionLoaded(String body) {

    }

    @Override
    public void onPackageReady() {
    }

    @Override
    public void onDownloadFailed() {
    }

    @Override
    public void onSceneLabelFetched() {
    }

    @Override
    public void onNoticesLoaded(String notices) {
    }

    @Override
    public void onMarkAdded(MarkPoint markPoint) {
    }

    @Override
    public void onPicGisLoaded(int dataVersion) {
    }
}
