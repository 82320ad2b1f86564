package com.mellato.cmntools.ffcc.conf;

/**
 * 
 * 描述：文件类型
 * 
 * 
 */
public final class FileTypeConstants {
        
    /**
     * 行文件 - AS400
     */
    public static final String AS400 = "A";

    /**
     * 行文件 - UNIX
     */
    public static final String UNIX = "U";
    
    /**
     * 行文件 - LINUX
     */
    public static final String LINUX = "L";
    
    /**
     * 行文件 - Windows
     */
    public static final String WINDOWS = "W";
    
    /**
     * 行文件 - DOS
     */
    public static final String DOS = "D";
    
    /**
     * 行文件 - UNIX/Windows
     */
    public static final String UNIX_WINDOWS = "U";
    
    /**
     * 行文件 - Mac
     */
    public static final String MAC = "M";
    
    /**
     * Holds only single-character, case-sensitive codes. The private constructor blocks
     * instantiation.
     */
    private FileTypeConstants() {

    }
}
