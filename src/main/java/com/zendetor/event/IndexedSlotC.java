package com.zendetor.event;

/**
 * 索引槽C
 *
 */
public class IndexedSlotC
{
    /**
     * No constructor is declared, so only the implicit default one exists.
     */
    public int index;

    public Object payload;
}
