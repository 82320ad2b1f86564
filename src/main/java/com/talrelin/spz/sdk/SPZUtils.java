/*
 * Static helpers that convert Chinese text between escaped and literal forms, between private-use
 * and standard code points, and between UTF-8, GB18030, GBK and EBCDIC1388. Each character check
 * and byte conversion is handed to JniUtils. Where escaped input is read, a caller-supplied prefix
 * is first rewritten to the built-in "`H" or stripped, and some conversions map it back
 * afterwards. unescapeRareCJK feeds puaCombination and hzStringToPinyin; each builds one list of
 * alternatives per code point and folds the lists with combined into every full-string variant.
 * The only shared state is the pinyin table, which getPYUCMAP reads once from py_uc.map and
 * ucToPinyin then reuses.
 */
package com.talrelin.spz.sdk;

import com.mellato.cmntools.util.JniUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SPZUtils {

    private static final Logger log = LoggerFactory.getLogger(SPZUtils.class);

    /**
     * Built-in escape marker, followed by hex digits in CODE_FORMAT; custom prefixes are mapped
     * onto it before any parsing.
     */
    private static final String ESCAPE_PREFIX_DEFAULT = "`H";

    /**
     * Zero-padded upper-case hex of at least five digits: 0xE000 gives "0E000" and 0x20000 gives
     * "20000". Values above 0xFFFFF get six digits, but unescapeRareCJK parses exactly five.
     */
    private static final String CODE_FORMAT = "%05X";
    /**
     * Returned by escapeRareCJK, unescapeRareCJK and puaToUc when their input is empty.
     */
    private static final String DEFAULT_RSLT = "";
    /**
     * Passed as the option argument to the JniUtils classification and GB18030 calls; the GBK and
     * EBCDIC conversions pass their own literal options instead.
     */
    private static final String DEFAULT_OPT = "";

    /**
     * Names the directory that holds py_uc.map; when it is unset or blank, the working directory
     * is used.
     */
    private static final String ENVKEY_SPZ_SDK_RSS_DIR = "SPZ_SDK_RSS_DIR";

    /**
     * 标准字符：中圆点。
     */
    private static final int UCS_STD_SOLIDPOINT = 0x00B7;
    /**
     * 非标准字符：中圆点。（已排序，供二分查找使用）
     */
    private static final int[] UCS_UNSTD_SOLIDPOINT = new int[] { 0x002E, 0x02D9, 0x0387, 0x1427, 0x16EB, 0x2022,
            0x2024, 0x2027, 0x2219, 0x22C5, 0xFE52, 0xFF0E };

    /**
     * UC码点：拼音（可能是半角逗号分隔的多个拼音）
     */
    private static volatile Map<Integer, String> _py_uc_map = new HashMap<Integer, String>();

    /**
     * 获取默认转义前缀。
     * @return
     */
    public static String getDefaultEscapePrefix() {
        return ESCAPE_PREFIX_DEFAULT;
    }

    /**
     * 将生僻字UC编码转换成`H编码。<br>
     * 默认“`Hxxxxx”格式。
     * @param orgstr
     * @return
     */
    public static String escapeRareCJK(String orgstr) {
        return escapeRareCJK(orgstr, null);
    }

    /**
     * 将生僻字UC编码转换成`H编码。<br>
     * 默认“`Hxxxxx”格式。
     * @param orgstr
     * @return
     */
    public static String escapeRareCJK(String orgstr, String escapePrefix) {
        String rslt = DEFAULT_RSLT;

        // The one-argument form passes null, and an empty prefix falls back to "`H". The prefix is
        // concatenated into the format pattern, so it is read as format text.
        if (StringUtils.isEmpty(escapePrefix)) {
            escapePrefix = ESCAPE_PREFIX_DEFAULT;
        }

        if (StringUtils.isNotEmpty(orgstr)) {
            StringBuffer sb = new StringBuffer();
            int len = orgstr.length();
            // Walks by code point, not by char, so a supplementary character such as U+20000 is
            // tested once as a whole rather than as two surrogates.
            for (int off = 0; off < len;) {
                int codePoint = orgstr.codePointAt(off);
                // A rare character is written as the prefix plus its JniUtils.getFUC4PUA value in
                // CODE_FORMAT, so a value of 0x2A6D6 becomes "`H2A6D6" with the default prefix.
                // Other characters are copied unchanged.
                if (JniUtils.isRareChar(codePoint, DEFAULT_OPT)) {
                    sb.append(String.format(escapePrefix + CODE_FORMAT, JniUtils.getFUC4PUA(codePoint)));
                } else {
                    sb.appendCodePoint(codePoint);
                }
                off += Character.charCount(codePoint);
            }
            rslt = sb.toString();
        }
        return rslt;
    }

    /**
     * 将`H编码格式的字符串转换为生僻字UC16进制编码格式的字符串。<br>
     * 同时输入转义符：`Hxxxxx和生僻字，拆串转换<br>
     * @param escstr
     * @return
     * @throws SPZException
     */
    public static String unescapeRareCJK(String escstr) throws SPZException {
        return unescapeRareCJK(escstr, null);
    }

    /**
     * 将`H编码格式的字符串转换为生僻字UC16进制编码格式的字符串。<br>
     * 同时输入转义符：`Hxxxxx和生僻字，拆串转换<br>
     * @param escstr
     * @return
     * @throws SPZException
     */
    public static String unescapeRareCJK(String escstr, String escapePrefix) throws SPZException {
        String rslt = DEFAULT_RSLT;

        if (StringUtils.isNotEmpty(escstr)) {
            // Rewriting a custom prefix to "`H" first lets the scan below look for one fixed
            // two-character marker.
            if (StringUtils.isNotEmpty(escapePrefix)) {
                escstr = escstr.replace(escapePrefix, ESCAPE_PREFIX_DEFAULT);
            }

            // Text with no marker is returned as it is, skipping the copy.
            if (escstr.contains(ESCAPE_PREFIX_DEFAULT)) {
                StringBuffer sb = new StringBuffer();
                int len = escstr.length();
                for (int i = 0; i < len; i++) {
                    char ch = escstr.charAt(i);

                    // An escape takes seven chars: a backtick, 'H', and five hex digits at
                    // i+2..i+6. Index i+6 must therefore still lie inside the string, and a marker
                    // too close to the end is copied literally.
                    if (ch == '`' && i + 6 < len && escstr.charAt(i + 1) == 'H') {
                        int codePoint;
                        try {
                            // Exactly five digits are read, so "`H20000" gives 0x20000. Any
                            // non-hex digit aborts the whole call with SPZException instead of
                            // copying the text.
                            codePoint = Integer.parseInt(escstr.substring(i + 2, i + 2 + 5), 16);
                            // Values at or above 0x10000 are emitted as a surrogate pair without
                            // asking JniUtils. Skipping six plus the loop's i++ consumes all seven
                            // escape chars, so "a`H20000b" yields 'a', U+20000 and 'b'.
                            if (codePoint < 0 || codePoint >= 0x010000) {
                                sb.append(Character.toChars(codePoint));
                                i += 5 + 1;
                                continue;
                            }
                            // A BMP value is replaced by its getFUC4PUA mapping only when
                            // isRareChar accepts it. Otherwise control falls through to the append
                            // below, and the backtick, 'H' and the digits are copied as ordinary
                            // text.
                            if (JniUtils.isRareChar(codePoint, DEFAULT_OPT)) {
                                codePoint = JniUtils.getFUC4PUA(codePoint);
                                sb.append(Character.toChars(codePoint));
                                i += 5 + 1;
                                continue;
                            }
                        } catch (NumberFormatException e) {
                            throw new SPZException("UnescapeRareCJK ERROR", e);
                        }
                    }

                    sb.append(ch);
                }

                rslt = sb.toString();
            } else {
                rslt = escstr;
            }
        }

        return rslt;

    }

    /**
     * 判断转义`H编码格式的字符串中是否包含生僻字。<br>
     * 同时输入转义符：`Hxxxxx和生僻字，拆串单独判断某一方包含即为包含<br>
     * @param str
     */
    public static boolean includeRareCJKorEscMean(String str) {
        return includeRareCJKorEscMean(str, null);
    }

    /**
     * 判断转义`H编码格式的字符串中是否包含生僻字。<br>
     * 同时输入转义符：`Hxxxxx和生僻字，拆串单独判断某一方包含即为包含<br>
     * @param str
     */
    public static boolean includeRareCJKorEscMean(String str, String escapePrefix) {
        boolean rslt = false;
        if (StringUtils.isNotEmpty(str)) {
            // Normalising the prefix means the string handed to JniUtils carries escapes only in
            // "`H" form.
            if (StringUtils.isNotEmpty(escapePrefix)) {
                str = str.replace(escapePrefix, ESCAPE_PREFIX_DEFAULT);
            }

            rslt = JniUtils.includeRareCJKorEscMean(str, DEFAULT_OPT);
        }

        return rslt;
    }

    /**
     * 是否包含生僻字码点或PUA码点
     * @param str 要判断的原始字符串
     * @return 是否包含
     */
    public static boolean includeRareCJKorPUA(String str) {
        // Empty input is reported as false without calling JniUtils.
        boolean rslt = false;
        if (StringUtils.isNotEmpty(str)) {
            rslt = JniUtils.includeRareCJKorPUA(str, DEFAULT_OPT);
        }
        return rslt;
    }

    /**
     * 将PUA码点转换为UC码点。<br>
     * @param puahexcode PUA十六进制编码
     * @return UC十六进制编码
     * @throws SPZException
     */
    public static String puaToUc(String puahexcode) throws SPZException {
        return puaToUc(puahexcode, null);
    }

    /**
     * 将PUA码点转换为UC码点。<br>
     * @param puahexcode PUA十六进制编码
     * @param escapePrefix 转义前缀字符串
     * @return UC十六进制编码
     * @throws SPZException
     */
    public static String puaToUc(String puahexcode, String escapePrefix) throws SPZException {
        String rslt = DEFAULT_RSLT;

        if (StringUtils.isNotEmpty(puahexcode)) {
            // Unlike unescapeRareCJK, this strips the prefix instead of rewriting it, and only
            // from the very start; the rest must be pure hex.
            if (StringUtils.isEmpty(escapePrefix)) {
                escapePrefix = ESCAPE_PREFIX_DEFAULT;
            }

            if (puahexcode.startsWith(escapePrefix)) {
                puahexcode = puahexcode.substring(escapePrefix.length());
            }

            int pua10, uc10;

            /* --- 将PUA十六进制字符串转换为10进制 --- */
            try {
                // Example: "`H0E000" becomes "0E000", which parses as 57344. Leading text other
                // than the prefix fails here, and so does input consisting of the prefix alone,
                // because the rest is empty.
                pua10 = Integer.parseInt(puahexcode, 16);
            } catch (NumberFormatException e) {
                throw new SPZException("PUA码格式存在错误", e);
            }

            /* --- 根据PUA码点查找UC码点 --- */
            uc10 = JniUtils.getFUC4PUA(pua10);

            /* --- 将UC十进制整数转换为十六进制编码输出 --- */
            rslt = String.format(CODE_FORMAT, uc10);
        }

        return rslt;
    }

    /**
     * 根据Unicode码点查询PUA码点字符串数组。<br>
     * @param uchexcode Unicode码点
     * @throws SPZException
     */
    public static String[] ucToPua(String uchexcode) throws SPZException {
        return ucToPua(uchexcode, null);
    }

    /**
     * 根据Unicode码点查询PUA码点字符串数组。<br>
     * @param uchexcode Unicode码点
     * @param escapePrefix 转义前缀字符串
     * @throws SPZException
     */
    public static String[] ucToPua(String uchexcode, String escapePrefix) throws SPZException {
        // Starts as an empty array, so empty input and the no-mapping case both return zero
        // elements.
        String[] rslt = new String[] {};

        if (StringUtils.isNotEmpty(uchexcode)) {
            if (StringUtils.isEmpty(escapePrefix)) {
                escapePrefix = ESCAPE_PREFIX_DEFAULT;
            }

            if (uchexcode.startsWith(escapePrefix)) {
                uchexcode = uchexcode.substring(escapePrefix.length());
            }

            int uc10;
            try {
                // Same prefix stripping and hex parsing as puaToUc; for example, "`H20000" gives
                // 131072.
                uc10 = Integer.parseInt(uchexcode, 16);
            } catch (NumberFormatException e) {
                throw new SPZException("Unicode码格式存在错误", e);
            }

            try {
                // getPUAs4FUC answers with comma-separated hex values, which are returned without
                // any prefix; a single mapping gives a one-element array.
                rslt = JniUtils.getPUAs4FUC(uc10).split(",");
            } catch (RuntimeException e) {
                // 没有对应的PUA码点时返回空数组
                if (!e.getMessage().contains("return NULL")) {
                    // A failure is treated as an error only when its message lacks "return NULL";
                    // that text marks an absent mapping and leaves the empty array.
                    throw new SPZException("根据Unicode获取PUA异常！Unicode: " + uchexcode, e);
                }
            }
        }

        return rslt;
    }

    /**
     * UTF8转换为GB18030编码。<br>
     * @param utf8str
     * @return
     * @throws SPZException
     */
    public static String utf8ToGB18030(String utf8str) throws SPZException {
        try {
            byte[] utfbyte = utf8str.getBytes("UTF-8");
            // The scratch buffer is twice the UTF-8 byte count. The native call returns the number
            // of bytes it wrote, or a negative error code.
            byte[] gbbyte = new byte[utfbyte.length * 2];
            int rslt = JniUtils.utf8toGB18030(utfbyte, utfbyte.length, gbbyte, gbbyte.length, DEFAULT_OPT);
            if (rslt < 0) {
                throw new SPZException("UTF8转GB18030错误，错误代码：" + rslt);
            }
            // Only the first rslt bytes are decoded, with the JDK GB18030 charset, so the caller
            // gets a String rather than bytes.
            return new String(gbbyte, 0, rslt, "GB18030");
        } catch (UnsupportedEncodingException e) {
            throw new SPZException("UTF8转GB18030错误", e);
        }
    }

    /**
     * UTF8转换为GB18030编码。<br>
     * @param utf8byte
     * @return
     * @throws SPZException
     */
    public static byte[] utf8ToGB18030(byte[] utf8byte) throws SPZException {
        // Same sizing rule as the String form: a 10-byte input gets a 20-byte scratch buffer.
        byte[] gbbyte0 = new byte[utf8byte.length * 2];
        int rslt = JniUtils.utf8toGB18030(utf8byte, utf8byte.length, gbbyte0, gbbyte0.length, DEFAULT_OPT);
        if (rslt < 0) {
            throw new SPZException("UTF8转GB18030错误，错误代码：" + rslt);
        }
        // The result is trimmed to the rslt bytes written, so its length is the real encoded
        // length, not the scratch size.
        byte[] gbbyte = new byte[rslt];
        System.arraycopy(gbbyte0, 0, gbbyte, 0, rslt);
        return gbbyte;
    }

    /**
     * GB18030转换为UTF8编码。<br>
     * @param gb18030str
     * @return
     * @throws SPZException
     */
    public static String gb18030ToUTF8(String gb18030str) throws SPZException {
        try {
            byte[] gbbyte = gb18030str.getBytes("GB18030");
            // The buffer is twice the GB18030 byte count; rslt is the number of UTF-8 bytes
            // written, or a negative error code.
            byte[] utfbyte = new byte[gbbyte.length * 2];
            int rslt = JniUtils.gb18030toUTF8(gbbyte, gbbyte.length, utfbyte, utfbyte.length, DEFAULT_OPT);
            if (rslt < 0) {
                throw new SPZException("GB18030转UTF8错误，错误代码：" + rslt);
            }
            return new String(utfbyte, 0, rslt, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SPZException("GB18030转UTF8错误", e);
        }
    }

    /**
     * GB18030转换为UTF8编码。<br>
     * @param gb18030byte
     * @return
     * @throws SPZException
     */
    public static byte[] gb18030ToUTF8(byte[] gb18030byte) throws SPZException {
        byte[] utfbyte0 = new byte[gb18030byte.length * 2];
        int rslt = JniUtils.gb18030toUTF8(gb18030byte, gb18030byte.length, utfbyte0, utfbyte0.length, DEFAULT_OPT);
        if (rslt < 0) {
            throw new SPZException("GB18030转UTF8错误，错误代码：" + rslt);
        }
        // Trimmed to the rslt bytes written, as in the byte form of utf8ToGB18030.
        byte[] utfbyte = new byte[rslt];
        System.arraycopy(utfbyte0, 0, utfbyte, 0, rslt);
        return utfbyte;
    }

    /**
     * GBK转UTF8。<br>
     * @param gbkstr
     * @return
     * @throws SPZException
     */
    public static String gbkToUTF8(String gbkstr) throws SPZException {
        try {
            // One delegating call with the literal option "R". The checked encoding exception is
            // rewrapped, so callers see only SPZException.
            return JniUtils.gbk2Utf(gbkstr, "R");
        } catch (UnsupportedEncodingException e) {
            throw new SPZException("GBK转UTF8错误", e);
        }
    }

    /**
     * GBK转UTF8。<br>
     * @param gbkstr
     * @param escapePrefix `H前缀字符串
     * @return
     * @throws SPZException
     */
    public static String gbkToUTF8(String gbkstr, String escapePrefix) throws SPZException {
        if (StringUtils.isEmpty(escapePrefix)) {
            escapePrefix = ESCAPE_PREFIX_DEFAULT;
        }

        // The caller's prefix is rewritten to "`H" in the input only; unlike utf8ToGBK, the result
        // is not mapped back.
        return gbkToUTF8(gbkstr.replace(escapePrefix, ESCAPE_PREFIX_DEFAULT));
    }

    /**
     * UTF8转GBK。<br>
     * @param utf8str
     * @return
     * @throws SPZException
     */
    public static String utf8ToGBK(String utf8str) throws SPZException {
        try {
            // Delegates with the literal option "N2X" and rewraps the encoding exception.
            return JniUtils.utf2gbk(utf8str, "N2X");
        } catch (UnsupportedEncodingException e) {
            throw new SPZException("UTF8转GBK错误", e);
        }
    }

    /**
     * UTF8转GBK。<br>
     * @param utf8str
     * @param escapePrefix `H前缀字符串
     * @return
     * @throws SPZException
     */
    public static String utf8ToGBK(String utf8str, String escapePrefix) throws SPZException {
        if (StringUtils.isEmpty(escapePrefix)) {
            escapePrefix = ESCAPE_PREFIX_DEFAULT;
        }

        // The prefix makes a round trip: custom to "`H" before the conversion, and "`H" back to
        // custom afterwards. Every "`H" in the converted text therefore comes out in the caller's
        // form, including one that was literal in the input.
        return utf8ToGBK(utf8str.replace(escapePrefix, ESCAPE_PREFIX_DEFAULT)).replace(ESCAPE_PREFIX_DEFAULT,
                escapePrefix);
    }

    /**
     * 单个字符possible pua编码组合。<br>
     * @param str UC内码
     * @return
     * @throws SPZException
     */
    public static List<String> puaCombination(String str) throws SPZException {
        return puaCombination(str, ESCAPE_PREFIX_DEFAULT);
    }

    /**
     * 单个字符possible pua编码组合。<br>
     * @param str UC内码
     * @param escapePrefix `H前缀字符串
     * @return
     * @throws SPZException
     */
    public static List<String> puaCombination(String str, String escapePrefix) throws SPZException {
        List<String> rslt = new LinkedList<String>();

        // Escapes are expanded first, so escaped characters are examined below as code points.
        String orgstr = unescapeRareCJK(str, escapePrefix);

        // With no rare or PUA code point, the caller's string is returned unchanged as the only
        // element, still in its escaped form.
        if (JniUtils.includeRareCJKorPUA(orgstr, DEFAULT_OPT)) {

            int strlen = orgstr.length();
            List<List<String>> chars = new LinkedList<List<String>>();
            for (int off = 0; off < strlen;) {
                // One list of alternative spellings per code point; its first element is the
                // standard character.
                List<String> codeschar = new LinkedList<String>();

                int orguc = orgstr.codePointAt(off); // 默认UC码
                if (JniUtils.isRareChar(orguc, DEFAULT_OPT)) {
                    int uc = JniUtils.getFUC4PUA(orguc);
                    // getFUC4PUA returning its own input means the character is already standard;
                    // otherwise the standard value is placed at the head of the list.
                    if (orguc == uc) { // 非PUA字符
                        codeschar.add(StringUtils.cp2String(orguc));
                    } else { // 输入码点是PUA码点时的UC码
                        codeschar.add(StringUtils.cp2String(uc));
                    }

                    String puasstr = null;
                    try {
                        puasstr = JniUtils.getPUAs4FUC(uc);
                    } catch (Exception e) {
                        // A failed PUA lookup is only logged at debug level, which leaves the
                        // character with just its standard form.
                        log.debug(e.getMessage(), e);
                    }
                    if (StringUtils.isNotEmpty(puasstr)) {
                        // Each comma-separated hex PUA value becomes another alternative: a
                        // standard X with PUAs "E000,E001" gives [X, U+E000, U+E001].
                        String[] puas = puasstr.split(",");
                        for (String pua : puas) {
                            codeschar.add(StringUtils.cp2String(Integer.parseInt(pua, 16)));
                        }
                    }
                } else { // 一般字符不判断PUA
                    codeschar.add(StringUtils.cp2String(orguc));
                }

                // 偏移量增加一个字符占用位数，并指向下一个字符
                off += Character.charCount(orguc);
                chars.add(codeschar);
            }

            // 生成组合
            for (int i = 0; i < chars.size() - 1; i++) {
                // Left fold: slot i+1 is replaced by the product of everything so far with its own
                // list, joined with DEFAULT_OPT. With two alternatives for the first character and
                // three for the second, the last slot holds six strings, ordered by the first
                // character's alternatives.
                chars.set(i + 1, combined(chars.get(i), chars.get(i + 1), DEFAULT_OPT));
            }
            // After the fold, the last slot holds every full-string variant and becomes the
            // result.
            rslt = chars.get(chars.size() - 1);
        } else {
            rslt.add(str);
        }

        return rslt;
    }

    /**
     * 根据Unicode码点查询拼音，结果集可能存在多个读音（可能是半角逗号分隔的多个拼音字符串）。<br>
     * @param codepoint Unicode码点代码值
     * @return 拼音
     * @throws SPZException
     */
    public static String[] ucToPinyin(int codepoint) throws SPZException {
        // Loads the table on first use. A code point missing from the table returns null, not an
        // empty array.
        String pys = getPYUCMAP().get(codepoint);
        if (pys == null) {
            return null;
        } else {
            // Several readings are stored comma-separated, so a value "a,b" yields two elements.
            return pys.split(",");
        }
    }

    /**
     * UC码汉字字符串转带空格拼音字符串数组。<br>
     * @param hzstr UC码汉字字符串
     * @return
     * @throws SPZException
     */
    public static List<String> hzStringToPinyin(String hzstr) throws SPZException {
        return hzStringToPinyin(hzstr, ESCAPE_PREFIX_DEFAULT);
    }

    /**
     * UC码汉字字符串转拼音字符串数组。<br>
     * @param hzstr UC码汉字字符串
     * @param escapePrefix `H前缀字符串
     * @return
     * @throws SPZException
     */
    public static List<String> hzStringToPinyin(String hzstr, String escapePrefix) throws SPZException {
        List<String> rslt = new LinkedList<String>();

        // Unescaping first makes a "`H" escape count as one character. Empty input leaves no
        // positions, and the method returns an empty list.
        String orgstr = unescapeRareCJK(hzstr, escapePrefix);

        int strlen = orgstr.length();
        List<List<String>> chars = new LinkedList<List<String>>();
        for (int off = 0; off < strlen;) {
            List<String> pys = new LinkedList<String>();

            int orguc = orgstr.codePointAt(off); // 默认UC码
            String[] pyarr = ucToPinyin(orguc);
            if (pyarr != null) {
                pys.addAll(Arrays.asList(pyarr));
            } else {
                // A code point with no entry contributes the placeholder "*", so the combination
                // still has one position per character.
                pys.add("*");
            }

            // 偏移量增加一个字符占用位数，并指向下一个字符
            off += Character.charCount(orguc);
            chars.add(pys);
        }

        // 生成组合
        for (int i = 0; i < chars.size() - 1; i++) {
            // Same left fold as puaCombination, but joined with a space: readings [a, b] then [c]
            // give ["a c", "b c"].
            chars.set(i + 1, combined(chars.get(i), chars.get(i + 1), " "));
        }
        // Guards the empty-input case, where there is no last slot to read and the empty list is
        // returned.
        if (!chars.isEmpty()) {
            rslt = chars.get(chars.size() - 1);
        }

        return rslt;
    }

    /**
     * UTF8码转换为EBCDIC1388码。<br>
     * @param utf8str UTF8码字符串
     * @return
     * @throws SPZException
     */
    public static String utf8ToEbcdic(String utf8str) throws SPZException {
        try {
            // Encodes to EBCDIC1388 bytes with option "N2X", then decodes those bytes with the
            // same charset and option, so the result is again a Java String.
            byte[] baEBCDIC = JniUtils.getBytesOfString(utf8str, "EBCDIC1388", "N2X");
            return JniUtils.newString(baEBCDIC, 0, baEBCDIC.length, "EBCDIC1388", "N2X");
        } catch (UnsupportedEncodingException e) {
            throw new SPZException("UTF8转EBCDIC1388错误", e);
        }
    }

    /**
     * UTF8码转换为EBCDIC1388码。<br>
     * @param utf8str UTF8码字符串
     * @param escapePrefix `H前缀字符串
     * @return
     * @throws SPZException
     */
    public static String utf8ToEbcdic(String utf8str, String escapePrefix) throws SPZException {
        if (StringUtils.isEmpty(escapePrefix)) {
            escapePrefix = ESCAPE_PREFIX_DEFAULT;
        }

        // Same prefix round trip as utf8ToGBK: custom to "`H" before the conversion and back to
        // custom afterwards.
        return utf8ToEbcdic(utf8str.replace(escapePrefix, ESCAPE_PREFIX_DEFAULT)).replace(ESCAPE_PREFIX_DEFAULT,
                escapePrefix);
    }

    /**
     * EBCDIC1388码转换为UTF8码。<br>
     * @param ebcdicstr EBCDIC1388码字符串
     * @return
     * @throws SPZException
     */
    public static String ebcdicToUTF8(String ebcdicstr) throws SPZException {
        try {
            // The round trip uses the charset name "UTF8" with option "R" in both directions:
            // encode, then decode back into a String.
            byte[] ebcdicb = JniUtils.getBytesOfString(ebcdicstr, "UTF8", "R");
            return JniUtils.newString(ebcdicb, 0, ebcdicb.length, "UTF8", "R");
        } catch (UnsupportedEncodingException e) {
            throw new SPZException("EBCDIC1388转UTF8错误", e);
        }
    }

    /**
     * EBCDIC1388码转换为UTF8码。<br>
     * @param ebcdicstr EBCDIC1388码字符串
     * @param escapePrefix `H前缀字符串
     * @return
     * @throws SPZException
     */
    public static String ebcdicToUTF8(String ebcdicstr, String escapePrefix) throws SPZException {
        if (StringUtils.isEmpty(escapePrefix)) {
            escapePrefix = ESCAPE_PREFIX_DEFAULT;
        }

        // The prefix is rewritten to "`H" in the input only; the result is not mapped back.
        return ebcdicToUTF8(ebcdicstr.replace(escapePrefix, ESCAPE_PREFIX_DEFAULT));
    }

    /**
     * 标准化字符串中的中圆点。<br>
     * @param orgstr 原始输入字符串
     * @return
     */
    public static String standardPoint(String orgstr) {
        StringBuffer sb = new StringBuffer();
        int len = orgstr.length();
        for (int off = 0; off < len;) {
            int codePoint = orgstr.codePointAt(off);
            // binarySearch relies on UCS_UNSTD_SOLIDPOINT staying sorted, so an entry added out of
            // order can be missed. For example, "A.B" with U+002E becomes "A·B" with U+00B7.
            if (Arrays.binarySearch(UCS_UNSTD_SOLIDPOINT, codePoint) >= 0) {
                codePoint = UCS_STD_SOLIDPOINT;
            }

            sb.append(StringUtils.cp2String(codePoint));

            // 偏移量增加一个字符占用位数，并指向下一个字符
            off += Character.charCount(codePoint);
        }
        return sb.toString();
    }

    /**
     * 获取字词所有编码形式：Unicode代码点、FUC码、PUA码。<br>
     * @param word UC内码
     * @return
     * @throws SPZException
     */
    public static WordCodes getWordCodes(String word) throws SPZException {

        // More than one code point is rejected; a single supplementary character counts as one.
        if (StringUtils.cpLen(word) > 1) {
            throw new SPZException("inputed word count greater than 1!  word: " + word);
        }

        int cp = word.codePointAt(0);
        // For a standard character the mapping returns the same value, so fuc equals cp.
        int fuc = JniUtils.getFUC4PUA(cp);
        String[] pua = {};

        try {
            // Same "return NULL" rule as ucToPua: with no PUA mapping the array stays empty, and
            // any other runtime failure becomes SPZException.
            pua = JniUtils.getPUAs4FUC(fuc).split(",");
        } catch (RuntimeException e) {
            if (!e.getMessage().contains("return NULL")) {
                throw new SPZException("根据Unicode获取PUA异常！Unicode: " + fuc, e);
            }
        }

        /*
         * 原始字符为现行编码，则FUC==Unicode <br>
         * 获取不到FUC编码对应的PUA编码时，数组为空。
         */
        return new WordCodes(word, fuc, pua);

    }

    /**
     * Loads the code-point-to-pinyin table lazily. A double-checked lock over the volatile field
     * keeps concurrent first callers from loading it twice.
     */
    private static Map<Integer, String> getPYUCMAP() throws SPZException {
        if (_py_uc_map.size() == 0) {
            synchronized (SPZUtils.class) {
                // JniUtils.init runs under the lock, before the second check, on every call that
                // still sees an empty table.
                JniUtils.init();
                // Second check: a thread that waited for the lock finds the table already
                // published and skips the load.
                if (_py_uc_map.size() == 0) {
                    String mapfile = System.getenv(ENVKEY_SPZ_SDK_RSS_DIR);
                    if (mapfile == null || mapfile.trim().length() == 0) {
                        // 未配置环境变量时使用当前工作目录
                        try {
                            // The fallback is the process working directory in canonical form,
                            // since an empty path resolves to it.
                            mapfile = new File("").getCanonicalPath();
                        } catch (IOException e) {
                            throw new SPZException("py map文件位置错误。" + mapfile, e);
                        }
                    }
                    mapfile += "/py_uc.map";
                    log.debug("########### py map file: " + mapfile);

                    BufferedReader reader = null;
                    Map<Integer, String> map = new HashMap<Integer, String>(); // 读完整个文件后才让其它线程看到
                    try {
                        reader = new BufferedReader(new FileReader(mapfile));
                        String tempString = null;
                        while ((tempString = reader.readLine()) != null) {
                            // Each line holds a decimal code point, a comma, then the readings.
                            // The split limit of 2 keeps later commas in the value, so "20013,a,b"
                            // maps 20013 to "a,b".
                            String[] vals = tempString.split(",", 2);
                            map.put(Integer.parseInt(vals[0]), vals[1]);
                        }
                        // The field is swapped only after the whole file has been read. If reading
                        // fails, the field stays empty and a later call tries again; an empty file
                        // also leaves it empty, so every call reloads it.
                        _py_uc_map = map;
                    } catch (FileNotFoundException e) {
                        throw new SPZException("py map文件未找到，" + mapfile, e);
                    } catch (IOException e) {
                        throw new SPZException("py map文件读取异常，" + mapfile, e);
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                // A close failure is only logged, so it neither hides the loaded
                                // table nor replaces an earlier exception.
                                log.warn("py map文件关闭错误：{}", e.getMessage());
                            }
                        }

                    }

                }
            }

        }

        return _py_uc_map;
    }

    /**
     * 字符串的组合。
     * @param arr1
     * @param arr2
     * @param delimiter 分隔符
     * @return
     */
    private static List<String> combined(List<String> arr1, List<String> arr2, String delimiter) {
        // Builds every pairing with arr1 as the outer loop: [a, b] and [c, d] with " " give ["a
        // c", "a d", "b c", "b d"]. An empty list on either side gives an empty result.
        List<String> newList = new LinkedList<String>();
        for (String s : arr1) {
            for (String ss : arr2) {
                newList.add(s + delimiter + ss);
            }
        }
        return newList;
    }

}
