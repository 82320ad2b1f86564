/*
 * Reads the JVM's system properties, lower-cases them independently of locale, and stores the
 * normalised OS type, OS and JVM bitness, CPU family and version strings in static fields returned
 * by the getters. Getters give null or 0 until detect has run. Each property that cannot be
 * classified adds one to err_cnt and one line to err_msg. detect returns that count, so 0 means
 * every value needed to pick a native library was set.
 */
package com.mellato.cmntools.util;

import java.util.Locale;

/**
 * Standardized system environment
 * info: os type,os_ver,os bit(32,64),jvm vendor,jvm version,jvm bit
 */
public class OS_JVM {

	static String os_type=null;
	static String os_ver=null;
	static int os_32_64=0;
	static String jvm_vt=null;
	static String jvm_ver=null;
	static int jvm_32_64=0;
	static int err_cnt=0;
	static String err_msg=null;
	/**
	 * CPU family: "ppc" on AIX, otherwise "x86" or "arm".
	 */
	static String osArch=null;

	public static final String getOs_type(){ return os_type; }
	public static final String getOs_ver(){ return os_ver; }
	public static final int getOs_32_64(){ return os_32_64; }
	public static final String getJvm_vt(){ return jvm_vt; }
	public static final String getJvm_ver(){ return jvm_ver; }
	public static final int getJvm_32_64(){ return jvm_32_64; }
	public static final int getErr_cnt(){ return err_cnt; }
	public static final String getErr_msg(){ return err_msg; }
	public static final String getOs_arch() { return osArch; }

	public static int detect(){
		// Only the error state is reset; values from an earlier call stay unless overwritten, and
		// an already set osArch skips the mapping below.
		err_cnt=0 ; err_msg = "";

		String os_name = toLowerCase(System.getProperty("os.name"));
		String os_version = toLowerCase(System.getProperty("os.version"));
		String os_arch = toLowerCase(System.getProperty("os.arch"));
		String java_version =  toLowerCase(System.getProperty("java.version"));
		String jvm_arch_dm3264 = toLowerCase(System.getProperty("sun.arch.data.model"));

		os_ver = os_version ;
		StringBuffer sb = new StringBuffer();

		if( os_name.equals( "aix" ) ){
			os_type = "aix";
			osArch="ppc";
			// On AIX, "ppc" and any arch containing "64" count as 64-bit.
			if( os_arch.equals("ppc") || os_arch.equals("ppc64") || os_arch.indexOf("64") >=0 )
				os_32_64 = 64 ;
			else if( os_arch.indexOf("32") >=0 )
				os_32_64 = 32 ;
			else {
				err_cnt++ ;
				sb.append("不能判断32位还是64位的操作系统：" + System.getProperty("os.arch") + "\n");
			}
		}
		else if( os_name.equals( "linux" ) ){
			os_type = "linux";
			// The "64" test runs first, so a value containing both "32" and "64" is classed as
			// 64-bit.
			if( os_arch.equals("x86_64") || os_arch.equals("amd64") || os_arch.indexOf("64") >=0 )
				os_32_64 = 64 ;
			else if( os_arch.equals("x86") || os_arch.equals("i386") || os_arch.indexOf("32") >=0 )
				os_32_64 = 32 ;
			else {
				err_cnt++ ;
				sb.append("不能判断32位还是64位的操作系统：" + System.getProperty("os.arch") + "\n");
			}
		}
		else if( os_name.equals( "hp-ux" ) ){
			os_type = "hpux";
			if( os_arch.equals("ia64n") || os_arch.equals("ia64w")  || os_arch.startsWith("pa_risc2.") )
				os_32_64 = 64 ;
			else {
				err_cnt++ ;
				sb.append("不能判断32位还是64位的操作系统：" + System.getProperty("os.arch") + "\n");
			}
		}
		else if( os_name.startsWith( "windows" ) ){
			os_type = "windows";
			if( os_arch.equals("x86_64") || os_arch.equals("amd64") || os_arch.indexOf("64") >=0 )
				os_32_64 = 64 ;
			else if( os_arch.equals("x86") || os_arch.indexOf("32") >=0 )
				os_32_64 = 32 ;
			else {
				err_cnt++ ;
				sb.append("不能判断32位还是64位的操作系统：" + System.getProperty("os.arch") + "\n");
			}
		}
		else {
			err_cnt++ ;
			sb.append("不支持的操作系统：" + System.getProperty("os.name") + "\n");
		}

		if(null==osArch) {
			// Matching is by prefix, so "amd64" and "x86_64" map to "x86", and "aarch64" maps to
			// "arm".
			if(os_arch.startsWith("x86") || os_arch.startsWith("amd") || os_arch.startsWith("i386") )
				osArch="x86";
			else if( os_arch.startsWith("arm") || os_arch.startsWith("aarch") )
				osArch="arm";
			else {
				err_cnt++ ;
				sb.append("不能判断cpu架构的操作系统：" + System.getProperty("os.arch") + "\n");
			}
		}
		jvm_ver = java_version ;
		// JVM bitness comes from sun.arch.data.model, separately from OS bitness; any value other
		// than "32" or "64" counts as an error.
		if ("64".equals(jvm_arch_dm3264))
			jvm_32_64 = 64 ;
		else if ("32".equals(jvm_arch_dm3264))
			jvm_32_64 = 32 ;
		else {
			err_cnt++ ;
			sb.append("不能判断32位还是64位的JVM：" + System.getProperty("sun.arch.data.model") + "\n");
		}

		err_msg = sb.toString();
		return err_cnt;
	}
	private static String toLowerCase(String s){
		// Locale.ENGLISH keeps results such as "windows" stable under locales whose lower-case
		// rules differ, like Turkish.
		if( s == null )
			return null;
		// locale-independent lower case
		return s.toLowerCase(Locale.ENGLISH);
	}
	/**
	 * Prints detect's error count and messages as a quick check of the current platform.
	 */
	public static void main( String[] args ){
		int rc = detect();
		System.out.println("rc=" + rc + ", err_msg=[" + getErr_msg() + "]");
	}
}
