package com.zendetor.tool.plist;

/**
 * 一个plist值: 标签名(string, integer, real, true, false, date, data, array, dict)和标量的文本。
 */
public class FrameParam {

    public final String type;
    public final String text;

    FrameParam(String type, String text) {
        this.type = type;
        this.text = text;
    }
}
