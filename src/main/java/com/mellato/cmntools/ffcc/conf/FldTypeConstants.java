/*
 * Single-letter field type codes for a field's fldType, split into an EBCDIC group (open,
 * character, graphic, packed and zoned decimal, timestamp) and a general group (character,
 * numeric, date, timestamp). Case matters, because a lowercase letter marks the variable-length
 * variant of the matching uppercase code, for example "A" for character and "a" for varying
 * character.
 */
package com.mellato.cmntools.ffcc.conf;

/**
 * 
 * 描述：字段类型
 * 
 * 
 */
public final class FldTypeConstants {
    
    ///////////////////////////////////EBCDIC类型///////////////////////
    
    /**
     * EBCDIC类型OPEN字段
     */
    public static final String EBCDIC_OPEN = "O";

    /**
     * EBCDIC类型VAROPEN字段
     */
    public static final String EBCDIC_VAROPEN = "o";

    /**
     * EBCDIC类型字符字段
     */
    public static final String EBCDIC_CHAR = "A";

    /**
     * EBCDIC类型变长字符字段
     */
    public static final String EBCDIC_VARCHAR = "a";
    
    /**
     * EBCDIC类型GRAPHIC字段
     */   
    public static final String EBCDIC_GRAPHIC = "G";
    
    /**
     * EBCDIC类型VARGRAPHIC字段
     */ 
    public static final String EBCDIC_VARGRAPHIC = "g";

    /**
     * EBCDIC类型数字字段 - PACKED DECIMAL
     */
    public static final String PACKED_DECIMAL = "P";

    /**
     * EBCDIC类型数字字段 - ZONED DECIMAL
     */
    public static final String ZONED_DECIMAL = "S";

    /**
     * EBCDIC类型时间字段
     */
    public static final String EBCDIC_TIMESTAMP = "Z";
    
    ///////////////////////////////////通用类型////////////////////////////////
    
    /**
     * 字符类型字段
     */
    public static final String CHAR = "C";
    
    /**
     * 数字类型字段
     */
    public static final String NUMERIC = "N";


    /**
     * 日期型字段
     */
    public static final String DATE = "D";

    /**
     * 时间型字段
     */
    public static final String TIMESTAMP = "T";
    
    /**
     * The private constructor prevents instances; the class holds only constants.
     */
    private FldTypeConstants() {

    }
    
}
