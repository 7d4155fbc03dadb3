package com.jalmeza.midp.toolkit.j2se.io;

import java.io.IOException;

/**
 * Cette classe implemente un acces par offset a un support de donnees, en
 * gardant en memoire les octets deja lus.
 */
public abstract class RandomDataAccess {
	/**
	 * Holds bytes 0 to availableSize-1 of the source, and pos indexes into it.
	 */
	protected byte[] buffer;

	protected int pos; // current position

	protected long availableSize;

	public RandomDataAccess() {
		this.pos = 0;
		this.availableSize = 0;
	}
	
	public abstract long length();

	protected abstract byte[] readFromSupport(int len) throws IOException;

	/**
	 * Quantite a lire en plus lors d'une avance ("upto" indique la borne max
	 * de l'avance)
	 */
	abstract protected int readAheadSz();

	/**
	 * @param upto
	 *            Position jusqu'a laquelle on desire avancer
	 * 
	 */
	protected synchronized void fillIn(int upto) throws IOException {
		// Reading goes on from availableSize. Example: 10 bytes held, upto 20 and read-ahead 150
		// ask for 160 bytes. Near the end this is clipped to length()-availableSize.
		int sz = upto - (int) availableSize + readAheadSz();
		if (availableSize + sz > length()) {
			sz = (int) (length() - availableSize);
		}
		byte[] data = readFromSupport(sz);
		if (buffer != null) {
			// New bytes go after those already held, so earlier offsets stay valid.
			byte[] newBuffer = new byte[buffer.length + sz];
			System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
			buffer = newBuffer;
			System.arraycopy(data, 0, buffer, (int) availableSize, data.length);
		} else {
			buffer = data;
		}
		availableSize = buffer.length;
	}

	public synchronized void seek(long newpos) throws IOException {
		seek((int)newpos);
	}
	public synchronized void seek(int newpos) throws IOException {
		// Seeking within loaded bytes needs no I/O. Seeking past them loads first.
		if (newpos > availableSize) {
			fillIn(newpos);
		}
		pos = newpos;
	}

	public synchronized int read(byte[] data) throws IOException {
		int newpos = pos + data.length;
		if (newpos > availableSize) {
			fillIn(newpos);
		}
		if (buffer != null) {
			System.arraycopy(buffer, pos, data, 0, data.length);
			pos = newpos;
		} else {
			throw new RuntimeException("RandomDataAccess.read: null internal buffer");
		}
		return data.length;
	}

	public long getFilePointer() {
		return pos;
	}

	/**
	 * Goes through read(byte[]) so loading and advancing pos are shared.
	 */
	public synchronized byte read() throws IOException {
		byte[] res = new byte[1];
		read(res);
		return res[0];
	}
	
	public synchronized byte readByte() throws IOException {
		return read();
	}

	public synchronized void readFully(byte[] dstBuffer) throws IOException {
		if (dstBuffer == null) {
			throw new RuntimeException("Trying to read into a null buffer");
		}
		read(dstBuffer);
	}

}
