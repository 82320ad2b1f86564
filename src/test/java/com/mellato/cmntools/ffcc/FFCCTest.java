/*
 * Tests FFCC file conversion end to end. One XML string defines several FILE_DS layouts: delimited
 * GBK and UTF-8 text, fixed-width text and PF records encoded as IBM-1388. Each test writes a
 * source file into a temporary directory, converts it from one named layout to another and
 * compares the bytes or text produced. Refusal tests check the message of the RuntimeException for
 * bad records, and the last test runs FFCC.main in a child process to check its exit codes.
 */
package com.mellato.cmntools.ffcc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mellato.cmntools.ffcc.conf.FmtXmlLoader;
import com.mellato.cmntools.MainProcess;

class FFCCTest {

    private static final Charset GBK = Charset.forName("GBK");
    private static final Charset UTF8 = StandardCharsets.UTF_8;
    /**
     * Shared attribute sets: V and F end records with RCDSEP 0A, a newline byte; V records are
     * split by FLDSEP, F records are fixed-width; PF has no record separator, so its records
     * follow each other directly.
     */
    private static final String V = "FILETYPE=\"U\" RCDTYPE=\"V\" RCDSEP=\"0A\" FMT_TYPE=\"outer\"";
    private static final String F = "FILETYPE=\"U\" RCDTYPE=\"F\" RCDSEP=\"0A\" CHARFLDDQM=\"N\" FMT_TYPE=\"outer\"";
    private static final String PF = "ENCODING=\"IBM-1388\" FILETYPE=\"A\" RCDTYPE=\"F\" CHARFLDDQM=\"N\" FMT_TYPE=\"PF\"";

    /**
     * The field widths below drive every expected output, e.g. U_F field 1 is 8 bytes left-aligned
     * with space fill and field 2 is 8 bytes right-aligned.
     */
    private static final String XML = "<root>"
            + ds("G_V", "ENCODING=\"GBK\" FLDSEP=\"7C\" CHARFLDDQM=\"N\" " + V,
                    fld(1, "C", 10, 10, ""), fld(2, "N", 9, 12, ""), fld(3, "D", 10, 10, ""),
                    fld(4, "T", 26, 26, ""), fld(5, "T", 26, 26, ""), fld(6, "T", 26, 26, ""))
            + ds("U_F", "ENCODING=\"UTF-8\" " + F,
                    fld(1, "C", 8, 8, "ALIGN=\"L\" FILLCHAR=\"20\""), fld(2, "N", 8, 8, "ALIGN=\"R\" FILLCHAR=\"20\""),
                    fld(3, "D", 10, 10, "ALIGN=\"L\" FILLCHAR=\"20\""), fld(4, "T", 19, 19, "ALIGN=\"L\" FILLCHAR=\"20\""),
                    fld(5, "T", 23, 23, "ALIGN=\"L\" FILLCHAR=\"20\""), fld(6, "T", 26, 26, "ALIGN=\"L\" FILLCHAR=\"20\""))
            + ds("Q_IN", "ENCODING=\"UTF-8\" FLDSEP=\"2C\" CHARFLDDQM=\"Y\" " + V, fld(1, "C", 20, 20, ""), fld(2, "C", 20, 20, ""))
            + ds("Q_OUT", "ENCODING=\"GBK\" FLDSEP=\"7C\" CHARFLDDQM=\"Y\" " + V, fld(1, "C", 20, 20, ""), fld(2, "C", 20, 20, ""))
            + ds("P_TXT", "ENCODING=\"GBK\" FLDSEP=\"7C\" CHARFLDDQM=\"N\" " + V,
                    fld(1, "C", 6, 6, ""), fld(2, "C", 10, 10, ""), fld(3, "N", 9, 10, ""), fld(4, "N", 5, 6, ""), fld(5, "T", 26, 26, ""))
            + ds("P_PF", PF, fld(1, "A", 6, 6, "CCSID=\"37\" ALIGN=\"L\" FILLCHAR=\"40\""),
                    fld(2, "O", 10, 10, "ALIGN=\"L\" FILLCHAR=\"40\""), fld(3, "P", 7, 4, "FLDDEC=\"2\" ALIGN=\"R\" FILLCHAR=\"00\""),
                    fld(4, "S", 5, 5, "ALIGN=\"R\" FILLCHAR=\"F0\""), fld(5, "Z", 26, 26, "ALIGN=\"L\" FILLCHAR=\"40\""))
            + ds("R_GBK", "ENCODING=\"GBK\" FLDSEP=\"7C\" CHARFLDDQM=\"N\" " + V, fld(1, "C", 10, 10, ""), fld(2, "C", 6, 6, ""))
            + ds("G_TXT", "ENCODING=\"UTF-8\" FLDSEP=\"7C\" CHARFLDDQM=\"N\" " + V, fld(1, "C", 9, 9, ""), fld(2, "C", 6, 6, ""))
            + ds("G_PF", PF, fld(1, "G", 3, 6, "ALIGN=\"L\" FILLCHAR=\"40\""), fld(2, "g", 4, 10, "ALIGN=\"L\" FILLCHAR=\"00\""))
            + "</root>";

    @TempDir
    Path dir;
    private String xml;

    private static String fld(int seq, String type, int len, int bytes, String more) {
        return "<FLD SEQ=\"" + seq + "\" FLDTYPE=\"" + type + "\" FLDLEN=\"" + len + "\" FLDBYTES=\"" + bytes + "\" " + more + "/>";
    }

    private static String ds(String name, String attrs, String... flds) {
        // FLDNUM is the count of fields passed, so these layouts always match the loader's FLDNUM
        // check.
        return "<FILE_DS NAME=\"" + name + "\" " + attrs + " FLDNUM=\"" + flds.length + "\">" + String.join("", flds) + "</FILE_DS>";
    }

    /**
     * Runs before every test, so each test's own TempDir holds a fresh fmt.xml and xml is its
     * path.
     */
    @BeforeEach
    void writeXml() throws Exception {
        xml = write("fmt.xml", XML.getBytes(UTF8));
    }

    private String write(String name, byte[] data) throws Exception {
        File f = dir.resolve(name).toFile();
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    private String out(String name) {
        return dir.resolve(name).toString();
    }

    private static byte[] read(String file) throws Exception {
        return Files.readAllBytes(new File(file).toPath());
    }

    /**
     * Parses pairs of hex digits; an odd last digit is ignored and a non-hex pair throws
     * NumberFormatException.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    void convertsDelimitedGbkToFixedUtf8() throws Exception {
        String src = write("a.gbk", ("张三|12.5|20240115|2024-01-15 10:20:30.123456|2024-01-15-10.20.30.123456|2024-01-15 10:20:30\n"
                + "//注释行\n").getBytes(GBK));
        FFCC.fileFmtCodeCvt(xml, "G_V", src, xml, "U_F", out("a.txt"), "", "");
        // Field 1 is 张三 in 6 UTF-8 bytes plus 2 spaces for its 8 bytes, field 2 is 4 spaces and
        // 12.5. The three timestamps are cut or padded to 19, 23 and 26 characters, and the line
        // starting with // is copied through unchanged.
        assertEquals("张三      12.52024-01-152024-01-15 10:20:302024-01-15 10:20:30.1232024-01-15 10:20:30.000000\n"
                + "//注释行\n", new String(read(out("a.txt")), UTF8));
    }

    @Test
    void readsAndWritesQuotedFieldsByName() throws Exception {
        // Loads the layouts first so the overload taking only layout names can find Q_IN and
        // Q_OUT.
        FmtXmlLoader.load(xml);
        String src = write("q.txt", "\"a,b\",\"say \"\"hi\"\"\"\nc,d\n".getBytes(UTF8));
        FFCC.fileFmtCodeCvt("Q_IN", src, "Q_OUT", out("q.gbk"), "", "");
        // The comma inside "a,b" stays in the field, doubled quotes are kept, and the unquoted
        // input fields c and d come out quoted because Q_OUT sets CHARFLDDQM to Y.
        assertEquals("\"a,b\"|\"say \"\"hi\"\"\"\n\"c\"|\"d\"\n", new String(read(out("q.gbk")), GBK));
    }

    @Test
    void escapesRareCharactersInCharFields() throws Exception {
        String ext = new String(Character.toChars(0x20000));
        String src = write("r.txt", ("张" + ext + "|12\n").getBytes(UTF8));
        // With Z in the third place of the options, the supplementary character, which GBK does
        // not hold, is written as `H20000; the R option on the way back restores it.
        FFCC.fileFmtCodeCvt(xml, "G_TXT", src, xml, "R_GBK", out("r.gbk"), "  Z", "");
        assertEquals("张`H20000|12\n", new String(read(out("r.gbk")), GBK));
        FFCC.fileFmtCodeCvt(xml, "R_GBK", out("r.gbk"), xml, "G_TXT", out("r2.txt"), "R", "");
        assertEquals("张" + ext + "|12\n", new String(read(out("r2.txt")), UTF8));
    }

    @Test
    void convertsTextToPfAndBack() throws Exception {
        String src = write("p.gbk", "AB12|中文|-123.45|42|2024-01-15 10:20:30\n".getBytes(GBK));
        // P_PF records have no separator, so the output is one record of 6+10+4+5+26 = 51 bytes,
        // the FLDBYTES of its fields in order.
        FFCC.fileFmtCodeCvt(xml, "P_TXT", src, xml, "P_PF", out("p.pf"), "", "");
        ByteArrayOutputStream rcd = new ByteArrayOutputStream();
        rcd.write(hex("C1C2F1F24040" + "0E5BCF57C30F40404040" + "0012345D" + "F0F0F0F4F2"));
        // The source timestamp has no fraction, so six zeros are added and the value is written in
        // the hyphen-and-dot form shown, in IBM037.
        rcd.write("2024-01-15-10.20.30.000000".getBytes("IBM037"));
        assertArrayEquals(rcd.toByteArray(), read(out("p.pf")));

        FFCC.fileFmtCodeCvt(xml, "P_PF", out("p.pf"), xml, "P_TXT", out("p2.gbk"), "", "");
        // Converting back gives the same fields, except that the timestamp keeps the added
        // .000000.
        assertEquals("AB12|中文|-123.45|42|2024-01-15 10:20:30.000000\n", new String(read(out("p2.gbk")), GBK));

        src = write("g.txt", "中文A|中\n".getBytes(UTF8));
        FFCC.fileFmtCodeCvt(xml, "G_TXT", src, xml, "G_PF", out("g.pf"), "", "");
        // Field 1 takes three characters in exactly its 6 bytes; field 2 is 10 bytes, its value
        // followed by 00 fill bytes, 16 bytes in all.
        assertArrayEquals(hex("5BCF57C342C1" + "00015BCF" + "000000000000"), read(out("g.pf")));
        FFCC.fileFmtCodeCvt(xml, "G_PF", out("g.pf"), xml, "G_TXT", out("g2.txt"), "", "");
        // The ASCII A written into the G field comes back as the full-width Ａ, so this round trip
        // does not return the source text.
        assertEquals("中文Ａ|中\n", new String(read(out("g2.txt")), UTF8));
    }

    /**
     * Always converts G_V to U_F, so each call only varies the source text.
     */
    private void assertRefused(String text, String srcText) throws Exception {
        String src = write("e.gbk", srcText.getBytes(GBK));
        String msg = assertThrows(RuntimeException.class,
                () -> FFCC.fileFmtCodeCvt(xml, "G_V", src, xml, "U_F", out("e.txt"), "", "")).getMessage();
        assertTrue(msg.contains(text), msg);
    }

    @Test
    void refusesBadRecords() throws Exception {
        String ts = "|2024-01-15 10:20:30|2024-01-15 10:20:30|2024-01-15 10:20:30\n";
        assertRefused("第2行：缺第2个字段", "A|1|20240115" + ts + "B|2\n");
        // An 11-character field 1 exceeds G_V's FLDLEN of 10, so the source side refuses it.
        assertRefused("源文件(", "ABCDEFGHIJK|1|20240115" + ts);
        // Ten characters fit G_V but not U_F's 8 bytes, so the output side refuses them.
        assertRefused("输出文件(", "ABCDEFGHIJ|1|20240115" + ts);
        assertRefused("第1行：第3个字段日期格式错误！err=-23", "A|1|20241315" + ts);
        // ts.substring(20) drops the leading | and first 19-character timestamp of ts, so the bad
        // hour 25 replaces field 4.
        assertRefused("第1行：第4个字段时间戳格式错误！err=-25", "A|1|20240115|2024-01-15 25:20:30" + ts.substring(20));

        String src = write("t.gbk", ("ABCDEFGHIJ|1|20240115" + ts).getBytes(GBK));
        // With T in the fifth place of the last options, the same 10-character value is cut to
        // U_F's 8 bytes instead of being refused.
        FFCC.fileFmtCodeCvt(xml, "G_V", src, xml, "U_F", out("t.txt"), "", "U U T");
        assertTrue(new String(read(out("t.txt")), UTF8).startsWith("ABCDEFGH       12024-01-15"));
    }

    @Test
    void mainReportsWrongUse() throws Exception {
        String src = write("m.gbk", "A|1\n".getBytes(GBK));
        // Three arguments are too few, which gives usage text and exit code 255.
        MainProcess usage = MainProcess.run(FFCC.class, xml, "G_V", src);
        assertEquals(255, usage.exitCode);
        assertTrue(usage.output.contains("调用参数"), usage.output);
        // Source and output being the same path gives exit code 5.
        assertEquals(5, MainProcess.run(FFCC.class, xml, "G_V", src, xml, "U_F", src).exitCode);
        assertEquals(1, MainProcess.run(FFCC.class, xml, "G_V", out("none"), xml, "U_F", out("m.txt")).exitCode);
        MainProcess bad = MainProcess.run(FFCC.class, xml, "G_V", src, xml, "U_F", out("m.txt"));
        assertEquals(7, bad.exitCode);
        assertTrue(bad.output.contains("第1行：缺第2个字段"), bad.output);
    }
}
