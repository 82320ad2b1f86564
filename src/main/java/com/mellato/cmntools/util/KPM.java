/*
 * Finds the first occurrence of a byte pattern within buf[from..to) by Knuth-Morris-Pratt: a
 * failure table built from the pattern lets the scan over buf move forward only, never backing up
 * in buf.
 */
package com.mellato.cmntools.util;

/**
 * 用Knuth-Morris-Pratt算法在字节数组中查找字节串
 */
public class KPM {

	private KPM() {
		throw new AssertionError();
	}

	/**
	 * 在buf[from..to)中查找pattern第一次出现的位置
	 * @return pattern在buf中的下标；找不到或pattern为空时返回-1
	 */
	public static int indexOf(byte[] buf, int from, int to, byte[] pattern) {
		int m = pattern.length;
		if (m == 0)
			return -1;
		// next[i]：pattern[0..i]的最长相同真前缀后缀的长度
		int[] next = new int[m];
		for (int i = 1, k = 0; i < m; i++) {
			while (k > 0 && pattern[i] != pattern[k])
				k = next[k - 1];
			if (pattern[i] == pattern[k])
				k++;
			next[i] = k;
		}
		for (int i = from, k = 0; i < to; i++) {
			while (k > 0 && buf[i] != pattern[k])
				k = next[k - 1];
			if (buf[i] == pattern[k])
				k++;
			if (k == m)
				return i - m + 1;
		}
		return -1;
	}
}
