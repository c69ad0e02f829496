/*
 * Turns Chinese text into pinyin through pinyin4j. One shared instance holds an input string:
 * setInput stores it and getResult converts it, so callers must make the two calls in that order.
 * Both methods are synchronized, but another thread's setInput between the two calls still
 * replaces the input. spell does the per-character lookup, and PinyinUtils uses it too.
 */
package com.zendetor.tool.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音: 输入中的每个汉字换成它的全拼(小写, 不带声调), 其他字符原样保留。
 */
public class PinyinConverter {

    private static final PinyinConverter instance = new PinyinConverter();

    /**
     * Shared with PinyinUtils through spell: output is lowercase, has no tone marks, and writes ü
     * as v.
     */
    static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * setInput must receive a non-null string, because getResult calls toCharArray on it.
     */
    private String input = "";

    public static PinyinConverter getInstance() {
        return instance;
    }

    public synchronized void setInput(String input) {
        this.input = input;
    }

    public synchronized String getResult() {
        StringBuilder result = new StringBuilder();
        for (char c : input.toCharArray()) {
            String[] pinyin = spell(c);
            // For a character with several readings, only the first reading pinyin4j returns is
            // appended.
            result.append(pinyin != null ? pinyin[0] : String.valueOf(c));
        }
        return result.toString();
    }

    /** 一个汉字的各个读音; 不是汉字时为null */
    static String[] spell(char c) {
        try {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // An empty array also becomes null, so callers only need a null check before reading
            // pinyin[0].
            return pinyin != null && pinyin.length > 0 ? pinyin : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // pinyin4j throws this for an invalid output-format combination. FORMAT is fixed in
            // the static block, so the exception is wrapped as unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
