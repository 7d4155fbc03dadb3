/*
 * The binary attribute list sent as the 'hdr' part of a request and read at the start of a
 * reply (HttpThread).
 * Framing: a 16-bit big-endian count of attributes, then each attribute as HeaderAttribute.write writes it.
 */
package com.jalmeza.midp.toolkit.wan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class Header {

	private final Vector attributes = new Vector();

	protected Header() {
	}

	protected void add(HeaderAttribute attr) {
		attributes.addElement(attr);
	}

	/**
	 * Writes the count and the attributes. The stream is flushed, not closed.
	 */
	protected void write(OutputStream os) throws IOException {
		DataOutputStream dos = new DataOutputStream(os);
		dos.writeShort(attributes.size());
		for (int i = 0; i < attributes.size(); i++) {
			((HeaderAttribute) attributes.elementAt(i)).write(dos);
		}
		dos.flush();
	}

	/**
	 * Reads exactly the header's bytes, so the payload that follows stays in the stream.
	 */
	protected void read(InputStream is) throws IOException {
		DataInputStream dis = new DataInputStream(is);
		int count = dis.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			String name = dis.readUTF();
			byte type = dis.readByte();
			int len;
			switch (type) {
			case HeaderAttribute.ATTRIB_BYTE: len = 1; break;
			case HeaderAttribute.ATTRIB_INT: len = 4; break;
			case HeaderAttribute.ATTRIB_LONG: len = 8; break;
			case HeaderAttribute.ATTRIB_STRING: len = dis.readUnsignedShort(); break;
			default: throw new IOException("Unknown attribute type " + type);
			}
			byte[] value = new byte[len];
			dis.readFully(value);
			attributes.addElement(new HeaderAttribute(name, type, value));
		}
	}

	private HeaderAttribute get(String name) throws HeaderAttributeNotFoundException {
		for (int i = 0; i < attributes.size(); i++) {
			HeaderAttribute attr = (HeaderAttribute) attributes.elementAt(i);
			if (attr.name.equals(name)) return attr;
		}
		throw new HeaderAttributeNotFoundException(name);
	}

	protected byte getByte(String name) throws HeaderAttributeNotFoundException {
		return get(name).getByte();
	}

	protected int getInt(String name) throws HeaderAttributeNotFoundException {
		return get(name).getInt();
	}

	protected String getString(String name) throws HeaderAttributeNotFoundException, IOException {
		return get(name).getString();
	}
}
