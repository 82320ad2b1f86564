/*
 * Tests FmtXmlLoader.readFmtXml on XML holding one layout named T. It checks the parsed separator,
 * record size, field byte widths, positions and CCSIDs for a delimited layout and a PF layout, and
 * checks that malformed definitions are refused with a RuntimeException whose message names the
 * problem.
 */
package com.mellato.cmntools.ffcc.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FmtXmlLoaderTest {

    private static final String V_DS = "NAME=\"T\" ENCODING=\"GBK\" FILETYPE=\"U\" RCDTYPE=\"V\" RCDSEP=\"0A\" FLDSEP=\"7C\" CHARFLDDQM=\"N\" FMT_TYPE=\"outer\"";
    private static final String PF_DS = "NAME=\"T\" ENCODING=\"IBM-1388\" FILETYPE=\"A\" RCDTYPE=\"F\" CHARFLDDQM=\"N\" FMT_TYPE=\"PF\"";

    @TempDir
    Path dir;

    private static String fld(int seq, String type, int len, int bytes, String more) {
        return "<FLD SEQ=\"" + seq + "\" FLDTYPE=\"" + type + "\" FLDLEN=\"" + len + "\" FLDBYTES=\"" + bytes + "\" " + more + "/>";
    }

    private static String pfFld(int seq, String type, int len) {
        // FLDBYTES is given as 1, so the widths asserted below come from the loader's own
        // computation for each field type.
        return fld(seq, type, len, 1, "ALIGN=\"L\" FILLCHAR=\"40\"");
    }

    private FileDS read(String dsAttrs, int fldNum, String... flds) throws Exception {
        File xml = dir.resolve("fmt.xml").toFile();
        // Every call overwrites the same fmt.xml and reads back the layout named T.
        String s = "<root><FILE_DS " + dsAttrs + " FLDNUM=\"" + fldNum + "\">" + String.join("", flds) + "</FILE_DS></root>";
        Files.write(xml.toPath(), s.getBytes(StandardCharsets.UTF_8));
        return FmtXmlLoader.readFmtXml(xml.getPath(), "T");
    }

    @Test
    void readsDelimitedDefinition() throws Exception {
        FileDS v = read(V_DS, 3, fld(1, "C", 10, 10, ""), fld(2, "P", 7, 5, "FLDDEC=\"2\""), fld(3, "T", 19, 19, ""));
        assertEquals("7C", v.getFldSep());
        // Delimited records have no fixed size, so rcdSize is 0 and each field position is -1.
        assertEquals(0, (int) v.getRcdSize());
        List<Fld> f = v.getFldList();
        assertEquals(3, f.size());
        assertEquals(9, (int) f.get(1).getFldBytes()); // P型FLDBYTES不足时为FLDLEN加符号和小数点
        assertEquals(2, (int) f.get(1).getFldDec());
        assertEquals(-1, (int) f.get(2).getFldStrPos());
    }

    @Test
    void readsPfDefinitionWithComputedSizes() throws Exception {
        FileDS pf = read(PF_DS, 7, pfFld(1, "A", 8), pfFld(2, "O", 20), pfFld(3, "P", 7), pfFld(4, "S", 5),
                pfFld(5, "Z", 26), pfFld(6, "G", 3), pfFld(7, "a", 4));
        // Positions are running sums of the widths: 0, 8, 28, 32, 37, 63, 69, and 69 + 6 = 75 is
        // the record size. P with 7 digits takes 4 bytes, G with 3 characters takes 6.
        int[] bytes = { 8, 20, 4, 5, 26, 6, 6 };
        int[] pos = { 0, 8, 28, 32, 37, 63, 69 };
        for (int i = 0; i < 7; i++) {
            assertEquals(bytes[i], (int) pf.getFldList().get(i).getFldBytes(), "FLDBYTES " + (i + 1));
            assertEquals(pos[i], (int) pf.getFldList().get(i).getFldStrPos(), "FldStrPos " + (i + 1));
        }
        assertEquals(75, (int) pf.getRcdSize());
        // The CCSID differs by field type within the same IBM-1388 layout: field types A, O and G
        // give 836, 1388 and 837.
        assertEquals(836, (int) pf.getFldList().get(0).getCcsid());
        assertEquals(1388, (int) pf.getFldList().get(1).getCcsid());
        assertEquals(837, (int) pf.getFldList().get(5).getCcsid());
    }

    private void assertRefused(String text, String dsAttrs, int fldNum, String... flds) {
        RuntimeException e = assertThrows(RuntimeException.class, () -> read(dsAttrs, fldNum, flds));
        assertTrue(e.getMessage().contains(text), e.getMessage());
    }

    @Test
    void refusesBadDefinitions() {
        String c1 = fld(1, "C", 4, 4, "");
        assertRefused("ENCODING配置不支持", V_DS.replace("GBK", "BIG5"), 1, c1);
        assertRefused("相关配置与PF格式不符", PF_DS.replace("IBM-1388", "GBK"), 1, pfFld(1, "A", 4));
        // FLD elements listed as SEQ 2 then SEQ 1 are refused even though the count matches
        // FLDNUM.
        assertRefused("SEQ配置未按顺序", V_DS, 2, fld(2, "C", 4, 4, ""), c1);
        assertRefused("FLD字段数配置不相符", V_DS, 2, c1);
        assertRefused("记录分隔符不是合法的16进制", V_DS.replace("RCDSEP=\"0A\"", "RCDSEP=\"0G\""), 1, c1);
        // A single hex digit is refused because a fill byte needs two.
        assertRefused("补齐字符不是合法的16进制", PF_DS, 1, fld(1, "A", 4, 4, "ALIGN=\"L\" FILLCHAR=\"4\""));
        assertRefused("FLDBYTES < FLDLEN", V_DS, 1, fld(1, "C", 4, 3, ""));
    }
}
