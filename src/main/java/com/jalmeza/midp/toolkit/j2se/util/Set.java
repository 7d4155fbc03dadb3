/*
 * Set keeps its members in the elements Vector; the methods here never store entries in the
 * inherited Hashtable.
 */
package com.jalmeza.midp.toolkit.j2se.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Set extends Hashtable {
	
	protected Vector elements;
	
	public Set() {
		this.elements = new Vector(10);
	}
	
	/**
	 * Duplicates by equals are skipped, so {a, b, a} holds a and b. A null array gives an empty
	 * set.
	 */
	public Set(Object[] values) {
		if (values==null) {
			this.elements = new Vector(10);
		} else {
			this.elements = new Vector(values.length);
			for (int i=0; i<values.length; i++) {
				if (!elements.contains(values[i])) {
					elements.addElement(values[i]);
				}
			}
		}
	}
	
	/**
	 * Appends every member of toAdd without checking for duplicates.
	 */
	public void addAll(Set toAdd) {
		if (toAdd!=null) {
			Enumeration en = toAdd.elements.elements();
			while (en.hasMoreElements()) {
				elements.addElement(en.nextElement());
			}
		}
	}
	
	
}
