/*
 * cconvjni本地库的替身(stand-in)：真正的cconvjni动态库无法获得，本类与cconvjni.c一起代替它。
 * cconvjni.c的每个JNI函数把参数原样交给本类同名同签名的静态方法。转换基于JDK的字符集，
 * JDK没有的IBM-1388取自ICU4J(icu4j-charset)。只实现com.mellato.cmntools.util.JniFuncs声明的函数，
 * ccOpts只实现FFCC和Jconv用法说明中的第1-8、10-12位，其它位接受但不起作用。
 */
package cconvjni;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CConvJni {

    /** 编码方式：混合(EBCDIC时含SO/SI)、仅单字节、仅双字节(不含SO/SI) */
    private static final int MIXED = 0, SBCS = 1, DBCS = 2;

    private static final byte SO = 0x0E, SI = 0x0F;

    /** 非标准中圆点(同SPZUtils.standardPoint，已排序) */
    private static final int[] UNSTD_POINTS = { 0x002E, 0x02D9, 0x0387, 0x1427, 0x16EB, 0x2022, 0x2024, 0x2027,
            0x2219, 0x22C5, 0xFE52, 0xFF0E };

    private static final Pattern ESC_H = Pattern.compile("`H([0-9A-Fa-f]{5})");
    private static final Pattern ESC_U = Pattern.compile("\\[U\\+([0-9A-Fa-f]{4,5})\\]");

    /** pua_fuc.map：PUA码->正式码，正式码->PUA码 */
    private static Map<Integer, Integer> puaFuc;
    private static Map<Integer, List<Integer>> fucPuas;

    private CConvJni() {
    }

    // ------------------------------------------------------------ 字符集与选项

    private static Charset charset(String name) throws UnsupportedEncodingException {
        String n = (name == null) ? "" : name.toUpperCase(Locale.ENGLISH);
        switch (n) {
            case "GBK":
            case "GB18030":
            case "UTF-16BE":
            case "UTF-16LE":
                return Charset.forName(n);
            case "UTF8":
            case "UTF-8":
                return StandardCharsets.UTF_8;
            case "IBM-935":
                return Charset.forName("x-IBM935");
            case "IBM-1388":
            case "EBCDIC1388":
                return Charset.forName("ibm-1388");
            case "IBM-37":
                return Charset.forName("IBM037");
            default:
                throw new UnsupportedEncodingException("不支持的字符集：" + name);
        }
    }

    /** 不声明UnsupportedEncodingException的函数用它：不支持的字符集抛IllegalArgumentException */
    private static Charset charsetArg(String name) {
        try {
            return charset(name);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** 选项串的第pos位(从1起)，未给或为空格时取默认值def */
    private static char opt(String opts, int pos, char def) {
        if (opts == null || opts.length() < pos || opts.charAt(pos - 1) == ' ')
            return def;
        return opts.charAt(pos - 1);
    }

    // ------------------------------------------------------------ PUA码与生僻字

    private static synchronized void loadMap() {
        if (puaFuc != null)
            return;
        String dir = System.getenv("SPZ_SDK_RSS_DIR");
        File f = (dir == null || dir.trim().isEmpty()) ? new File("pua_fuc.map") : new File(dir, "pua_fuc.map");
        Map<Integer, Integer> p2f = new HashMap<Integer, Integer>();
        Map<Integer, List<Integer>> f2p = new HashMap<Integer, List<Integer>>();
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.US_ASCII)) {
                String[] v = line.trim().split(",");
                if (v.length < 2)
                    continue;
                int pua = Integer.parseInt(v[0].trim(), 16), fuc = Integer.parseInt(v[1].trim(), 16);
                p2f.put(pua, fuc);
                if (!f2p.containsKey(fuc))
                    f2p.put(fuc, new ArrayList<Integer>());
                f2p.get(fuc).add(pua);
            }
        } catch (IOException e) {
            throw new IllegalStateException("pua_fuc.map文件读取错误：" + f.getAbsolutePath(), e);
        }
        fucPuas = f2p;
        puaFuc = p2f;
    }

    private static boolean isPua(int cp) {
        return cp >= 0xE000 && cp <= 0xF8FF;
    }

    /** puaOpt/fucOpt：PUA字符、有PUA码的正式码字符是否算生僻字(N-否，其它-是) */
    private static boolean rare(int cp, char puaOpt, char fucOpt) {
        loadMap();
        if (isPua(cp))
            return puaOpt != 'N';
        if (fucPuas.containsKey(cp))
            return fucOpt != 'N';
        return Character.isIdeographic(cp) && !fits(Charset.forName("GBK"), cp, MIXED);
    }

    private static boolean rare(int cp, String ccOpts) {
        return rare(cp, opt(ccOpts, 11, 'Y'), opt(ccOpts, 12, 'Y'));
    }

    public static boolean isRareChar(int cp, String opt) {
        return rare(cp, opt(opt, 1, 'Y'), opt(opt, 2, 'Y'));
    }

    public static int getFUC4PUA(int cp) {
        loadMap();
        Integer fuc = puaFuc.get(cp);
        return (fuc == null) ? cp : fuc;
    }

    public static String getPUAs4FUC(int cp) {
        loadMap();
        List<Integer> puas = fucPuas.get(cp);
        if (puas == null)
            throw new RuntimeException(String.format("getPUAs4FUC(U+%04X) return NULL：没有对应的PUA码", cp));
        StringBuilder sb = new StringBuilder();
        for (int pua : puas)
            sb.append(sb.length() > 0 ? "," : "").append(String.format("%04X", pua));
        return sb.toString();
    }

    public static boolean includeHz(String s) {
        return s != null
                && s.codePoints().anyMatch(cp -> Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN);
    }

    // ------------------------------------------------------------ 解码与编码

    /**
     * 无法转换时的处理策略：I-忽略，E-报错，W-丢弃且在标准错误上警告，?-问号，Q-全角问号，q-2个半角问号，
     * b-空格，B-全角空格，Z-\xHH，H-&#xHH;
     */
    private static String policy(char p, int code, int offset) {
        switch (p) {
            case 'I':
                return "";
            case 'E':
                throw new IllegalArgumentException(String.format("无法转换的编码0x%02X，位置：%d", code, offset));
            case 'W':
                System.err.println(String.format("警告：丢弃了无法转换的编码0x%02X，位置：%d", code, offset));
                return "";
            case 'Q':
                return "\uFF1F";
            case 'q':
                return "??";
            case 'b':
                return " ";
            case 'B':
                return "\u3000";
            case 'Z':
                return String.format("\\x%02X", code);
            case 'H':
                return String.format("&#x%02X;", code);
            default:
                return "?";
        }
    }

    /** 解码，再按ccOpts第1、2位还原生僻字转义，按第10位把PUA字符换成正式码字符 */
    private static String decode(byte[] b, int off, int len, Charset cs, String ccOpts) {
        CharsetDecoder dec = cs.newDecoder();
        ByteBuffer in = ByteBuffer.wrap(b, off, len);
        CharBuffer out = CharBuffer.allocate(2 * len + 2);
        StringBuilder sb = new StringBuilder();
        for (CoderResult r = dec.decode(in, out, true); !r.isUnderflow(); r = dec.decode(in, out, true)) {
            for (int i = 0; i < r.length(); i++) {
                out.flip();
                sb.append(out);
                out.clear();
                sb.append(policy(opt(ccOpts, 5, '?'), b[in.position()] & 0xFF, in.position() - off));
                in.position(in.position() + 1);
            }
        }
        dec.flush(out);
        out.flip();
        String s = sb.append(out).toString();

        if (opt(ccOpts, 1, ' ') == 'R') {
            Matcher m = (opt(ccOpts, 2, '2') == '1' ? ESC_U : ESC_H).matcher(s);
            StringBuffer u = new StringBuffer();
            while (m.find()) {
                int cp = Integer.parseInt(m.group(1), 16);
                m.appendReplacement(u, Matcher.quoteReplacement(
                        rare(cp, ccOpts) ? new String(Character.toChars(cp)) : m.group()));
            }
            s = m.appendTail(u).toString();
        }
        if ("Uu".indexOf(opt(ccOpts, 10, 'U')) >= 0) {
            StringBuilder t = new StringBuilder();
            s.codePoints().forEach(cp -> t.appendCodePoint(getFUC4PUA(cp)));
            s = t.toString();
        }
        return s;
    }

    /** 单个字符能否按kind方式编码 */
    private static boolean fits(Charset cs, int cp, int kind) {
        try {
            ByteBuffer bb = cs.newEncoder().encode(CharBuffer.wrap(Character.toChars(cp)));
            int n = bb.limit();
            return !(kind == SBCS && n != 1 || kind == DBCS && (n != 4 || bb.get(0) != SO));
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    /** 仅双字节编码时半角字符取其全角形式 */
    private static int wide(int cp, int kind) {
        if (kind != DBCS)
            return cp;
        if (cp == ' ')
            return 0x3000;
        return (cp > ' ' && cp < 0x7F) ? cp + 0xFEE0 : cp;
    }

    /**
     * 编码：先按ccOpts第3、4位转义生僻字；目标字符集没有的正式码字符若有目标字符集有的PUA码则写PUA码，
     * 否则按第6(U+0100以下)、7(汉字)、8(其它)位处理，目标字符集没有的替代字符写问号
     */
    private static byte[] encode(String s, Charset cs, int kind, String ccOpts) {
        loadMap();
        StringBuilder sb = new StringBuilder();
        boolean esc = opt(ccOpts, 3, ' ') == 'X';
        for (int i = 0, cp; i < s.length(); i += Character.charCount(cp)) {
            cp = s.codePointAt(i);
            if (esc && rare(cp, ccOpts)) {
                sb.append(String.format(opt(ccOpts, 4, '2') == '1' ? "[U+%04X]" : "`H%05X", getFUC4PUA(cp)));
                continue;
            }
            int c = wide(cp, kind);
            if (fits(cs, c, kind)) {
                sb.appendCodePoint(c);
                continue;
            }
            String r = null;
            if (fucPuas.containsKey(c)) {
                for (int pua : fucPuas.get(c)) {
                    if (r == null && fits(cs, pua, kind))
                        r = new String(Character.toChars(pua));
                }
            }
            if (r == null) {
                char p = (c < 0x100) ? opt(ccOpts, 6, '?') : Character.isIdeographic(c) ? opt(ccOpts, 7, 'Q')
                        : opt(ccOpts, 8, 'Q');
                r = policy(p, c, i);
            }
            for (int j = 0, rc; j < r.length(); j += Character.charCount(rc)) {
                rc = wide(r.codePointAt(j), kind);
                sb.appendCodePoint(fits(cs, rc, kind) ? rc : wide('?', kind));
            }
        }
        byte[] b = sb.toString().getBytes(cs);
        return (kind == DBCS && b.length > 0) ? Arrays.copyOfRange(b, 1, b.length - 1) : b;
    }

    public static String newString(byte[] b, int off, int len, String charset, String ccOpts)
            throws UnsupportedEncodingException {
        return decode(b, off, len, charset(charset), ccOpts);
    }

    public static byte[] getBytesOfString(String s, String charset, String ccOpts) {
        return encode(s, charsetArg(charset), MIXED, ccOpts);
    }

    // ------------------------------------------------------------ 缓冲区转换

    /** 结果r放入out[off..)：outSize为out可用的最大字节数，放不下时返回-1 */
    private static int put(byte[] r, byte[] out, int off, int outSize) {
        if (r.length > outSize - off || off + r.length > out.length)
            return -1;
        System.arraycopy(r, 0, out, off, r.length);
        return r.length;
    }

    public static byte[] bufConv(String src, byte[] in, int inOff, int inLen, String dst, String ccOpts)
            throws UnsupportedEncodingException {
        String s = newString(in, inOff, inLen, src, ccOpts);
        charset(dst);
        return getBytesOfString(s, dst, ccOpts);
    }

    public static int bufConv(String src, byte[] in, int inOff, int inLen, String dst, byte[] out, int outOff,
            int outSize, String ccOpts) throws UnsupportedEncodingException {
        return put(bufConv(src, in, inOff, inLen, dst, ccOpts), out, outOff, outSize);
    }

    public static String gb18030toString(byte[] in, int inLen, String opt) {
        return decode(in, 0, inLen, charsetArg("GB18030"), opt);
    }

    public static int gb18030toUTF8(byte[] in, int inLen, byte[] out, int outSize, String opt) {
        return put(getBytesOfString(gb18030toString(in, inLen, opt), "UTF8", opt), out, 0, outSize);
    }

    public static int utf8toGB18030(byte[] in, int inLen, byte[] out, int outSize, String opt) {
        return stringtoGB18030(decode(in, 0, inLen, StandardCharsets.UTF_8, opt), out, outSize, opt);
    }

    public static int stringtoGB18030(String s, byte[] out, int outSize, String opt) {
        return put(getBytesOfString(s, "GB18030", opt), out, 0, outSize);
    }

    public static String getErrCodeText(int code) {
        switch (code) {
            case 0:
                return "成功";
            case -1:
                return "输出缓冲区空间不足";
            default:
                return "未知的错误码：" + code;
        }
    }

    // ------------------------------------------------------------ 文本文件转换

    /** fcOpts：第1位源文件行结束符D/U/M/3，第3位目标文件行结束符D/U/M，第5位超长T-截断/E-报错，第6位R-rtrim */
    public static int txtFileConv(String fromCharset, String fromFile, int fromMaxLine, String toCharset, String toFile,
            int toMaxLine, String ccOpts, String fcOpts, String sysId, String uuid, String logFile, int logLevel)
            throws IOException {
        Charset cs1 = charset(fromCharset), cs2 = charset(toCharset);
        char srcEnd = opt(fcOpts, 1, 'U'), destEnd = opt(fcOpts, 3, 'U');
        byte[] sep = (destEnd == 'D') ? new byte[] { 0x0D, 0x0A } : new byte[] { (byte) (destEnd == 'M' ? 0x0D : 0x0A) };
        byte[] in = Files.readAllBytes(new File(fromFile).toPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int lines = 0;
        for (int pos = 0; pos < in.length;) {
            int end = pos, sepLen = 0;
            for (; end < in.length && sepLen == 0; end++) {
                boolean lf = in[end] == 0x0A, cr = in[end] == 0x0D;
                boolean crlf = cr && end + 1 < in.length && in[end + 1] == 0x0A;
                if ((srcEnd == 'D' || srcEnd == '3') && crlf)
                    sepLen = 2;
                else if (lf && srcEnd != 'D' && srcEnd != 'M' || cr && (srcEnd == 'M' || srcEnd == '3'))
                    sepLen = 1;
            }
            int len = (sepLen > 0) ? end - 1 - pos : end - pos;
            lines++;
            if (len > fromMaxLine)
                throw new ArrayIndexOutOfBoundsException("源文件第" + lines + "行超过" + fromMaxLine + "字节");
            String s = decode(in, pos, len, cs1, ccOpts);
            if (opt(fcOpts, 6, ' ') == 'R')
                s = s.replaceAll(" +$", "");
            byte[] b = encode(s, cs2, MIXED, ccOpts);
            if (b.length > toMaxLine && opt(fcOpts, 5, 'E') != 'T')
                throw new IllegalArgumentException("源文件第" + lines + "行转换结果超长：" + b.length + " > " + toMaxLine);
            out.write(b, 0, Math.min(b.length, toMaxLine));
            out.write(sep);
            pos = pos + len + sepLen;
        }
        Files.write(new File(toFile).toPath(), out.toByteArray());
        if (logFile != null && !logFile.isEmpty()) {
            try (OutputStream log = new FileOutputStream(logFile, true)) {
                log.write(String.format("%s %s %s -> %s : %d行%n", sysId, uuid, fromFile, toFile, lines)
                        .getBytes(StandardCharsets.UTF_8));
            }
        }
        return lines;
    }

    // ------------------------------------------------------------ 中英文姓名格式化

    /** 全角字母、数字、空格转半角，各种中圆点统一为U+00B7，连续空格合为一个，去掉首尾空格 */
    public static String fmtCENameStr(String s, String lang) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, cp; i < s.length(); i += Character.charCount(cp)) {
            cp = s.codePointAt(i);
            int c = cp;
            if (c == 0x3000)
                c = ' ';
            else if (c >= 0xFF10 && c <= 0xFF19 || c >= 0xFF21 && c <= 0xFF3A || c >= 0xFF41 && c <= 0xFF5A)
                c -= 0xFEE0;
            else if (Arrays.binarySearch(UNSTD_POINTS, c) >= 0)
                c = 0x00B7;
            if (c != ' ' || (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' '))
                sb.appendCodePoint(c);
        }
        return sb.toString().trim();
    }

    public static int fmtCENameStr(byte[] in, String charset, byte[] out, int outSize, String opt) {
        Charset cs = charsetArg(charset);
        return put(fmtCENameStr(new String(in, cs), opt).getBytes(cs), out, 0, outSize);
    }

    // ------------------------------------------------------------ AS/400记录字段

    /** 字段的EBCDIC字符集：CCSID 0时C型为935，其它为37 */
    private static Charset ebcdic(int ccsid, int kind) {
        if (ccsid == 0)
            ccsid = (kind == MIXED) ? 935 : 37;
        return charsetArg(ccsid == 37 ? "IBM-37" : ccsid == 1388 ? "IBM-1388" : "IBM-935");
    }

    /** 字符型字段的编码方式：O/C混合，G仅双字节，其它仅单字节 */
    private static int kind(char type) {
        return (type == 'O' || type == 'C') ? MIXED : (type == 'G') ? DBCS : SBCS;
    }

    /** 数值字符串转为fldDec位小数的无标度整数(四舍五入)，位数超过fldLen时报错 */
    private static BigInteger unscaled(String s, int fldLen, int fldDec) {
        BigInteger u;
        try {
            u = (s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim()))
                    .setScale(fldDec, RoundingMode.HALF_UP).unscaledValue();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("不是合法的数值：[" + s + "]", e);
        }
        if (u.abs().toString().length() > fldLen)
            throw new IllegalArgumentException("数值[" + s + "]的整数位超过" + (fldLen - fldDec) + "位");
        return u;
    }

    /** digits个十进制数字(左补0)的数值串 */
    private static String digits(BigInteger u, int digits) {
        String d = u.abs().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = d.length(); i < digits; i++)
            sb.append('0');
        return sb.append(d).toString();
    }

    /** 数字串与符号半字节(C/F正，D负)组成的数值字符串 */
    private static String number(String digits, int sign, int fldDec) {
        if (sign != 0x0C && sign != 0x0F && sign != 0x0D)
            throw new IllegalArgumentException(String.format("数值字段的符号位错误：%X", sign));
        BigDecimal v = new BigDecimal(new BigInteger(digits), fldDec);
        return (sign == 0x0D ? v.negate() : v).toPlainString();
    }

    public static byte[] stringToAS400FieldBytes(String s, char type, int ccsid, int fldLen, int fldDec,
            int fldBytes, String ccOpts) {
        if (type == 'P') {
            BigInteger u = unscaled(s, fldLen, fldDec);
            int n = fldLen / 2 + 1;
            String d = digits(u, 2 * n - 1) + (u.signum() < 0 ? 'D' : 'C');
            byte[] r = new byte[n];
            for (int i = 0; i < n; i++)
                r[i] = (byte) Integer.parseInt(d.substring(2 * i, 2 * i + 2), 16);
            return r;
        }
        if (type == 'S') {
            BigInteger u = unscaled(s, fldLen, fldDec);
            byte[] r = digits(u, fldLen).getBytes(charsetArg("IBM-37"));
            if (u.signum() < 0)
                r[fldLen - 1] = (byte) (0xD0 | (r[fldLen - 1] & 0x0F));
            return r;
        }
        char t = Character.toUpperCase(type);
        byte[] text = encode(s, ebcdic(ccsid, kind(t)), kind(t), ccOpts);
        if (t == type)
            return text;
        // a/o/g：2字节长度(g为字符数)，后跟文本
        int n = (type == 'g') ? text.length / 2 : text.length;
        byte[] r = new byte[2 + text.length];
        r[0] = (byte) (n >> 8);
        r[1] = (byte) n;
        System.arraycopy(text, 0, r, 2, text.length);
        return r;
    }

    public static String as400FieldBytesToString(byte[] b, int off, char type, int ccsid, int fldLen, int fldDec,
            int fldBytes, String ccOpts) {
        if (type == 'P') {
            int n = fldLen / 2 + 1;
            StringBuilder d = new StringBuilder();
            for (int i = 0; i < 2 * n - 1; i++) {
                int nib = (i % 2 == 0 ? b[off + i / 2] >> 4 : b[off + i / 2]) & 0x0F;
                if (nib > 9)
                    throw new IllegalArgumentException(String.format("压缩十进制字段的数字错误：%X", nib));
                d.append((char) ('0' + nib));
            }
            return number(d.toString(), b[off + n - 1] & 0x0F, fldDec);
        }
        if (type == 'S') {
            StringBuilder d = new StringBuilder();
            for (int i = 0; i < fldLen; i++) {
                int zone = (b[off + i] >> 4) & 0x0F, nib = b[off + i] & 0x0F;
                if (nib > 9 || (zone != 0x0F && i < fldLen - 1))
                    throw new IllegalArgumentException(String.format("区位十进制字段的数字错误：%02X", b[off + i] & 0xFF));
                d.append((char) ('0' + nib));
            }
            return number(d.toString(), (b[off + fldLen - 1] >> 4) & 0x0F, fldDec);
        }
        char t = Character.toUpperCase(type);
        int len;
        if (t != type) {
            int n = ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
            off += 2;
            len = (t == 'G') ? 2 * n : n;
        } else {
            len = (t == 'A' || t == 'O') ? fldLen : (t == 'G') ? 2 * fldLen : (t == 'Z') ? 26 : fldBytes;
        }
        if (t == 'G') {
            // 仅双字节的数据加上SO/SI后按混合方式解码
            byte[] g = new byte[len + 2];
            g[0] = SO;
            System.arraycopy(b, off, g, 1, len);
            g[len + 1] = SI;
            return decode(g, 0, g.length, ebcdic(ccsid, MIXED), ccOpts);
        }
        return decode(b, off, len, ebcdic(ccsid, kind(t)), ccOpts);
    }
}
