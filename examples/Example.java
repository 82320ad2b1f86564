/*
 * Runs the two libraries from a main method: it escapes a name holding a supplementary CJK
 * character and checks that unescaping restores it, prints a pinyin conversion, and converts GBK
 * bytes to UTF-8, printing both byte counts.
 */
import com.mellato.cmntools.jconv.Jconv;
import com.talrelin.spz.sdk.SPZUtils;

import java.nio.charset.StandardCharsets;

/**
 * 库调用示例：生僻字转义与还原、汉字转拼音、GBK转UTF-8
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // U+20000 lies outside the BMP, so Character.toChars returns a surrogate pair and the name
        // is four chars long but three code points.
        String name = "张" + new String(Character.toChars(0x20000)) + "行";
        String esc = SPZUtils.escapeRareCJK(name);
        System.out.println("转义：" + esc);
        System.out.println("还原：" + SPZUtils.unescapeRareCJK(esc) + "，与原文相同：" + SPZUtils.unescapeRareCJK(esc).equals(name));
        System.out.println("拼音：" + SPZUtils.hzStringToPinyin("银行"));

        byte[] gbk = "中文".getBytes("GBK");
        // The length argument limits how many input bytes are converted; here it is the whole
        // array, so the six GBK bytes of the two characters become six UTF-8 bytes.
        byte[] utf8 = Jconv.bufConv("GBK", gbk, gbk.length, "UTF-8", "");
        System.out.println("GBK转UTF-8：" + new String(utf8, StandardCharsets.UTF_8) + "，" + gbk.length + "字节转为" + utf8.length + "字节");
    }
}
