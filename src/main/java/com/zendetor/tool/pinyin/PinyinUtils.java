/*
 * Builds the initials of Chinese text by reusing PinyinConverter.spell and its shared format.
 */
package com.zendetor.tool.pinyin;

/**
 * 拼音工具
 */
public class PinyinUtils {

    /** 每个汉字取拼音首字母(如 "古镇" -> "gz"), 其他字符原样保留 */
    public static String toPinyin(String text) {
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = PinyinConverter.spell(c);
            // For a character with several readings, the initial of the first reading is used.
            result.append(pinyin != null ? pinyin[0].charAt(0) : c);
        }
        return result.toString();
    }
}
