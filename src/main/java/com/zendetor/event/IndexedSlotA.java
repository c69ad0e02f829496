package com.zendetor.event;

/**
 * 索引槽A
 *
 */
public class IndexedSlotA
{
    /**
     * Plain mutable holder; index starts at 0 and payload at null.
     */
    public int index;

    public Object payload;

    /**
     * 创建一个索引槽
     */
    public IndexedSlotA()
    {
    }
}
