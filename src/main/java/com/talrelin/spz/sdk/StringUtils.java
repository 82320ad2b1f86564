/*
 * Small string checks and code-point helpers; cp2String and cpLen treat a supplementary character
 * such as U+20000 as one code point although it takes two chars.
 */
package com.talrelin.spz.sdk;

/**
 * 字符串工具类。
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * 字符串是否为null或空串。
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 字符串是否非空。
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Unicode码点转为字符串。
     */
    public static String cp2String(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * 字符串的码点个数。
     */
    public static int cpLen(String str) {
        return str.codePointCount(0, str.length());
    }

}
