package com.zendetor.ui.callback;

// 可以刷新的组件
public interface RefreshableView {
    /** 显示加载动画*/
    void showProgress();

    /** 隐藏加载动画*/
    void hideProgress();
}
