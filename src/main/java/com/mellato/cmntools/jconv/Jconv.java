package com.mellato.cmntools.jconv;

import com.mellato.cmntools.util.JniUtils;
import com.mellato.cmntools.util.MyUtils;
import com.mellato.cmntools.util.TxtFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/* <pre>
 功能: 编码转换的核心类
 用法: 其它java程序只要传递相关参数给此类即可, 通过此类完成编码转换
 </pre>
*/
public class Jconv {
    private String fromCharset;
    private String toCharset;
    private String ccOpts;
    private char optTruncateResult = ' ';
    private boolean chkFlag = false;
    
    /**
     <pre>
     功能: 类构造函数
     用法: 
     </pre>
     @param fromCharset 输入字节数组的字符集编码.支持"GBK","GB18030","UTF-8"或"UTF8","UTF-16BE","UTF-16LE"
     @param toCharset 输出字节数组的字符集编码.支持"GBK","GB18030","UTF-8"或"UTF8","UTF-16BE","UTF-16LE"
     @param ccOpts 由多个字符组成的字符串, 指示字符转换选项:(参见命令行参数说明)
        第1位: 输入时对传统电信转义(生僻字)的处理: R:处理,其它:不处理(默认)
        第2位: 输入时电信转义的格式: 1-[U+XXXX]或[U+XXXXX],2-`HXXXXX(默认)
        第3位: 输出时对传统电信转义的处理: X:处理,其它:不处理(默认)
        第4位: 输出时电信转义的格式: 1-[U+XXXX]或[U+XXXXX],2-`HXXXXX(默认)
        第5位: 半个汉字转换策略: I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号(默认),b-转为空格,Z-用十六进制\xHH转义表示,H-用十六进制“&#xHH;”转义表示
     @param xcOpts 字符串, 指示结果超长的处理:
            第1位：结果超长处理：T-截断，E-报错(默认)
     @throws IllegalArgumentException 命令行参数非法/不支持
     </pre>
    */
    public Jconv(String fromCharset, String toCharset, String ccOpts, String xcOpts) {
        
        chkFlag = false;
        // Locale.ENGLISH keeps upper-casing independent of the default locale, so "utf-16le"
        // always becomes "UTF-16LE". A null charset fails here with NullPointerException.
        this.fromCharset = fromCharset.toUpperCase(Locale.ENGLISH);
        this.toCharset = toCharset.toUpperCase(Locale.ENGLISH);
        // Normalised after upper-casing because the allowed list below holds only "UTF8". Input
        // "utf-8" becomes "UTF8", which is the name handed to JniUtils.
        if (this.fromCharset.equals("UTF-8")) { this.fromCharset = "UTF8"; }
        if (this.toCharset.equals("UTF-8")) { this.toCharset = "UTF8"; }
        
        if (!MyUtils.inList(this.fromCharset,
        	new String[]{"GBK","GB18030","UTF8","UTF-16BE","UTF-16LE"}))
        	throw new IllegalArgumentException("fromCharset不支持："+fromCharset);
        if (!MyUtils.inList(this.toCharset,
        	new String[]{"GBK","GB18030","UTF8","UTF-16BE","UTF-16LE"}))
        	throw new IllegalArgumentException("toCharset不支持："+toCharset);
        this.ccOpts = ccOpts;

        // An empty xcOpts keeps the default ' '. Only 'T' truncates; 'E' and ' ' both make an
        // overlong result throw.
        if (xcOpts.length() > 0) optTruncateResult = xcOpts.charAt(0);
        if (!MyUtils.inList(optTruncateResult, new char[]{'T','E',' '}))
            throw new IllegalArgumentException("xcOpts第1位是不正确的参数："+optTruncateResult);

        // Set only after every check has passed. The instance bufConv methods refuse to run while
        // it is false.
        chkFlag = true;
    	return;
    }

    /**
     <pre>
     功能: 输出结果保存在缓冲区的字符集转换方法
     用法: 将inBuf中的字符集从"fromCharset"转换为"toCharset"字符集后, 存放于outBuf中
     </pre>
     @param inBuf 输入字节数组，里面存放字节串，可能有多个字符
     @param inOff inBuf起始存放字节串的下标，0~inBuf.length-1
     @param inLen inBuf中存放的有效字节数
     @param outBuf 存放结果的字节数组 
     @param outOff outBuf起始存放结果的下标, 0~outBuffer.length-1
     @param outSize outBuf可存放结果的最大字节数(即结果的程序缓冲区长度值)
     @return 结果字节数
     @throws IllegalArgumentException 参数inBuf/outBuf取null值/其它非法值
     @throws UnsupportedEncodingException 不支持的代码集: fromCharset/toCharset 取非法值
     @throws RuntimeException 结果超长/输出缓冲区溢出
     */
    public int bufConv(byte[] inBuf, int inOff, int inLen,
                       byte[] outBuf, int outOff, int outSize)
        throws UnsupportedEncodingException {
        
        if (!chkFlag) throw new IllegalArgumentException("类构造对象时参数错误！");
        if (inBuf == null) throw new IllegalArgumentException("inBuf参数为null ?");
        if (inOff < 0) throw new IllegalArgumentException("inOff参数 < 0 ?");
        if (inLen <= 0) throw new IllegalArgumentException("inLen参数 <= 0 ?");
        if (outBuf == null) throw new IllegalArgumentException("outBuf参数为null ?");
        if (outOff < 0) throw new IllegalArgumentException("outOff参数 < 0 ?");
        if (outSize <= 0) throw new IllegalArgumentException("outSize参数 <= 0 ?");


        String inStr;
        // UTF-16 input is decoded by Java and re-encoded as UTF-8. This way JniUtils.newString is
        // only called with the non-UTF-16 names from the allowed list, and ccOpts still applies on
        // the input side.
        if (fromCharset.startsWith("UTF-16")) {
        	// 先将UTF-16转为UTF-8, 再交给JniUtils处理
        	String inStr16 = new String(inBuf, inOff, inLen, fromCharset);
        	byte[] buf16_8 = inStr16.getBytes("UTF-8");
        	inStr = JniUtils.newString(buf16_8, 0, buf16_8.length, "UTF8", ccOpts);
        } else {
            inStr = JniUtils.newString(inBuf, inOff, inLen, fromCharset, ccOpts);
        }
        byte[] buf2;
        // For UTF-16 output, String.getBytes does the encoding, so ccOpts plays no part on the
        // output side of this path. Java's UTF-16BE and UTF-16LE encoders write no BOM.
        if (toCharset.startsWith("UTF-16")) {
        	buf2 = inStr.getBytes(toCharset);
        } else {
        	buf2 = JniUtils.getBytesOfString(inStr, toCharset, ccOpts);
        }
        // The room is outSize-outOff, so outSize acts as the end position in outBuf, not as a
        // count from outOff. With outOff=10 and outSize=100, at most 90 bytes go to
        // outBuf[10..99]. When outSize is below outOff the room is negative: under 'T'
        // System.arraycopy then throws IndexOutOfBoundsException, and otherwise the
        // RuntimeException below is thrown.
        if (buf2.length > outSize-outOff) {
            if (optTruncateResult=='T') {
                // The cut is made in bytes, so the last character can be left incomplete. For
                // example, a 3-byte UTF-8 character with only 2 bytes of room keeps just its first
                // 2 bytes.
                System.arraycopy(buf2, 0, outBuf, outOff, outSize-outOff);
                return outSize-outOff;
            } else throw new RuntimeException("转换结果超长！length="+
                                       buf2.length+"(超过"+(outSize-outOff)+")");
        }
        System.arraycopy(buf2, 0, outBuf, outOff, buf2.length);
        return buf2.length;
    }

    /**
     <pre>
     功能: 输出结果保存在缓冲区的字符集转换方法, 方法签名只需要输入参数字节数组、字节数和字符集、输出参数字节数组的输出缓冲区大小
     用法: 将inBuf中全部字符转换为toCharset字符集后, 存放于outBuf中
     </pre>
     @param inBuf 输入字节数组，里面全部是有效字节
     @param inLen inBuf中存放的有效字节数
     @param outBuf 存放结果的字节数组 
     @param outSize outBuf可存放结果的最大字节数
     @return 结果字节数
     @throws RuntimeException 结果超长
     @throws IllegalArgumentException 参数inBuf/outBuf可能为null值
     @throws UnsupportedEncodingException 不支持的代码集: fromCharset/toCharset 取非法值
     */
    public int bufConv(byte[] inBuf, int inLen,
                       byte[] outBuf, int outSize)
        throws UnsupportedEncodingException {
        
        // With both offsets 0, outSize is simply the byte capacity counted from the start of
        // outBuf.
        return bufConv(inBuf, 0, inLen, outBuf, 0, outSize);
    }
    
    /**
     <pre>
     功能: 重新封装的输出结果保存在缓冲区的字符集转换方法, 方法签名尽可能简单
     用法: 将inBuf中全部字符转换为toCharset字符集后, 存放于outBuf中
     </pre>
     @param fromCharset 输入字节数组的字符集编码.支持"GBK","GB18030","UTF-8"/"UTF8" 
     @param inBuf 输入字节数组，里面全部是有效字节
     @param inLen inBuf中存放的有效字节数
     @param toCharset 输出字节数组的字符集编码.支持"GBK","GB18030","UTF-8"/"UTF8"
     @param outBuf 存放结果的字节数组 
     @param outSize outBuf可存放结果的最大字节数
     @param ccOpts 由多个字符组成的字符串, 指示字符转换选项:(参见命令行参数说明)
        第1位: 输入时对传统电信转义(生僻字)的处理: R:处理,其它:不处理(默认)
        第2位: 输入时电信转义的格式: 1-[U+XXXX]或[U+XXXXX],2-`HXXXXX(默认)
        第3位: 输出时对传统电信转义的处理: X:处理,其它:不处理(默认)
        第4位: 输出时电信转义的格式: 1-[U+XXXX]或[U+XXXXX],2-`HXXXXX(默认)
        第5位: 半个汉字转换策略: I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号(默认),b-转为空格,Z-用十六进制\xHH转义表示,H-用十六进制“&#xHH;”转义表示
     @return 结果字节数
     @throws RuntimeException 结果超长
     @throws IllegalArgumentException 参数inBuf/outBuf可能为null值
     @throws UnsupportedEncodingException 不支持的代码集: fromCharset/toCharset 取非法值
     */
    public static int bufConv(String fromCharset, byte[] inBuf, int inLen,
                              String toCharset, byte[] outBuf, int outSize, String ccOpts)
        throws UnsupportedEncodingException {
        
        // The static helpers always pass "E", so an overlong result throws instead of being
        // truncated.
        Jconv jc = new Jconv(fromCharset, toCharset, ccOpts, "E");
        return jc.bufConv(inBuf, 0, inLen, outBuf, 0, outSize);
    }
    
    /**
     <pre>
     功能: 输出结果保存在字节数组内的字符集转换方法, 隐藏了输出的字节数组的操作
     用法: 将inBuf中的字符集从"fromCharset"转换为"toCharset"字符集后, 存放于outBuf中
     </pre>
     @param inBuf 输入字节数组，里面全部是有效字节
     @param inOff inBuf起始存放字节串的下标，0~inBuf.length-1
     @param inLen inBuf中存放的字节数
     @return 存放结果的字节数组 
     @throws IllegalArgumentException 参数inBuf可能为null值
     @throws UnsupportedEncodingException 不支持的代码集: fromCharset/toCharset 取非法值
     */
    public byte[] bufConv(byte[] inBuf, int inOff, int inLen)
        throws UnsupportedEncodingException {
        
        // This path has no output limit; the returned array is as long as the conversion result.
        if (!chkFlag) throw new IllegalArgumentException("类构造对象时参数错误！");
        if (inBuf == null) throw new IllegalArgumentException("inBuf参数为null ?");
        if (inOff < 0) throw new IllegalArgumentException("inOff参数 < 0 ?");
        if (inLen <= 0) throw new IllegalArgumentException("inLen参数 <= 0 ?");

        String inStr=null;
        if (fromCharset.startsWith("UTF-16")) {
        	// 先将UTF-16转为UTF-8, 再交给JniUtils处理
        	String inStr16 = new String(inBuf, inOff, inLen, fromCharset);
        	byte[] buf16_8 = inStr16.getBytes("UTF-8");
        	inStr = JniUtils.newString(buf16_8, 0, buf16_8.length, "UTF8", ccOpts);
        } else {
            inStr = JniUtils.newString(inBuf, inOff, inLen, fromCharset, ccOpts);
        }
        byte[] buf2=null;
        if (toCharset.startsWith("UTF-16")) {
        	buf2 = inStr.getBytes(toCharset);
        } else {
        	buf2 = JniUtils.getBytesOfString(inStr, toCharset, ccOpts);
        }
        return buf2;
    }

    /**
     <pre>
     功能: 输出结果保存在字节数组内的字符集转换方法, 隐藏了输出的字节数组的操作
     用法: 将inBuf中全部字节由"fromCharset"转换为"toCharset"字符集后, 存放于返回的字节数组中
     </pre>
     @param inBuf 输入字节数组，里面全部是有效字节
     @param inLen inBuf中存放的字节数
     @return 存放结果的字节数组 
     @throws IllegalArgumentException 参数inBuf可能为null值
     @throws UnsupportedEncodingException 不支持的代码集: fromCharset/toCharset 取非法值
     */
    public byte[] bufConv(byte[] inBuf, int inLen) throws UnsupportedEncodingException {
        return bufConv(inBuf, 0, inLen);
    }

    /**
     <pre>
     功能: 输出结果保存在字节数组内的字符集转换方法, 隐藏了输出的字节数组的操作
     用法: 将inBuf中全部字节由"fromCharset"转换为"toCharset"字符集后, 存放于返回的字节数组中
     </pre>
     @param inBuf 输入字节数组，里面全部是有效字节
     @return 存放结果的字节数组 
     @throws IllegalArgumentException 参数inBuf可能为null值
     @throws UnsupportedEncodingException 不支持的代码集: fromCharset/toCharset 取非法值
     */
    public byte[] bufConv(byte[] inBuf) throws UnsupportedEncodingException {
        // An empty array is rejected by the inLen check, since inLen is then 0.
        return bufConv(inBuf, 0, inBuf.length);
    }

    /**
     <pre>
     功能: 输出结果保存在字节数组内的字符集转换方法, 隐藏了输出的字节数组的操作
     用法: 将inBuf中全部字节由"fromCharset"转换为"toCharset"字符集后, 存放于返回的字节数组中
     </pre>
     @param fromCharset 输入字节数组的字符集编码.支持"GBK","GB18030","UTF-8"/"UTF8"
     @param inBuf 输入字节数组，里面全部是有效字节
     @param inLen inBuf中存放的字节数
     @param toCharset 输出字节数组的字符集编码.支持"GBK","GB18030","UTF-8"/"UTF8"
     @param ccOpts 由多个字符组成的字符串, 指示字符转换选项:(参见命令行参数说明)
        第1位: 输入时对传统电信转义(生僻字)的处理: R:处理,其它:不处理(默认)
        第2位: 输入时电信转义的格式: 1-[U+XXXX]或[U+XXXXX],2-`HXXXXX(默认)
        第3位: 输出时对传统电信转义的处理: X:处理,其它:不处理(默认)
        第4位: 输出时电信转义的格式: 1-[U+XXXX]或[U+XXXXX],2-`HXXXXX(默认)
        第5位: 半个汉字转换策略: I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号(默认),b-转为空格,Z-用十六进制\xHH转义表示,H-用十六进制“&#xHH;”转义表示
     @return 存放结果的字节数组 
     @throws IllegalArgumentException 参数inBuf可能为null值
     @throws UnsupportedEncodingException 不支持的代码集: fromCharset/toCharset 取非法值
     */
    public static byte[] bufConv(String fromCharset, byte[] inBuf, int inLen,
                                 String toCharset, String ccOpts)
        throws UnsupportedEncodingException {
        
        Jconv jc = new Jconv(fromCharset, toCharset, ccOpts, "E");
        return jc.bufConv(inBuf, 0, inLen);
    }
    
    /**
     <pre>
     功能: 重新封装的输出结果保存在字节数组内的字符集转换方法, 隐藏了输出的字节数组的操作
     用法: 将inBuf中全部字节由"fromCharset"转换为"toCharset"字符集后, 存放于返回的字节数组中
     </pre>
     @param fromCharset 输入字节数组的字符集编码.支持"GBK","GB18030","UTF-8"/"UTF8"
     @param inBuf 输入字节数组，里面全部是有效字节
     @param toCharset 输出字节数组的字符集编码.支持"GBK","GB18030","UTF-8"/"UTF8"
     @param ccOpts 由多个字符组成的字符串, 指示字符转换选项:(参见命令行参数说明)
        第1位: 输入时对传统电信转义(生僻字)的处理: R:处理,其它:不处理(默认)
        第2位: 输入时电信转义的格式: 1-[U+XXXX]或[U+XXXXX],2-`HXXXXX(默认)
        第3位: 输出时对传统电信转义的处理: X:处理,其它:不处理(默认)
        第4位: 输出时电信转义的格式: 1-[U+XXXX]或[U+XXXXX],2-`HXXXXX(默认)
        第5位: 半个汉字转换策略: I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号(默认),b-转为空格,Z-用十六进制\xHH转义表示,H-用十六进制“&#xHH;”转义表示
     @return 存放结果的字节数组 
     @throws IllegalArgumentException 参数inBuf可能为null值
     @throws UnsupportedEncodingException 不支持的代码集: fromCharset/toCharset 取非法值
     */
    public static byte[] bufConv(String fromCharset, byte[] inBuf, String toCharset, String ccOpts)
      throws UnsupportedEncodingException {
    	
        Jconv jc = new Jconv(fromCharset, toCharset, ccOpts, "E");
        return jc.bufConv(inBuf, 0, inBuf.length);
    }
    
    /**
     <pre>
     功能: 按行转换文本文件字符集
     用法: 本方法调用本类的方法处理行, 因此与使用中调用者直接调用本类的方法转换一样
     </pre>
     @param fromCharset 输入字节数组的字符集编码.支持"GBK","GB18030","UTF-8"/"UTF8" 
     @param fromFile 输入的文本文件名
     @param srcMaxLB 源文件每行最大字节数(不包括行尾分隔符): 1~65536
     @param toCharset 输出字节数组的字符集编码.支持"GBK","GB18030","UTF-8"/"UTF8"
     @param toFile 输出的文本文件名
     @param destMaxLB 目标文件每行最大字节数(不包括行尾分隔符): 1~65536
     @param ccOpts 由多个字符组成的字符串, 指示字符转换选项:(参见命令行参数说明)
        第1位: 输入时对传统电信转义(生僻字)的处理: R:处理,其它:不处理(默认)
        第2位: 输入时电信转义的格式: 1-[U+XXXX]或[U+XXXXX],2-`HXXXXX(默认)
        第3位: 输出时对传统电信转义的处理: X:处理,其它:不处理(默认)
        第4位: 输出时电信转义的格式: 1-[U+XXXX]或[U+XXXXX],2-`HXXXXX(默认)
        第5位: 半个汉字转换策略: I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号(默认),b-转为空格,Z-用十六进制\xHH转义表示,H-用十六进制“&#xHH;”转义表示
     @param fcOpts 文本文件选项:(文件转换选项,由多个字符组成的字符串,每1位代表不同含义)
        第1位: 源文件行结束符格式: D-DOS/Windows格式(CRLF)，U-Unix格式(LF)(默认)，M-MAC格式(CR), 3-兼容前面3种格式, N-无
        第2位: 源文件头是否有BOM字符(UTF-8或GB18030编码的文件可能有): B-可能有(默认),N-无
        第3位: 目标文件行结束符格式: D-DOS/Windows格式(CRLF)，U-Unix格式(LF)，M-MAC格式(CR), N-无
        第4位: 目标文件头是否写BOM字符(UTF-8或GB18030编码的文件可能需要): B-写入,N-不写
        第5位: 转换结果超长处理：T-截断，E-报错(默认)
        第6位: 目标文件每行转换结果尾部空格处理：R-rtrim去除尾部空格，其它-不变(默认)
     @throws IllegalArgumentException 参数fromFile/toFile取相同值, fcOpts取非法值, 或其它非法值
     @throws UnsupportedEncodingException 不支持的代码集: fromCharset/toCharset 取非法值
     @throws ArrayIndexOutOfBoundsException 行长度大于srcMaxLB/destMaxLB(或超出缓冲区)时
     @throws IOException 输入/输出错误
     @throws RuntimeException 结果超长
     */
    public static void txtFileConv(String fromCharset, String fromFile, int srcMaxLB,
                                   String toCharset, String toFile, int destMaxLB,
                                   String ccOpts, String fcOpts)
        throws FileNotFoundException, UnsupportedEncodingException,
               ArrayIndexOutOfBoundsException, IOException {

        // 定义参数默认值
        char optSrcEscSPZ=' ', optDestEscSPZ=' ';
        // These defaults stay in force when ccOpts or fcOpts is too short to reach a position.
        // optTruncateResult and optRtrim are not checked against a list: only 'T' truncates and
        // only 'R' trims. Any other character means an error on overlong lines, or no trimming.
        char optSrcFmt='U', optDestFmt='U', optTruncateResult='E', optRtrim='I';

        // 参数简单检查
        if (toFile.equals(fromFile))
            throw new IllegalArgumentException("目标文件名和源文件名不得相同!");

        // Only positions 1 and 3 of ccOpts are read here. The whole string is still passed to
        // JniUtils for every line.
        if (ccOpts.length() > 0) optSrcEscSPZ = ccOpts.charAt(0);
        if (ccOpts.length() > 2) optDestEscSPZ = ccOpts.charAt(2);
        // fcOpts positions 1, 3, 5 and 6 are read. A string of length 3 sets both line formats and
        // leaves the rest at their defaults.
        if (fcOpts.length() > 0) optSrcFmt = fcOpts.charAt(0);
        if (fcOpts.length() > 2) optDestFmt = fcOpts.charAt(2);
        if (fcOpts.length() > 4) optTruncateResult = fcOpts.charAt(4);
        if (fcOpts.length() > 5) optRtrim = fcOpts.charAt(5);
        if (!MyUtils.inList(optSrcEscSPZ, new char[]{'R','N',' '}))
          throw new IllegalArgumentException("ccOpts第1位是不正确的参数："+optSrcEscSPZ);
        if (!MyUtils.inList(optDestEscSPZ, new char[]{'X','N',' '}))
          throw new IllegalArgumentException("ccOpts第3位是不正确的参数："+optDestEscSPZ);

        if (srcMaxLB<=0 || srcMaxLB>65536)
            throw new IllegalArgumentException("源文件每行最大字节数是不正确/不支持的参数："+srcMaxLB);
        if (destMaxLB<=0 || destMaxLB>65536)
            throw new IllegalArgumentException("目标文件每行最大字节数是不正确/不支持的参数："+destMaxLB);
        String _fromCharset = fromCharset.toUpperCase(Locale.ENGLISH);
        String _toCharset = toCharset.toUpperCase(Locale.ENGLISH);
        if (!MyUtils.inList(_fromCharset,
        	new String[]{"GBK","GB18030","UTF-8","UTF8","UTF-16BE","UTF-16LE"}))
          throw new IllegalArgumentException("fromCharset不支持："+fromCharset);
        if (!MyUtils.inList(_toCharset,
        	new String[]{"GBK","GB18030","UTF-8","UTF8","UTF-16BE","UTF-16LE"}))
          throw new IllegalArgumentException("toCharset不支持："+toCharset);
        // Unlike the constructor, "UTF-8" is in the list here and is normalised after the check.
        // Either order accepts the same names.
        if (_fromCharset.equals("UTF-8")) { _fromCharset = "UTF8"; }
        if (_toCharset.equals("UTF-8")) { _toCharset = "UTF8"; }

        // 将行结束符格式选项转为相应字节串
        byte[] crlf={0x0D, 0x0A};
        byte[] cr={0x0D};
        byte[] lf={0x0A};
        // Any source format other than 'M' or 'D' ('U', '3', 'N' or an unknown letter) keeps LF.
        // The same holds for the target format.
        byte[] rcdSep1 = lf, rcdSep2 = lf;
        if (optSrcFmt=='M') rcdSep1 = cr;
        else if (optSrcFmt=='D') rcdSep1 = crlf;
        if (optDestFmt=='M') rcdSep2 = cr;
        else if (optDestFmt=='D') rcdSep2 = crlf;
        // UTF-16文件的行结束符按该字符集编码(如UTF-16LE的LF为0A00)
        if (_fromCharset.startsWith("UTF-16")) rcdSep1 = new String(rcdSep1, "US-ASCII").getBytes(_fromCharset);
        if (_toCharset.startsWith("UTF-16")) rcdSep2 = new String(rcdSep2, "US-ASCII").getBytes(_toCharset);

        // 打开源/目标文件(行结束符格式N-无：同AS/400 PF文件，源文件按每行最大字节数定长读取，目标文件不写行结束符)
        TxtFile t1 = new TxtFile(fromFile, optSrcFmt=='N' ? "A" : "U", srcMaxLB, rcdSep1, optSrcFmt=='3');
        TxtFile t2 = new TxtFile(toFile, optDestFmt=='N' ? "A" : "U", destMaxLB, rcdSep2, false);
        t1.openForRead();
        t2.openForWrite();

        int lineNo=0, num;
        // One buffer is reused for every line. num gives how many of its bytes belong to the
        // current line, and -1 ends the loop.
        byte[] buf1 = new byte[srcMaxLB];
        while ((num=t1.readLine(buf1, true)) != -1) {

            // Counted from 1 so that the overlong-line message names the line the way it appears
            // in the file.
            lineNo++;

            String inStr=null;
            if (_fromCharset.startsWith("UTF-16")) {
            	// 先将UTF-16转为UTF-8, 再交给JniUtils处理
            	String inStr16 = new String(buf1, 0, num, _fromCharset);
            	byte[] buf16_8 = inStr16.getBytes("UTF-8");
            	inStr = JniUtils.newString(buf16_8, 0, buf16_8.length, "UTF8", ccOpts);
            } else {
                inStr = JniUtils.newString(buf1, 0, num, _fromCharset, ccOpts);
            }
            // Trimming runs on the decoded text, before encoding, so the length check below sees
            // the trimmed result.
            if (optRtrim=='R') {
                inStr = MyUtils.rtrim(inStr);
            }
            byte[] buf2=null;
            if (_toCharset.startsWith("UTF-16")) {
            	buf2 = inStr.getBytes(_toCharset);
            } else {
            	buf2 = JniUtils.getBytesOfString(inStr, _toCharset, ccOpts);
            }
            // destMaxLB limits the encoded bytes of one line, not counting the line terminator,
            // and it is checked after rtrim. Under 'T' the same byte cut applies and may split a
            // multibyte character at the end of the line.
            if (buf2.length > destMaxLB) {
                if (optTruncateResult=='T')
                    t2.writeLine(buf2, 0, destMaxLB, true);
                else {
                    // Both files are closed before throwing, and lines already written stay in the
                    // target file.
                    t2.close();
                    t1.close();
                    throw new RuntimeException("源文件第"+lineNo+
                        "行转换结果超长！length="+buf2.length+"(超过"+destMaxLB+")");
                }
            } else {
                t2.writeLine(buf2, true);
            }
        } // end of while

        t2.close();
        t1.close();
        return;
    } // end of txtFileConv()
    
    /**
     <pre>
     功能: 程序入口方法             
     用法: 输入6~8个命令行参数
     </pre>
    */
    public static void main(String[] args) {
        // The options in arguments 7 and 8 are optional. With fewer than 6 arguments, control
        // falls through to the usage text.
        String ccOpts="", fcOpts="";

        if (args.length > 6) ccOpts = args[6];
        if (args.length > 7) fcOpts = args[7];
        if (args.length > 5) {

        	// The check is made here as well so the run ends with status 1 and a short message
        	// rather than a stack trace. txtFileConv repeats it for other callers.
        	if (args[1].equals(args[4])) {
        	  System.err.println("Error:"+"目标文件名和源文件名不得相同!");
        	  System.exit(1);
        	}
            try {
                txtFileConv(args[0],args[1],MyUtils.atoi(args[2]),args[3],args[4],MyUtils.atoi(args[5]),ccOpts,fcOpts);
                // System.exit does not return, so a successful run never reaches the usage text
                // below.
                System.exit(0);
            } catch(FileNotFoundException e) {
                e.printStackTrace();
                System.exit(2);
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
                System.exit(3);
            } catch(ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                System.exit(4);
            } catch(IOException e) {
                e.printStackTrace();
                System.exit(5);
            } catch(Exception e) {
                e.printStackTrace();
                System.exit(6);
            }
        }
        
        System.out.println("??? 命令行参数不对！\nJconv-文本文件编码转换工具 V1.0.0，用于替代iconv命令");
        System.out.println("调用参数：源文件字符集编码  源文件名  源文件每行最大字节数  目标文件字符集编码  目标文件名  目标文件每行最大字节数  [编码转换选项 [文件转换选项]]");
        System.out.println("  源文件字符集编码：　支持\"GBK\", \"GB18030\", \"UTF-8\" 或 \"UTF8\", \"UTF-16BE\", \"UTF-16LE\"");
        System.out.println("  目标文件字符集编码：支持\"GBK\", \"GB18030\", \"UTF-8\" 或 \"UTF8\", \"UTF-16BE\", \"UTF-16LE\"");
        System.out.println("  源/目标文件每行最大字节数(不包括行结束符)：1~65536");
        System.out.println("  编码转换选项,由多个字符组成的字符串,每1位代表不同含义:");
        System.out.println("  　　第1位：输入对生僻字转义处理：R-生僻字转义还原，其它：不还原(默认)");
        System.out.println("  　　第2位：输入生僻字转义格式：1-[U+XXXX]或[U+XXXXX]，2-`HXXXXX(默认)");
        System.out.println("  　　第3位：输出对生僻字转义处理：X-生僻字转义，其它：不转义(默认)");
        System.out.println("  　　第4位：输出生僻字转义格式：1-[U+XXXX]或[U+XXXXX]，2-`HXXXXX(默认)");
        System.out.println("  　　第5位：半个汉字转换策略：I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号(默认),b-转为空格,Z-用十六进制\\xHH转义表示,H-用十六进制“&#xHH;”转义表示");
        System.out.println("  　　第6位：无法转换的半角字符处理策略：I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号(默认),b-转为空格,Z-用十六进制\\xHH转义表示,H-用十六进制“&#xHH;”转义表示");
        System.out.println("  　　第7位：未定义汉字编码转换策略：I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号,Q-转为全角问号(默认),q-转为2个半角问号,b-转为空格,B-转为全角空格");
        System.out.println("  　　第8位：不支持的编码处理策略：I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号,Q-转为全角问号(默认),q-转为2个半角问号,b-转为空格,B-转为全角空格");
        System.out.println("  　　第9位：对应GB18030的4字节汉字转换策略：I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,w-照转且记警告日志,N-正常照转(默认),?-转为问号,Q-转为全角问号,q-转为2个半角问号,b-转为空格,B-转为全角空格");
        System.out.println("  　　第10位：Unicode PUA字符转换策略：w-照转且记警告日志,N-正常照转,U-按正式Unicode编码转换(默认),u-按正式Unicode编码转换且记警告日志");
        System.out.println("  　　第11位：Unicode PUA字符是否都按生僻字处理：Y-是(默认),N-否");
        System.out.println("  　　第12位：Unicode PUA一字多码的正式码字符是否都按生僻字处理：Y-是(默认),N-否");
        System.out.println("  　　第13-44位：32位的字符代表ISO/IEC 2022的C0控制字符(0x00-0x1F)转换策略，每一位：");
        System.out.println("  　　           I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,w-照转且记警告日志,N-正常照转,?-转为问号(默认),b-转为空格,z-用C语言转义(如\\0,\\n等)表示,Z-用十六进制\\xHH转义表示,H-用十六进制“&#xHH;”转义表示");
        System.out.println("  　　第45位：单个扩展ASCII码(0x80-0xFF)转换策略：I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,w-照转且记警告日志,N-正常照转,?-转为问号(默认),b-转为空格,Z-用十六进制\\xHH转义表示,H-用十六进制“&#xHH;”转义表示");
        System.out.println("  文件转换选项");
        System.out.println("  　　第1位：源文件行结束符格式：D-DOS/Windows格式(CRLF)，U-Unix/Linux格式(LF)(默认)，M-MAC格式(CR), 3-兼容前面3种格式, N-无(如AS/400 PF)");
        System.out.println("  　　第2位：源文件头是否有BOM字符(UTF-8或GB18030编码的文件可能有)：B-可能有(默认),N-无");
        System.out.println("  　　第3位：目标文件行结束符格式：D-DOS/Windows格式(CRLF)，U-Unix/Linux格式(LF)(默认)，M-MAC格式(CR), N-无(如AS/400 PF)");
        System.out.println("  　　第4位：目标文件头是否写BOM字符(UTF-8或GB18030编码的文件可能需要)：B-是,N-否(默认)");
        System.out.println("  　　第5位：转换结果超长处理：T-截断，E-报错(默认)");
        System.out.println("  　　第6位：目标文件每行尾部空格处理：R-rtrim去除尾部空格，I或空格-不变(默认)");
        // On Unix-like systems, status -1 is reported as 255.
        System.exit(-1);
    } // end of main()
    
} // end of class Jconv
