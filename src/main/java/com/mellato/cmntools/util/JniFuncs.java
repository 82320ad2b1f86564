/*
 * Loads a platform-specific native library when the class is first initialised and exposes its
 * functions as static native methods. The static block asks OS_JVM for the OS type, CPU
 * architecture and JVM bitness. It copies two map resources into a map directory, empties and
 * recreates a library directory, copies the matching library from the classpath into it and loads
 * it with System.load. Both directories default to the working directory and can be redirected
 * through an environment variable.
 */
package com.mellato.cmntools.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 本class用于加载cconvjni动态库并提供其jni接口
 */
public class JniFuncs {
	private static final Logger logger = LoggerFactory.getLogger(JniFuncs.class);

	/**
	 * Set true after System.load succeeds or reports that another class loader already holds the
	 * library; stays false when detection fails or the copied file is missing.
	 */
	private static boolean so_dll_loaded = false;

	private final static String ENVKEY_SPZ_SDK_RSS_DIR =  "SPZ_SDK_RSS_DIR";

	/**
	 * classLoader加载so动态库到其它路径文件名
	 */
	private static File temporarySoDirectory = new File("so").getAbsoluteFile();

	/**
	 * Map files are written directly into this directory, by default the current working
	 * directory.
	 */
	private static File temporaryMapDirectory = new File("").getAbsoluteFile();

	static {
		String so_dll_name = null;
		int rc = OS_JVM.detect();
		// On a detection error, nothing is copied or loaded.
		if (rc != 0) {
			System.err.println("??? OS_JVM.detect() error count = " + rc + ":\n" + OS_JVM.getErr_msg());
			logger.error("??? OS_JVM.detect() error count = " + rc + ":\n" + OS_JVM.getErr_msg());
		} else {
			// a resource dir given in the environment replaces the default dirs
			String rss_dir = System.getenv(ENVKEY_SPZ_SDK_RSS_DIR);
			// A blank or whitespace-only value keeps the default directories.
			if (rss_dir != null && rss_dir.trim().length() > 0) {
				temporarySoDirectory = new File(rss_dir + "/so");
				temporaryMapDirectory = new File(rss_dir);
			}
			genMap("pua_fuc.map");
			genMap("py_uc.map");
			// clear old files first
			File[] list = temporarySoDirectory.listFiles();
			// Only direct children are deleted, so the directory delete succeeds only if it is
			// then empty; mkdir creates just the last path level, so its parent must already
			// exist.
			if (list != null)
				for (File f : list)
					f.delete();
			temporarySoDirectory.delete();
			temporarySoDirectory.mkdir();
			// gen so/dll file name
			if (OS_JVM.getOs_type().equals("aix"))
				if (OS_JVM.getJvm_32_64() == 64)
					so_dll_name = "libcconvjni_aix64.so";
				else
					so_dll_name = "libcconvjni_aix32.so";
			else if (OS_JVM.getOs_type().equals("linux"))
				if (OS_JVM.getJvm_32_64() == 64)
					so_dll_name = "libcconvjni_linux64.so";
				else
					so_dll_name = "libcconvjni_linux32.so";
			else if (OS_JVM.getOs_type().equals("hpux"))
				if (OS_JVM.getJvm_32_64() == 64)
					so_dll_name = "libcconvjni_hpux64.so";
				else
					so_dll_name = "libcconvjni_hpux32.so";
			else if (OS_JVM.getOs_type().equals("windows"))
				if (OS_JVM.getJvm_32_64() == 64)
					so_dll_name = "cconvjni_win64.dll";
				else
					so_dll_name = "cconvjni_win32.dll";

			// The name is chosen from the OS type and the JVM's bitness, not the OS's, and is
			// replaced here by the copied file's absolute path. A detect result of 0 ensures one
			// of the four branches matched.
			so_dll_name = genLibrary(so_dll_name);
			if (!existsFile(so_dll_name)) {
				System.err.println("??? Error! JNI动态共享库" + so_dll_name + "不存在!");
				logger.error("??? Error! JNI动态共享库" + so_dll_name + "不存在!");
			} else {
				try {
					// System.load requires an absolute path, which genLibrary supplies.
					System.load(so_dll_name);
					so_dll_loaded = true;
				} catch (java.lang.UnsatisfiedLinkError e) {
					String lastError = e.getMessage();
					// A native library can be linked into only one class loader per JVM, so this
					// case is logged and treated as loaded; any other link error is rethrown and
					// fails class initialisation.
					if (lastError.toLowerCase(Locale.ENGLISH).contains("already loaded in another classloader")) {
						System.err.println("??? 库文件已经加载:[" + e.getMessage() + "]，忽略.");
						logger.error("??? 库文件已经加载:[" + e.getMessage() + "]，忽略.", e);
						so_dll_loaded = true;
					} else {
						throw e;
					}
				} catch (Exception e) {
					System.err.println("??? getMessage:[" + e.getMessage() + "]");
					e.printStackTrace();
					logger.error("??? getMessage:[" + e.getMessage() + "]", e);
				}
			}
		}
	}

	/**
	 * Always throws, so even a reflective call cannot create an instance.
	 */
	private JniFuncs() {
		throw new AssertionError();
	}

	/**
	 * Each native method is bound to the library loaded by the static block; calling one without
	 * that load throws UnsatisfiedLinkError.
	 */
	public static native String newString(byte[] bytes, int offset, int length, String charsetName,
			String ccOpts) throws IndexOutOfBoundsException, UnsupportedEncodingException;

	public static native byte[] getBytesOfString(String s, String charsetName, String ccOpts)
			throws IndexOutOfBoundsException;

	// 判断字串是否包含汉字
	public static native boolean includeHz(String inputStr);

	// 判断字符是否生僻字
	public static native boolean isRareChar(int codePoint, String opt);

	public static native int getFUC4PUA(int codePoint);

	public static native String getPUAs4FUC(int fuc);

	public static native String getErrCodeText(int errCode);

	public static native int bufConv(String fromCharset, byte[] inBuf, int inOffset, int inLen,
			String toCharset, byte[] outBuf, int outOffset, int outSize, String ccOpts)
			throws UnsupportedEncodingException;

	public static native byte[] bufConv(String fromCharset, byte[] inBuf, int inOffset, int inLen,
			String toCharset, String ccOpts) throws UnsupportedEncodingException;

	public static native int txtFileConv(String fromCharset, String fromFile, int fromFMRL, String toCharset,
			String toFile, int toFMRL, String ccOpts, String fcOpts, String sysId, String uuid, String logFile, int logLevel)
			throws FileNotFoundException, UnsupportedEncodingException,
			ArrayIndexOutOfBoundsException, IOException;

	public native static byte[] stringToAS400FieldBytes(String str, char fldType, int ccsid, int fldLen,
			int fldDec, int fldBytes, String ccOpts) throws UnsupportedEncodingException;

	public native static String as400FieldBytesToString(byte[] as400Value, int offset, char fldType, int ccsid,
			int fldLen, int fldDec, int fldBytes, String ccOpts)
			throws UnsupportedEncodingException;

	public static native int gb18030toUTF8(byte[] inBuf, int inLen, byte[] outBuf, int outSize, String ccOpts);

	public static native String gb18030toString(byte[] inBuf, int inLen, String ccOpts);

	public static native int utf8toGB18030(byte[] inBuf, int inLen, byte[] outBuf, int outSize, String ccOpts);

	public static native int stringtoGB18030(String str, byte[] outBuf, int outSize, String ccOpts);

	public static native String fmtCENameStr(String str, String opt);

	public static native int fmtCENameStr(byte[] inBuf, String charset, byte[] outBuf, int outSize, String opt);

	private static boolean existsDir(String dirName) {
		if (dirName == null)
			return false;
		File f = new File(dirName);
		if (f.exists() && f.isDirectory())
			return true;
		return false;
	}

	/**
	 * True only for an existing path that is not a directory; null gives false.
	 */
	private static boolean existsFile(String fileName) {
		if (fileName == null)
			return false;
		File f = new File(fileName);
		if (f.exists() && !f.isDirectory())
			return true;
		return false;
	}

	/**
	 * Copies classpath resource so/<arch>/<library> into the library directory and returns the
	 * copy's absolute path. A missing resource or a copy failure is logged and rethrown as
	 * RuntimeException, which aborts class initialisation.
	 */
	private static String genLibrary(String library) {
		File dynamicLibraryFile = new File(temporarySoDirectory, library);
		try {
			String so = "so/" + OS_JVM.getOs_arch() + "/" + library;
			InputStream inputStream = JniFuncs.class.getClassLoader().getResourceAsStream(so);
			if (inputStream == null)
				throw new Exception("库中未找到动态库：" + so);
			copyFile(inputStream, dynamicLibraryFile);
		} catch (Exception e) {
			System.err.println("动态库文件 " + library + " 生成错误。" + e.getMessage());
			logger.error("动态库文件 " + library + " 生成错误。" + e.getMessage(), e);
			throw new RuntimeException(e);
		}
		return dynamicLibraryFile.getAbsolutePath();
	}

	/**
	 * Deletes any earlier copy, then copies resource map/<mapfile> into the map directory.
	 * Failures are only logged, so loading the library still proceeds.
	 */
	private static void genMap(String mapfile) {
		File mapFile = new File(temporaryMapDirectory, mapfile);
		// clear old files first
		if (mapFile.exists()) {
			mapFile.delete();
		}
		try {
			InputStream inputStream = JniFuncs.class.getClassLoader().getResourceAsStream("map/" + mapfile);
			copyFile(inputStream, mapFile);
			inputStream.close();
		} catch (Exception e) {
			System.err.println("Map文件 " + mapfile + " 生成错误。" + e.getMessage());
			logger.error("Map文件 " + mapfile + " 生成错误。" + e.getMessage(), e);
		}
	}

	/**
	 * Overwrites targetFile with the whole stream in 1 KB chunks and closes both streams in every
	 * case.
	 */
	private static void copyFile(InputStream inputStream, File targetFile) throws IOException {
		logger.debug("===== gen targetFile:{}", targetFile);
		OutputStream outStream = new FileOutputStream(targetFile);
		try {
			byte[] arr = new byte[1024];
			int len;
			while ((len = inputStream.read(arr)) != -1) {
				outStream.write(arr, 0, len);
			}
		} finally {
			inputStream.close();
			outStream.close();
		}
	}
}
