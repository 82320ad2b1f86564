/*
 * Reads FILE_DS definitions from an XML format file, validates each one and its FLD children, and
 * turns them into FileDS objects. load registers every root/FILE_DS into the object returned by
 * FileFmtConfig.getInstance(), keyed by its NAME. The two loadFileDS overloads register a single
 * definition, and readFmtXml returns one named definition without registering it. Every path that
 * starts from an element goes through parseFileDS, which stops at the first invalid setting by
 * throwing.
 */
package com.mellato.cmntools.ffcc.conf;

import com.mellato.cmntools.util.MyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * FmtXml格式文件读取类：将格式文件中的FILE_DS节点信息，完整的读取到FileFmtConfig中去(key:FDS名)
 * load（）方法：读取整个格式文件中的FILE_DS，并解析放入FileFmtConfig
 * loadFileDS（）方法：将FileDS（或解析后的FILE_DS节点）放入FileFmtConfig中
 * readFmtXml（）方法：从格式文件中读取某个指定名称的FILE_DS
 */
public class FmtXmlLoader {
	/**
	 * Parses the whole file and, for each FILE_DS child of the top-level root element, parses it,
	 * records the source file name on it and adds it to the config. A validation exception ends
	 * the loop, so definitions processed before the failing one stay registered.
	 */
	public static FileFmtConfig load(String xmlFname) 
		throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
	    FileFmtConfig config = FileFmtConfig.getInstance();
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    //禁止解析外部实体
	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    // DTD loading is switched off as well, so a DOCTYPE line does not make the parser read an
	    // external DTD file.
	    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    dbf.setExpandEntityReferences(false);
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    Document doc = db.parse(new File(xmlFname));
	    
	    XPathFactory xpf = XPathFactory.newInstance();
	    XPath xp = xpf.newXPath();
	    
	    // The path is relative to the document node, so it only matches when the top-level element
	    // is named root; any other root name gives an empty list and nothing is registered.
	    NodeList nodeList_fds = (NodeList)xp.evaluate("root/FILE_DS", doc, XPathConstants.NODESET);
	    
	    if (nodeList_fds != null) {
	    	for (int i = 0; i < nodeList_fds.getLength(); i++) {
				Element elmDS = (Element)nodeList_fds.item(i);
				FileDS fds = parseFileDS(elmDS);
	    		fds.setXmlFileName(xmlFname);
	    		config.addFileFmtCfg(fds.getFdsName(), fds);
	    	}
	    }
	    return config;
	}
	
	/**
	 * Adds an already built FileDS as it is, with no validation and no XML file name set.
	 */
	public static FileFmtConfig loadFileDS(FileDS fds) {
	    FileFmtConfig config = FileFmtConfig.getInstance();
		config.addFileFmtCfg(fds.getFdsName(), fds);
	    return config;
	}
	
	/**
	 * Validates the element before registering it; unlike load, it does not set the XML file name.
	 */
	public static FileFmtConfig loadFileDS(Element elmDS) {
	    FileFmtConfig config = FileFmtConfig.getInstance();
		FileDS fds = parseFileDS(elmDS);
		config.addFileFmtCfg(fds.getFdsName(), fds);
	    return config;
	}
	
    /**
     * 解析并校验FILE_DS节点及其FLD子节点
     * @param elmDS 文件格式定义节点(DS,FIELDS)
     * @return      返回文件格式定义对象
     */
	public static FileDS parseFileDS(Element elmDS) {
		String fdsName = elmDS.getAttribute("NAME");
		String encoding = elmDS.getAttribute("ENCODING");
	    String fileType = elmDS.getAttribute("FILETYPE");
	    String rcdType = elmDS.getAttribute("RCDTYPE");
	    
	    Integer rcdSize = MyUtils.atoi(elmDS.getAttribute("RCDSIZE"));	    
	    String rcdSep = elmDS.getAttribute("RCDSEP");//assume the rcdSep is HEX
		rcdSep = rcdSep.trim();
	    
	    String fldSep = elmDS.getAttribute("FLDSEP");  //assume the fldSep is HEX
		fldSep = fldSep.trim();
	    Integer fldNum1 = MyUtils.atoi(elmDS.getAttribute("FLDNUM"));
	    
	    String charFldDoubleQuotationMarks = elmDS.getAttribute("CHARFLDDQM");	
	    
	    String fmtType = elmDS.getAttribute("FMT_TYPE");
	    if (fmtType.trim().length() == 0) {
	    	// A blank FMT_TYPE is reported as a NullPointerException rather than an
	    	// IllegalArgumentException.
	    	throw new NullPointerException("找不到FMT_TYPE设置");
	    }
	    
	    //ENCODING RCDTYPE FILETYPE FLDSEP RCDTYPE CHARFLDDQM FMT_TYPE
	    if (!MyUtils.inList(encoding, new String[]{"IBM-935", "IBM-1388", "GBK", "GB18030", "UTF-8", "UTF-16BE", "UTF-16LE"})) {
	    	throw new IllegalArgumentException("ENCODING配置不支持：" + encoding);
	    }
	    if (!MyUtils.inList(fileType, new String[]{FileTypeConstants.UNIX_WINDOWS, FileTypeConstants.AS400})) {
	    	throw new IllegalArgumentException("FILETYPE配置不支持：" + fileType);
	    }
	    if (!MyUtils.inList(rcdType, new String[]{RcdTypeConstants.FIXEDLEN, RcdTypeConstants.VARLEN})) {
	    	throw new IllegalArgumentException("RCDTYPE配置不支持：" + rcdType);
	    }	    
	    if (rcdSize < 0) {
	    	throw new IllegalArgumentException("RCDSIZE配置错误：" + rcdSize);
	    }	    
	    
	    // The hex-length bounds differ by record type: 0..6 here versus 2..6 in the
	    // variable-length branch. Only the fixed-length record separator may be left empty.
	    if (rcdType.equals(RcdTypeConstants.FIXEDLEN)) {
	        if (fldSep.length() > 0) {
	        	throw new IllegalArgumentException("定长无分隔符格式无需字段分隔符：" + fldSep);
	        }
	        //rcdSep可为空
	        if (!MyUtils.chkHexStr(rcdSep, 0, 6) ) {
	        	throw new IllegalArgumentException("定长无分隔符格式的记录分隔符不是合法的16进制：" + rcdSep);
	        }
	    } else {
	    	//有字段分隔符或多于一个字段时，校验字段分隔符
	    	if (fldSep.length() > 0 || fldNum1 > 1) {
		    	if (!MyUtils.chkHexStr(fldSep, 2, 6) ) {
		        	throw new IllegalArgumentException("变长有分隔符格式的字段分隔符不是合法的16进制：" + fldSep);
		    	}
	    	}
	    	if (!MyUtils.chkHexStr(rcdSep, 2, 6) ) {
	        	throw new IllegalArgumentException("变长有分隔符格式的记录分隔符不是合法的16进制：" + rcdSep);
	    	}
	    }
	    
	    if (fldNum1 < 1) {
	    	throw new IllegalArgumentException("FLDNUM配置错误：" + fldNum1);
	    }
	    // With a single field the separator is cleared, so the FileDS never stores one, even if it
	    // was configured.
	    if (fldNum1 == 1) {
	    	fldSep = "";
	    }
	    
	    if (!MyUtils.inList(charFldDoubleQuotationMarks, new String[]{YNConstants.YES, YNConstants.NO})) {
	    	throw new IllegalArgumentException("CHARFLDDQM配置不支持：" + charFldDoubleQuotationMarks);
	    }
	    
	    if (!MyUtils.inList(fmtType, new String[]{FmtTypeConstants.PF, FmtTypeConstants.OUTER})) {
	    	throw new IllegalArgumentException("FMT_TYPE配置不支持：" + fmtType);
	    }
	    
	    if (fmtType.equals(FmtTypeConstants.PF)) {
	    	// PF requires IBM-935 or IBM-1388 encoding, AS400 file type, fixed-length records, no
	    	// separators and CHARFLDDQM set to N.
	    	if ((!encoding.equals("IBM-935") && !encoding.equals("IBM-1388"))
	    			|| !fileType.equals(FileTypeConstants.AS400) || !rcdType.equals(RcdTypeConstants.FIXEDLEN)
			    || (!fldSep.equals("") || !rcdSep.equals("")) || !charFldDoubleQuotationMarks.equals(YNConstants.NO)) {
	    		throw new IllegalArgumentException("相关配置与PF格式不符");
	    	}
	    }
	    
	    // The field list is passed as null here and filled in through setFldList after the loop.
	    FileDS fds = new FileDS(fdsName, encoding, fileType, rcdType, rcdSize, 
	        	rcdSep, fldSep, fldNum1, charFldDoubleQuotationMarks,
	        	fmtType, null);
	    
	    // Stays -1 for variable-length records. For fixed-length records it becomes 0 at the first
	    // field and grows by each field's byte width, so fields of 10 and 5 bytes get offsets 0
	    // and 10, and the value ends at 15.
	    Integer fldStrPos = -1;		

	    NodeList nodeList_flds = elmDS.getChildNodes();
	    List<Fld> fldList = new ArrayList<Fld>();	    
	    
	    int fldNum = 0;
	    for (int i = 0; i < nodeList_flds.getLength(); i++) {		  
			Node node = nodeList_flds.item(i);			
		    // Text, comment nodes and elements not named FLD are skipped and not counted.
		    if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals("FLD")) {
		      continue;
		    }
		    Element e = (Element)node;			
		    fldNum++;
		    
		    Integer fldSeq = MyUtils.atoi(e.getAttribute("SEQ"));
		    String fldType = e.getAttribute("FLDTYPE");
		    
		    String ccsidTmpStr = e.getAttribute("CCSID");		      
		    int fldLen = MyUtils.atoi(e.getAttribute("FLDLEN"));
		    Integer fldDec = MyUtils.atoi(e.getAttribute("FLDDEC"));
		    int fldBytes = MyUtils.atoi(e.getAttribute("FLDBYTES"));	
		    
		    String align = e.getAttribute("ALIGN");
		    String fillChar = e.getAttribute("FILLCHAR");
		    
			//SEQ FLDTYPE FLDLEN FLDDEC FLDBYTES ALIGN FILLCHAR
		    if (fldSeq < 1) {
		    	throw new IllegalArgumentException("SEQ配置错误：" + fldSeq);
		    }		    
		    // SEQ must equal the running FLD count, so the values must run 1, 2, 3… in document
		    // order with no gaps or repeats.
		    if (fldSeq != fldNum) {
		    	throw new IllegalArgumentException("SEQ配置未按顺序：" + fldSeq);
		    }
		    
		    // ALIGN and a two-hex-digit FILLCHAR are only required for fixed-length records.
		    if (rcdType.equals(RcdTypeConstants.FIXEDLEN)) {
		    	if (fldStrPos < 0) {
		    		fldStrPos = 0;
		    	}
			    if (!MyUtils.inList(align, new String[]{AlignConstants.LEFT, AlignConstants.RIGHT})) {
			    	throw new IllegalArgumentException("ALIGN配置不支持：" + align + ", SEQ:" + fldSeq);
			    }
			    if (!MyUtils.chkHexStr(fillChar, 2, 2) ) {
		        	throw new IllegalArgumentException("定长无分隔符格式的补齐字符不是合法的16进制：" + fillChar + ", SEQ:" + fldSeq);	    			    	
			    }
		    }
			if (fldLen < 1) {
		    	throw new IllegalArgumentException("FLDLEN配置错误：" + fldLen + ", SEQ:" + fldSeq);	
		    }
			if (fldDec < 0) {
		    	throw new IllegalArgumentException("FLDDEC配置错误：" + fldDec + ", SEQ:" + fldSeq);	
		    }
			if (fldBytes < 1) {
		    	throw new IllegalArgumentException("FLDBYTES配置错误：" + fldBytes + ", SEQ:" + fldSeq);	
		    }
			
			if (fmtType.equals(FmtTypeConstants.PF)) {
				//FLDTYPE=[AaOoGgPSZ]
			    if (!MyUtils.inList(fldType, new String[]{"A", "a", "O", "o", "G", "g", "P", "S", "Z"})) {
			    	throw new IllegalArgumentException("FLDTYPE配置不支持：" + fldType + ", SEQ:" + fldSeq);
			    }				
			} else {
				//FLDTYPE=[AaOoPSZCNDT]
			    if (!MyUtils.inList(fldType, new String[]{"A", "a", "O", "o", "P", "S", "Z", "C", "N", "D", "T"})) {
			    	throw new IllegalArgumentException("FLDTYPE配置不支持：" + fldType + ", SEQ:" + fldSeq);
			    }
			}
			
		    // An empty or "0" CCSID is defaulted by type: A/a to 836, O/o to 1388, G/g to 837, and
		    // any other type to 0. The result is then checked against the allowed list and the
		    // type's own set.
		    if (ccsidTmpStr.equals("") || ccsidTmpStr.equals("0")){
		        if (MyUtils.inList(fldType, new String[]{"A", "a"})) {
		          	ccsidTmpStr = "836";
		        } else if (MyUtils.inList(fldType, new String[]{"O", "o"})) {
		          ccsidTmpStr = "1388";
		        } else if (MyUtils.inList(fldType, new String[]{"G", "g"})) {
		          ccsidTmpStr = "837";
		        } else {
		        	ccsidTmpStr = "0";
		        }
		    }
		    if (!MyUtils.inList(ccsidTmpStr, new String[]{"37", "836", "837", "935", "1388", "0"})) {
		    	throw new IllegalArgumentException("CCSID配置不支持：" + ccsidTmpStr + ", SEQ:" + fldSeq);
		    }
		    if (MyUtils.inList(fldType, new String[]{"A", "a"})) {
		    	if (!MyUtils.inList(ccsidTmpStr, new String[]{"37", "836"})) {
		    		throw new IllegalArgumentException("A型字段CCSID配置不支持：" + ccsidTmpStr + ", SEQ:" + fldSeq);
		    	}
		    } else if (MyUtils.inList(fldType, new String[]{"O", "o"})) {
		    	if (!MyUtils.inList(ccsidTmpStr, new String[]{"935", "1388"})) {
		    		throw new IllegalArgumentException("O型字段CCSID配置不支持：" + ccsidTmpStr + ", SEQ:" + fldSeq);
		    	}		    	
		    } else if (MyUtils.inList(fldType, new String[]{"G", "g"})) {
		    	if (!MyUtils.inList(ccsidTmpStr, new String[]{"837"})) {
		    		throw new IllegalArgumentException("G型字段CCSID配置不支持：" + ccsidTmpStr + ", SEQ:" + fldSeq);
		    	}
		    }		    
		    Integer ccsid = MyUtils.atoi(ccsidTmpStr);
			if (fmtType.equals(FmtTypeConstants.PF)) {
		    	// fldType has already matched a one-character list, so charAt(0) has a character
		    	// to read.
		    	char cft = fldType.charAt(0);
				// For PF the configured FLDBYTES is replaced by a width derived from FLDLEN. For
				// example, P with FLDLEN 9 gives 9/2+1 = 5, g with FLDLEN 10 gives 2+20 = 22, and
				// Z is fixed at 26.
				switch (cft) {
					case 'A':
					case 'O':
					case 'S':
						if (fldBytes != fldLen) {
							fldBytes = fldLen;
						}
						break;
					case 'a':
					case 'o':
						fldBytes = 2 + fldLen;
						break;
					case 'P':
						fldBytes = fldLen/2 + 1;	//压缩十进制（含符号位）
						break;
					case 'G':
						fldBytes = 2 * fldLen;
						break;
					case 'g':
						fldBytes = 2 + 2 * fldLen;
						break;
					case 'Z':
						fldBytes = 26;
						break;
					default:
						if (fldBytes != fldLen) {
							fldBytes = fldLen;
						}
				}
			} else {
			    // Outside PF, FLDBYTES is only changed when it is below FLDLEN. P becomes FLDLEN+2
			    // with decimals or FLDLEN+1 without, so FLDLEN 7, FLDDEC 2 gives 9. Z and T become
			    // FLDLEN but at least 26, and any other type is rejected.
			    if (fldBytes < fldLen) {
			    	if (fldType.equals("P")) {
			    		if (fldDec > 0) {
			    			//覆盖
			    			fldBytes = fldLen + 2;	//包含有符号和小数点
			    		} else {
			    			//覆盖
			    			fldBytes = fldLen + 1;	//包含符号字节
			    		}
			    	} else {
			    		if (!MyUtils.inList(fldType, new String[]{"Z", "T"})) {
			    			throw new IllegalArgumentException("FLDBYTES配置错误(FLDBYTES < FLDLEN ?), SEQ:" + fldSeq);
			    		} else {
			    			//覆盖，最小26字节
			    			fldBytes = fldLen;
			    			if (fldBytes < 26) {
			    				fldBytes = 26;
			    			}
			    		}
			    	}
			    }
		    }
		    
			Fld fld = new Fld(fldSeq, fldType, ccsid, fldLen, fldDec, fldBytes,
		        align, fillChar, fldStrPos);
			fldList.add(fld);
			
			// The offset is advanced after the Fld is built, so each field keeps its own start
			// position.
			if (rcdType.equals(RcdTypeConstants.FIXEDLEN)) {
				fldStrPos += fldBytes;
			}
		}		
	    
  
		// The number of FLD elements must match FLDNUM.
		if (fldNum != fldNum1) {
			throw new IllegalArgumentException("FLD字段数配置不相符：" + fldNum);
		}
		
		// For PF, RCDSIZE is overwritten with the sum of all field byte widths.
		if (fmtType.equals(FmtTypeConstants.PF)) {
			fds.setRcdSize(fldStrPos);
		}
		fds.setFldList(fldList);
		fds.setFldNum(fldNum);
		
		return fds;
	}
	
    /**
     * 从格式配置文件FMT.XML文件中读取指定名称的FILE_DS   
     * @param xmlFname 格式文件名称
     * @param dsName   数据结构名称
     * @return         返回文件格式定义对象(DS,FIELDS)
     */
	public static FileDS readFmtXml(String xmlFname, String dsName) 
		throws FileNotFoundException, ParserConfigurationException, SAXException, IOException, XPathExpressionException {
	    if (!MyUtils.existsFile(xmlFname)) {
	    	throw new FileNotFoundException("文件" + xmlFname + "不存在！");
	    }
	    
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    //禁止解析外部实体
	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    dbf.setExpandEntityReferences(false);
	    
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    Document doc = db.parse(new File(xmlFname));
	    
	    XPathFactory xpf = XPathFactory.newInstance();
	    XPath xp = xpf.newXPath();
	    //数据结构名以XPath变量传入，不拼接到表达式中
	    final String dsNameValue = String.valueOf(dsName);
	    xp.setXPathVariableResolver(variableName -> dsNameValue);
	    
		// NODE yields the first match in document order, or null if there is none.
		Element elmDS = (Element)xp.evaluate("root/FILE_DS[@NAME=$dsName]", doc, XPathConstants.NODE);
		
	    if (elmDS == null) {
	    	throw new NullPointerException(xmlFname + "中找不到数据结构名:" + dsName);
	    }
	    
	    // Runtime exceptions from validation, including the blank FMT_TYPE NullPointerException,
	    // are rethrown as RuntimeException with the file name prefixed and the original kept as
	    // the cause.
	    try {
		    return parseFileDS(elmDS);
	    } catch(RuntimeException e) {
	    	String msg = "解析" + xmlFname + "时，" + e.getMessage();
	    	throw new RuntimeException(msg, e);
	    }
	}   

}
