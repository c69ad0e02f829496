/*
 * Maps plist keys to values in insertion order. A repeated key keeps its first position but takes
 * the later value.
 */
package com.zendetor.tool.plist;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * plist的dict, 按文件中的顺序
 */
public class PlistDict extends FrameParam {

    private final Map<String, FrameParam> entries = new LinkedHashMap<>();

    PlistDict() {
        super("dict", null);
    }

    void put(String key, FrameParam value) {
        entries.put(key, value);
    }

    public Map<String, FrameParam> getEntries() {
        // The live map is returned, so changes made by callers show up in this dict.
        return entries;
    }
}
