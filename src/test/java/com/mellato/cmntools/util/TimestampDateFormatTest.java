/*
 * Tests TimestampFormat and DateFormat: each parse returns an object whose err field is 0 on
 * success or a negative code for the problem found, and the gen methods write a parsed object back
 * out as Oracle, JDBC, OS/400 or separated date text. The error tests pair each code with one
 * input that triggers it.
 */
package com.mellato.cmntools.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimestampDateFormatTest {

    private static int tsErr(String s) {
        return TimestampFormat.parseTimestamp(s).err;
    }

    private static int dateErr(String s) {
        return DateFormat.parseDate(s).err;
    }

    @Test
    void parsesAndGeneratesTimestamps() {
        // Surrounding spaces and the OS/400 form, with '-' between date and time and '.' inside
        // the time, are accepted.
        TimestampFormat tf = TimestampFormat.parseTimestamp(" 2024-01-15-10.20.30.123456 ");
        assertEquals(0, tf.err);
        assertEquals("2024-01-15 10:20:30", TimestampFormat.genOracleTimestamp(tf, 0));
        // The second argument sets the fraction digits: 0 drops the fraction, 3 cuts 123456 to
        // 123, 9 pads it to 123456000.
        assertEquals("2024-01-15 10:20:30.123", TimestampFormat.genOracleTimestamp(tf, 3));
        assertEquals("2024-01-15 10:20:30.123456", TimestampFormat.genOracleTimestamp(tf, 6));
        assertEquals("2024-01-15 10:20:30.123456000", TimestampFormat.genOracleTimestamp(tf, 9));
        assertEquals("2024-01-15 10:20:30.123456000", TimestampFormat.genJDBCTimestamp(tf));
        // The two-digit fraction .12 is padded to 120000, and 29 February is valid in 2024.
        assertEquals("2024-02-29-23.59.59.120000",
                TimestampFormat.genOS400Timestamp(TimestampFormat.parseTimestamp("2024/02/29 23:59:59.12")));
        tf = TimestampFormat.parseTimestamp("0000-00-00 00:00:00");
        assertEquals(0, tf.err);
        // The all-zero timestamp parses without error but is written as the lowest OS/400 value.
        assertEquals("0001-01-01-00.00.00.000000", TimestampFormat.genOS400Timestamp(tf));
    }

    @Test
    void reportsTimestampErrors() {
        assertEquals(-1, tsErr(null));
        assertEquals(-2, tsErr("2024-01-15"));
        assertEquals(-3, tsErr("2024-01-15 10:2x:30"));
        assertEquals(-10, tsErr("2024:01:15 10:20:30"));
        assertEquals(-11, tsErr("2024-01:15 10:20:30"));
        // A doubled separator counts the same as mixing '-' and ':' in the date.
        assertEquals(-11, tsErr("2024--01-15 10:20:30"));
        assertEquals(-12, tsErr("2024-01-15/10:20:30"));
        assertEquals(-13, tsErr("2024-01-15 10-20-30"));
        assertEquals(-16, tsErr("2024-01-15 10:20:30.1234567890"));
        assertEquals(-18, tsErr("2024-01-15 10:20:30.1.2"));
        assertEquals(-19, tsErr("2024-01/15 10:20:30"));
        assertEquals(-20, tsErr("2024-01-15 10:20.30"));
        assertEquals(-21, tsErr("12345-01-15 10:20:30"));
        // Year 0000 is rejected once month and day are non-zero, unlike the all-zero stamp above.
        assertEquals(-22, tsErr("0000-01-15 10:20:30"));
        assertEquals(-23, tsErr("2024-13-15 10:20:30"));
        assertEquals(-24, tsErr("2024-01-32 10:20:30"));
        assertEquals(-25, tsErr("2024-01-15 24:20:30"));
        assertEquals(-26, tsErr("2024-01-15 10:60:30"));
        assertEquals(-27, tsErr("2024-01-15 10:20:60"));
        // 2023 is not a leap year; for dates the same case gives -25, which for timestamps means
        // hour 24.
        assertEquals(-29, tsErr("2023-02-29 10:20:30"));
    }

    @Test
    void parsesAndGeneratesDates() {
        DateFormat df = DateFormat.parseDate("20240115");
        assertEquals(0, df.err);
        assertEquals("2024-01-15", DateFormat.genDateString(df, '-'));
        // The one-digit month is padded to two, and a null separator gives the compact form.
        assertEquals("20240115", DateFormat.genDateString(DateFormat.parseDate("2024/1/15"), null));
        assertEquals("2024.01.15", DateFormat.genDateString(DateFormat.parseDate("2024.01.15"), '.'));
        // A lone "0" is accepted as the zero date.
        assertEquals("0000-00-00", DateFormat.genDateString(DateFormat.parseDate("0"), '-'));
        assertEquals("9999-12-31", DateFormat.genDateString(DateFormat.parseDate("99991231"), '-'));
    }

    @Test
    void reportsDateErrors() {
        assertEquals(-1, dateErr(null));
        assertEquals(-2, dateErr("2024"));
        assertEquals(-3, dateErr("2024-01-1x"));
        assertEquals(-3, dateErr("2024--01"));
        // Anything after a complete date, after either '-' or '.', gives -11.
        assertEquals(-11, dateErr("2024-01-15-3"));
        assertEquals(-11, dateErr("2024-01-15.3"));
        assertEquals(-12, dateErr("2024-01/15"));
        assertEquals(-21, dateErr("99999-01-01"));
        assertEquals(-22, dateErr("0000-01-01"));
        // The compact form is checked for range as well: month 13 gives -23.
        assertEquals(-23, dateErr("20241315"));
        assertEquals(-24, dateErr("2024-01-32"));
        assertEquals(-25, dateErr("2023-02-29"));
    }
}
