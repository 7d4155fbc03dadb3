/*
 * Reaches a file by path through a FileConnection that getConnection opens lazily in read mode and
 * caches in cnx. length, canRead, canWrite, isDirectory and the input stream all share that one
 * connection. read returns consecutive chunks from one cached DataInputStream, so each call
 * continues where the previous one ended. close releases the stream and the connection so that
 * later calls reopen them.
 */
package com.jalmeza.midp.toolkit.j2se.io;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.file.FileConnection;

import java.io.DataInputStream;
import java.io.IOException;

public class J2SEFile {
  
  protected static final char PATH_SEP = '/';
  
  protected String path;
  protected FileConnection cnx;
  protected long size = -1;
  protected DataInputStream dataInputStream;

  /**
   * Copies only the path; the connection, the stream and the cached size start fresh.
   */
  public J2SEFile(J2SEFile src) {
    this.path = src.getAbsolutePath();
  }
  
  public J2SEFile(String path) {
    this.path = path;
  }

  public String getAbsolutePath() {
    return path;
  }

  public boolean isHidden() {
    return false;
  }

  /**
   * The IOException is swallowed, so a file that cannot be opened reports false here, as in
   * canWrite and isDirectory.
   */
  public boolean canRead() {
    boolean readable = false;
    try {
      readable = getConnection().canRead();
    } catch (IOException e) {
    }
    return readable;
  }

  public boolean canWrite() {
    boolean writable = false;
    try {
      writable = getConnection().canWrite();
    } catch (IOException e) {
    }
    return writable;
  }

  public boolean isDirectory() {
    boolean directory = false;
    try {
      directory = getConnection().isDirectory();
    } catch (IOException e) {
    }
    return directory;
  }

  /**
   * For example, "/sd/a.txt" gives "a.txt", while a path with no '/' or ending in '/' gives "".
   */
  public String getName() {
    int ix = path.lastIndexOf(PATH_SEP);
    if (ix == -1 || ix == path.length() - 1) {
      return "";
    }
    return path.substring(ix + 1);
  }
  
  /**
   * The size is fetched once and cached. -1 is returned while the fetch fails, and close does not
   * reset the cache.
   */
  public long length() {
    long l = -1;
    if(size != -1) {
      l = size;
    } else {
      try {
        if (cnx == null) {
          cnx = getConnection();
        }
        size = cnx.fileSize();
        l = size;
      } catch (IOException e) {
      }
    }
    return l;
  }

  protected DataInputStream getDataInputStream() throws IOException {
    if (dataInputStream == null) {
      dataInputStream = getConnection().openDataInputStream();
    }
    return dataInputStream;
  }
  
  protected FileConnection getConnection() throws IOException {
    if (cnx == null) {
      cnx = (FileConnection) Connector.open("file://" + path, Connector.READ);
    }
    return cnx;
  }
  
  /**
   * readFully blocks until exactly size bytes arrive. Any failure, including end of file, is
   * rethrown as IOException carrying the original message.
   */
  public byte[] read(int size) throws IOException {
    DataInputStream inputStream = getDataInputStream();
    
    try {
      byte[] data = new byte[size];
      inputStream.readFully(data);
      return data;
    } catch (Exception e) {
      throw new IOException("File.read failed: " + e.getMessage());
    }
  }
  
  public void close() throws IOException {
    if (dataInputStream != null) {
      dataInputStream.close();
      dataInputStream = null;
    }
    if (cnx != null) {
      cnx.close();
      cnx = null;
    }
  }
  
}
