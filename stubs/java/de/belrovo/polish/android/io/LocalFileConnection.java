package de.belrovo.polish.android.io;

import de.belrovo.polish.android.io.file.FileConnection;
import de.belrovo.polish.android.io.file.IllegalModeException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Part of the stand-in for the missing framework class de.belrovo.polish.android.io.Connector: the
 * FileConnection it returns for file:// URLs, over java.io.File. The path is what follows "file://"
 * ("file:///sdcard/a.txt" is /sdcard/a.txt); it is taken as is, without %-decoding.
 */
class LocalFileConnection implements FileConnection {

	private final File file;
	private final int mode;
	private boolean closed = false;

	LocalFileConnection(String url, int mode) {
		String path = url.substring("file://".length());
		if (!path.startsWith("/")) {
			throw new IllegalArgumentException("not a local file URL: " + url);
		}
		this.file = new File(path);
		this.mode = mode;
	}

	public boolean exists() {
		checkRead();
		return file.exists();
	}

	public boolean isDirectory() {
		checkRead();
		return file.isDirectory();
	}

	public boolean canRead() {
		checkRead();
		return file.canRead();
	}

	public boolean canWrite() {
		checkRead();
		return file.canWrite();
	}

	public long fileSize() throws IOException {
		checkRead();
		if (file.isDirectory()) {
			throw new IOException(file + " is a directory");
		}
		return file.exists() ? file.length() : -1;
	}

	public long lastModified() {
		checkRead();
		return file.lastModified();
	}

	public Enumeration list() throws IOException {
		checkRead();
		File[] entries = file.listFiles();
		if (entries == null) {
			throw new IOException(file + " is not a readable directory");
		}
		Arrays.sort(entries);
		Vector names = new Vector();
		for (int i = 0; i < entries.length; i++) {
			if (!entries[i].isHidden()) {
				names.addElement(entries[i].isDirectory() ? entries[i].getName() + "/" : entries[i].getName());
			}
		}
		return names.elements();
	}

	public void create() throws IOException {
		checkWrite();
		if (file.exists()) {
			throw new IOException(file + " already exists");
		}
		if (!file.createNewFile()) {
			throw new IOException("cannot create " + file);
		}
	}

	public void mkdir() throws IOException {
		checkWrite();
		if (file.exists()) {
			throw new IOException(file + " already exists");
		}
		if (!file.mkdir()) {
			throw new IOException("cannot create directory " + file);
		}
	}

	public void delete() throws IOException {
		checkWrite();
		if (!file.exists()) {
			throw new IOException(file + " does not exist");
		}
		if (!file.delete()) {
			throw new IOException("cannot delete " + file);
		}
	}

	public InputStream openInputStream() throws IOException {
		checkRead();
		if (file.isDirectory()) {
			throw new IOException(file + " is a directory");
		}
		return new FileInputStream(file);
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		checkWrite();
		if (!file.isFile()) {
			throw new IOException(file + " is not an existing file");
		}
		final RandomAccessFile out = new RandomAccessFile(file, "rw");
		return new DataOutputStream(new OutputStream() {
			public void write(int b) throws IOException {
				out.write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			public void close() throws IOException {
				out.close();
			}
		});
	}

	public void close() throws IOException {
		closed = true;
	}

	private void checkRead() {
		checkOpen();
		if (mode == Connector.WRITE) {
			throw new IllegalModeException("connection opened WRITE only");
		}
	}

	private void checkWrite() {
		checkOpen();
		if (mode == Connector.READ) {
			throw new IllegalModeException("connection opened READ only");
		}
	}

	private void checkOpen() {
		// A closed connection gives IllegalStateException here, unlike JSR-75's FileConnection,
		// which throws ConnectionClosedException.
		if (closed) {
			throw new IllegalStateException("connection closed");
		}
	}
}
