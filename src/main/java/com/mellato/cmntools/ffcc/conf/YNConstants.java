/*
 * Y and N codes, used to validate the CHARFLDDQM attribute.
 */
package com.mellato.cmntools.ffcc.conf;

public final class YNConstants {
	private YNConstants(){};
	
	public static final String YES = "Y"; 
	public static final String NO = "N";   
	
}
