/*
 * Tests JniUtils: buffer conversion with offsets and capacities, GB18030 and UTF-8 round trips of
 * a supplementary character, a logged text file conversion, name normalisation and comparison,
 * detection and escaping of rare CJK characters, and the positional ccOpts flags of
 * getBytesOfString and newString.
 */
package com.mellato.cmntools.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JniUtilsTest {

    private static final Charset GBK = Charset.forName("GBK");
    private static final String EXT_A = "\u3400";
    private static final String EXT_B = new String(Character.toChars(0x20000));

    @Test
    void convertsBuffers() throws Exception {
        byte[] gbk = "中文abc".getBytes(GBK);
        byte[] utf8 = "中文abc".getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[20];
        // Output is written from offset 2 and the 9 UTF-8 bytes are returned as the count.
        assertEquals(utf8.length, JniUtils.bufConv("GBK", gbk, 0, gbk.length, "UTF8", out, 2, out.length, ""));
        assertArrayEquals(utf8, Arrays.copyOfRange(out, 2, 2 + utf8.length));
        // From offset 12 only 8 bytes remain for 9, so the call returns -1 instead of throwing.
        assertEquals(-1, JniUtils.bufConv("GBK", gbk, 0, gbk.length, "UTF8", out, 12, out.length, ""));
        assertArrayEquals(utf8, JniUtils.bufConv("GBK", gbk, 0, gbk.length, "UTF-8", ""));
        // An unsupported charset throws, unlike a short output buffer which returns -1.
        assertThrows(RuntimeException.class, () -> JniUtils.bufConv("BIG5", gbk, 0, gbk.length, "UTF8", ""));

        byte[] gb = ("中" + EXT_B).getBytes("GB18030");
        assertEquals("中" + EXT_B, JniUtils.gb18030toString(gb, gb.length, ""));
        assertEquals(gb.length, JniUtils.stringtoGB18030("中" + EXT_B, out, out.length, ""));
        // 中 takes 2 GB18030 bytes and U+20000 takes 4, so 6 bytes do not fit a capacity of 3.
        assertEquals(-1, JniUtils.stringtoGB18030("中" + EXT_B, out, 3, ""));
        int n = JniUtils.gb18030toUTF8(gb, gb.length, out, out.length, "");
        assertEquals("中" + EXT_B, new String(out, 0, n, StandardCharsets.UTF_8));
        byte[] gb2 = new byte[20];
        assertEquals(gb.length, JniUtils.utf8toGB18030(out, n, gb2, gb2.length, ""));
        assertArrayEquals(gb, Arrays.copyOf(gb2, gb.length));
        assertTrue(JniUtils.getErrCodeText(-1).contains("缓冲区"));
    }

    @Test
    void convertsTextFile(@TempDir Path dir) throws Exception {
        File src = dir.resolve("a.gbk").toFile(), dest = dir.resolve("b.txt").toFile(), log = dir.resolve("conv.log").toFile();
        Files.write(src.toPath(), "中文  \r\n第二行\r\n".getBytes(GBK));
        // Returns 2, the number of lines; D U  R turns CRLF into LF and trims trailing spaces, and
        // the log line records SYS, U1 and the count.
        assertEquals(2, JniUtils.txtFileConv("GBK", src.getPath(), 100, "UTF8", dest.getPath(), 100, "", "D U  R", "SYS", "U1", log.getPath(), 0));
        assertEquals("中文\n第二行\n", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
        String logLine = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(logLine.contains("SYS") && logLine.contains("U1") && logLine.contains("2"), logLine);
        // 第二行 is 9 UTF-8 bytes, above the limit of 8, so E makes the conversion throw.
        assertThrows(RuntimeException.class, () -> JniUtils.txtFileConv("GBK", src.getPath(), 100, "UTF8", dest.getPath(), 8, "", "D U E", "", "", "", 0));
    }

    @Test
    void formatsNames() throws Exception {
        // Full-width letters and digits become ASCII, runs of spaces including the ideographic
        // space collapse to one, ends are trimmed and the bullet becomes a middle dot.
        assertEquals("John A·Smith 2", JniUtils.fmtCENameStr("  Ｊｏｈｎ\u3000 Ａ\u2022Smith  ２ "));
        byte[] in = "王\u3000\u3000小明".getBytes(GBK);
        byte[] out = new byte[20];
        int n = JniUtils.fmtCENameStr(in, "GBK", out, out.length, "");
        assertEquals("王 小明", new String(out, 0, n, GBK));
        // The result 王 小明 is 7 GBK bytes, which do not fit 3, so -1 is returned.
        assertEquals(-1, JniUtils.fmtCENameStr(in, "GBK", out, 3, ""));

        // The PUA character U+E81E becomes U+9FB4; with Y an escaped `H0E81E is unescaped and
        // mapped too, with N it is left escaped, and `H20000 is unescaped by default.
        assertEquals("李\u9FB4", JniUtils.formatCname2("李\uE81E", ""));
        assertEquals("李\u9FB4", JniUtils.formatCname2("李`H0E81E", "Y"));
        assertEquals("李`H0E81E", JniUtils.formatCname2("李`H0E81E", "N"));
        assertEquals("李" + EXT_B, JniUtils.formatCname2("李`H20000", ""));
        // Names compare equal after this normalisation, so the PUA form and the escaped formal
        // code match.
        assertTrue(JniUtils.comp2Cnames("李\uE81E", "李`H09FB4"));
        assertFalse(JniUtils.comp2Cnames("李\uE81E", "李四"));
    }

    @Test
    void findsAndEscapesRareCharacters() {
        assertTrue(JniUtils.includeHz("abc中"));
        // A full-width digit does not count as a Chinese character.
        assertFalse(JniUtils.includeHz("abc１"));
        assertTrue(JniUtils.includeRareCJK("中" + EXT_A, ""));
        assertFalse(JniUtils.includeRareCJK("中文", ""));
        // 第1、2位为N时PUA字符和有PUA码的正式码字符不算生僻字
        assertTrue(JniUtils.includeRareCJK("\uE81E", ""));
        assertFalse(JniUtils.includeRareCJK("\uE81E\u9FB4", "NN"));
        // Each rare character becomes `H followed by five hex digits; 中 is not rare and is kept.
        assertEquals("中`H03400`H20000", JniUtils.escapeRareCJK1("中" + EXT_A + EXT_B, ""));
        // `H04E2D stays escaped because 中 is not a rare character, while the other two escapes are
        // restored.
        assertEquals("中" + EXT_A + EXT_B + "`H04E2D", JniUtils.unescapeRareCJK1("中`H03400`H20000`H04E2D", ""));
    }

    @Test
    void appliesCcOpts() throws Exception {
        // 第7位：GBK没有的汉字，默认全角问号，E报错并指出编码
        assertArrayEquals("中？".getBytes(GBK), JniUtils.getBytesOfString("中" + EXT_A, "GBK", ""));
        RuntimeException e = assertThrows(RuntimeException.class, () -> JniUtils.getBytesOfString("中" + EXT_A, "GBK", "      E"));
        assertTrue(e.getMessage().contains("3400"), e.getMessage());
        // With lower-case q the character is replaced by ?? instead of the full-width question
        // mark.
        assertArrayEquals("中??".getBytes(GBK), JniUtils.getBytesOfString("中" + EXT_A, "GBK", "      q"));
        // 第6位：U+0100以下的字符；第8位：其它字符
        assertArrayEquals("a&#xC0;b".getBytes(GBK), JniUtils.getBytesOfString("a\u00C0b", "GBK", "     H"));
        assertArrayEquals("a b".getBytes(GBK), JniUtils.getBytesOfString("a\u2603b", "GBK", "       b"));
        // 有PUA码的正式码字符：GBK没有它就写其PUA码
        assertArrayEquals(new byte[] { (byte) 0xFE, 0x59 }, JniUtils.getBytesOfString("\u9FB4", "GBK", ""));
        // 第3、4位：输出生僻字转义
        assertArrayEquals("中[U+3400]".getBytes(GBK), JniUtils.getBytesOfString("中" + EXT_A, "GBK", "  X1"));

        // 0xD6 is a lone first byte of a two-byte GBK character: by default it reads as ?, Z in
        // the fifth place gives \xD6, E throws.
        byte[] half = { 'a', (byte) 0xD6 };
        assertEquals("a?", JniUtils.newString(half, 0, 2, "GBK", ""));
        assertEquals("a\\xD6", JniUtils.newString(half, 0, 2, "GBK", "    Z"));
        assertThrows(RuntimeException.class, () -> JniUtils.newString(half, 0, 2, "GBK", "    E"));
        // 第10位：PUA字符默认换成正式码字符，N时照转
        byte[] fe59 = { (byte) 0xFE, 0x59 };
        assertEquals("\u9FB4", JniUtils.newString(fe59, 0, 2, "GBK", ""));
        assertEquals("\uE81E", JniUtils.newString(fe59, 0, 2, "GBK", "         N"));
        // 第1、2位：还原生僻字转义
        byte[] esc = "[U+20000]`H03400".getBytes(GBK);
        // R1 restores only the [U+...] form and leaves `H03400; R alone restores only the `H form.
        assertEquals(EXT_B + "`H03400", JniUtils.newString(esc, 0, esc.length, "GBK", "R1"));
        assertEquals("[U+20000]" + EXT_A, JniUtils.newString(esc, 0, esc.length, "GBK", "R"));
    }
}
