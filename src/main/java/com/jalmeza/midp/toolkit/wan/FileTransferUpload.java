/*
 * Uploads one local file through a session as a chain of XML requests, each tagged with an op that
 * this class advances after every reply. A fresh transfer runs QUERY (only when ftMgr holds no
 * positive segment limit), then START, then SEND requests whose file bytes go out as an
 * attachment, then GROUP and possibly ENDGROUP when the file belongs to a FileGroup. CANCEL takes
 * over once the status is CANCELLED. writeRequest serialises the current op, responseReceived
 * parses the reply into fileId, transferred, the segment limit or group data, and
 * responseProcessed picks the next op and calls wso.send again or sets a final state.
 */
package com.jalmeza.midp.toolkit.wan;

import android.graphics.drawable.Drawable;
import android.util.Log;

import de.belrovo.polish.android.io.ConnectionNotFoundException;
import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.file.FileConnection;
import de.belrovo.polish.util.TextUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

public class FileTransferUpload extends FileTransfer {
	/**
	 * Read chunk used by writeAttachment; a larger segment is copied in several reads.
	 */
	private static final int BUFFER_SIZE = 10000;

	private static final byte UNDEF = 0;
	private static final byte START = 1;
	private static final byte SEND = 2;
	private static final byte CANCEL = 3;
	private static final byte GROUP = 4;
	private static final byte ENDGROUP = 5;
	private static final byte QUERY = 6;

	private static final String fileProtocole = "file://";
	private static final byte[] tagVersion  = "<UPL v=\"1\" op=\"".getBytes();
	private static final byte[] startOp  = "start".getBytes();
	private static final byte[] sendOp  = "send".getBytes();
	private static final byte[] cancelOp = "cancel".getBytes();
	private static final byte[] queryOp  = "query".getBytes();
	private static final byte[] groupOp  = "group".getBytes();
	private static final byte[] endgroupOp  = "endgroup".getBytes();
	private static final byte[] endTag  = "\">".getBytes();
	private static final byte[] tagFinal = "</UPL>".getBytes();
	private static final byte[] N_START = "<N>".getBytes();
	private static final byte[] N_END = "</N>".getBytes();
	private static final byte[] S_START = "<S>".getBytes();
	private static final byte[] S_END = "</S>".getBytes();
	private static final byte[] D_START = "<D>".getBytes();
	private static final byte[] D_END = "</D>".getBytes();
	private static final byte[] ID_START = "<ID>".getBytes();
	private static final byte[] ID_END = "</ID>".getBytes();
	private static final byte[] O_START = "<O>".getBytes();
	private static final byte[] O_END = "</O>".getBytes();
	private static final byte[] SS_START = "<SS>".getBytes();
	private static final byte[] SS_END = "</SS>".getBytes();
	private static final byte[] GN_START = "<GN>".getBytes();
	private static final byte[] GN_END = "</GN>".getBytes();
	private static final byte[] GR_START = "<GR>".getBytes();
	private static final byte[] GR_END = "</GR>".getBytes();
	private static final byte[] GI_START = "<GI>".getBytes();
	private static final byte[] GI_END = "</GI>".getBytes();
	private static final byte[] FC_START = "<FC>".getBytes();
	private static final byte[] FC_END = "</FC>".getBytes();
	private static final byte[] CC_START = "<CC>".getBytes();
	private static final byte[] CC_END = "</CC>".getBytes();
	private static final byte[] B_START = "<B>".getBytes();
	private static final byte[] B_END = "</B>".getBytes();
	private static final byte[] M_START = "<M>".getBytes();
	private static final byte[] M_END = "</M>".getBytes();

	private static final String ESC_AMP_SRC = "&";
	private static final String ESC_AMP_DST = "&amp;";

  private static final int MAX_RETRY_COUNT = 2;
  
	/**
	 * Byte count of the current SEND segment: set in writeRequest to min(size - transferred,
	 * ftMgr.maxSegmentSize) and counted down to zero by writeAttachment. For size 25000 and a
	 * 10000 limit the segments are 10000, 10000 and 5000.
	 */
	private long segmentSize;

	/**
	 * Protocol step the next request is built for; responseProcessed treats UNDEF as a failure.
	 */
	private byte op;
	/**
	 * Reader over the local file, opened when START turns into SEND and skipped to transferred, so
	 * each segment continues at the server's offset.
	 */
	private InputStream fis;
  /**
   * Set by requestFailed for errors that may be repeated, and cleared by start and by each
   * writeRequest, so only the latest request's failure counts.
   */
  private boolean retryAllowed;
  private int retryCount;

	public FileTransferUpload() {
		op = UNDEF;
		fis = null;
	  retryAllowed = false;
	  retryCount = 0;
	}

	/**
	 * Reads size and modification date at construction, so isValid can already report an
	 * unreadable file.
	 */
	protected FileTransferUpload(String filePath, String fileName, FileGroup fileGroup, Drawable image, int socialNetworkID) {
		localName = filePath;
		this.fileName = fileName;
		this.fileGroup = fileGroup;
		
		this.image = image;
		this.socialNetworkID = socialNetworkID;
		
		getFileProperties();
	}

	@Override
	public byte getDirection() {
		// upload
		return UPLOAD;
	}
	
	/**
	 * Runs only while no file connection is held. The date is kept in seconds (lastModified /
	 * 1000) to match fileChanged and the D element. A missing file leaves size and date as they
	 * were; a permission or I/O error marks the transfer FAILED and sets both to -1, which isValid
	 * reports as invalid.
	 */
	private void  getFileProperties() {
		if (fconn == null) {
			failureReason = ERR_NONE;
			try {
				FileConnection fc = (FileConnection) Connector.open(fileProtocole+localName, Connector.READ);
				try {
					if (fc.exists()) {
						size = fc.fileSize();
						date = fc.lastModified()/1000;
					}
				} finally {
					fc.close();
				}
				return;
			} catch (SecurityException e) {
				failureReason = ERR_PERM;
				status = FAILED;
			} catch (IOException e) {
				failureReason = ERR_LOCAL;
				status = FAILED;
			}
			date = -1;
			size = -1;
		}
	}

	/**
	 * True when the file is gone, its size differs from size, or its nonzero modification time in
	 * seconds differs from date; a lastModified of 0 skips the date test, and an I/O error also
	 * counts as changed.
	 */
	private boolean fileChanged () {
		try {
			boolean same = (fconn.exists() && (size==fconn.fileSize()));
			if (same) {
				long currDate = fconn.lastModified()/1000;
				if (currDate != 0) {
					same &= (date == currDate);
				}
			}
			return !same;
		} catch (IOException e) {
		}
		return true;
	}

	private void closeFile() {
		if (fis != null) {
			try {
				fis.close();
				fis = null;
			} catch (IOException ioe) {}
		}
		if (fconn != null) {
			try {
				fconn.close();
				fconn = null;
			} catch (IOException ioe) {}
		}
	}

	@Override
	public boolean isValid() {
		return (size != -1);
	}

	@Override
	protected synchronized void start() {
		if (status == CANCELLED) {
			op = CANCEL;
		} else {
			setState(IN_TRANSFER);
			op = (ftMgr.maxSegmentSize<=0) ? QUERY : START;
		}
		fileId = 0;
		retryAllowed = false;
		wso = PleexData.openSession("fupl", 0, this);
	}

	@Override
	protected synchronized void stop() {
		if (wso != null) {
			wso.closeSession();
			wso = null;
		}
		closeFile();
	}

	@Override
	public void sessionFailed(Throwable ex) {
		if ((ex instanceof ServerNotAvailableException) || (ex instanceof ConnectionNotFoundException)) {
			failureReason = ERR_SRV_UNAVAILABLE;
		} else {
			failureReason = ERR_SRV;
		}
		setState(FAILED);
	}

	@Override
	public void sessionOpened() {
		ftMgr.fileTransferStateChanged(this, SESSION_OPENED);
		wso.send(this);
	}

	@Override
	public void prepareRequest() throws IOException {
	}

	@Override
	public void writeRequest(OutputStream os) throws IOException {
		retryAllowed = false;
		os.write(tagVersion);

		// SEND names the file by fileId and gives the offset and length of the attached bytes;
		// size 25000, transferred 20000 and a 10000 limit give O=20000 and SS=5000.
		if (op == SEND) {
			segmentSize = size - transferred;
			if (segmentSize > ftMgr.maxSegmentSize) {
				segmentSize = ftMgr.maxSegmentSize;
			}

			os.write(sendOp);
			os.write(endTag);
			os.write(ID_START);
			os.write(Integer.toString(fileId).getBytes());
			os.write(ID_END);
			os.write(O_START);
			os.write(String.valueOf(transferred).getBytes());
			os.write(O_END);
			os.write(SS_START);
			os.write(String.valueOf(segmentSize).getBytes());
			os.write(SS_END);
		} else if (op == GROUP) {
			os.write(groupOp);
			os.write(endTag);
			// A group with groupId 0 is sent by refId and name; once the server has assigned an
			// id, only that id is sent. Either way the file id ties this upload to the group.
			if (fileGroup.groupId == 0) {
				os.write(GR_START);
				os.write(String.valueOf(fileGroup.refId).getBytes());
				os.write(GR_END);
				os.write(GN_START);
				os.write(fileGroup.name.getBytes(encoding));
				os.write(GN_END);
			} else {
				os.write(GI_START);
				os.write(String.valueOf(fileGroup.groupId).getBytes());
				os.write(GI_END);
			}
			os.write(ID_START);
			os.write(Integer.toString(fileId).getBytes());
			os.write(ID_END);
		} else if (op == ENDGROUP) {
			os.write(endgroupOp);
			os.write(endTag);
			os.write(FC_START);
			os.write(Integer.toString(fileGroup.filesUploaded).getBytes());
			os.write(FC_END);
			os.write(CC_START);
			// CC is the number of groupData entries, 0 when groupData is null.
			os.write(Integer.toString((fileGroup.groupData != null) ? fileGroup.groupData.size() : 0).getBytes());
			os.write(CC_END);
		} else if (op == QUERY) {
			os.write(queryOp);
			os.write(endTag);
			os.write(B_START);
			os.write(PleexData.getBrand().getBytes());
			os.write(B_END);
			os.write(M_START);
			os.write(PleexData.getModel().getBytes());
			os.write(M_END);
    } else {
			// START and CANCEL share one body: path, size and date in seconds. Only ampersands in
			// the path are replaced by &amp; before encoding.
			if (op == CANCEL) {
				os.write(cancelOp);
			} else if (op == START) {
				os.write(startOp);
			}
			os.write(endTag);
			os.write(N_START);
			os.write(TextUtil.replace(localName, ESC_AMP_SRC, ESC_AMP_DST).getBytes(encoding));
			os.write(N_END);
			os.write(S_START);
			os.write(String.valueOf(size).getBytes());
			os.write(S_END);
			os.write(D_START);
			os.write(String.valueOf(date).getBytes());
			os.write(D_END);
		}
		os.write(tagFinal);
	}

	@Override
	public void requestFailed(Throwable ex) {
		// Socket errors allow a retry, server-unavailable errors do not, and other errors allow
		// one only during SEND; retryAllowed() then caps the count.
		if (ex instanceof SocketException) {
			retryAllowed = true;
			Log.d(FileTransferUpload.class.getName(), "Error socket");
			failureReason = ERR_SOCKET;
			setState(FAILED);
		} else {
			if (ex instanceof ServerNotAvailableException) {
				failureReason = ERR_SRV_UNAVAILABLE;
			} else {
				failureReason = ERR_SRV;
				retryAllowed = (op == SEND);
			}
			setState(FAILED);
		}
	}

	@Override
	public void responseReceived(InputStream is) throws IOException {
		super.responseReceived(is);
		// A non-OK code fails the transfer as a quota or server error. CANCEL and ENDGROUP replies
		// are not read further.
		if (responseCode != RESP_OK) {
			op = UNDEF;
			failureReason = (responseCode == RESP_QUOTA) ? ERR_QUOTA : ERR_SRV;
			setState(FAILED);
		} else if (op == CANCEL || op == ENDGROUP) {
			// do nothing
		} else {
			// tagName holds the most recent start tag, so each text event is attributed to the
			// element it sits in.
			String tagName = null;
			String gu = null;
			long offset = -1;
			int groupID = 0;
			boolean failed = false;
			try {
				int event = parser.next();
				while (event != XmlPullParser.END_DOCUMENT) {
					if (event == XmlPullParser.START_TAG) {
						tagName = parser.getName();
					} else if (event == XmlPullParser.TEXT) {
						String text = parser.getText();
						// ID is taken only from a START reply and SS only from a QUERY reply; O,
						// GI and GU are read from any reply.
						if (op == START && tagName.equals("ID")) {
							fileId = Integer.parseInt(text);
						} else if (op == QUERY && tagName.equals("SS")) {
							ftMgr.maxSegmentSize = Integer.parseInt(text);
						} else if (tagName.equals("O")) {
							offset = Long.parseLong(text);
						} else if (tagName.equals("GI")) {
							groupID = Integer.parseInt(text);
						} else if (tagName.equals("GU")) {
							gu = text;
						}
					}
					event = parser.next();
				}
				// A new group needs both a nonzero GI and a GU; QUERY must yield a positive limit;
				// START and SEND need an offset within 0..size, and START also a positive fileId.
				// For size 25000, O=10000 sets transferred to 10000, while O=30000 or no O at all
				// fails.
				if (op == GROUP) {
					if (fileGroup.groupId == 0) {
						if ((groupID != 0) && (gu != null)) {
							fileGroup.groupId = groupID;
							fileGroup.url = gu;
						} else {
							failed = true;
						}
					}
				} else if (op == QUERY) {
					if (ftMgr.maxSegmentSize <= 0) {
						failed = true;
					}
				} else {
					if (op == START && fileId <= 0) {
						failed = true;
					}
					if (offset < 0 || offset > size) {
						failed = true;
					} else {
						transferred = offset;
					}
				}
			} catch (NumberFormatException e) {
				// A non-numeric ID, SS, O or GI fails the same way as a rejected value.
				failed = true;
			} finally {
				if (failed) {
					// With op UNDEF, responseProcessed goes straight to its failure branch.
					op = UNDEF;
					failureReason = ERR_SRV;
					setState(FAILED);
				}
			}
		}
	}

	@Override
	public void responseProcessed() {
		// After ENDGROUP the transfer completes, or is handed to transferCompleted if it was
		// cancelled meanwhile.
		if (op == ENDGROUP) {
			if (status == CANCELLED) {
				ftMgr.transferCompleted(this);
	    } else {
	      setState(COMPLETE);
	    }
    } else {
			if (op == CANCEL) {
        // A cancel still closes the group with ENDGROUP when filesInGroup reports 1 and at least
        // one file was uploaded into it; otherwise the cancelled transfer ends here.
        if (ftMgr.filesInGroup(fileGroup) == 1 && fileGroup.filesUploaded > 0) {
          op = ENDGROUP;
	      } else {
	        ftMgr.transferCompleted(this);
	        return;
	      }
			} else if (op == GROUP) {
				// The file now counts toward the group; when filesInGroup reports 1 the group is
				// closed with ENDGROUP, otherwise this transfer completes without it.
				fileGroup.filesUploaded++;
        if (ftMgr.filesInGroup(fileGroup) == 1) {
          op = ENDGROUP;
  	    } else {
  	      setState(COMPLETE);
  	      return;
  	    }
    	} else if (op == QUERY) {
        op = START;
			} else if (op != UNDEF) {
				// START and SEND share the rest: the offset now in transferred decides whether to
				// move on to GROUP, pause, cancel or send the next segment.
				if (op == SEND) {
					// bytes from last send have been uploaded
					ftMgr.fileTransferStateChanged(this, PROGRESS);
					// A processed SEND resets the retry budget, so MAX_RETRY_COUNT applies per
					// segment.
					retryCount = 0;
				}
				// Also reached straight after START when the server's offset already equals size,
				// so no bytes are sent.
				if (transferred == size) {
					// last send or file finished
					if (fileGroup != null) {
						op = GROUP;
	        } else {
	          setState(COMPLETE);
	          return;
	        }
	      } else if (ftMgr.isSuspended() || status == SUSPENDED) {
					// transfer stopped, but file not complete
					ftMgr.transferStopped(this);
					return;
        } else if (status == CANCELLED) {
          // Cancelling mid-file drops the open stream and sends CANCEL instead of another segment.
          op = CANCEL;
          closeFile();
				}
        try {
          // The file is opened once, on the switch to SEND, and skipped to the server's offset; a
          // short skip or any error ends in UNDEF.
          if (op == START) {
            // from START => SEND
            op = SEND;
            fconn =	(FileConnection) Connector.open(fileProtocole+localName, Connector.READ);
            fis = fconn.openInputStream();
            if (transferred > 0) {
              if (fis.skip(transferred) != transferred) {
                op = UNDEF;
              }
            }
          }
      		if (op == SEND) {
      		  // Checked before every SEND, so a file edited since its size and date were read
      		  // fails the transfer.
      		  if (fileChanged()) {
      	      op = UNDEF;
      		  }
          }
				} catch (SecurityException e) {
					op = UNDEF;
					failureReason = ERR_PERM;
				} catch (IOException ioe) {
					op = UNDEF;
				} catch (Throwable t) {
					op = UNDEF;
				}
			}
			if (op == UNDEF) {
				// Falls back to ERR_LOCAL unless a reason was already set, such as ERR_PERM from
				// the open above.
				if (failureReason == ERR_NONE) {
					failureReason = ERR_LOCAL;
				}
				setState(FAILED);
			} else {
				wso.send(this);
			}
		}
	}

	@Override
	public boolean hasAttachment() {
		return op == SEND;
	}

	@Override
	public void writeAttachment(OutputStream os) throws IOException {
		// Copies exactly segmentSize bytes in reads of at most BUFFER_SIZE; 5000 remaining is read
		// at once. A read that yields nothing before the segment is complete throws IOException.
		byte[] buffer	= new byte[BUFFER_SIZE];
		while (segmentSize > 0) {
			int toread	= (int) ((segmentSize > BUFFER_SIZE) ? BUFFER_SIZE : segmentSize);
			int read = fis.read(buffer, 0, toread);
			if (read > 0) {
				os.write(buffer, 0, read);
				segmentSize -= read;
			} else {
				throw new IOException();
			}
		}
	}

	@Override
	public void attachmentReceived(InputStream is) throws IOException {
	}

  @Override
  protected boolean retryAllowed() {
    // retryCount grows only when retryAllowed is true, so with MAX_RETRY_COUNT 2 the first two
    // calls return true and the third false, until a processed SEND resets the count.
    return retryAllowed && (++retryCount <= MAX_RETRY_COUNT);
  }
  
}
