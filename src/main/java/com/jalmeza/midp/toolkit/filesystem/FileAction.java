package com.jalmeza.midp.toolkit.filesystem;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.file.FileConnection;
import de.belrovo.polish.android.io.file.FileSystemRegistry;
import de.belrovo.polish.android.io.file.IllegalModeException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class FileAction {
	private FileConnection fileConnection = null;
	private DataOutputStream doutput = null;
	private DataInputStream	dinput = null;
	private static final String FILE_URL_PREFIX = "file:///";

	public FileAction() {
		super();
	}

	/**
	 * The name is unused here; the factories pass it to openForRead or openForWrite instead.
	 */
	private FileAction(String fileName) {
		super();
	}

	public static FileAction read(String file) throws IOException {
		FileAction fa = new FileAction(file);
		fa.openForRead(file);
		return fa;
	}

	/**
	 * Passes create=true, so an existing file is deleted and recreated before the output stream
	 * opens.
	 */
	public static FileAction write(String file) throws IOException {
		FileAction fa = new FileAction(file);
		fa.openForWrite(file, true);
		return fa;
	}

	/**
	 * Get the file size
	 * @param file, the file path without the "file:///" prefix
	 * @return long, the file size, or -1 if the file doesn't exist
	 * @throws IOException
	 */
	public static long getFileSize(final String file) throws IOException {
		long size = -1;
		FileConnection	fileConnection = null;
		try {
			// Opened read-only; a missing file gives -1 instead of an error, and the finally block
			// closes the connection.
			fileConnection = (FileConnection) Connector.open(FILE_URL_PREFIX + file, Connector.READ);
			if(fileConnection.exists()) {
				size = fileConnection.fileSize();
			}
		} catch(IOException e) {
			throw e;
		} catch(SecurityException se) {
			throw new IOException(se.getMessage());
		} catch(Throwable t) {
				throw new IOException(t.getMessage());
		} finally {
			if(fileConnection != null) {
				fileConnection.close();
			}
		}
		return size;
	}
	
	private void openForRead(String currentFile) throws IOException {
		String url = (currentFile.startsWith(FILE_URL_PREFIX))? currentFile : FILE_URL_PREFIX + currentFile;
		try {
			fileConnection = (FileConnection) Connector.open(url, Connector.READ);
			dinput = fileConnection.openDataInputStream();
		} catch(IOException e) {
			// Releases whatever was opened before the read failed. Security and other errors are
			// wrapped in IOException without this cleanup.
			close();
			throw e;
		} catch(SecurityException se) {
			throw new IOException(se.getMessage());
		} catch(Throwable t) {
				throw new IOException(t.getMessage());
		}
	}
	  
	private void openForWrite(String currentFile, boolean create) throws IOException {
		// ajout du "file:///" si absent...
		currentFile = ((currentFile.startsWith(FILE_URL_PREFIX))? currentFile : FILE_URL_PREFIX + currentFile );
		boolean exist = false;
		
		try {
			// Existence is checked on a read connection, which is closed before a second,
			// write-mode connection is opened to make changes.
			fileConnection = (FileConnection) Connector.open(currentFile, Connector.READ);
			// on regarde si ca existe
			if (fileConnection.exists()) {
				exist = true;
			}
			fileConnection.close();
			// on l'ouvre en ecriture, et on le cree si demande
			fileConnection = (FileConnection) Connector.open(currentFile, Connector.WRITE);
			if (create) {
				// Deleting before create() means the new stream starts on an empty file rather
				// than on the old contents.
				if (exist) {
					fileConnection.delete();
				}
				fileConnection.create();
			}
			doutput =  fileConnection.openDataOutputStream();
		} catch (IOException e) {
			throw new IOException(e.getMessage());
		} catch(SecurityException se) {
			throw new IOException(se.getMessage());
		} catch(IllegalModeException ime) {
			throw new IOException(ime.getMessage());
		} catch(Throwable t) {
				throw new IOException(t.getMessage());
		}
	}

	public DataInputStream getDinput() {
		return dinput;
	}

	public DataOutputStream getDoutput() {
		return doutput;
	}

	public FileConnection getFileConnection() {
		return fileConnection;
	}

	/**
	 * Closes the connection and then each stream, ignoring failures. The fields keep their values,
	 * so a second call repeats the closes.
	 */
	public void close() {
		if(fileConnection != null) {
			try {
				fileConnection.close();
			} catch (IOException ignore) {
			}
		}
		if(doutput != null) {
			try {
				doutput.close();
			} catch(IOException e) {
			}
		}
		if(dinput != null) {
			try {
				dinput.close();
			} catch(IOException e) {
			}
		}
	}

	/**
	 * Return drive names list
	 * @return Enumeration
	 * @throws IOException
	 */
	static public synchronized Enumeration listRoots() throws IOException {
		Enumeration roots = null;
		try {
			roots = FileSystemRegistry.listRoots();
		} catch (SecurityException e) {
			// SecurityException is unchecked and passes out unchanged, despite the IOException in
			// the signature.
			throw e;
		}
		return roots;
	}

	/**
	 * Return directory content
	 * @param String currentDir
	 * @return Enumeration
	 * @throws IOException
	 */
	static public synchronized Enumeration getDirContent(String currentDir) throws IOException {
		FileConnection fc = null;
		Enumeration files = null;
		String url = (currentDir.startsWith(FILE_URL_PREFIX))? currentDir : FILE_URL_PREFIX + currentDir;
		
		try {
			fc = (FileConnection) Connector.open(url, Connector.READ);
			// Returns null when the path is not a directory. The listing is taken before the
			// finally block closes the connection.
			if (fc.isDirectory()) {
				files = fc.list();
			}
		} catch (IllegalArgumentException e) {
			// Rethrown without the original message.
			throw new IllegalArgumentException();
		} catch (IOException e) {
			throw e;
		} catch (Throwable t){
			throw new IOException(t.getMessage());
		} finally {
			if (fc != null) {
				try {
					fc.close();
				} catch (Throwable e) {
					;
				}
			}
		}
		return files;
	}
	
	static public void createDir(String currentDir, boolean createIfExists) throws IOException {
		FileConnection fc = null;
		boolean create = true;
		boolean delete = false;
		// ajout du "file:///" si absent...
		currentDir = ((currentDir.startsWith(FILE_URL_PREFIX))? currentDir : FILE_URL_PREFIX + currentDir );
		
		try {
			// There are three cases: a missing directory is made; an existing one is deleted and
			// made again when createIfExists is set; otherwise it is left alone.
			fc = (FileConnection) Connector.open(currentDir, Connector.READ);
			// on regarde si ca existe
			// si oui, on regarde s'il faut le supprimer
			if (!fc.exists()) {
				create = true;
			} else if (createIfExists){
				create = true;
				delete = true;
			} else {
				create = false;
			}
			fc.close();
			// Et le creer si besoin
			if (create) {
				fc = (FileConnection) Connector.open(currentDir, Connector.WRITE);
				if (delete) {
					fc.delete();
				}
				fc.mkdir();
			}
		} catch (IOException e) {
			throw e;
		} catch (SecurityException se) {
			throw new IOException(se.getMessage());
		} catch (IllegalModeException ime) {
			throw new IOException(ime.getMessage());
		} finally {
			if (fc != null) {
				try {
					fc.close();
				} catch (IOException e) {
					;
				}
			}
		}
	}
	
	/**
	 * Check if the file/dir is a dir or not
	 * @param String aDirName, the parent dir
	 * @param String aEntryName, the file/dir name
	 * @return boolean, true if it's a dir
	 */
	static protected boolean isDir(String aDirName, String aEntryName) {
		String dir = "";
		boolean isDir = false;
		
		if(!aDirName.startsWith(FILE_URL_PREFIX)) {
			dir = FILE_URL_PREFIX;
		}
		
		// The two names are joined with no separator, so aDirName must end with '/'.
		String path = dir + aDirName + aEntryName;
		FileConnection fc;
	
		try {
			fc = (FileConnection) Connector.open(path, Connector.READ);
			isDir = fc.isDirectory();
			fc.close();
		} catch(IOException e) {
		}
		// An IOException leaves the result false.
		return isDir;
	
	}
}
