/*
 * Formats bytes as a hex dump for debug logs: each output line holds an eight-digit hex offset and
 * up to 16 byte values, optionally followed by a printable-character column; the two-argument
 * overload dumps the whole array.
 */
package com.mellato.cmntools.util;

/**
 * 以16进制形式显示字节数组(供调试日志使用)
 */
public class HexDump {

	private HexDump() {
		throw new AssertionError();
	}

	/**
	 * 每行16个字节：偏移量及各字节的16进制值
	 * @param b 字节数组
	 * @param off 起始下标
	 * @param len 字节数
	 * @param withChars 为true时行尾再加一列可显示字符(不可显示的显示为.)
	 */
	public static String hexDump(byte[] b, int off, int len, boolean withChars) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i += 16) {
			int n = Math.min(16, len - i);
			// The offset is counted from off, not from the start of the array: with off=100 the
			// first line still shows 00000000 and the second 00000010.
			sb.append(String.format("%08X:", i));
			for (int j = 0; j < 16; j++) {
				if (j < n)
					sb.append(String.format(" %02X", b[off + i + j] & 0xFF));
				else if (withChars)
					sb.append("   ");
			}
			if (withChars) {
				sb.append("  ");
				for (int j = 0; j < n; j++) {
					int c = b[off + i + j] & 0xFF;
					// Only bytes 0x20 to 0x7E are shown as characters; control bytes and every
					// byte above 0x7E print as '.'.
					sb.append(c >= 0x20 && c < 0x7F ? (char) c : '.');
				}
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	public static String hexDump(byte[] b, boolean withChars) {
		return hexDump(b, 0, b.length, withChars);
	}
}
