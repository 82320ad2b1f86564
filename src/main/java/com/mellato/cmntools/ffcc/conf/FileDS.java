/*
 * Holds the layout of one flat record file: encoding, file and record type, record size or
 * separator, field separator and count, quoting and format flags, and an ordered list of Fld field
 * descriptions. Values come in through the all-arguments constructor or the setters, with no
 * validation, so rcdSize, fldNum and the size of fldList are never checked against each other.
 * xmlFileName is not a constructor argument and stays null until setXmlFileName is called. Both
 * toString and fldListtoString read fldList directly and throw NullPointerException when it is
 * null.
 */
package com.mellato.cmntools.ffcc.conf;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * 描述：文件描述信息类
 * 
 * 
 */
public class FileDS {
    /**
     * 描述配置文件名
     */
    private String xmlFileName;
    
    /**
     * 描述文件名
     */
    private String fdsName;
 
    /**
     * 字符编码
     */
    private String encoding;

    /**
     * 文件类型
     */
    private String fileType;
    
    /**
     * 记录类型
     */
    private String rcdType;
    
    /**
     * 记录大小
     */
    private Integer rcdSize;
    
    /**
     * 记录分隔符
     */
    private String rcdSep;
    
    /**
     * 字段分隔符
     */
    private String fldSep;
    
    /**
     * 字段个数
     */
    private Integer fldNum;
    
    /**
     * 字符类字段是否加双引号
     */
    private String charFldDoubleQuotationMarks;
    
    /**
     * 字段格式化类型
     */
    private String fmtType;
    
    /**
     * 字段描述信息列表
     */
    private List<Fld> fldList;
   
    
    public String getXmlFileName() {
        return xmlFileName;
    }

    public void setXmlFileName(String xmlFileName) {
        this.xmlFileName = xmlFileName;
    }

    public String getFdsName() {
        return fdsName;
    }

    public void setFdsName(String fdsName) {
        this.fdsName = fdsName;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getRcdType() {
        return rcdType;
    }

    public void setRcdType(String rcdType) {
        this.rcdType = rcdType;
    }

    public Integer getRcdSize() {
        return rcdSize;
    }

    public void setRcdSize(Integer rcdSize) {
        this.rcdSize = rcdSize;
    }

    public String getRcdSep() {
        return rcdSep;
    }

    public void setRcdSep(String rcdSep) {
        this.rcdSep = rcdSep;
    }

    public String getFldSep() {
        return fldSep;
    }

    public void setFldSep(String fldSep) {
        this.fldSep = fldSep;
    }

    public Integer getFldNum() {
        return fldNum;
    }

    public void setFldNum(Integer fldNum) {
        this.fldNum = fldNum;
    }

    public String getCharFldDoubleQuotationMarks() {
        return charFldDoubleQuotationMarks;
    }

    public void setCharFldDoubleQuotationMarks(String charFldDoubleQuotationMarks) {
        this.charFldDoubleQuotationMarks = charFldDoubleQuotationMarks;
    }

    public String getFmtType() {
        return fmtType;
    }

    public void setFmtType(String fmtType) {
        this.fmtType = fmtType;
    }

    /**
     * Returns the stored list itself, so adding or removing elements through it changes this
     * descriptor.
     */
    public List<Fld> getFldList() {
        return fldList;
    }

    public void setFldList(List<Fld> fldList) {
        this.fldList = fldList;
    }


    /**
     * Every argument is stored as given; the list reference is kept rather than copied, so later
     * changes the caller makes to it show up here, and any Integer argument may be null.
     */
    public FileDS(String fdsName, String encoding, String fileType, String rcdType, Integer rcdSize,
            String rcdSep, String fldSep, Integer fldNum, String charFldDoubleQuotationMarks,
            String fmtType, List<Fld> fldList) {
        super();
        this.fdsName = fdsName;
        this.encoding = encoding;
        this.fileType = fileType;
        this.rcdType = rcdType;
        this.rcdSize = rcdSize;
        this.rcdSep = rcdSep;
        this.fldSep = fldSep;
        this.fldNum = fldNum;
        this.charFldDoubleQuotationMarks = charFldDoubleQuotationMarks;
        this.fmtType = fmtType;
        this.fldList = fldList;
    }

    /**
     * Joins each field's toString with ", " inside brackets, e.g. two fields give "[Fld [...], Fld
     * [...]]" followed by a newline; an empty list returns "[]" without the trailing newline.
     */
    public String fldListtoString() {
        Iterator<Fld> it = fldList.iterator();
        if (!it.hasNext())
            return "[]";

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(',').append(' ');
            }
        }
        return sb.append("]\n").toString();
    }
    
    
       

    /**
     * Puts each field on its own line by prefixing it with "\n", so FldList= is followed by one
     * line per field and the closing bracket ends the last line; xmlFileName is not included.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fldList.size(); i++) {
            sb.append("\n" + fldList.get(i).toString());
        }
        return "FileDS [FDSname=" + fdsName + ", Encoding=" + encoding + ", FileType=" + fileType
                + ", RcdType=" + rcdType + ", RcdSize=" + rcdSize + ", RcdSep=" + rcdSep + ", FldSep="
                + fldSep + ", FldNum=" + fldNum + ", CharFldDoubleQuotationMarks="
                + charFldDoubleQuotationMarks + ", FmtType=" + fmtType + ", FldList=" + sb + "]";
    }

}
