/*
 * Single-method predicate that accepts or rejects a J2SEFile.
 */
package com.jalmeza.midp.toolkit.j2se.io;

public interface FileFilter {
	
	public boolean accept(J2SEFile pathname);
}
