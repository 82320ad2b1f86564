/*
 * Reads and writes byte records through a buffered stream, either as fixed-length records when
 * fileType is "A" or as lines ended by a separator of up to four bytes for any other type. One of
 * the open methods must be called before reading or writing; it sets ioMode, which close later
 * uses to decide which stream to flush and close. maxLine serves both as the record or line length
 * limit and as the stream buffer size. In compatible mode a line may end with CR, LF or CRLF
 * regardless of the configured separator.
 */
package com.mellato.cmntools.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TxtFile {
	private String fileName = null;
	private String fileType = null;
	/**
	 * BufferedInputStream and BufferedOutputStream reject a size of 0 or less, so the open methods
	 * throw IllegalArgumentException unless this is positive.
	 */
	private int maxLine = 0;
	private byte[] lineSep = null;
	private boolean compatibleDosUnixMacTxt = false;
	/**
	 * -1 before opening, 1 after openForRead, 0 after openForWrite.
	 */
	private int ioMode = -1;
	private boolean eof = false;

	private BufferedInputStream bis = null;
	private BufferedOutputStream bos = null;

	/**
	 * TxtFile的构造函数
	 */
	public TxtFile(String fileName, String fileType, int maxLine,
					byte[] lineSep, boolean compatibleDosUnixMacTxt)  {
		this.fileName = fileName;
		this.fileType = fileType;
		this.maxLine = maxLine;
		byte[] CR = {0x0D};
		byte[] LF = {0x0A};
		byte[] CRLF = {0x0D,0x0A};
		if (lineSep != null && lineSep.length > 0) { //换行符
			this.lineSep = MyUtils.copyOfAtMost(lineSep, 4);
		} else {
			this.lineSep = CRLF;
		}
		// The test uses the lineSep argument, not the defaulted copy, so compatible mode depends
		// on what the caller passed.
		if (compatibleDosUnixMacTxt
				&& MyUtils.inList(lineSep, new byte[][]{CR,LF,CRLF}) ) {
			this.compatibleDosUnixMacTxt = compatibleDosUnixMacTxt;
		}
	}

	/**
	 * 打开文件供读记录方便
	 * @throws FileNotFoundException
	 */
	public void openForRead() throws FileNotFoundException {
		FileInputStream fis = new FileInputStream(this.fileName);
		this.bis = new BufferedInputStream(fis, this.maxLine);
		this.ioMode = 1;
		// Resetting eof lets the same object read a file again after reaching its end.
		this.eof = false;
	}

	/**
	 * 打开文件供写记录方便
	 * @throws FileNotFoundException
	 */
	public void openForWrite() throws FileNotFoundException {
		MyUtils.createParentDirIfNotExists(this.fileName);
		MyUtils.deleteFileIfExists(this.fileName);
		FileOutputStream fos = new FileOutputStream(this.fileName);
		this.bos = new BufferedOutputStream(fos, this.maxLine);
		this.ioMode = 0;
	}

	public int readLine(byte[] buffer, boolean excludeLineSep)
						throws ArrayIndexOutOfBoundsException,IOException {
		if (this.eof) {
			return -1;
		}
		int n = this.lineSep.length;
		int length = 0;
		int len = 0;
		int pos = 0;

		if (this.fileType.equals("A")) {
			// For "A" files one read call fills at most maxLine bytes, which can be fewer near the
			// end; -1 marks end of file and latches eof.
			if (buffer.length < this.maxLine) {
				throw new ArrayIndexOutOfBoundsException("记录大小("+this.maxLine
						+")超出buffer长度("+buffer.length+")");
			}
			len = this.bis.read(buffer, pos, this.maxLine);
			if (len == -1) { //"A" 文件结束
				this.eof = true;
			}
			return len;
		}

		while (pos < this.maxLine) {
			// pos+2 leaves room for the extra byte that compatible mode reads at pos+1 after a CR.
			if(buffer.length < (pos+2)) {
				//错误，记录+换行符超过数组长度
				throw new ArrayIndexOutOfBoundsException("pos+2="+(pos+2)
							+",超出buffer长度("+buffer.length+")");
			}
			len = this.bis.read(buffer, pos, 1);
			if (len == -1) { //"T" 文件结束
				this.eof = true;
				if (length < 1) {
					return -1;
				}
				break;
			}
			length++;
			if (!this.compatibleDosUnixMacTxt) {
				if (length >= n) {
					// Compares the last n bytes read with the separator, e.g. with CRLF the input
					// "AB\r\n" matches at length 4 and returns 2 when excludeLineSep is set.
					if (MyUtils.equals(buffer, length-n, n, this.lineSep) ) {
						if (excludeLineSep) length = length - n;
						return length;
					}
				}
			} else { //同时兼容CR、LF、CRLF换行符，按单字节判断
				if (buffer[pos] == 0x0D) {
					this.bis.mark(1);
					len = this.bis.read(buffer, pos+1, 1);
					if (len == -1) {
						this.eof = true;
						if (excludeLineSep) length--;
						return length;
					}
					length++;
					if (buffer[pos+1] == 0x0A) {
						if (excludeLineSep) length = length - 2;
						return length;
					}
					// A CR followed by another byte is a Mac line end; reset pushes that byte back
					// so the next call starts with it.
					length--; //多读1个字节复位
					if (excludeLineSep) length--;
					this.bis.reset();
					return length;
				} else if (buffer[pos] == 0x0A) {
					if (excludeLineSep) length--;
					return length;
				}
			}
			pos++;
		}

		// Reached when maxLine bytes arrive without a separator, or at end of file after a partial
		// line; the next call then returns -1 through eof.
		return length;
	}

	/**
	 * 写入填充字符
	 * @param b 填充字符
	 * @param num 填充的长度
	 */
	public void writeFillChars(byte b, int num) throws IOException {
		// A num of zero or less writes nothing.
		for (int i = 0; i < num; i++) {
			this.bos.write(b);
		}
	}
	public void writeLine(byte[] b, int off, int len, boolean addLineSep)
								throws IOException {
		this.bos.write(b, off, len);
        // Fixed-length "A" records never get a separator appended.
        if (addLineSep
                && !this.fileType.equals("A")
                && this.lineSep.length > 0) {
			this.bos.write(this.lineSep);
		}
	}

	public void writeLine(byte[] b, boolean addLineSep) throws IOException {
        this.bos.write(b);
        if (addLineSep
        		&& !this.fileType.equals("A")
        		&& this.lineSep.length > 0) {
            this.bos.write(this.lineSep);
        }
    }

	public void writeLineSep() throws IOException {
		if (!this.fileType.equals("A") && this.lineSep.length > 0) {
			this.bos.write(this.lineSep);
		}
	}

	public void close() throws IOException {
		if (this.ioMode == 1 && this.bis != null) {
			this.bis.close();
			this.bis = null;
		}
		if (this.ioMode == 0 && this.bos != null) {
			try {
				this.bos.flush();
			} finally { //flush出错也要关闭文件
				this.bos.close();
				this.bos = null;
			}
		}
	}

}
