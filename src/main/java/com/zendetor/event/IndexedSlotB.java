package com.zendetor.event;

/**
 * 索引槽B
 *
 */
public class IndexedSlotB
{
    /**
     * Plain mutable holder; index starts at 0 and payload at null.
     */
    public int index;

    public Object payload;

    /**
     * 创建一个索引槽
     */
    public IndexedSlotB()
    {
    }
}
