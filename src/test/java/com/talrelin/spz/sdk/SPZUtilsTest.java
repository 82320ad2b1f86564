/*
 * Tests SPZUtils handling of rare CJK characters: escaping them as a prefix plus five hex digits,
 * mapping private-use (PUA) codes to formal Unicode codes and back, converting text between UTF-8,
 * GB18030, GBK and EBCDIC, and building pinyin.
 */
package com.talrelin.spz.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SPZUtilsTest {

    /**
     * U+20000 lies outside the BMP, so this string holds a surrogate pair.
     */
    private static final String EXT_B = new String(Character.toChars(0x20000));
    private static final String FUC = "\u9FB4"; // GBK的FE59，PUA码E81E
    private static final String PUA = "\uE81E";

    @Test
    void escapesAndUnescapesRareCharacters() throws SPZException {
        // The PUA character is escaped with its formal code, so FUC and PUA both become `H09FB4,
        // while U+20000 becomes `H20000.
        assertEquals("张`H20000三`H09FB4`H09FB4", SPZUtils.escapeRareCJK("张" + EXT_B + "三" + FUC + PUA));
        // An escape holding the PUA code 0E81E unescapes to the formal character, not the PUA one.
        assertEquals("张" + EXT_B + "三" + FUC + FUC, SPZUtils.unescapeRareCJK("张`H20000三`H09FB4`H0E81E"));
        assertEquals("#U20000", SPZUtils.escapeRareCJK(EXT_B, "#U"));
        assertEquals("李" + EXT_B, SPZUtils.unescapeRareCJK("李#U20000", "#U"));
        // 普通汉字的转义不还原
        assertEquals("`H04E2D", SPZUtils.unescapeRareCJK("`H04E2D"));
        assertThrows(SPZException.class, () -> SPZUtils.unescapeRareCJK("`HXYZ12"));

        assertTrue(SPZUtils.includeRareCJKorEscMean("张`H20000"));
        assertTrue(SPZUtils.includeRareCJKorEscMean("张#U09FB4", "#U"));
        // An escape of a common character does not count as rare.
        assertFalse(SPZUtils.includeRareCJKorEscMean("张三`H04E2D"));
        assertTrue(SPZUtils.includeRareCJKorPUA("张\uE000"));
        assertFalse(SPZUtils.includeRareCJKorPUA("张三"));
    }

    @Test
    void mapsPuaCodes() throws SPZException {
        // Results are five uppercase hex digits; a leading `H is accepted, and a code with no
        // mapping comes back as itself, zero-padded.
        assertEquals("09FB4", SPZUtils.puaToUc("E81E"));
        assertEquals("09FB4", SPZUtils.puaToUc("`HE81E"));
        assertEquals("04E2D", SPZUtils.puaToUc("4E2D"));
        assertArrayEquals(new String[] { "E81E" }, SPZUtils.ucToPua("9FB4"));
        // A character with no PUA code gives an empty array.
        assertArrayEquals(new String[0], SPZUtils.ucToPua("4E2D"));
        assertThrows(SPZException.class, () -> SPZUtils.puaToUc("XYZ"));

        WordCodes wc = SPZUtils.getWordCodes(PUA);
        assertEquals(0x9FB4, wc.getFuc());
        assertArrayEquals(new String[] { "E81E" }, wc.getPua());
        assertEquals(0, SPZUtils.getWordCodes("中").getPua().length);
        // Only a single character is accepted.
        assertThrows(SPZException.class, () -> SPZUtils.getWordCodes("中国"));

        // An escaped formal code that has a PUA expands to one string per form, the formal one
        // first; text without escapes gives just itself.
        assertEquals(Arrays.asList("张" + FUC, "张" + PUA), SPZUtils.puaCombination("张`H09FB4"));
        assertEquals(Arrays.asList("张三"), SPZUtils.puaCombination("张三"));
    }

    @Test
    void convertsEncodings() throws SPZException {
        String s = "中文" + FUC + EXT_B;
        assertEquals(s, SPZUtils.gb18030ToUTF8(SPZUtils.utf8ToGB18030(s)));
        byte[] gb = SPZUtils.utf8ToGB18030(s.getBytes(StandardCharsets.UTF_8));
        // The byte variant must match the JDK's own GB18030 encoding of the same text.
        assertArrayEquals(s.getBytes(java.nio.charset.Charset.forName("GB18030")), gb);
        assertArrayEquals(s.getBytes(StandardCharsets.UTF_8), SPZUtils.gb18030ToUTF8(gb));

        String gbk = SPZUtils.utf8ToGBK("中" + EXT_B);
        // GBK lacks U+20000, so it is escaped, and gbkToUTF8 restores it.
        assertEquals("中`H20000", gbk);
        assertEquals("中" + EXT_B, SPZUtils.gbkToUTF8(gbk));
        assertEquals("中#U20000", SPZUtils.utf8ToGBK("中" + EXT_B, "#U"));
        assertEquals("中" + EXT_B, SPZUtils.gbkToUTF8("中#U20000", "#U"));

        // The EBCDIC conversion escapes U+20000 the same way.
        assertEquals("AB中文`H20000", SPZUtils.utf8ToEbcdic("AB中文" + EXT_B));
        assertEquals("中" + EXT_B, SPZUtils.ebcdicToUTF8("中`H20000"));
    }

    @Test
    void givesPinyinAndStandardPoints() throws SPZException {
        assertArrayEquals(new String[] { "xing", "hang" }, SPZUtils.ucToPinyin('行'));
        // Each reading of a polyphonic character yields its own combination.
        assertEquals(Arrays.asList("yin xing", "yin hang"), SPZUtils.hzStringToPinyin("银行"));
        // The escaped rare character gives "*" in place of its pinyin.
        assertEquals(Arrays.asList("zhong *"), SPZUtils.hzStringToPinyin("中`H20000"));
        // Both U+2022 and U+FF0E become the middle dot U+00B7.
        assertEquals("阿依古丽·买买提·买买提", SPZUtils.standardPoint("阿依古丽\u2022买买提\uFF0E买买提"));
    }
}
