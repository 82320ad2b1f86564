/*
 * Alignment codes "L" and "R" for a field's align value; the class cannot be instantiated.
 */
package com.mellato.cmntools.ffcc.conf;

/**
 * 
 * 描述：对齐方式
 * 
 * 
 */
public final class AlignConstants {
    /**
     * 左对齐
     */
    public static final String LEFT = "L";

    /**
     * 右对齐
     */
    public static final String RIGHT = "R";

    private AlignConstants() {

    }   
}
