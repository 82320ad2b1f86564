/*
 * Unit tests that pin the expected results of the byte and string helpers in KPM and MyUtils on
 * fixed ASCII inputs: separator search, double-quote field handling, number and hex parsing, and
 * byte comparison, copying and trimming.
 */
package com.mellato.cmntools.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MyUtilsTest {

    /**
     * Inputs are ASCII only, so each char becomes exactly one byte and string indexes equal byte
     * offsets.
     */
    private static byte[] b(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void findsSeparators() {
        // "ABABC" first matches at offset 2 of "ABABABC", which needs bytes 2..6; with the end
        // lowered to 6 that match no longer fits, so -1 follows.
        assertEquals(2, KPM.indexOf(b("ABABABC"), 0, 7, b("ABABC")));
        assertEquals(-1, KPM.indexOf(b("ABABABC"), 0, 6, b("ABABC")));
        // The "||" at offset 1 lies before the start 3, so the one at 4 is expected.
        assertEquals(4, KPM.indexOf(b("a||b||c"), 3, 7, b("||")));
        // 只有一个字段时分隔符为空：找不到
        assertEquals(-1, KPM.indexOf(b("abc"), 0, 3, new byte[0]));

        byte[] rec = b("\"a\"\"|b\"|x");
        // In "a""|b"|x the doubled quote at 2-3 and the bar at 4 sit inside the quotes, which
        // close at 6, so the bar at 7 ends the field; an end of 7 leaves no separator in range.
        assertEquals(7, MyUtils.getDQMenclosedFldEndPos(rec, 0, rec.length, b("|")));
        assertEquals(-1, MyUtils.getDQMenclosedFldEndPos(rec, 0, 7, b("|")));
        // The quote closes at 2 and 'b' follows instead of the separator, so -1 is expected.
        assertEquals(-1, MyUtils.getDQMenclosedFldEndPos(b("\"a\"b|"), 0, 5, b("|")));
        assertEquals("a\"|b", MyUtils.unescapeDQMmode1("\"a\"\"|b\""));
        assertEquals("a\"b", MyUtils.unescapeDQMmode2("\"a\\\"b\""));
        assertEquals("ab\"", MyUtils.unescapeDQMmode1("ab\""));
        assertEquals("\"a\"\"b\"", MyUtils.escapeDQMmode1("a\"b"));
    }

    @Test
    void parsesNumbersAndHex() {
        // Leading spaces are skipped and parsing stops at the first non-digit.
        assertEquals(-12, MyUtils.atoi("  -12ab"));
        assertEquals(7, MyUtils.atoi("+7"));
        assertEquals(0, MyUtils.atoi(""));
        assertTrue(MyUtils.chkHexStr("0d0A", 2, 6));
        assertTrue(MyUtils.chkHexStr("", 0, 6));
        assertFalse(MyUtils.chkHexStr("", 2, 6));
        // Length 3 lies between 2 and 6 yet is rejected; "0G" fails on a non-hex digit, and the
        // 8-digit string is longer than 6.
        assertFalse(MyUtils.chkHexStr("0D0", 2, 6));
        assertFalse(MyUtils.chkHexStr("0G", 2, 6));
        assertFalse(MyUtils.chkHexStr("0D0A0D0A", 2, 6));
        assertArrayEquals(new byte[] { 0x0D, 0x0A, (byte) 0xFF }, MyUtils.hex2byte("0D0Aff"));
        // Five hex digits are read from index 2, past the "`H"; a bad digit or fewer than five
        // digits gives -1.
        assertEquals(0x20BB7, MyUtils.hexStr2int("`H20BB7", 2, 5));
        assertEquals(-1, MyUtils.hexStr2int("`H20BG7", 2, 5));
        assertEquals(-1, MyUtils.hexStr2int("`H20BB", 2, 5));
    }

    @Test
    void comparesAndCopiesBytes() {
        assertTrue(MyUtils.equals(b("ab\r\n"), 2, 2, b("\r\n")));
        assertFalse(MyUtils.equals(b("ab\r"), 2, 2, b("\r\n")));
        // The one-byte input is not padded up to the limit of 3.
        assertArrayEquals(b("\n"), MyUtils.copyOfAtMost(b("\n"), 3));
        assertTrue(MyUtils.inList(b("\r\n"), new byte[][] { b("\r"), b("\r\n") }));
        assertEquals("a b", MyUtils.rtrim("a b  "));
    }
}
