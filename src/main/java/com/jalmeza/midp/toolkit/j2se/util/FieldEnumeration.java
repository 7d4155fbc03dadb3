/*
 * Enumeration that is always empty: hasMoreElements is false, nextElement returns null and remove
 * throws.
 */
package com.jalmeza.midp.toolkit.j2se.util;

import java.util.Enumeration;

public class FieldEnumeration implements Enumeration {

	public boolean hasMoreElements() {
		return false;
	}

	public Object nextElement() {
		return null;
	}

	public void remove() {
		throw new RuntimeException("remove method not implemented !");
	}

}
