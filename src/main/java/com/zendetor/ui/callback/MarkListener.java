/*
 * Callbacks for map mark data and the offline package: the nearest mark and listed marks, mark
 * details, templates, download start, progress, failure and readiness, plus version, notices,
 * scene label and error results.
 */
package com.zendetor.ui.callback;

import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.MarkDetailInfo;
import com.zendetor.bean.MarkPoint;

import java.util.List;

public interface MarkListener {

    /**取得最近景点*/
    void onNearestMarkLoaded(MarkPoint markPoint);

    void onMarkDetailLoaded(MarkDetailInfo markInfo);

    /**
     * The part of the package downloaded so far, in percent; no range is enforced here.
     */
    void onDownloadProgress(float percent);

    void onMarksLoaded(List<MarkPoint> data);

    void onTemplatesLoaded(List<AnnotationTemplate> data);

    void onPackageReady();

    void onDownloadFailed();

    void onDownloadStarted();

    void onErrorCode(String errcode);

    void onVersionLoaded(String body);

    void onSceneLabelFetched();

    void onPicGisLoaded(int dataVersion);

    void onMarkAdded(MarkPoint markPoint);

    void onNoticesLoaded(String notices);
}
