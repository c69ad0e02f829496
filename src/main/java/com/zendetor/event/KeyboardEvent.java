package com.zendetor.event;

/**
 * 软键盘弹出或收起的事件
 *
 */
public class KeyboardEvent
{
    /**
     * Both setters return this so calls chain; visibleHeight starts at 0, keyboardShown at false.
     */
    private int visibleHeight;
    private boolean keyboardShown = false;

    /**
     * 设置可见区域高度
     *
     * @param visibleHeight 可见区域高度
     * @return 当前事件
     */
    public KeyboardEvent withVisibleHeight(final int visibleHeight)
    {
        this.visibleHeight = visibleHeight;

        return this;
    }

    /**
     * 设置软键盘是否弹出
     *
     * @param keyboardShown 软键盘是否弹出
     * @return 当前事件
     */
    public KeyboardEvent withKeyboardShown(final boolean keyboardShown)
    {
        this.keyboardShown = keyboardShown;

        return this;
    }
}
