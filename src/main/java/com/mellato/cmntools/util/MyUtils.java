/*
 * Static helpers shared by the tools: membership tests over arrays, a C-style atoi, hex-string
 * checking and parsing, file and directory checks, byte-range comparison, and handling of
 * double-quoted delimited fields in which a doubled quote stands for one quote.
 */
package com.mellato.cmntools.util;

import java.io.File;
import java.util.Arrays;

/**
 * 通用工具函数类
 */
public class MyUtils {

	private MyUtils() {
		throw new AssertionError();
	}

	/**
	 * 字符c是否在列表list中
	 */
	public static boolean inList(char c, char[] list) {
		for (char x : list) {
			if (x == c)
				return true;
		}
		return false;
	}

	/**
	 * 字符串s是否在列表list中
	 */
	public static boolean inList(String s, String[] list) {
		for (String x : list) {
			if (x.equals(s))
				return true;
		}
		return false;
	}

	/**
	 * 字节数组b的内容是否与列表list中的某个字节数组相同
	 */
	public static boolean inList(byte[] b, byte[][] list) {
		for (byte[] x : list) {
			if (Arrays.equals(x, b))
				return true;
		}
		return false;
	}

	/**
	 * 同C语言的atoi：跳过前导空白，可带正负号，取到第一个非数字字符为止；没有数字时为0
	 */
	public static int atoi(String s) {
		if (s == null)
			return 0;
		// Example: " -42abc" skips the space, notes the minus, reads 42 and stops at 'a',
		// returning -42; "abc" reads no digits and returns 0.
		int i = 0, n = s.length(), v = 0;
		while (i < n && Character.isWhitespace(s.charAt(i)))
			i++;
		// The sign is tested before it is skipped, so "+7" gives 7 and "-7" gives -7.
		boolean neg = (i < n && s.charAt(i) == '-');
		if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+'))
			i++;
		for (; i < n && s.charAt(i) >= '0' && s.charAt(i) <= '9'; i++)
			v = v * 10 + (s.charAt(i) - '0');
		return neg ? -v : v;
	}

	private static int hexDigit(char c) {
		// Lower-case digits pass through toUpperCase; any other character is not found by indexOf
		// and gives -1.
		return "0123456789ABCDEF".indexOf(Character.toUpperCase(c));
	}

	/**
	 * 检查s是否为合法的16进制字符串：只含16进制数字，长度为偶数且在min~max之间
	 */
	public static boolean chkHexStr(String s, int min, int max) {
		// Odd length is refused because hex2byte reads two digits per byte: "0D0" fails, "0D0A"
		// passes when min <= 4 <= max.
		if (s == null || s.length() % 2 != 0 || s.length() < min || s.length() > max)
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (hexDigit(s.charAt(i)) < 0)
				return false;
		}
		return true;
	}

	/**
	 * 16进制字符串转为字节数组，如"0D0A"转为{0x0D,0x0A}
	 */
	public static byte[] hex2byte(String s) {
		// Input is not checked here: an invalid pair makes hexStr2int return -1, which the byte
		// cast stores as 0xFF, and an odd last digit is ignored. Callers check with chkHexStr
		// first.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) hexStr2int(s, 2 * i, 2);
		return b;
	}

	/**
	 * 字符串s从from起的n位16进制数字之值；有非16进制数字或超出s的末尾时为-1
	 */
	public static int hexStr2int(String s, int from, int n) {
		// Asking for digits past the end returns -1 instead of throwing, e.g. from=3, n=2 on
		// "0D0A".
		if (from < 0 || from + n > s.length())
			return -1;
		int v = 0;
		for (int i = from; i < from + n; i++) {
			int d = hexDigit(s.charAt(i));
			if (d < 0)
				return -1;
			v = v * 16 + d;
		}
		return v;
	}

	/**
	 * 文件是否存在(不是目录)
	 */
	public static boolean existsFile(String fileName) {
		return fileName != null && new File(fileName).isFile();
	}

	/**
	 * 文件所在目录不存在时创建之
	 */
	public static void createParentDirIfNotExists(String fileName) {
		// getAbsoluteFile gives a bare name such as "out.txt" the working directory as parent
		// instead of null.
		File dir = new File(fileName).getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
	}

	/**
	 * 文件存在时删除之
	 */
	public static void deleteFileIfExists(String fileName) {
		File f = new File(fileName);
		if (f.isFile())
			f.delete();
	}

	/**
	 * a[off..off+len)是否与b[0..len)相同
	 */
	public static boolean equals(byte[] a, int off, int len, byte[] b) {
		// Out-of-range requests return false instead of throwing, so callers can probe near the
		// end of a buffer.
		if (off < 0 || off + len > a.length || len > b.length)
			return false;
		for (int i = 0; i < len; i++) {
			if (a[off + i] != b[i])
				return false;
		}
		return true;
	}

	/**
	 * 复制src的前n个字节(src不足n个字节时只复制src，不补齐)
	 */
	public static byte[] copyOfAtMost(byte[] src, int n) {
		return Arrays.copyOf(src, Math.min(n, src.length));
	}

	/**
	 * 删除字符串尾部的空格
	 */
	public static String rtrim(String s) {
		int n = s.length();
		while (n > 0 && s.charAt(n - 1) == ' ')
			n--;
		return s.substring(0, n);
	}

	/**
	 * 双引号包围的字段：buf[from]为'"'，找到其配对的结束双引号(内部两个连续双引号代表一个双引号)，
	 * 返回紧随其后的字段分隔符的位置；end之前结束双引号后没有紧随字段分隔符时(如最后一个字段)返回-1
	 */
	public static int getDQMenclosedFldEndPos(byte[] buf, int from, int end, byte[] fldSep) {
		// Starts after the opening quote at buf[from]. Example: buf = "a""b"|x with from=0 and
		// fldSep "|" skips the doubled quote at 2..3, finds the closing quote at 5 and returns 6.
		for (int i = from + 1; i < end; i++) {
			if (buf[i] != '"')
				continue;
			// A doubled quote is content: i is advanced past its second quote so it is not taken
			// as the closing one.
			if (i + 1 < end && buf[i + 1] == '"') {
				i++;
				continue;
			}
			// A closing quote followed by anything but the full separator inside end also gives
			// -1, the same as a last field.
			return (i + 1 + fldSep.length <= end && equals(buf, i + 1, fldSep.length, fldSep)) ? i + 1 : -1;
		}
		return -1;
	}

	private static String unescapeDQM(String s, String escapedQuote) {
		// Only a value of length two or more with quotes at both ends is unwrapped; a lone " is
		// returned unchanged.
		if (s.length() < 2 || s.charAt(0) != '"' || s.charAt(s.length() - 1) != '"')
			return s;
		return s.substring(1, s.length() - 1).replace(escapedQuote, "\"");
	}

	/**
	 * 去掉包围字段值的双引号，内部的两个连续双引号还原为一个；不是双引号包围的值原样返回
	 */
	public static String unescapeDQMmode1(String s) {
		return unescapeDQM(s, "\"\"");
	}

	/**
	 * 同unescapeDQMmode1，但内部的双引号转义为\"
	 */
	public static String unescapeDQMmode2(String s) {
		return unescapeDQM(s, "\\\"");
	}

	/**
	 * 字段值用双引号包围，内部的双引号写为两个连续双引号
	 */
	public static String escapeDQMmode1(String s) {
		// Example: say "hi" becomes "say ""hi""" with outer quotes added, which unescapeDQMmode1
		// turns back into the same text.
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}
}
