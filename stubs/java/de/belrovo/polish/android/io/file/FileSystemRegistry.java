package de.belrovo.polish.android.io.file;

import android.os.Environment;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.io.file.FileSystemRegistry
 * (JSR-75): the only root is the device's external storage folder
 * (Environment.getExternalStorageDirectory()), named as in file:/// URLs: its absolute path without
 * the leading '/', ending with '/'.
 */
public final class FileSystemRegistry {

	private FileSystemRegistry() {
	}

	public static Enumeration listRoots() {
		Vector roots = new Vector();
		File storage = Environment.getExternalStorageDirectory();
		if (storage != null) {
			String path = storage.getAbsolutePath();
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			roots.addElement(path.endsWith("/") ? path : path + "/");
		}
		return roots.elements();
	}
}
