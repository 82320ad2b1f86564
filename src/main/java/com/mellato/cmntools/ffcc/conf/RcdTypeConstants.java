/*
 * Record-type codes for RCDTYPE: F is fixed-length, V is variable-length.
 */
package com.mellato.cmntools.ffcc.conf;

/**
 * 记录类型常量定义类
 */

public final class RcdTypeConstants {
	private RcdTypeConstants(){};
	
	public static final String FIXEDLEN = "F"; //定长记录无分隔符格式
	public static final String VARLEN = "V";   //变长记录有字段分隔符格式
	
}
