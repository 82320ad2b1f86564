/*
 * Exposes text-conversion and rare-character helpers whose work is done by static methods of
 * com.mellato.cmntools.util.JniFuncs, which is reached only through reflection and has no
 * compile-time reference here. The static initializer looks for JniFuncs through the parent of the
 * system class loader, then the system loader, then this class's own loader, and keeps the first
 * hit in clsJniFuncs. Each wrapper looks up its Method once, caches it in methodMap, invokes it
 * statically and turns every reflection failure into a RuntimeException. The string helpers
 * further down are plain Java loops built on isRareChar and getFUC4PUA: rare-character detection,
 * `H escaping and unescaping, and name normalization and comparison.
 */
package com.mellato.cmntools.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JniUtils {
    private static final Logger logger = LoggerFactory.getLogger(JniUtils.class);

    /**
     * JNI工具函数类(Class)对象, 用它来调JNI(java native interface)函数.
     */
    private static Class<?> clsJniFuncs = null;

    /**
     * Cache of reflected JniFuncs methods keyed by name. Overloaded names get a parameter-count
     * suffix (bufConv6, bufConv9, fmtCENameStr2, fmtCENameStr5) so that each overload keeps its
     * own entry. It is assigned at the end of the static block whether or not JniFuncs was found.
     */
    private static ConcurrentHashMap<String, Method> methodMap = null;

    static {
        // 依次用扩展类加载器、系统类加载器、当前类的加载器尝试加载JniFuncs类
        ClassLoader sysCL = ClassLoader.getSystemClassLoader();
        // extCL is the parent of sysCL and is tried first, so a JniFuncs visible to the parent is
        // preferred over one on the application class path.
        ClassLoader extCL = sysCL.getParent();
        logger.debug( "===== sysCL:{}", sysCL.toString());
        logger.debug( "===== extCL:{}", extCL.toString());

        try {
            // initialize is true, so the static initializer of JniFuncs runs here. Only
            // ClassNotFoundException is caught, so an error thrown by that initializer propagates
            // and fails the initialization of this class as well.
            clsJniFuncs = Class.forName("com.mellato.cmntools.util.JniFuncs", true, extCL);
        }
        catch (ClassNotFoundException e) {
            // 继续尝试下一个类加载器
        }

        // Each later attempt runs only while clsJniFuncs is still null, so the first loader that
        // finds the class wins and the later ones are skipped.
        if (clsJniFuncs == null) {
            try {
                clsJniFuncs = Class.forName("com.mellato.cmntools.util.JniFuncs", true, sysCL);
            }
            catch (ClassNotFoundException e) {
                logger.warn("??? {} 未找到com.mellato.cmntools.util.JniFuncs类，再继续.", sysCL);
                logger.debug("??? ", e);
            }
        }

        if (clsJniFuncs == null) {
            try {
                // The one-argument forName uses the loader that defined this class, the last of
                // the three candidates.
                clsJniFuncs = Class.forName("com.mellato.cmntools.util.JniFuncs");
                logger.debug("*** @MyUtils: clsJniFuncs ClassLoader={}", clsJniFuncs.getClassLoader());
            }
            catch (ClassNotFoundException e) {
                String errmsg = "??? " + MyUtils.class.getClassLoader() + " 找不到 com.mellato.cmntools.util.JniFuncs类!";

                // The failure is only logged and printed; clsJniFuncs stays null and the first
                // wrapper call then fails with a NullPointerException from clsJniFuncs.getMethod,
                // which none of the wrappers' catch clauses handles.
                logger.error(errmsg);
                System.err.println(errmsg);
                e.printStackTrace();

                logger.error("??? ", e);
            }
        }

        // The map is created even when no loader found JniFuncs, so methodMap itself is never null
        // after class initialization.
        methodMap = new ConcurrentHashMap<String, Method>();
    }

    /**
     * Utility class: Private constructor
     *
     * @throws AssertionError
     */
    private JniUtils() {
        throw new AssertionError();
    }

    /**
     * Calls JniFuncs.newString(byte[], int, int, String, String) and returns its String. Every
     * wrapper below follows the same steps: fetch the Method from methodMap or look it up with the
     * exact parameter types and cache it, then invoke it with a null receiver because the target
     * is static.
     */
    public static String newString(byte[] bytes, int offset, int length, String charsetName, String ccOpts) throws IndexOutOfBoundsException, UnsupportedEncodingException {

        try {
            Method method = methodMap.get("newString");
            // Two threads may both miss the cache and both look the method up; they store an
            // equivalent Method under the same key, so the race only repeats the lookup.
            if (method == null) {
                // The Class array must match the target signature exactly, with primitive
                // int.class rather than Integer.class; any mismatch ends in NoSuchMethodException.
                method = clsJniFuncs.getMethod("newString", new Class<?>[]{byte[].class, int.class, int.class, String.class, String.class});
                methodMap.put("newString", method);
            }
            // Primitive arguments are boxed for invoke and unboxed again by reflection to fit the
            // int parameters.
            final Object obj = method.invoke(null, bytes, offset, length, charsetName, ccOpts);

            return (String)obj;
        } catch (SecurityException e) {
            // Each reflection failure prints its stack trace and is rethrown unchecked, with the
            // exception class name as the message and the original kept as the cause.
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            // An exception thrown inside JniFuncs arrives wrapped. The new RuntimeException
            // carries that exception's message after the InvocationTargetException: prefix, or the
            // wrapper's own message if there is no target. As a result, the declared
            // IndexOutOfBoundsException and UnsupportedEncodingException reach callers only inside
            // this RuntimeException.
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Returns the byte array that JniFuncs.getBytesOfString makes from s with charsetName and
     * ccOpts, using the same lookup, cache and error mapping as newString.
     */
    public static byte[] getBytesOfString(String s, String charsetName, String ccOpts) throws IndexOutOfBoundsException {

        try {
            Method method = methodMap.get("getBytesOfString");
            if (method == null) {
                method = clsJniFuncs.getMethod("getBytesOfString", new Class<?>[]{String.class, String.class, String.class});
                methodMap.put("getBytesOfString", method);
            }
            final Object obj = method.invoke(null, s, charsetName, ccOpts);

            return (byte[])obj;
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Returns JniFuncs.includeHz(inputStr). invoke boxes the primitive boolean result as a
     * Boolean, which is unboxed here.
     */
    public static boolean includeHz(String inputStr) {

        try {
            Method method = methodMap.get("includeHz");
            if (method == null) {
                method = clsJniFuncs.getMethod("includeHz", new Class<?>[]{String.class});
                methodMap.put("includeHz", method);
            }
            final Object obj = method.invoke(null, inputStr);

            return ((Boolean) obj).booleanValue();
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Asks JniFuncs whether codePoint is rare under opt. Every rare-character helper below calls
     * this once per code point it examines, so a string of n code points costs up to n reflective
     * calls, each served from the cached Method after the first.
     */
    public static boolean isRareChar(int codePoint, String opt) {

        try {
            Method method = methodMap.get("isRareChar");
            if (method == null) {
                method = clsJniFuncs.getMethod("isRareChar", new Class<?>[]{int.class, String.class});
                methodMap.put("isRareChar", method);
            }
            // codePoint is autoboxed to Integer for invoke and unboxed to int by reflection to
            // match the int.class parameter.
            final Object obj = method.invoke(null, codePoint, opt);

            return ((Boolean) obj).booleanValue();
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Maps a code point through JniFuncs.getFUC4PUA. formatCname2 feeds it private use code points
     * and passes the int result straight to Character.toChars.
     */
    public static int getFUC4PUA(int codePoint) {

        try {
            Method method = methodMap.get("getFUC4PUA");
            if (method == null) {
                method = clsJniFuncs.getMethod("getFUC4PUA", new Class<?>[]{int.class});
                methodMap.put("getFUC4PUA", method);
            }
            final Object obj = method.invoke(null, codePoint);

            return ((Integer) obj).intValue();
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Returns the String that JniFuncs.getPUAs4FUC gives for fuc, looked up and cached under its
     * own name like the other wrappers.
     */
    public static String getPUAs4FUC(int fuc) {

        try {
            Method method = methodMap.get("getPUAs4FUC");
            if (method == null) {
                method = clsJniFuncs.getMethod("getPUAs4FUC", new Class<?>[]{int.class});
                methodMap.put("getPUAs4FUC", method);
            }
            final Object obj = method.invoke(null, fuc);

            return (String)obj;
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Returns the text that JniFuncs.getErrCodeText gives for errCode, looked up and cached like
     * the other wrappers.
     */
    public static String getErrCodeText(int errCode) {

        try {
            Method method = methodMap.get("getErrCodeText");
            if (method == null) {
                method = clsJniFuncs.getMethod("getErrCodeText", new Class<?>[]{int.class});
                methodMap.put("getErrCodeText", method);
            }
            final Object obj = method.invoke(null, errCode);

            return (String)obj;
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Hands the input slice (inBuf from inOffset for inLen bytes), both charset names, the output
     * buffer with outOffset and outSize, and ccOpts to JniFuncs.bufConv, and returns the int it
     * gives back unchanged.
     */
    public static int bufConv(String fromCharset, byte[] inBuf, int inOffset, int inLen, String toCharset, byte[] outBuf, int outOffset, int outSize, String ccOpts) throws UnsupportedEncodingException {

        try {
            // Cached under bufConv9 so it does not collide with the six-parameter overload, which
            // is cached as bufConv6.
            Method method = methodMap.get("bufConv9");
            if (null == method) {
                method = clsJniFuncs.getMethod("bufConv", new Class<?>[]{String.class, byte[].class, int.class, int.class, String.class, byte[].class, int.class, int.class, String.class});
                methodMap.put("bufConv9", method);
            }
            final Object obj = method.invoke(null, fromCharset, inBuf, inOffset, inLen, toCharset, outBuf, outOffset, outSize, ccOpts);

            // The Integer returned by invoke is auto-unboxed to the int return type.
            return (Integer)obj;
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Six-parameter overload that returns the byte array produced by JniFuncs.bufConv, instead of
     * taking a caller-supplied output buffer.
     */
    public static byte[] bufConv(String fromCharset, byte[] inBuf, int inOffset, int inLen, String toCharset, String ccOpts) throws UnsupportedEncodingException {

        try {
            // Key bufConv6 keeps this overload's cached Method apart from the nine-parameter one
            // under bufConv9.
            Method method = methodMap.get("bufConv6");
            if (null == method) {
                method = clsJniFuncs.getMethod("bufConv", new Class<?>[]{String.class, byte[].class, int.class, int.class, String.class, String.class});
                methodMap.put("bufConv6", method);
            }
            final Object obj = method.invoke(null, fromCharset, inBuf, inOffset, inLen, toCharset, ccOpts);

            return (byte[])obj;
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Passes all twelve arguments in order to JniFuncs.txtFileConv and returns its int. Any
     * exception it throws, including the declared FileNotFoundException and IOException, comes
     * back as a RuntimeException from the InvocationTargetException branch.
     */
    public static int txtFileConv(String fromCharset, String fromFile, int fromFMRL, String toCharset, String toFile, int toFMRL, String ccOpts, String fcOpts, String sysId, String uuid, String logFile, int logLevel) throws FileNotFoundException, UnsupportedEncodingException, ArrayIndexOutOfBoundsException, IOException {

        try {
            Method method = methodMap.get("txtFileConv");
            if (method == null) {
                // The twelve parameter types must be listed in the same order as the arguments in
                // the invoke call below.
                method = clsJniFuncs.getMethod("txtFileConv", new Class<?>[]{String.class, String.class, int.class, String.class, String.class, int.class, String.class, String.class, String.class, String.class, String.class, int.class});
                methodMap.put("txtFileConv", method);
            }
            final Object obj = method.invoke(null, fromCharset, fromFile, fromFMRL, toCharset, toFile, toFMRL, ccOpts, fcOpts, sysId, uuid, logFile, logLevel);

            return ((Integer) obj).intValue();
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Returns the byte array that JniFuncs.stringToAS400FieldBytes builds from str and the field
     * parameters fldType, ccsid, fldLen, fldDec, fldBytes and ccOpts.
     */
    public static byte[] stringToAS400FieldBytes(String str, char fldType, int ccsid, int fldLen, int fldDec, int fldBytes, String ccOpts) throws UnsupportedEncodingException {

        try {
            Method method = methodMap.get("stringToAS400FieldBytes");
            if (null == method) {
                // fldType is a primitive char, so char.class is required; Character.class would
                // not match and would raise NoSuchMethodException.
                method = clsJniFuncs.getMethod("stringToAS400FieldBytes", new Class<?>[]{String.class, char.class, int.class, int.class, int.class, int.class, String.class});
                methodMap.put("stringToAS400FieldBytes", method);
            }
            final Object obj = method.invoke(null, str, fldType, ccsid, fldLen, fldDec, fldBytes, ccOpts);

            return (byte[])obj;
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Returns the String that JniFuncs.as400FieldBytesToString builds from as400Value starting at
     * offset, with the same field parameters as stringToAS400FieldBytes.
     */
    public static String as400FieldBytesToString(byte[] as400Value, int offset, char fldType, int ccsid, int fldLen, int fldDec, int fldBytes, String ccOpts) throws UnsupportedEncodingException {

        try {
            Method method = methodMap.get("as400FieldBytesToString");
            if (null == method) {
                method = clsJniFuncs.getMethod("as400FieldBytesToString", new Class<?>[]{byte[].class, int.class, char.class, int.class, int.class, int.class, int.class, String.class});
                methodMap.put("as400FieldBytesToString", method);
            }
            final Object obj = method.invoke(null, as400Value, offset, fldType, ccsid, fldLen, fldDec, fldBytes, ccOpts);

            return (String)obj;
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Passes inBuf, inLen, outBuf, outSize and ccOpts to JniFuncs.gb18030toUTF8 and returns its
     * int. Unlike bufConv, it takes no offset arguments.
     */
    public static int gb18030toUTF8(byte[] inBuf, int inLen, byte[] outBuf, int outSize, String ccOpts) {

        try {
            Method method = methodMap.get("gb18030toUTF8");
            if (null == method) {
                method = clsJniFuncs.getMethod("gb18030toUTF8", new Class<?>[]{byte[].class, int.class, byte[].class, int.class, String.class});
                methodMap.put("gb18030toUTF8", method);
            }
            final Object obj = method.invoke(null, inBuf, inLen, outBuf, outSize, ccOpts);

            return ((Integer) obj).intValue();
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Returns the String that JniFuncs.gb18030toString builds from the first inLen-related input
     * of inBuf with ccOpts, cached under its own name.
     */
    public static String gb18030toString(byte[] inBuf, int inLen, String ccOpts) {

        try {
            Method method = methodMap.get("gb18030toString");
            if (null == method) {
                method = clsJniFuncs.getMethod("gb18030toString", new Class<?>[]{byte[].class, int.class, String.class});
                methodMap.put("gb18030toString", method);
            }
            final Object obj = method.invoke(null, inBuf, inLen, ccOpts);

            return (String)obj;
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Passes inBuf, inLen, outBuf, outSize and ccOpts to JniFuncs.utf8toGB18030 and returns its
     * int, mirroring gb18030toUTF8 with the same parameter shape.
     */
    public static int utf8toGB18030(byte[] inBuf, int inLen, byte[] outBuf, int outSize, String ccOpts) {

        try {
            Method method = methodMap.get("utf8toGB18030");
            if (null == method) {
                method = clsJniFuncs.getMethod("utf8toGB18030", new Class<?>[]{byte[].class, int.class, byte[].class, int.class, String.class});
                methodMap.put("utf8toGB18030", method);
            }
            final Object obj = method.invoke(null, inBuf, inLen, outBuf, outSize, ccOpts);

            return ((Integer) obj).intValue();
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * Passes str, outBuf, outSize and ccOpts to JniFuncs.stringtoGB18030 and returns its int
     * result.
     */
    public static int stringtoGB18030(String str, byte[] outBuf, int outSize, String ccOpts) {

        try {
            Method method = methodMap.get("stringtoGB18030");
            if (null == method) {
                method = clsJniFuncs.getMethod("stringtoGB18030", new Class<?>[]{String.class, byte[].class, int.class, String.class});
                methodMap.put("stringtoGB18030", method);
            }
            final Object obj = method.invoke(null, str, outBuf, outSize, ccOpts);

            return ((Integer) obj).intValue();
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    public static String fmtCENameStr(String str, String opt) {

        try {
            // Cached as fmtCENameStr2 to keep it apart from the five-parameter overload, which is
            // cached as fmtCENameStr5.
            Method method = methodMap.get("fmtCENameStr2");
            if (null == method) {
                method = clsJniFuncs.getMethod("fmtCENameStr", new Class<?>[]{String.class, String.class});
                methodMap.put("fmtCENameStr2", method);
            }
            final Object obj = method.invoke(null, str, opt);

            return (String)obj;
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    public static String fmtCENameStr(String str) {
        // Calls the two-argument form with an empty option string.
        return JniUtils.fmtCENameStr(str, "");
    }

    /**
     * Byte-buffer overload: passes inBuf, charset, outBuf, outSize and opt to
     * JniFuncs.fmtCENameStr and returns its int.
     */
    public static int fmtCENameStr(byte[] inBuf, String charset, byte[] outBuf, int outSize, String opt) {

        try {
            Method method = methodMap.get("fmtCENameStr5");
            if (null == method) {
                method = clsJniFuncs.getMethod("fmtCENameStr", new Class<?>[]{byte[].class, String.class, byte[].class, int.class, String.class});
                methodMap.put("fmtCENameStr5", method);
            }
            final Object obj = method.invoke(null, inBuf, charset, outBuf, outSize, opt);

            return ((Integer) obj).intValue();
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("SecurityException", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            String msg = null;
            final Throwable targetEx = e.getTargetException();
            if(targetEx!=null) {
                msg = targetEx.getMessage();
            }
            else {
                msg = e.getMessage();
            }
            throw new RuntimeException("InvocationTargetException:" + msg, e);
        }

    }

    /**
     * 判断提供的字符串是否含有罕见字
     *
     * @param inputStr 分析的字符串
     * @param opt      选项
     * @return boolean true表示含有罕见字，false表示不含有罕见字
     */
    public static boolean includeRareCJK(String inputStr, String opt) {
        // A null string yields false; an empty string skips the loop and also yields false.
        if (inputStr == null) {
            return false;
        }

        int len = inputStr.length();
        // i advances by Character.charCount, so a surrogate pair is read as one code point. For a
        // string of 'a' followed by U+20BB7 (length 3), the loop checks 'a' at 0, U+20BB7 at 1,
        // then stops at 3.
        for (int i = 0, codePoint; i < len; i += Character.charCount(codePoint)) {
            codePoint = inputStr.codePointAt(i);
            // Returns at the first rare code point, so later characters are never checked.
            if (isRareChar(codePoint, opt)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Like includeRareCJK, but an escape of backquote, H and five more characters also counts when
     * the value it names is rare.
     */
    public static boolean includeRareCJKorEscMean(String inputStr, String opt) {
        if (inputStr == null) {
            return false;
        }

        int len = inputStr.length();
        for (int i = 0, codePoint; i < len; i += Character.charCount(codePoint)) {
            codePoint = inputStr.codePointAt(i);
            if (isRareChar(codePoint, opt)) {
                return true;
            } else if (codePoint == '`' && i + 6 < len && inputStr.codePointAt(i + 1) == 'H'
                    && inputStr.codePointAt(i + 2) >= '0' && inputStr.codePointAt(i + 2) <= '3') {
                // The escape test needs a backquote, then H, then a digit 0 to 3, and i + 6 < len
                // so that seven characters from i exist. For example, "`H20BB7" at i = 0 in a
                // string of length 7 passes. hexStr2int gets the start i + 2 and 5, and only a
                // positive result is checked with isRareChar. The loop does not jump past an
                // escape, so its characters are still checked one by one afterwards.
                int ucp = MyUtils.hexStr2int(inputStr, i + 2, 5);
                if (ucp > 0 && isRareChar(ucp, opt)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean includeRareCJKorPUA(String inputStr, String opt) {
        if (inputStr == null) {
            return false;
        }

        int len = inputStr.length();
        for (int i = 0, codePoint; i < len; i += Character.charCount(codePoint)) {
            codePoint = inputStr.codePointAt(i);
            // Any code point from U+E000 to U+F8FF, the Basic Multilingual Plane private use area,
            // counts at once. Because || short-circuits, those code points skip the native
            // isRareChar call.
            if ((codePoint >= 0xE000 && codePoint <= 0xF8FF) || isRareChar(codePoint, opt)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 将字符串中的罕见字按指定格式转义, 例如格式为"`H%05X"时罕见字U+20BB7输出为`H20BB7
     *
     * @param orgString 原始字符串;
     * @param format    罕见字的输出格式;
     * @param opt       其它选项
     * @return 转换后的字符串
     */
    public static String escapeRareCJK(String orgString, String format, String opt) {
        if (orgString == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        int len = orgString.length();
        for (int i = 0, codePoint; i < len; i += Character.charCount(codePoint)) {
            codePoint = orgString.codePointAt(i);
            // format receives the code point as its only argument, so it needs one integer
            // conversion. With "`H%05X", U+20BB7 becomes `H20BB7 and U+3400 becomes `H03400.
            if (JniUtils.isRareChar(codePoint, opt)) {
                sb.append(String.format(format, codePoint));
            } else {
                // appendCodePoint writes both chars of a supplementary code point, keeping
                // surrogate pairs intact.
                sb.appendCodePoint(codePoint);
            }
        }

        return sb.toString();
    }

    public static String escapeRareCJK(String orgString, String opt) {
        // Uses the `H%05X form that unescapeRareCJK reads back.
        return JniUtils.escapeRareCJK(orgString, "`H%05X", opt);
    }

    public static String escapeRareCJK(String orgString) {
        // An empty opt is passed through to isRareChar for every code point.
        return JniUtils.escapeRareCJK(orgString, "");
    }

    /**
     * Produces the same result as escapeRareCJK(orgString, "`H%05X", opt), with the format fixed
     * and the text built in a StringBuilder.
     */
    public static String escapeRareCJK1(String orgString, String opt) {
        if (orgString == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        int len = orgString.length();
        for (int i = 0, codePoint; i < len; i += Character.charCount(codePoint)) {
            codePoint = orgString.codePointAt(i);
            if (JniUtils.isRareChar(codePoint, opt)) {
                sb.append(String.format("`H%05X", codePoint));
            } else {
                sb.appendCodePoint(codePoint);
            }
        }

        return sb.toString();
    }

    /**
     * 将`Hxxxxx形式转义的罕见字还原为字符. 例如若输入`H20BB7，输出为U+20BB7对应的字符
     *
     * @param escString 原始字符串;
     * @param opt       其它选项
     * @return 转换后的字符串
     */
    public static String unescapeRareCJK(String escString, String opt) {
        if (escString == null) {
            return null;
        }

        // A string without `H cannot hold an escape, so the same instance is returned without
        // copying.
        if (!escString.contains("`H")) {
            return escString;
        }

        StringBuffer sb = new StringBuffer();

        int len = escString.length();
        // Scanning is per char, not per code point; surrogate halves are copied one at a time,
        // which keeps pairs in order.
        for (int i = 0; i < len; i++) {
            char ch = escString.charAt(i);
            // i + 6 < len guarantees that the five characters at i + 2 through i + 6 exist for the
            // substring below.
            if (ch == '`' && i + 6 < len && escString.charAt(i + 1) == 'H') {
                try {
                    // An escape is decoded only if its five characters parse as hex and the value
                    // lies in 1..0x3FFFF and is rare under opt. Otherwise, including a
                    // NumberFormatException, the backquote is copied and scanning resumes at H, so
                    // the text stays as written.
                    int codePoint = Integer.parseInt(escString.substring(i + 2, i + 7), 16);
                    if (codePoint > 0 && codePoint <= 0x3FFFF && JniUtils.isRareChar(codePoint, opt)) {
                        sb.append(Character.toChars(codePoint));
                        // Adding 6 here, plus the loop's i++, skips all seven characters of the
                        // escape.
                        i += 6;
                        continue;
                    }
                } catch (NumberFormatException e) {
                }
            }

            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * Uses an empty opt for the rare check.
     */
    public static String unescapeRareCJK(String escString) {
        return JniUtils.unescapeRareCJK(escString, "");
    }

    /**
     * Same logic as unescapeRareCJK(escString, opt), built with a StringBuilder.
     */
    public static String unescapeRareCJK1(String escString, String opt) {
        if (escString == null) {
            return null;
        }

        if (!escString.contains("`H")) {
            return escString;
        }

        StringBuilder sb = new StringBuilder();

        int len = escString.length();
        for (int i = 0; i < len; i++) {
            char ch = escString.charAt(i);
            if (ch == '`' && i + 6 < len && escString.charAt(i + 1) == 'H') {
                try {
                    int codePoint = Integer.parseInt(escString.substring(i + 2, i + 7), 16);
                    if (codePoint > 0 && codePoint <= 0x3FFFF && JniUtils.isRareChar(codePoint, opt)) {
                        sb.append(Character.toChars(codePoint));
                        i += 6;
                        continue;
                    }
                } catch (NumberFormatException e) {
                }
            }

            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * 规范化中文名称: 还原“`Hxxxxx”转义的罕见字，并将私用区(PUA)字符换成对应的码位
     *
     * @param cName 需处理字符串
     * @param opt   其它选项, 以大写字母Y打头时“`Hxxxxx”转义的私用区字符也换成对应的码位
     * @return String 格式化后的字符串
     */
    public static String formatCname2(String cName, String opt) {
        if (cName == null) {
            return null;
        }

        // Option Y is read from the first character only, so "Y" and "Yes" both enable it; null or
        // empty disables it.
        final boolean isRareCharIncludeAllPUA = (opt != null && opt.length() > 0 && opt.charAt(0) == 'Y');

        StringBuffer sb = new StringBuffer();
        int len = cName.length();
        for (int i = 0; i < len; i++) {
            char ch = cName.charAt(i);
            // An escape is handled first. When it is not converted, its backquote falls through to
            // the per-character step below.
            if (ch == '`' && i + 6 < len && cName.charAt(i + 1) == 'H') {
                try {
                    int codePoint = Integer.parseInt(cName.substring(i + 2, i + 7), 16);
                    // With Y, an escape naming U+E000..U+F8FF is mapped by getFUC4PUA whether or
                    // not isRareChar accepts it.
                    if (isRareCharIncludeAllPUA && codePoint >= 0xE000 && codePoint <= 0xF8FF) {
                        codePoint = JniUtils.getFUC4PUA(codePoint);
                        // Character.toChars throws IllegalArgumentException if getFUC4PUA returns
                        // an invalid code point; only NumberFormatException is caught here.
                        sb.append(Character.toChars(codePoint));
                        i += 6;
                        continue;
                    } else if (codePoint > 0 && codePoint <= 0x3FFFF && JniUtils.isRareChar(codePoint, opt)) {
                        // Without Y, a rare escaped code point is restored as is. A private use
                        // code point restored this way is not passed through getFUC4PUA, because
                        // the continue skips the step below.
                        sb.append(Character.toChars(codePoint));
                        i += 6;
                        continue;
                    }
                } catch (NumberFormatException e) {
                }
            }

            // Each remaining char is widened to int. A surrogate half (D800..DFFF) never falls in
            // E000..F8FF, so supplementary characters are copied unchanged as two chars.
            int codePoint = ch;
            if (codePoint >= 0xE000 && codePoint <= 0xF8FF) {
                // Literal private use characters are always mapped, with or without option Y.
                codePoint = JniUtils.getFUC4PUA(codePoint);
                sb.append(Character.toChars(codePoint));
            } else {
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    /**
     * 将2个中文名称字符串化成一致格式后比较
     *
     * @param cName1 第1个需比较字符串
     * @param cName2 第2个需比较字符串
     * @param opt   其它选项, 见formatCname2
     * @return boolean true表示格式化后一致,false表示不一致
     */
    public static boolean comp2Cnames(String cName1, String cName2, String opt) {
        // If either name is null the result is false, even when both are null.
        if (cName1 == null || cName2 == null) {
            return false;
        }

        // Both names go through the same normalization, so a name holding the escape `H20BB7
        // equals one holding U+20BB7 itself whenever isRareChar accepts that code point.
        String fmtName1 = JniUtils.formatCname2(cName1, opt);
        String fmtName2 = JniUtils.formatCname2(cName2, opt);
        return fmtName1.equals(fmtName2);
    }

    public static boolean comp2Cnames(String cName1, String cName2) {
        // With an empty option there is no Y, so escaped private use code points are restored only
        // when isRareChar accepts them.
        return JniUtils.comp2Cnames(cName1, cName2, "");
    }

    /**
     * GBK编码的字符串转UTF8编码的字符串
     *
     * @param gbk GBK编码的字符串（中文）
     * @return UTF编码的字符串（中文）
     * @throws UnsupportedEncodingException
     */
    public static String gbk2Utf(String gbk, String ccOpts) throws UnsupportedEncodingException {
        // Both steps use the charset named UTF8, so the bytes never leave this method. The result
        // is the String that the native decoder builds from the native encoder's output.
        byte[] utfb = getBytesOfString(gbk, "UTF8", ccOpts);
        return newString(utfb, 0, utfb.length, "UTF8", ccOpts);
    }

    /**
     * UTF8编码的字符串转GBK编码的字符串
     *
     * @param utf utf编码的字符串
     * @return GBK编码的字符串
     * @throws UnsupportedEncodingException
     */
    public static String utf2gbk(String utf, String ccOpts) throws UnsupportedEncodingException {
        // Same round trip as gbk2Utf, with GBK used on both sides. The returned String is whatever
        // newString decodes from getBytesOfString's output under ccOpts.
        byte[] baGBK = getBytesOfString(utf, "GBK", ccOpts);
        return newString(baGBK, 0, baGBK.length, "GBK", ccOpts);
    }

    /**
     * 空操作, 调用它可触发本类的静态初始化
     */
    public static void init() {
    }

}
