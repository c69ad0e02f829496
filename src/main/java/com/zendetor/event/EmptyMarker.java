package com.zendetor.event;

/**
 * 空事件标记
 */
public class EmptyMarker
{
    /**
     * 创建一个空事件标记
     */
    public EmptyMarker()
    {

    }
}
