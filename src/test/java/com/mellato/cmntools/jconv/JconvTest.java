/*
 * Tests Jconv text file and buffer conversion: line-end handling chosen by the last options
 * string, overlong lines, trailing-space trimming, UTF-16 files, rare-character escapes and their
 * restoration, buffer conversion into fixed-size arrays, and the command-line main run in a child
 * process.
 */
package com.mellato.cmntools.jconv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mellato.cmntools.MainProcess;

class JconvTest {

    private static final Charset GBK = Charset.forName("GBK");
    private static final String EXT_B = new String(Character.toChars(0x20000));

    @TempDir
    Path dir;

    private String write(String name, byte[] data) throws Exception {
        File f = dir.resolve(name).toFile();
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    private String read(String file, Charset cs) throws Exception {
        return new String(Files.readAllBytes(new File(file).toPath()), cs);
    }

    @Test
    void convertsLinesByLineEnds() throws Exception {
        String src = write("lf.gbk", "中文一\n第二行\n".getBytes(GBK));
        String dest = dir.resolve("lf.utf8").toString();
        // The arguments are source charset, path and maximum line bytes, then target charset, path
        // and maximum line bytes, then the options and the line-end options.
        Jconv.txtFileConv("GBK", src, 100, "UTF-8", dest, 100, "", "");
        assertEquals("中文一\n第二行\n", read(dest, StandardCharsets.UTF_8));

        // N-无行结束符：目标文件不写行结束符，源文件按每行最大字节数读取
        String rcds = dir.resolve("n.utf8").toString(), back = dir.resolve("n.gbk").toString();
        Jconv.txtFileConv("GBK", src, 100, "UTF-8", rcds, 100, "", "U N");
        assertEquals("中文一第二行", read(rcds, StandardCharsets.UTF_8));
        // Without line ends the source is cut every 9 bytes: 中文一 and 第二行 are each 9 UTF-8 bytes,
        // so the two chunks become two GBK lines.
        Jconv.txtFileConv("UTF-8", rcds, 9, "GBK", back, 100, "", "N U");
        assertEquals("中文一\n第二行\n", read(back, GBK));

        src = write("crlf.gbk", "甲\r\n乙\r\n".getBytes(GBK));
        // D U turns CRLF into LF; the alias UTF8 is accepted as well as UTF-8.
        Jconv.txtFileConv("GBK", src, 100, "UTF8", dest, 100, "", "D U");
        assertEquals("甲\n乙\n", read(dest, StandardCharsets.UTF_8));

        src = write("mixed.gbk", "甲\r\n乙\r丙\n丁".getBytes(GBK));
        // With 3 M, CRLF, CR, LF and the unterminated last line all end with CR in the output.
        Jconv.txtFileConv("GBK", src, 100, "GB18030", dest, 100, "", "3 M");
        assertEquals("甲\r乙\r丙\r丁\r", read(dest, Charset.forName("GB18030")));
    }

    @Test
    void handlesTooLongLinesAndTrailingSpaces() throws Exception {
        String src = write("a.utf8", "短\n很长的一行\n".getBytes(StandardCharsets.UTF_8));
        String dest = dir.resolve("a.gbk").toString();
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> Jconv.txtFileConv("UTF-8", src, 100, "GBK", dest, 6, "", "U U E"));
        assertTrue(e.getMessage().contains("第2行"), e.getMessage());
        Jconv.txtFileConv("UTF-8", src, 100, "GBK", dest, 6, "", "U U T");
        assertEquals("短\n很长的\n", read(dest, GBK));

        String spaces = write("b.utf8", "ab  \n".getBytes(StandardCharsets.UTF_8));
        // R in the sixth place trims the trailing spaces.
        Jconv.txtFileConv("UTF-8", spaces, 100, "GBK", dest, 100, "", "U U  R");
        assertEquals("ab\n", read(dest, GBK));
        // Using the same path for source and target is refused before any conversion.
        assertThrows(IllegalArgumentException.class, () -> Jconv.txtFileConv("UTF-8", spaces, 100, "GBK", spaces, 100, "", ""));
    }

    @Test
    void convertsUtf16FilesWithTheirOwnLineEnds() throws Exception {
        byte[] gbk = "甲戊 abc\n丁\n".getBytes(GBK);
        String src = write("u.gbk", gbk);
        String u16 = dir.resolve("u.u16le").toString(), back = dir.resolve("u2.gbk").toString();
        // The UTF-16LE target gets CRLF encoded as two-byte units, and D U on the way back
        // restores the exact GBK bytes.
        Jconv.txtFileConv("GBK", src, 100, "UTF-16LE", u16, 100, "", "U D");
        assertArrayEquals("甲戊 abc\r\n丁\r\n".getBytes(StandardCharsets.UTF_16LE), Files.readAllBytes(dir.resolve("u.u16le")));
        Jconv.txtFileConv("UTF-16LE", u16, 100, "GBK", back, 100, "", "D U");
        assertArrayEquals(gbk, Files.readAllBytes(dir.resolve("u2.gbk")));

        String be = write("be.u16", "上乙\n丙丁\n".getBytes(StandardCharsets.UTF_16BE));
        Jconv.txtFileConv("UTF-16BE", be, 100, "UTF-8", back, 100, "", "");
        assertEquals("上乙\n丙丁\n", read(back, StandardCharsets.UTF_8));
    }

    @Test
    void escapesRareCharactersForGbkAndBack() throws Exception {
        String src = write("r.utf8", ("张" + EXT_B + "\n").getBytes(StandardCharsets.UTF_8));
        String gbk = dir.resolve("r.gbk").toString(), back = dir.resolve("r2.utf8").toString();
        // X in the third place writes the supplementary character as `H20000; R in the first place
        // restores it.
        Jconv.txtFileConv("UTF-8", src, 100, "GBK", gbk, 100, "  X", "");
        assertEquals("张`H20000\n", read(gbk, GBK));
        Jconv.txtFileConv("GBK", gbk, 100, "UTF-8", back, 100, "R", "");
        assertEquals("张" + EXT_B + "\n", read(back, StandardCharsets.UTF_8));
    }

    @Test
    void convertsBuffers() throws Exception {
        byte[] gbk = "中文ab".getBytes(GBK);
        byte[] utf8 = "中文ab".getBytes(StandardCharsets.UTF_8);
        Jconv jc = new Jconv("GBK", "UTF-8", "", "E");
        assertArrayEquals(utf8, jc.bufConv(gbk));
        byte[] out = new byte[10];
        assertEquals(utf8.length, jc.bufConv(gbk, gbk.length, out, out.length));
        // Capacity 5 is less than the 8 UTF-8 bytes of 中文ab, so an instance made with E throws.
        assertThrows(RuntimeException.class, () -> jc.bufConv(gbk, gbk.length, out, 5));
        // Made with T instead, the same conversion fills the 5-byte capacity and returns 5.
        assertEquals(5, new Jconv("GBK", "UTF-8", "", "T").bufConv(gbk, 0, gbk.length, out, 0, 5));
        assertArrayEquals("中文ab".getBytes(StandardCharsets.UTF_16LE), Jconv.bufConv("GBK", gbk, "UTF-16LE", ""));
        assertArrayEquals(gbk, Jconv.bufConv("UTF-16BE", "中文ab".getBytes(StandardCharsets.UTF_16BE), 8, "GBK", ""));
        // Only the first 3 bytes, 中, are converted, giving 2 GBK bytes.
        assertEquals(2, Jconv.bufConv("UTF8", utf8, 3, "GBK", out, 10, ""));
        assertThrows(RuntimeException.class, () -> Jconv.bufConv("GBK", gbk, gbk.length, "UTF8", out, 5, ""));
        // An unsupported charset and an unknown option are both refused at construction, before
        // any data is converted.
        assertThrows(IllegalArgumentException.class, () -> new Jconv("BIG5", "UTF-8", "", ""));
        assertThrows(IllegalArgumentException.class, () -> new Jconv("GBK", "UTF-8", "", "X"));
    }

    @Test
    void mainConvertsAndShowsUsage() throws Exception {
        String src = write("m.gbk", "中文\n".getBytes(GBK));
        String dest = dir.resolve("m.utf8").toString();
        assertEquals(0, MainProcess.run(Jconv.class, "GBK", src, "100", "UTF-8", dest, "100").exitCode);
        assertEquals("中文\n", read(dest, StandardCharsets.UTF_8));

        // Two arguments give the usage message and exit code 255.
        MainProcess usage = MainProcess.run(Jconv.class, "GBK", src);
        assertEquals(255, usage.exitCode);
        assertTrue(usage.output.contains("命令行参数不对"), usage.output);
    }
}
