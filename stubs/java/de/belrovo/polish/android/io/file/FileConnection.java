package de.belrovo.polish.android.io.file;

import de.belrovo.polish.android.io.Connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.android.io.file.FileConnection
 * (JSR-75 javax.microedition.io.file.FileConnection): a file:/// connection from Connector.open. A
 * connection opened READ cannot change the file, one opened WRITE cannot query it
 * (IllegalModeException). Streams stay usable after close().
 */
public interface FileConnection extends Connection {

	boolean exists();

	boolean isDirectory();

	boolean canRead();

	boolean canWrite();

	/** @return the size in bytes, -1 if the file does not exist; IOException for a directory */
	long fileSize() throws IOException;

	/** @return the time of the last change in milliseconds, 0 if unknown */
	long lastModified();

	/** @return the names in the directory, directory names ending with '/' */
	Enumeration list() throws IOException;

	void create() throws IOException;

	void mkdir() throws IOException;

	void delete() throws IOException;

	InputStream openInputStream() throws IOException;

	DataInputStream openDataInputStream() throws IOException;

	/** @return a stream writing from the start of the existing file, over its old content */
	DataOutputStream openDataOutputStream() throws IOException;
}
