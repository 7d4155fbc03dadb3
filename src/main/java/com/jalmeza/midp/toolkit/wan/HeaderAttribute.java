/*
 * Holds one named header value as raw bytes tagged with a type code, and writes it as the UTF
 * name, one type byte, then the value. Constructors fix the width by type: 1, 4 or 8 bytes for
 * byte, int and long via ByteUtils, and UTF-8 text for strings, the only type written with a
 * 2-byte length prefix.
 */
package com.jalmeza.midp.toolkit.wan;

import com.jalmeza.midp.toolkit.utils.ByteUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class HeaderAttribute {
	protected static final byte ATTRIB_BYTE = 1;
	protected static final byte ATTRIB_INT = 3;
	protected static final byte ATTRIB_LONG = 4;
	protected static final byte ATTRIB_STRING = 8;

	protected byte type;
	protected String name;
	private byte[] value;
	
	protected HeaderAttribute(String name, byte val) {
		this.name = name;
		type = ATTRIB_BYTE;
		value = new byte[1];
		value[0] = val;
	}

	protected HeaderAttribute(String name, int val) {
		this.name = name;
		type = ATTRIB_INT;
		value = new byte[4];
		ByteUtils.storeInt(val, value, 0);
	}

	protected HeaderAttribute(String name, long val) {
		this.name = name;
		type = ATTRIB_LONG;
		value = new byte[8];
		ByteUtils.storeLong(val, value, 0);
	}

	protected HeaderAttribute(String name, String val) {
		this.name = name;
		type = ATTRIB_STRING;
		try {
			// Tries the charset names "UTF8" then "UTF-8", and uses the platform default only if
			// neither is supported; getString decodes the same way.
			value = val.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			try {
				value = val.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				value = val.getBytes();
			}
		}
	}
	
  /**
   * Takes type and bytes as given; write relies on them agreeing, since only ATTRIB_STRING gets a
   * length.
   */
  protected HeaderAttribute(String name, byte type, byte[] value) {
    this.name = name;
    this.type = type;
    this.value = value;
  }
  
	protected void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(name);
		dos.write(type);
		if (type == ATTRIB_STRING) {
			dos.writeShort(value.length);
		}
		dos.write(value, 0, value.length);
	}

	/**
	 * Getters don't check type; each reads from offset 0 as if the matching constructor built the
	 * value.
	 */
	protected byte getByte() {
		return value[0];
	}
	
	protected int getInt() {
		return ByteUtils.toInt(value, 0);
	}

	protected long getLong() {
		return ByteUtils.toLong(value, 0);
	}

	protected String getString() throws UnsupportedEncodingException {
		String s;
		try {
			s = new String(value, "UTF8");
		} catch (UnsupportedEncodingException e) {
			try {
				s = new String(value, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				s = new String(value);
			}
		}
		return s;
	}
}
