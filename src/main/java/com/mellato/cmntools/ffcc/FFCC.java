/*
 * Converts a record file from one layout and character encoding to another, driven by two file
 * data structure descriptions (FileDS) for source and target. Two of the three fileFmtCodeCvt
 * overloads only obtain the FileDS pair and delegate to the FileDS version. One looks the
 * structures up by name in the FileFmtConfig singleton; the other loads them from XML files and
 * records the XML names for messages. The core reads the source one record at a time through
 * TxtFile and splits each record into fields by fixed positions or by separators. It decodes each
 * field to a Java String, normalizes quoting, trimming, dates and timestamps, then re-encodes the
 * field and writes it with padding, truncation and separators for the target layout. main maps
 * command-line arguments onto the XML overload, turns exception types into exit codes and
 * otherwise prints usage.
 */
package com.mellato.cmntools.ffcc;

import com.mellato.cmntools.ffcc.conf.AlignConstants;
import com.mellato.cmntools.ffcc.conf.FileDS;
import com.mellato.cmntools.ffcc.conf.FileFmtConfig;
import com.mellato.cmntools.ffcc.conf.FileTypeConstants;
import com.mellato.cmntools.ffcc.conf.FmtXmlLoader;
import com.mellato.cmntools.ffcc.conf.RcdTypeConstants;
import com.mellato.cmntools.ffcc.conf.YNConstants;
import com.mellato.cmntools.util.DateFormat;
import com.mellato.cmntools.util.HexDump;
import com.mellato.cmntools.util.JniFuncs;
import com.mellato.cmntools.util.JniUtils;
import com.mellato.cmntools.util.KPM;
import com.mellato.cmntools.util.MyUtils;
import com.mellato.cmntools.util.TimestampFormat;
import com.mellato.cmntools.util.TxtFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * FFCC---文件格式和编码转换工具<br>
 * 按源文件数据结构逐行逐字段解析源文件，转换编码和格式后按目标文件数据结构写出目标文件
 */
public class FFCC {
    /**
     * Shared by all methods; hex dumps for debug messages are built only when debug is enabled,
     * because HexDump output is costly for every field of every record.
     */
    private static final Logger logger = LoggerFactory.getLogger(FFCC.class);

    /**
     * 输入文件格式编码转换为输出文件
     * @param fds1  源fds
     * @param srcFile 源文件
     * @param fds2  目标fds
     * @param destFile 目标文件
     * @param ccOpts 编码转换选项
     * @param fcOpts 文件转换选项
     * @throws UnsupportedEncodingException 
     * @throws FileNotFoundException 
     * @throws IOException 
     */
    public static void fileFmtCodeCvt(FileDS fds1, String srcFile, FileDS fds2, String destFile, String ccOpts, String fcOpts) throws FileNotFoundException, UnsupportedEncodingException, IOException {
        //文件格式和编码方式转换选项：
        //-------------------[位] 说明------------------------------------------------
        //0   源文件行结束符格式：D-DOS/Windows格式(CRLF)，U-Unix/Linux格式(LF)(默认)，M-MAC格式(CR), 3-兼容前面3种格式, N-无(如AS/400 PF)
        //1   源文件头是否有BOM字符(UTF-8或GB18030编码的文件可能有)：B-可能有(默认),N-无
        //2   目标文件行结束符格式：D-DOS/Windows格式(CRLF)，U-Unix/Linux格式(LF)(默认)，M-MAC格式(CR), N-无(如AS/400 PF)
        //3   目标文件头是否写BOM字符(UTF-8或GB18030编码的文件可能需要)：B-是,N-否(默认)
        //4   字段值超长处理：T-截断，E-报错(默认)
        //5   输出文件为变长有分隔符格式时字符字段空格处理：1-rtrim后若为空留一个空格，E或空格-rtrim后若为空保留为空(默认)
        //---------------------------------------------------------------------------
        char optSrcEscSPZ = ' ';  //ccOpts第1位，输入生僻字转义处理：R-生僻字转义还原
        char optDestEscSPZ = ' '; //ccOpts第3位，输出生僻字转义处理：Z-生僻字转义
        char optSrcFmt = 'U';     //源文件行结束符格式
        char optDestFmt = 'U';    //目标文件行结束符格式
        char optTruncateFldVal = 'E'; //字段值超长处理：未给定为E报错
        char opt2Vrtrim = ' '; //输出文件为变长有分隔符格式时字符字段空格处理：1-rtrim后若为空留一个空格，E或空格-rtrim后若为空保留为空(默认)
        // Joined into a two-character String such as "YY" and passed to the rare-CJK escape and
        // unescape calls; the Y defaults remain when ccOpts has fewer than 11 or 12 characters.
        char[] opt2 = {'Y','Y'}; //ccOpts第11、12位：Unicode PUA字符及一字多码的正式码字符是否都按生僻字处理，Y-是(默认)，N-否
        
        // Every option is one positional character, and a string too short to reach a position
        // keeps that default. For example ccOpts "R" sets only optSrcEscSPZ to 'R', and an empty
        // fcOpts keeps 'U', 'U', 'E' and ' '.
        if (ccOpts.length()>0) {
            optSrcEscSPZ = ccOpts.charAt(0);
        }
        if (ccOpts.length()>2) {
            optDestEscSPZ = ccOpts.charAt(2);
        }
        if (ccOpts.length()>10) {
            opt2[0] = ccOpts.charAt(10);
        }
        if (ccOpts.length()>11) {
            opt2[1] = ccOpts.charAt(11);
        }
        if (fcOpts.length()>0) {
            optSrcFmt = fcOpts.charAt(0);
        }
        if (fcOpts.length()>2) {
            optDestFmt = fcOpts.charAt(2);
        }
        if (fcOpts.length()>4) {
            // Any character other than 'T' here, including the default 'E', makes an over-long
            // field value an error in both the input and output checks.
            optTruncateFldVal = fcOpts.charAt(4);  
        }
        if (fcOpts.length()>5) {
            opt2Vrtrim = fcOpts.charAt(5);
        }
        // Only the two line-end letters are validated; the other option characters are accepted as
        // given and take effect only when they equal a letter tested later. The source alone may
        // use '3', which TxtFile receives as a flag.
        if (!MyUtils.inList(optSrcFmt, new char[]{'D','U','M','3','C','N'})) {
            throw new IllegalArgumentException("fcOpts第1位是不正确的参数："+optSrcFmt);
        }
        if (!MyUtils.inList(optDestFmt, new char[]{'D','U','M','C','N'})) {
            throw new IllegalArgumentException("fcOpts第3位是不正确的参数："+optDestFmt);
        }

        
        // Built once so that every exception and log message for this run names the file, its XML
        // configuration and its structure name.
        String srcInfo = "源文件("+srcFile+",对应配置文件:"+fds1.getXmlFileName()+",对应文件数据结构名:"+fds1.getFdsName()+")";
        String destInfo = "[目标文件:"+destFile+",对应配置文件:"+fds2.getXmlFileName()+",对应文件数据结构名:"+fds2.getFdsName()+"]";
        
        //rcdSep,fldSep均为Hex字符串，转为byte[]
        byte[] rcdSep1 = MyUtils.hex2byte(fds1.getRcdSep());
        // A separator whose decoded array is empty is treated as absent: the output code writes
        // fldSep2 only when its length is above zero, and in fixed-length records rcdSep2
        // likewise.
        byte[] rcdSep2 = MyUtils.hex2byte(fds2.getRcdSep());
        byte[] fldSep1 = MyUtils.hex2byte(fds1.getFldSep());
        byte[] fldSep2 = MyUtils.hex2byte(fds2.getFldSep());
        
        // Upper-casing with Locale.ENGLISH keeps the comparison independent of the default locale;
        // only the exact name UTF-8 is rewritten to UTF8, other names are passed on upper-cased.
        String fromCharsetName = fds1.getEncoding().toUpperCase(Locale.ENGLISH);
        String toCharsetName = fds2.getEncoding().toUpperCase(Locale.ENGLISH);
        if (fromCharsetName.equals("UTF-8")) { fromCharsetName = "UTF8"; }
        if (toCharsetName.equals("UTF-8")) { toCharsetName = "UTF8"; }
        String fileType1 = fds1.getFileType();
        String fileType2 = fds2.getFileType();
        
        // Size of the read buffer: 32 KiB for non-AS/400 files, and the configured record size for
        // AS/400 files, so each readLine returns at most one record.
        int maxLine1 = 32*1024;
        if (fileType1.equals(FileTypeConstants.AS400)) {
            maxLine1 = fds1.getRcdSize();  
        }
        int maxLine2 = 32*1024;
        if (fileType2.equals(FileTypeConstants.AS400)) {
            maxLine2 = fds2.getRcdSize();  
        }
        
        // The field count comes from the source structure alone, and the target list is read at
        // the same indexes, so source field i always maps to target field i and the target needs
        // at least as many fields.
        int fldNum1 = fds1.getFldNum();
        
        String[] fldType1 = new String[fldNum1];
        String[] fldType2 = new String[fldNum1];
        boolean[] fldType1AOC = new boolean[fldNum1];
        boolean[] fldType1AOCZTD = new boolean[fldNum1];
        boolean[] fldType1NumDT = new boolean[fldNum1]; //Numeric类型字段或日期时间字段
        boolean[] fldType2AOCv = new boolean[fldNum1];
        boolean[] fldType2OoC = new boolean[fldNum1];
        boolean[] fldType2AOCZTD = new boolean[fldNum1];
        boolean[] fldType2AO = new boolean[fldNum1];
        boolean[] fldType2PS = new boolean[fldNum1]; //Packed Number/Signed Numeric类型字段
        boolean[] fldType2PSN = new boolean[fldNum1]; //Packed Number/Signed Numeric/Number类型字段
        boolean[] fldType2ZT = new boolean[fldNum1]; //Zoned Number/Timestamp类型字段
        boolean[] fldType2NumDT = new boolean[fldNum1]; //Numeric类型字段或日期时间字段
        // Type flags are computed once per field so the per-record loop does array lookups instead
        // of list searches; the sets differ, for example lower-case a and o count only in
        // fldType2AOCv and fldType2OoC.
        for (int i=0; i<fldNum1; i++) { //预先设定一些常量，方便后面逻辑处理
            fldType1[i] = fds1.getFldList().get(i).getFldType();
            fldType2[i] = fds2.getFldList().get(i).getFldType();
            fldType1AOC[i]= MyUtils.inList(fldType1[i], new String[]{"A","O","C"});
            fldType1AOCZTD[i]= MyUtils.inList(fldType1[i], new String[]{"A","O","Z","C","D","T"});
            fldType1NumDT[i]= MyUtils.inList(fldType1[i], new String[]{"P","S","N","Z","T","D"});
            fldType2AOCv[i]= MyUtils.inList(fldType2[i], new String[]{"A","a","O","o","C"});
            fldType2OoC[i]= MyUtils.inList(fldType2[i], new String[]{"O","o","C"});
            fldType2AOCZTD[i]= MyUtils.inList(fldType2[i], new String[]{"A","O","Z","C","D","T"});
            fldType2AO[i]= MyUtils.inList(fldType2[i], new String[]{"A","O"});
            fldType2PS[i]= MyUtils.inList(fldType2[i], new String[]{"P","S"});
            fldType2PSN[i]= MyUtils.inList(fldType2[i], new String[]{"P","S","N"});
            fldType2ZT[i]= MyUtils.inList(fldType2[i], new String[]{"Z","T"});
            fldType2NumDT[i]= MyUtils.inList(fldType2[i], new String[]{"P","S","N","Z","T","D"});
        }

        // Declared outside the try so the finally block can close whichever files were created,
        // even when opening or converting fails.
        TxtFile t1=null,t2=null;
        String hexdumpStr = "";
        try {
            // The last argument is true only for source option '3', so a source may mix the
            // line-end forms listed for that option; the target never gets this flag.
            t1 = new TxtFile(srcFile, fileType1, maxLine1, rcdSep1, (optSrcFmt=='3'));
            t2 = new TxtFile(destFile,fileType2, maxLine2, rcdSep2, false);
            t1.openForRead();
            t2.openForWrite();
            int lineNo = 0;
            // One buffer is reused for every record; readLine returns the number of bytes placed
            // in it, or -1 at end of file, which ends the loop.
            byte[] buf1 = new byte[maxLine1];
            //逐行读取源文件==========================================================
            int num;
            while((num=t1.readLine(buf1,true))!=-1) {
                // Counts every record read, including the pass-through // lines, so error messages
                // give the record's position in the source.
                lineNo++; 
                
                //非AS/400文件中以"//"开头的行：整行转换编码后直接写出
                if (  (!fileType1.equals(FileTypeConstants.AS400)) && (!fileType2.equals(FileTypeConstants.AS400)) && 
                      (num >= 2) && (((buf1[0]=='/') && (buf1[1]=='/')) ) ) {
                    // A record starting with the two bytes '/' '/' skips field parsing and is
                    // re-encoded whole, only when neither file is AS/400 and at least two bytes
                    // were read; the test compares raw bytes, so the slash must be the byte 0x2F
                    // in the source encoding.
                    if (logger.isDebugEnabled()) hexdumpStr = HexDump.hexDump(buf1,0,num,false);
                    logger.debug("--- {} 第 {} 行,Hexdump buf1:\n{}", srcInfo, lineNo, hexdumpStr);
                    String bufstr = JniFuncs.newString(buf1,0,num,fromCharsetName,ccOpts);
                    logger.debug("=== {} 第 {} 行,-> bufstr=[{}]", srcInfo, lineNo, bufstr);
                    byte[] buf2 = JniFuncs.getBytesOfString(bufstr,toCharsetName,ccOpts);
                    t2.writeLine(buf2,true);
                    continue;
                }
                
                // endpos bounds every field search to the bytes actually read; pos1 is the running
                // offset for variable-length records and is reset from configuration for
                // fixed-length ones.
                int pos1 = 0, fldlen, endpos = num; //endpos is never change in the loop
                //根据源文件数据结构解析每行数据，生成中间数据（对字符型字段值做了Java String编码转换）
                for(int fldno=1; fldno <= fldNum1; fldno++) {
                    int fldBytes1 = fds1.getFldList().get(fldno-1).getFldBytes();
                    int fldBytes2 = fds2.getFldList().get(fldno-1).getFldBytes();
                    int fldLen1 = fds1.getFldList().get(fldno-1).getFldLen();
                    int fldLen2 = fds2.getFldList().get(fldno-1).getFldLen();
                    int fldDec1 = fds1.getFldList().get(fldno-1).getFldDec();
                    int fldDec2 = fds2.getFldList().get(fldno-1).getFldDec();
                    int ccsid1 = fds1.getFldList().get(fldno-1).getCcsid();
                    int ccsid2 = fds2.getFldList().get(fldno-1).getCcsid();
                    String fldstr; //=============== 在字段解析和处理过程中，该中间数据采用Java String的编码，其他变量(如buf1,buf2等)使用byte[]，即采用相应文件的编码
                    if (fds1.getRcdType().equals(RcdTypeConstants.FIXEDLEN)) {
                        // Fixed-length fields take their start offset from configuration, not from
                        // the previous field. For example fldStrPos 10 and fldBytes1 5 read bytes
                        // 10 to 14, so the record must be at least 15 bytes or an exception is
                        // thrown.
                        pos1 = fds1.getFldList().get(fldno-1).getFldStrPos();
                        int pos2 = pos1 + fldBytes1;
                        if (pos2 > endpos) {
                            //内容超出该行长度，源文件缺第fldno个字段
                            throw new RuntimeException(srcInfo+"第"+lineNo+"行：缺第"+fldno+"个字段及之后的数据！(pos2[="+pos2+"] > endpos[="+endpos+"]");
                        }
                        fldlen = pos2 - pos1;
                        if (logger.isDebugEnabled()) hexdumpStr = HexDump.hexDump(buf1,pos1,fldlen,false);
                        logger.debug("--- {} 第 {} 行，第 {} 个字段:fldType1={},pos1={},fldLen1={},fldBytes1={},fldDec1={},Hexdump buf1:\n{}", srcInfo, lineNo, fldno, fldType1[fldno-1], pos1, fldLen1, fldBytes1, fldDec1, hexdumpStr);
                        if (fileType1.equals(FileTypeConstants.AS400)) {  //for AS/400 process
                            // For AS/400 sources the field type letter, CCSID, length, decimals
                            // and byte count are passed, so decoding depends on the field
                            // definition rather than on one file-wide charset name.
                            fldstr = JniFuncs.as400FieldBytesToString(buf1,pos1,fldType1[fldno-1].charAt(0),ccsid1,fldLen1,fldDec1,fldBytes1,ccOpts);
                            logger.debug("=== after MyUtils.as400FieldBytesToString(), fldstr=[{}]", fldstr);
                        } else {
                            fldstr = JniFuncs.newString(buf1,pos1,fldlen,fromCharsetName,ccOpts);
                            logger.debug("=== after MyUtils.newString(), fldstr=[{}]", fldstr);
                        }
                    } else { //rcdType=V
                        int pos2;
                        // A quoted field is recognised only when its first byte is '"', quoting is
                        // enabled for the source, and the source type is A, O or C; its end is
                        // then searched past any separators inside the quotes.
                        if ((buf1[pos1] == '"') && fds1.getCharFldDoubleQuotationMarks().equalsIgnoreCase(YNConstants.YES) && (fldType1AOC[fldno-1])) { //fldType=A/O/C:Alphanumeric/Open Character Text/Character
                            //字段用双引号包围时，内部可含分隔符
                            pos2 = MyUtils.getDQMenclosedFldEndPos(buf1,pos1,endpos,fldSep1);
                        }
                        else {
                            // Searches for the whole separator byte sequence between pos1 and
                            // endpos; a negative result means it was not found before the end of
                            // the record.
                            pos2 = KPM.indexOf(buf1,pos1,endpos,fldSep1);
                        }
                        if (pos2 >= 0) {
                            fldlen = pos2 - pos1;
                        } else { //因源文件缺第fldno个字段？ 或如果字段内容中没有fldSep也会走此处！
                            // A missing separator is an error for every field except the last,
                            // whose value runs to the end of the record. For example a record
                            // "a,b" with three fields and separator ',' fails at field 2, because
                            // 2 is less than 3.
                            if (fldno < fldNum1) {
                                //内容超出该行长度，可能是缺该字段！
                                throw new RuntimeException(srcInfo+"第"+lineNo+"行：缺第"+fldno+"个字段及之后的数据！");
                            } else {  //最后一个字段不需有fldSep
                                fldlen = endpos - pos1;
                            }
                        }
                        if (logger.isDebugEnabled()) hexdumpStr = HexDump.hexDump(buf1,pos1,fldlen,false);
                        logger.debug("--- {} 第 {} 行，第 {} 个字段:fldType1={},pos1={},fldLen1={},fldBytes1={},fldDec1={},Hexdump buf1:\n{}", srcInfo, lineNo, fldno, fldType1[fldno-1], pos1, fldLen1, fldBytes1, fldDec1, hexdumpStr);
                        fldstr=JniFuncs.newString(buf1,pos1,fldlen,fromCharsetName,ccOpts);   //buf[]->fldstr[UNICODE]
                        logger.debug("=== After MyUtils.newString(), fldstr=[{}]", fldstr);
                        // Moves past the separator so the next field begins on the byte after it.
                        pos1=pos2+fldSep1.length;
                    }
                    // Runs for fixed-length and variable-length sources alike, after decoding; the
                    // unescape mode is chosen by a fmtType of "utf" compared without case, all
                    // other values using mode 1.
                    if (fds1.getCharFldDoubleQuotationMarks().equalsIgnoreCase(YNConstants.YES) && (fldType1AOCZTD[fldno-1])) { //fldType=A/O/Z/C/D/T:Alphanumeric/Open Character Text/Zoned Number/Character/Date/Timestamp
                        //从用双引号包围的还原出原有内容，内部嵌入了双引号的还原出原有内容
                        if (fds1.getFmtType().equalsIgnoreCase("utf")) {
                            fldstr = MyUtils.unescapeDQMmode2(fldstr);
                        } else {
                            fldstr = MyUtils.unescapeDQMmode1(fldstr);
                        }
                    }
                    if (fldType1NumDT[fldno-1] || fldType2NumDT[fldno-1]) { //Numeric类型字段或日期时间字段
                        // String.trim removes leading and trailing characters up to U+0020, so
                        // padding from fixed-width fields never reaches number, date or timestamp
                        // handling; it applies when either side's type is numeric or date-time.
                        fldstr = fldstr.trim();
                    }
                    if (fds2.getRcdType().equals(RcdTypeConstants.VARLEN) && fldType2AOCv[fldno-1]) { //Alphanumeric/Open Character Text/Character(variable)
                        //变长目标文件字符字段值尾部空格删除
                        fldstr = MyUtils.rtrim(fldstr);
                        // With option '1' a value of only spaces becomes one space instead of
                        // empty: "   " is trimmed to "" and then set to " ".
                        if (opt2Vrtrim=='1' && fldstr.length()==0) {
                            fldstr = " ";
                        }
                    }
                    // The value is re-encoded in the source form only to measure it in source
                    // bytes, so the length check below sees the value after unquoting and
                    // trimming.
                    byte[] fldbuf1;
                    if (fileType1.equals(FileTypeConstants.AS400)) {
                        logger.debug("--- {} 第 {} 行，第 {} 个字段 before MyUtils.stringToAS400FieldBytes(), fldstr=[{}]", srcInfo, lineNo, fldno, fldstr);
                        try {fldbuf1 = JniFuncs.stringToAS400FieldBytes(fldstr,fldType1[fldno-1].charAt(0),ccsid1,fldLen1,fldDec1,fldBytes1,ccOpts);}
                        catch (RuntimeException e) { logger.error("??? {} 第 {} 行，第 {} 个字段, MyUtils.stringToAS400FieldBytes()->fldbuf1, fldstr=[{}], Parameters values:",   srcInfo, lineNo, fldno, fldstr);
                                                     logger.error("    fldstr.length()={}, fldType1={}, ccsid1={}, fldLen1={}, fldDec1={}, fldBytes1={}, ccOpts=[{}]", fldstr.length(), fldType1[fldno-1], ccsid1, fldLen1, fldDec1, fldBytes1, ccOpts);
                                                     throw e;
                        }
                    }
                    else {
                        logger.debug("--- {} 第 {} 行，第 {} 个字段 before MyUtils.getBytesOfString(), fldstr=[{}]", srcInfo, lineNo, fldno, fldstr);
                        try {fldbuf1 = JniFuncs.getBytesOfString(fldstr,fromCharsetName,ccOpts);}
                        catch (RuntimeException e) { logger.error("??? {} 第 {} 行，第 {} 个字段, MyUtils.getBytesOfString()->fldbuf1, fldstr=[{}], Parameters values:",   srcInfo, lineNo, fldno, fldstr);
                                                     logger.error("    fldstr.length()={}, fldType1={}, fldLen1={}, fldDec1={}, fldBytes1={}, ccOpts=[{}]", fldstr.length(), fldType1[fldno-1], fldLen1, fldDec1, fldBytes1, ccOpts);
                                                     throw e;
                        }
                    }
                    if (logger.isDebugEnabled()) hexdumpStr = HexDump.hexDump(fldbuf1,false);
                    logger.debug("=== {} 第 {} 行，第 {} 个字段,Hexdump fldbuf1:\n{}", srcInfo, lineNo, fldno, hexdumpStr);
                    //输入字段值超长处理===========================
                    if (fldbuf1.length > fldBytes1) {
                        // Over-long input is an error unless option 'T'; the value is decoded
                        // again only so the exception message can show it as text.
                        if (optTruncateFldVal != 'T') { //检查字段值是否超长:T-截断，E-报错(默认)
                            logger.error("??? {} 第 {} 行，第 {} 个字段,FFCC call MyUtils.newString() 字段值超长！fldBytes1={},fromCharsetName={},ccOpts=[{}],"+
                                         " fldbuf1.length={}, HexDump fldbuf1:\n{}",
                                         srcInfo, lineNo, fldno, fldBytes1, fromCharsetName, ccOpts, fldbuf1.length, HexDump.hexDump(fldbuf1,false));
                            String s1 = JniFuncs.newString(fldbuf1,0,fldbuf1.length,fromCharsetName,ccOpts);
                            throw new RuntimeException(srcInfo+"第"+lineNo+"行：第"+fldno+"个字段值超长！("+fldbuf1.length+" > "+fldBytes1+")\nJava new String(字符集="+fromCharsetName+")结果:["+s1+"]");
                        }
                        // With 'T' the value is cut to fldBytes1 bytes and decoded again; the cut
                        // may fall inside a multibyte character, and how those bytes decode is
                        // left to JniFuncs.newString and ccOpts.
                        fldstr=JniFuncs.newString(fldbuf1,0,fldBytes1,fromCharsetName,ccOpts);
                    }
                    //转换日期时间格式===========================
                    if(fldType2ZT[fldno-1]) {  //fldType=Z/T:Zoned Number/Timestamp
                        // Chosen by the target type alone: any source text that parses as a
                        // timestamp is accepted, and a nonzero err from parsing stops the
                        // conversion.
                        TimestampFormat tf = TimestampFormat.parseTimestamp(fldstr);
                        if (tf.err != 0) {
                            throw new RuntimeException(srcInfo+"第"+lineNo+"行：第"+fldno+"个字段时间戳格式错误！err="+tf.err);
                        }
                        // AS/400 targets get the OS/400 timestamp form; every other target uses
                        // the Oracle form with the number of fraction digits picked from the
                        // target field's byte width.
                        if (fileType2.equals(FileTypeConstants.AS400)) {
                            fldstr = TimestampFormat.genOS400Timestamp(tf);
                        } else { //如Oracle
                            //秒的小数位数按目标字段字节数确定：19->0位，23->3位，29及以上->9位，其它->6位
                            if (fldBytes2 == 19) {
                                fldstr = TimestampFormat.genOracleTimestamp(tf, 0);
                            } else if (fldBytes2 == 23) {
                                fldstr = TimestampFormat.genOracleTimestamp(tf, 3);
                            } else if ( fldBytes2 >= 29) {
                                fldstr = TimestampFormat.genOracleTimestamp(tf, 9);
                            } else {
                                fldstr = TimestampFormat.genOracleTimestamp(tf, 6);
                            }
                        }
                    }
                    //转换日期格式===========================
                    //fldType=D:Date，统一输出为yyyy-mm-dd
                    if (fldType1[fldno-1].equals("D") || fldType2[fldno-1].equals("D")) {
                        // Applied when either side is a date, so a date going to a non-date target
                        // is still normalised; the result always uses '-' as separator.
                        DateFormat df = DateFormat.parseDate(fldstr);
                        if (df.err != 0) {
                            throw new RuntimeException(srcInfo+"第"+lineNo+"行：第"+fldno+"个字段日期格式错误！err="+df.err);
                        }
                        fldstr = DateFormat.genDateString(df,'-');
                    }
                    //输出===================================
                    if (fds2.getCharFldDoubleQuotationMarks().equalsIgnoreCase(YNConstants.YES) && (fldType2AOCZTD[fldno-1])) { //fldType=A/O/Z/C/D/T:Alphanumeric/Open Character Text/Zoned Number/Character/Date/Timestamp
                        // Escaping always uses mode 1, whereas unescaping on input picks between
                        // two modes by fmtType.
                        fldstr = MyUtils.escapeDQMmode1(fldstr);
                    }
                    if (fldType2OoC[fldno-1]) { //fldType=O/o/C:Open Character Text(variable)/Open Character Text(Fixed-Length)/Character(Fixed-Length)
                        //生僻字转义还原和转义===========
                        if (optSrcEscSPZ=='R') {
                            // Unescaping runs before escaping, so with both options set, escaped
                            // text is first restored to real characters and then escaped again for
                            // output; both apply only to target types O, o and C.
                            fldstr = JniUtils.unescapeRareCJK(fldstr, String.valueOf(opt2));
                        }
                        // Escaping takes effect only when the third ccOpts character is 'Z'.
                        if (optDestEscSPZ=='Z') {
                            fldstr = JniUtils.escapeRareCJK(fldstr, String.valueOf(opt2));
                        }
                    }

                    byte[] fldbuf2;
                    if (fileType2.equals(FileTypeConstants.AS400)) {
                        logger.debug("--- {} 第 {} 行，第 {} 个字段 before MyUtils.stringToAS400FieldBytes()->fldbuf2, fldstr=[{}]", srcInfo, lineNo, fldno, fldstr);
                        // Same error handling as the input side, but with the target's field
                        // definition, so the logged values describe the output field.
                        try {fldbuf2 = JniFuncs.stringToAS400FieldBytes(fldstr,fldType2[fldno-1].charAt(0),ccsid2,fldLen2,fldDec2,fldBytes2,ccOpts);}
                        catch (RuntimeException e) { logger.error("??? {} 第 {} 行，第 {} 个字段, MyUtils.stringToAS400FieldBytes()->fldbuf2, fldstr=[{}], Parameters values:",   srcInfo, lineNo, fldno, fldstr);
                                                     logger.error("    fldstr.length()={}, fldType2={}, ccsid2={}, fldLen2={}, fldDec2={}, fldBytes2={}, ccOpts=[{}]", fldstr.length(), fldType2[fldno-1], ccsid2, fldLen2, fldDec2, fldBytes2, ccOpts);
                                                     throw e;
                        }
                    }
                    else {
                        logger.debug("--- {} 第 {} 行，第 {} 个字段 before MyUtils.getBytesOfString()->fldbuf2, fldstr=[{}]", srcInfo, lineNo, fldno, fldstr);
                        try {fldbuf2 = JniFuncs.getBytesOfString(fldstr,toCharsetName,ccOpts);}
                        catch (RuntimeException e) { logger.error("??? {} 第 {} 行，第 {} 个字段, MyUtils.getBytesOfString()->fldbuf2, fldstr=[{}], Parameters values:",   srcInfo, lineNo, fldno, fldstr);
                                                     logger.error("    fldstr.length()={}, fldType2={}, fldLen2={}, fldDec2={}, fldBytes2={}, ccOpts=[{}]", fldstr.length(), fldType2[fldno-1], fldLen2, fldDec2, fldBytes2, ccOpts);
                                                     throw e;
                        }
                    }
                    if (logger.isDebugEnabled()) hexdumpStr = HexDump.hexDump(fldbuf2,false);
                    logger.debug("=== {} 第 {} 行，第 {} 个字段,Hexdump fldbuf2:\n{}", srcInfo, lineNo, fldno, hexdumpStr);
                    //输出字段值超长处理===========
                    if (fds2.getRcdType().equals(RcdTypeConstants.FIXEDLEN)) {
                        // Short values are padded to exactly fldBytes2 with the first byte of the
                        // configured fill character. For example "AB" in a 5-byte right-aligned
                        // field with fill 20 is written as three 0x20 bytes followed by "AB".
                        if (fldbuf2.length < fldBytes2) {
                            byte[] fillChar = MyUtils.hex2byte(fds2.getFldList().get(fldno-1).getFillChar());
                            if ( fds2.getFldList().get(fldno-1).getAlign().equals(AlignConstants.LEFT) ) { //靠左
                                t2.writeLine(fldbuf2, false);
                                t2.writeFillChars(fillChar[0], fldBytes2-fldbuf2.length);
                            } else {  //靠右
                                t2.writeFillChars(fillChar[0], fldBytes2-fldbuf2.length);
                                t2.writeLine(fldbuf2, false);
                            }
                        } else {
                            // An exact fit falls straight through to the write below; an over-long
                            // value is an error unless option 'T' is set.
                            if (fldbuf2.length > fldBytes2) {
                                if (optTruncateFldVal != 'T') {
                                //检查字段值是否超长:T-截断，E-报错(默认)
                                throw new RuntimeException("输出文件("+destInfo+")时，第"+lineNo+"行：第"+fldno+"个字段值超长！("+fldbuf2.length+" > "+fldBytes2+")\n字段值字符串:["+fldstr+"]\n"+"toCharsetName="+toCharsetName+", HexDump fldbuf2:\n"+HexDump.hexDump(fldbuf2,false));
                                }
                            }
                            // Writes exactly fldBytes2 bytes, which covers both the exact fit and
                            // the truncated value.
                            t2.writeLine(fldbuf2, 0, fldBytes2, false);
                        }
                        // A field separator goes between fields, and after the last field a record
                        // separator is written only if one is configured, so records without one
                        // are written back to back.
                        if (fldno < fldNum1) {
                            if (fldSep2.length > 0) {
                                t2.writeLine(fldSep2,false);
                            }
                        } else {
                            if (rcdSep2.length > 0) {
                                t2.writeLineSep();
                            }
                        }
                    } else {  //rcdType=V
                        // Variable-length targets are never padded; a value that fits is written
                        // with its own length.
                        if (fldbuf2.length <= fldBytes2) {     
                            t2.writeLine(fldbuf2, false);
                        } else {
                            if (optTruncateFldVal != 'T') {
                                //检查字段值是否超长:T-截断，E-报错(默认)
                                throw new RuntimeException("输出文件("+destInfo+")时，第"+lineNo+"行：第"+fldno+"个字段值超长！("+fldbuf2.length+" > "+fldBytes2+")\n字段值字符串:["+fldstr+"]\n"+"toCharsetName="+toCharsetName+", HexDump fldbuf2:\n"+HexDump.hexDump(fldbuf2,false));
                            }
                            // With 'T' only the first fldBytes2 bytes are written, which may cut a
                            // multibyte character in the target encoding.
                            t2.writeLine(fldbuf2, 0, fldBytes2, false);
                        }
                        if (fldno < fldNum1) {
                            if (fldSep2.length > 0) {
                                t2.writeLine(fldSep2, false);
                            }
                        } else {
                            // Unlike the fixed-length branch, a variable-length record always ends
                            // with writeLineSep, whether or not rcdSep2 is empty.
                            t2.writeLineSep();
                        }
                    }
                } //end of for(fldno)
            } //end of while()
        } finally {
            // Closes both files whether the loop completes or throws; any exception still
            // propagates to the caller after closing.
            if (t2 != null) {
                t2.close();
            }
            if (t1 != null) {
                t1.close();
            }
        }
    }

    /**
     * 输入文件格式编码转换为输出文件
     * @param srcFDSname 源文件数据结构名
     * @param srcFile 源文件
     * @param destFDSname 目标文件数据结构名
     * @param destFile 目标文件
     * @param ccOpts 编码转换选项
     * @param fcOpts 文件/格式转换选项
     * @throws UnsupportedEncodingException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void fileFmtCodeCvt(String srcFDSname, String srcFile, String destFDSname, String destFile, String ccOpts, String fcOpts) throws FileNotFoundException, UnsupportedEncodingException, IOException
    {
        // Structures come from the shared FileFmtConfig instance by name; the XML file name shown
        // in messages is whatever the returned FileDS already carries.
        FileFmtConfig config = FileFmtConfig.getInstance();
        FileDS fds1 = config.getFileDS(srcFDSname);
        FileDS fds2 = config.getFileDS(destFDSname);
        fileFmtCodeCvt(fds1, srcFile, fds2, destFile, ccOpts, fcOpts);
    }

    /**
     * 输入文件格式编码转换为输出文件
     * @param srcFmtXml 源fds所在xml文件
     * @param srcFDSname 源文件数据结构名
     * @param srcFile 源文件
     * @param destFmtXml 目标fds所在xml文件
     * @param destFDSname 目标文件数据结构名
     * @param destFile 目标文件
     * @param ccOpts 编码转换选项
     * @param fcOpts 文件/格式转换选项
     * @throws UnsupportedEncodingException
     * @throws FileNotFoundException
     * @throws IOException
     * @throws XPathExpressionException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static void fileFmtCodeCvt(String srcFmtXml, String srcFDSname, String srcFile, String destFmtXml, String destFDSname, String destFile, String ccOpts, String fcOpts) throws FileNotFoundException, UnsupportedEncodingException, IOException, XPathExpressionException, ParserConfigurationException, SAXException 
    {
        // Each structure is loaded from its own XML file, and the file name is stored on it so
        // that srcInfo and destInfo can name the configuration in error messages.
        FileDS fds1 = FmtXmlLoader.readFmtXml(srcFmtXml, srcFDSname);
        fds1.setXmlFileName(srcFmtXml);
        FileDS fds2 = FmtXmlLoader.readFmtXml(destFmtXml, destFDSname);
        fds2.setXmlFileName(destFmtXml);
        fileFmtCodeCvt(fds1, srcFile, fds2, destFile, ccOpts, fcOpts);
    }
    
    /**
     * @param args 源格式xml文件名 源文件数据结构名 源文件名 目标格式xml文件名 目标文件数据结构名 目标文件名 [编码转换选项 [文件转换选项]]
     */
    public static void main(String[] args) {
        // Both option strings default to empty, which keeps every option at its default inside the
        // conversion.
        String ccOpts = "";
        String fcOpts = "";
        if (args.length > 6) {
            ccOpts = args[6];
        }
       if (args.length > 7) {
            fcOpts = args[7];
       }
        // Fewer than six arguments skips the conversion and falls through to the usage text.
        if (args.length >5) {
            // Source and target names are compared as plain strings before any file is opened;
            // equal names end the program with exit code 5.
            if (args[5].equals(args[2])) {
                System.err.println("Error:目标文件名和源文件名不得相同!");
                System.exit(5);
            }
            //Usage: ffcc srcFmtXml srcFDSname srcFile destFmtXml destFDSname destFile {ccOpts {fcOpts}}
            try {
                fileFmtCodeCvt(args[0], args[1], args[2], args[3], args[4], args[5], ccOpts, fcOpts);
                // Exiting here on success keeps control from reaching the usage text below.
                System.exit(0); //成功返回0
            } catch (FileNotFoundException e) {
                // Exit codes: 1 file not found, 2 unsupported encoding, 3 SAX, 4 parser
                // configuration, 5 XPath, 6 other I/O, 7 anything else. The two I/O subclasses
                // must be caught before IOException or the code would not compile.
                e.printStackTrace();
                System.exit(1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                System.exit(2);
            } catch (SAXException e) {
                e.printStackTrace();
                System.exit(3);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                System.exit(4);
            } catch (XPathExpressionException e) {
                e.printStackTrace();
                System.exit(5);
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(6);
            } catch (Exception e) {
                // Reached by the RuntimeExceptions thrown for missing fields, over-long values and
                // bad dates or timestamps, so such data errors exit with code 7.
                e.printStackTrace();
                System.exit(7);
            }
        }
        
        // Printed only when too few arguments were given; the process then exits with -1.
        System.out.println("??? 命令行参数不对！\nFFCC---文件格式和编码转换工具 V1.0.0");
        System.out.println("调用参数：源格式xml文件名  源文件数据结构名  源文件名  目标格式xml文件名  目标文件数据结构名  目标文件名  [编码转换选项  [文件转换选项]]");
        System.out.println("  编码转换选项,由多个字符组成的字符串,每1位代表不同含义:");
        System.out.println("    第1位：输入对生僻字转义处理：R-生僻字转义还原，其它：不还原(默认)");
        System.out.println("    第2位：输入生僻字转义格式：1-[U+XXXX]或[U+XXXXX]，2-`HXXXXX(默认)");
        System.out.println("    第3位：输出对生僻字转义处理：X-生僻字转义，其它：不转义(默认)");
        System.out.println("    第4位：输出生僻字转义格式：1-[U+XXXX]或[U+XXXXX]，2-`HXXXXX(默认)");
        System.out.println("    第5位：半个汉字转换策略：I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号(默认),b-转为空格,Z-用十六进制\\xHH转义表示,H-用十六进制“&#xHH;”转义表示");
        System.out.println("    第6位：无法转换的半角字符处理策略：I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号(默认),b-转为空格,Z-用十六进制\\xHH转义表示,H-用十六进制“&#xHH;”转义表示");
        System.out.println("    第7位：未定义汉字编码转换策略：I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号,Q-转为全角问号(默认),q-转为2个半角问号,b-转为空格,B-转为全角空格");
        System.out.println("    第8位：不支持的编码处理策略：I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,?-转为问号,Q-转为全角问号(默认),q-转为2个半角问号,b-转为空格,B-转为全角空格");
        System.out.println("    第9位：对应GB18030的4字节汉字转换策略：I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,w-照转且记警告日志,N-正常照转(默认),?-转为问号,Q-转为全角问号,q-转为2个半角问号,b-转为空格,B-转为全角空格");
        System.out.println("    第10位：Unicode PUA字符转换策略：w-照转且记警告日志,N-正常照转,U-按正式Unicode编码转换(默认),u-按正式Unicode编码转换且记警告日志");
        System.out.println("    第11位：Unicode PUA字符是否都按生僻字处理：Y-是(默认),N-否");
        System.out.println("    第12位：Unicode PUA一字多码的正式码字符是否都按生僻字处理：Y-是(默认),N-否");
        System.out.println("    第13-44位：32位的字符代表ISO/IEC 2022的C0控制字符(0x00-0x1F)转换策略，每一位：");
        System.out.println("              I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,w-照转且记警告日志,N-正常照转,?-转为问号(默认),b-转为空格,z-用C语言转义(如\\0,\\n等)表示,Z-用十六进制\\xHH转义表示,H-用十六进制“&#xHH;”转义表示");
        System.out.println("    第45位：单个扩展ASCII码(0x80-0xFF)转换策略：I-忽略,E-报错退出且记日志,W-丢弃且记警告日志,w-照转且记警告日志,N-正常照转,?-转为问号(默认),b-转为空格,Z-用十六进制\\xHH转义表示,H-用十六进制“&#xHH;”转义表示");
        System.out.println("  文件转换选项");
        System.out.println("    第1位：源文件行结束符格式：D-DOS/Windows格式(CRLF)，U-Unix/Linux格式(LF)(默认)，M-MAC格式(CR), 3-兼容前面3种格式, N-无(如AS/400 PF)");
        System.out.println("    第2位：源文件头是否有BOM字符(UTF-8或GB18030编码的文件可能有)：B-可能有(默认),N-无");
        System.out.println("    第3位：目标文件行结束符格式：D-DOS/Windows格式(CRLF)，U-Unix/Linux格式(LF)(默认)，M-MAC格式(CR), N-无(如AS/400 PF)");
        System.out.println("    第4位：目标文件头是否写BOM字符(UTF-8或GB18030编码的文件可能需要)：B-是,N-否(默认)");
        System.out.println("    第5位：字段值超长处理：T-截断，E-报错(默认)");
        System.out.println("    第6位：输出文件为变长有分隔符格式时字符字段空格处理：1-rtrim后若为空留一个空格，E或空格-rtrim后若为空保留为空(默认)");
        System.exit(-1);
    }

}
