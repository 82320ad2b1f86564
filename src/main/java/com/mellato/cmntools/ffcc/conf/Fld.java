/*
 * Describes one field of a record layout: its sequence number, type code, CCSID, length, decimal
 * places, column width, alignment, fill character and start position. It is a plain mutable holder
 * with no validation, so any Integer member may be null and callers that unbox one must allow for
 * that.
 */
package com.mellato.cmntools.ffcc.conf;

/**
 * 
 * 描述：字段描述信息类
 * 
 * 
 */
public class Fld {

    /**
     * 字段序号
     */
    private Integer fldSeq;

    /**
     * 字段类型
     */
    private String fldType;

    /**
     * 字符集标识(CCSID)
     */
    private Integer ccsid;

    /**
     * 字段长度
     */
    private Integer fldLen;

    /**
     * 小数位长度
     */
    private Integer fldDec;

    /**
     * 列宽
     */
    private Integer fldBytes;

    /**
     * 对齐方式(LEFT:左对齐;RIGHT:右对齐)
     */
    private String align;

    /**
     * 填充字符
     */
    private String fillChar;

    /**
     * 字段位置
     */
    private Integer fldStrPos;
    
    public Integer getFldSeq() {
        return fldSeq;
    }

    public void setFldSeq(Integer fldSeq) {
        this.fldSeq = fldSeq;
    }

    /**
     * Holds a type code from FldTypeConstants; any string is accepted.
     */
    public String getFldType() {
        return fldType;
    }

    public void setFldType(String fldType) {
        this.fldType = fldType;
    }

    public Integer getCcsid() {
        return ccsid;
    }

    public void setCcsid(Integer ccsid) {
        this.ccsid = ccsid;
    }

    public Integer getFldLen() {
        return fldLen;
    }

    public void setFldLen(Integer fldLen) {
        this.fldLen = fldLen;
    }

    public Integer getFldDec() {
        return fldDec;
    }

    public void setFldDec(Integer fldDec) {
        this.fldDec = fldDec;
    }

    public Integer getFldBytes() {
        return fldBytes;
    }

    public void setFldBytes(Integer fldBytes) {
        this.fldBytes = fldBytes;
    }

    /**
     * Expected to be AlignConstants.LEFT ("L") or RIGHT ("R"), but any value is stored unchanged.
     */
    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    /**
     * Kept as a String, so its length is not limited to one character.
     */
    public String getFillChar() {
        return fillChar;
    }

    public void setFillChar(String fillChar) {
        this.fillChar = fillChar;
    }

    public Integer getFldStrPos() {
        return fldStrPos;
    }

    public void setFldStrPos(Integer fldStrPos) {
        this.fldStrPos = fldStrPos;
    }

    /**
     * All nine values are assigned directly; fldDec is not compared with fldLen and fldBytes is
     * not derived from either of them.
     */
    public Fld(Integer fldSeq, String fldType, Integer ccsid, Integer fldLen, Integer fldDec,
            Integer fldBytes, String align, String fillChar, Integer fldStrPos) {
        super();
        this.fldSeq = fldSeq;
        this.fldType = fldType;
        this.ccsid = ccsid;
        this.fldLen = fldLen;
        this.fldDec = fldDec;
        this.fldBytes = fldBytes;
        this.align = align;
        this.fillChar = fillChar;
        this.fldStrPos = fldStrPos;
    }

    /**
     * FileDS.toString and fldListtoString call this for each field, producing text such as "Fld
     * [FldSeq=1, FldType=C, Ccsid=null, ...]", where an unset member prints as null.
     */
    @Override
    public String toString() {
        return "Fld [FldSeq=" + fldSeq + ", FldType=" + fldType + ", Ccsid=" + ccsid + ", FldLen="
                + fldLen + ", FldDec=" + fldDec + ", FldBytes=" + fldBytes + ", Align=" + align
                + ", FillChar=" + fillChar + ", FldStrPos=" + fldStrPos + "]";
    }

}
