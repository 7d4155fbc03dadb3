/*
 * Set subclass that only adds constructors forwarding to Set.
 */
package com.jalmeza.midp.toolkit.j2se.util;

public class HashSet extends Set {

	public HashSet() {
	}
	public HashSet(Object[] elements) {
		super(elements);
	}
}
