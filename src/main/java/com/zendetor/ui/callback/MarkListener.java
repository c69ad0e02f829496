package com.zendetor.ui.callback;

import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.MarkDetailInfo;
import com.zendetor.bean.MarkPoint;

import java.util.List;

/**
 * EmptyMarkListener implements every method as a no-op. A method added here must also be added
 * there.
 */
public interface MarkListener {

    /**指针被选中*/
    void onMarkSelected(MarkPoint markPoint);

    void onMarkDetailLoaded(MarkDetailInfo markInfo);

    /**
     * The scale is passed through as a float, and no range is enforced here.
     */
    void onScaleChanged(float scale);

    void onMarksLoaded(List<MarkPoint> data);

    void onTemplatesLoaded(List<AnnotationTemplate> data);

    void onMarkCleared();

    void onEditStart();

    void onReset();

    void onTitleSet(String title);

    void onUrlSet(String url);

    void onDismiss();

    void onMarkTypeChanged(int type);

    void onMarkAdded(MarkPoint markPoint);

    void onError(String msg);
}
