/*
 * Holds a plist array's values in file order. PlistBuilder fills it through the package-private
 * add, and readers use size and objectAt.
 */
package com.zendetor.tool.plist;

import java.util.ArrayList;
import java.util.List;

/**
 * plist的array
 */
public class PlistArray extends FrameParam {

    private final List<FrameParam> items = new ArrayList<>();

    PlistArray() {
        super("array", null);
    }

    void add(FrameParam item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public FrameParam objectAt(int index) {
        // An index outside 0..size()-1 throws, as List.get does.
        return items.get(index);
    }
}
