/*
 * Format type codes "PF" and "outer" for a FileDS fmtType; the class cannot be instantiated.
 */
package com.mellato.cmntools.ffcc.conf;

/**
 * 
 * 描述：格式化类型
 * 
 * 
 */
public final class FmtTypeConstants {

    /**
     * FMT类型 - PF
     */
    public static final String PF = "PF";
    
    /**
     * FMT类型 - outer
     */
    public static final String OUTER = "outer";
    
    private FmtTypeConstants() {

    }
}
