/*
 * Gives read-only random access over a J2SEFile: RandomDataAccess keeps the bytes already read,
 * and each fill pulls the next chunk sequentially from the file's stream with 150 bytes of
 * read-ahead. Only mode "r" is accepted.
 */
package com.jalmeza.midp.toolkit.j2se.io;

import java.io.IOException;

public class RandomAccessFile extends RandomDataAccess  {

	private J2SEFile file;
	
	public RandomAccessFile(J2SEFile file, String mode) throws IOException {
		this.file = file;
		if (!"r".equals(mode)) {
			throw new IOException("Mode "+mode+" not supported by RandomAccessFile");
		}
	}

	protected int readAheadSz() {
		return 150;
	}

	protected synchronized byte[] readFromSupport(int len) throws IOException {
		if (len<0) {
			throw new IOException("Invalid size specified for RandomAccessFile.read:"+len);
		}
		return file.read(len);
	}

	public void close() throws IOException {
		file.close();
	}

	public long length() {
		return file.length();
	}
}
