package com.zendetor.event;

/**
 * 空事件对象
 */
public class EmptySlot
{
    /**
     * 创建一个EmptySlot
     */
    public EmptySlot()
    {

    }
}
