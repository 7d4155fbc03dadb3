/*
 * Provides an in-memory byte buffer whose whole support is a single array held in the inherited
 * buffer field. availableSize always matches the array length, so in-range reads and seeks use the
 * inherited RandomDataAccess logic on the array directly. put writes straight into the array at
 * pos and advances it. length, limit and capacity all report the array length, and limit(int)
 * replaces the array with a resized copy.
 */
package com.jalmeza.midp.toolkit.j2se.io;

import java.io.IOException;

public class ByteBuffer extends RandomDataAccess  {
	private int mark = -1;
	
	protected ByteBuffer() {
		
	}
	
	/**
	 * A negative capacity is rejected. Otherwise the zeroed array counts as fully available, so no
	 * fill is attempted within it.
	 */
	protected ByteBuffer(int capacity) {
		if (capacity<0) {
			throw new ArrayIndexOutOfBoundsException("Cannot create a buffer with <0 size");
		}
		buffer = new byte[capacity];
		availableSize = buffer.length;
	}
	
	/**
	 * The caller's array becomes the buffer itself, so put writes into it until limit replaces it.
	 */
	protected ByteBuffer(byte[] src) {
		if (src==null) {
			throw new RuntimeException("Cannot create a ByteBuffer from null");
		}
		buffer = src;
		availableSize = buffer.length;
	}
	
	public static ByteBuffer allocate(int capacity) {
		return new ByteBuffer(capacity);
	}
	
	public static ByteBuffer wrap(byte[] src) {
		return new ByteBuffer(src);
	}
	
	public long length() {
		return buffer.length;
	}

	protected byte[] readFromSupport(int upto) throws IOException {
		if (upto>buffer.length) {
			throw new ArrayIndexOutOfBoundsException("Buffer size is only "+buffer.length+" Cannot read upto "+upto);
		}
		int len = upto-pos+1;
		byte[] res = new byte[len];
		System.arraycopy(buffer, pos, res, 0, len);
		return res;
	}

	protected int readAheadSz() {
		return 0;
	}

	/**
	 * Fills all of data from the current position and advances it. An IOException from the
	 * inherited read is rethrown as BufferUnderFlowException.
	 */
	public void get(byte[] data) throws BufferUnderFlowException {
		try {
			read(data);
		} catch (IOException e) {
			throw new BufferUnderFlowException("Underlying buffer is too small ....");
		}
	}
	
	public void position(int to) throws BufferUnderFlowException {
		try {
			seek(to);
		} catch (IOException e) {
			throw new BufferUnderFlowException("Underlying buffer is too small cannot position to "+to);
		}
	}
	
	

	public int position() {
		return pos;
	}

	/**
	 * Resizes by copying the smaller of the old and new lengths. For example, a 10-byte buffer at
	 * position 6 given limit(4) keeps bytes 0..3 and moves the position to 4. limit(16) keeps
	 * bytes 0..9 and zero-fills 10..15.
	 */
	public ByteBuffer limit(int newlimit) {
		if (newlimit<0) {
			throw new ArrayIndexOutOfBoundsException("Cannot allocate a buffer with size<0");
		}
		if (newlimit!=length()) {
			byte[] newBuffer = new byte[newlimit];
			int sz;
			if (newlimit<length()) {
				sz = newlimit;
			} else {
				sz = (int)length();
			}
			System.arraycopy(buffer, 0, newBuffer, 0, sz);
			if (newlimit<pos) {
				pos = newlimit;
				mark = -1;
			}
			buffer = newBuffer;
			availableSize = buffer.length;
		}
		return this;
	}

	public int limit() {
		return (int)length();
	}

	public int remaining() {
		return (int)length()-pos;
	}

	public int capacity() {
		return (int)length();
	}

	public byte get() throws BufferUnderFlowException {
		try {
			return read();
		} catch (IOException e) {
			throw new BufferUnderFlowException("Underlying buffer is too small cannot read");
		}
	}

	/**
	 * This moves the position as well: get(3) leaves position() at 4.
	 */
	public byte get(int pos) {
		if (pos<0 || pos>=length()) {
			throw new ArrayIndexOutOfBoundsException("Invalid index "+pos+" for ByteBuffer of size "+length());
		}
		try {
			seek(pos);
			return read();
		} catch (IOException e) {
			throw new RuntimeException("Failed to read at index "+pos+" for ByteBuffer of size "+length());
		}
	}

	public void rewind() {
		pos = 0;
		mark = -1;
	}


	public ByteBuffer put(byte b) {
		if (pos<0 || pos>=length()) {
			throw new ArrayIndexOutOfBoundsException("Trying to write past buffer end for ByteBuffer of size "+length());
		}
		buffer[pos++] = b;
		return this;
	}
	
	/**
	 * The length check runs before any write, so an oversized array leaves both the contents and
	 * the position unchanged.
	 */
	public ByteBuffer put(byte[] b) {
		if (b==null) {
			throw new NullPointerException("Source buffer is null, cannot put");
		}
		if (b.length>remaining()) {
			throw new BufferOverFlowException("Target buffer too small");
		}
		for (int i=0; i<b.length; i++) {
			buffer[pos++] = b[i];
		}
		return this;
	}
	
	
}
