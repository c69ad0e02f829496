package com.zendetor.ui.callback;

// 提交结果回调
public interface RefreshableView {
    /** 提交成功*/
    void onSubmitSuccess();

    /** 提交失败*/
    void onSubmitFailed();
}
