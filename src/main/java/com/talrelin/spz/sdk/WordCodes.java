/*
 * Immutable holder for one word's forms: the word itself, its formal Unicode code point and the
 * hex PUA codes mapped to it. The constructor keeps the array reference it is given and getPua
 * returns that same array.
 */
package com.talrelin.spz.sdk;

/**
 * 字词的各种编码形式：原字、FUC码(正式Unicode码点)、PUA码。
 */
public class WordCodes {

    /**
     * 原字
     */
    private final String word;

    /**
     * FUC码：原字为PUA字符时为其正式Unicode码点，否则为原字的码点
     */
    private final int fuc;

    /**
     * FUC码对应的PUA码(十六进制)，没有时为空数组
     */
    private final String[] pua;

    public WordCodes(String word, int fuc, String[] pua) {
        this.word = word;
        this.fuc = fuc;
        this.pua = pua;
    }

    public String getWord() {
        return word;
    }

    public int getFuc() {
        return fuc;
    }

    public String[] getPua() {
        return pua;
    }

}
