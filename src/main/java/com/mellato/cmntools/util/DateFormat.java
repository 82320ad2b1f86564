/*
 * Parses a trimmed date string of up to three digit fields, split by '-', '/' or '.', into the
 * public year, month and date fields. It sets err to 0 on success or to a negative code for the
 * check that failed. It always returns an instance, so callers must test err before reading the
 * fields. genDateString formats such fields back into a zero-padded string.
 */
package com.mellato.cmntools.util;

public class DateFormat {
	public int year = -1;

	public int month = -1;

	public int date = -1;

	/**
	 * Holds the delimiter after each field in order; the third slot receives the terminating '.'
	 * that parseDate appends.
	 */
	public char dlm[];

	public int err = -1;

	public DateFormat() {
	}

	public DateFormat(int err) {
		this.err = err;
	}

	public static DateFormat parseDate(String s) {
		if (s == null)
			return new DateFormat(-1);

		String d = s.trim();
		int i, j;
		int n = d.length();
		if (n < 5 && !d.equals("0"))
			return new DateFormat(-2);

		DateFormat df = new DateFormat();
		char c;
		df.dlm = new char[3];
		StringBuffer sb = new StringBuffer();
		StringBuffer sbd = new StringBuffer(d);
		// The appended '.' lets the loop close the last digit run with the same code that handles
		// a real delimiter.
		sbd.append('.');
		for (i = 0, j = 0; i < (n + 1); i++) {
			c = sbd.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
				continue;
			}
			if ("-/.".indexOf(c) < 0 || (sb.length() == 0 && j < 2)) { // 年、月之前没有数字也是无效字符
				df.err = -3;
				return df;
			}
			switch (j) {
			case 0:
				df.year = Integer.parseInt(sb.toString());
				break;
			case 1:
				df.month = Integer.parseInt(sb.toString());
				break;
			default:
				// Only the appended sentinel may close the third field, so a delimiter after it,
				// an empty third field or a fourth field all give -11.
				if (c == '.' && j == 2 && sb.length() > 0) {
					df.date = Integer.parseInt(sb.toString());
					break;
				} else {
					df.err = -11;
					return df;
				}
			}
			df.dlm[j] = c;
			j++;
			sb.setLength(0);
		}

		df.err = 0;

		// a single number without delimiters is taken as yyyymmdd
		if ((df.year >= 4161 && df.year <= 99991231 || df.year == 0) && df.month == -1) {
			// For 12345678 this yields date 78, month 56 and year 1234, which then fails the month
			// check with -23; the lone "0" accepted above becomes year, month and date 0.
			df.date = df.year % 100;
			df.month = (df.year % 10000) / 100;
			df.year = df.year / 10000;
			df.dlm[0] = '-';
			df.dlm[1] = '-';
		}

		if (df.dlm[0] != df.dlm[1]) {
			df.err = -12;
		} else if (df.year < 0 || df.year > 9999)
			df.err = -21;
		else if (df.year == 0 && (df.month != 0 || df.date != 0))
			df.err = -22;
		else if (df.year == 0 && df.month == 0 && df.date == 0)
			;
		else if (df.month < 1 || df.month > 12)
			df.err = -23;
		else if (df.date < 1 || df.date > 31)
			df.err = -24;
		// An all-zero value passes the range checks through the empty branch and skips the
		// calendar check.
		if (df.err == 0 && df.year != 0 && !TimestampFormat.isValidDate_ymd(df.year, df.month, df.date) ) {
			df.err = -25;
		}
		return df;
	}

	public static String genDateString(DateFormat df, Character sepChar) {

		String ds;
		// Fields are zero-padded to widths 4, 2 and 2, so year 5, month 6 and date 7 with sepChar
		// ',' give "0005,06,07".
		if (sepChar == null)
			ds = String.format("%04d%02d%02d", df.year, df.month, df.date);
		else
			ds = String.format("%04d%c%02d%c%02d", df.year, sepChar, df.month, sepChar, df.date);
		return ds;
	}

}
