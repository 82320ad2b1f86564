package com.talrelin.spz.sdk;

/**
 * 本示例异常定义类。
 */
public class SPZException extends Exception {

    /**
     * Fixed serial version keeps serialized instances of this exception readable across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param msg
     */
    public SPZException(String msg) {
        super(msg);
    }

    /**
     * @param msg
     * @param e
     */
    public SPZException(String msg, Exception e) {
        super(msg, e);
    }

}
