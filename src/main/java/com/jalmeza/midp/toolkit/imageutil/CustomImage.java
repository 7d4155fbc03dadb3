/*
 * Builds a small thumbnail, as a byte array, for an image file. getThumbnail first tries the
 * Android media store's thumbnail row for a given image id. Failing that, it opens the file at
 * path, reads a first chunk, and checks the segment identifier at bytes 6–9 to route to an Exif
 * parser, a JFIF parser or a generic whole-file reader. The helpers share the buffer readData, the
 * open stream is and the target size newX/newY, so they only work while getThumbnail holds the
 * stream open. They grow readData through appendReadData up to maxSize bytes, and every value
 * returned is bytes read from a file, not a scaled image.
 */
package com.jalmeza.midp.toolkit.imageutil;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.lcdui.Graphics;
import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.android.midlet.MidletBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Calls on one instance share these fields, so two calls running at once would overwrite each
 * other's buffer, stream and sizes.
 */
public class CustomImage {
	private static final String LOG_TAG = "com.jalmeza.midp.toolkit.imageutils.CustomImage";

	private String path;
	/**
	 * Bytes read so far from the current stream; growing it always means replacing it with a
	 * longer copy.
	 */
	private byte[] readData = null;
	/**
	 * Index from which getThumbnailExif scans for the byte-order mark; isExif sets it to 9,
	 * getThumbnailJFIF to where it found "Exif".
	 */
	private int startExif;
	/**
	 * Opened by getThumbnail and closed in its finally blocks; getThumbnailSmall and
	 * appendReadData keep reading from it, so they must run before that close.
	 */
	private InputStream is;
	/**
	 * Target width and height: getThumbnail sets them, the helpers shrink newY to the image's
	 * aspect ratio, and resize reads both.
	 */
	private int newX;
	private int newY;
	/**
	 * Byte count of the first read; getThumbnailSmall reads further only when it equals
	 * bufferSize.
	 */
	private int size;
	
	/**
	 * Upper bound on how many bytes the parsers keep in readData.
	 */
	private final int maxSize = 120000;

	/**
	 * Size of the first read and of each chunk in the media-store copy loop.
	 */
	private final int bufferSize = 10000;

	public CustomImage(String path) {
		super();
		this.path = path;
	}

	/**
	 * In a JPEG, bytes 0–5 hold the start marker, an APPn marker and the segment length, so bytes
	 * 6–9 are the segment identifier. readData must hold at least 10 bytes; a shorter file throws
	 * here, and getThumbnail's catch then returns null.
	 */
	private boolean isJFIF() {
		if ((char) readData[6] == 'J' && (char) readData[7] == 'F'
				&& (char) readData[8] == 'I' && (char) readData[9] == 'F') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Besides testing, this sets startExif, which getThumbnailExif needs; it is called before
	 * isJFIF for that reason.
	 */
	private boolean isExif() {
		// fichier exif
		if ((char) readData[6] == 'E' && (char) readData[7] == 'x'
				&& (char) readData[8] == 'i' && (char) readData[9] == 'f') {
			startExif = 9;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Get thumbnail without knowing a source id
	 */
	public byte[] getThumbnail() {
		return getThumbnail(null);
	}

	/**
	 * Returns the bytes of the media store's thumbnail file for id when that file decodes, and
	 * otherwise a thumbnail taken from the file at path; null when neither works.
	 */
	public byte[] getThumbnail(Integer id) {
		byte[] image = null;
		// Is there a source id ?
		if (id != null) {
			Log.d(LOG_TAG, "FileId is not null, fetching thumbnail for id="
					+ id);
			// Column order must match the getString(0) and getInt(1..3) reads below.
			String[] proj = { 
					MediaStore.Images.Media.DATA, 
					MediaStore.Images.Media.WIDTH, 
					MediaStore.Images.Media.HEIGHT,
					MediaStore.Images.Thumbnails.KIND };
			String arg[] = new String[1];
			arg[0] = id.toString();
			ContentResolver cr = MidletBridge.instance.getContentResolver();
			// Rows come sorted by KIND descending, and only the first row is used.
			Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					proj, "IMAGE_ID=?", arg,
					MediaStore.Images.Thumbnails.KIND + " DESC");
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				String filePath = cur.getString(0);
				int w = cur.getInt(1);
				int h = cur.getInt(2);
				int kind = cur.getInt(3);
				cur.close();
				Log.d(LOG_TAG, "fetch for id=" + id + " ok, " + cur.getCount() + " results, path=" + filePath);
				Image resultImage = null;
				try {
					is = Connector.openInputStream("file:///" + filePath);
					// The thumbnail's bytes are what the caller gets back.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// Copies the whole thumbnail file in 10000-byte chunks; unlike the path-based
					// readers, this has no maxSize cap.
					byte[] chunk = new byte[bufferSize];
					for (int n = is.read(chunk); n != -1; n = is.read(chunk)) {
						bytes.write(chunk, 0, n);
					}
					readData = bytes.toByteArray();
					resultImage = Image.createImage(readData, 0, readData.length);
					// Only mini thumbnails get rescaled, with the longer side set to 96; e.g.
					// w=512, h=384 gives newX=96, newY=96*384/512=72.
					if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
						if (w > h) {
							newX = 96;
							newY = ((96 * h) / w);
						} else {
							newY = 96;
							newX = ((96 * w) / h);
						}
						try {
							// The scaled image is only checked for failure: if resize throws,
							// resultImage becomes null and the code falls through to the
							// path-based reader; otherwise the unscaled bytes in readData are
							// returned.
							resultImage = resize(resultImage);
						} catch (Exception e) {
							resultImage = null;
						}					
					} 
				} catch (IOException e) {
					resultImage = null;
				} catch (Exception e) {
					// keep the image loaded so far
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
					}
				}
				// A null image, from an IOException or a failed resize, leads on to the fallback
				// below instead of returning.
				if (resultImage != null) {
					return readData;
				}
			} else {
				cur.close();
			}
		}
		// screen width is fixed at 320
		int w = 320;
		// define size
		if (w >= 240)
			newX = newY = 60;
		else if (w >= 176)
			newX = newY = 50;
		else
			newX = newY = 40;


		// Because w is fixed at 320, the size cascade above always picks newX=newY=60 before any
		// helper shrinks newY.
		try {
			// open stream
			if (path.startsWith("file:///")) {
				is = Connector.openInputStream(path);
			} else {
				is = Connector.openInputStream("file:///" + path);
			}

			// First allocation
			byte[] tmp = new byte[bufferSize];

			// Read data
			int read = is.read(tmp);
			// An empty file (read returns -1) skips parsing and returns null; otherwise readData
			// holds exactly the bytes read, up to 10000.
			if (read != -1) {
				size = read;
				readData = new byte[size];
				System.arraycopy(tmp, 0, readData, 0, size);
				
				// Deal with the different file system
				if (isExif()) {
					// Any exception from a helper, including index errors on short or malformed
					// data, is swallowed by the Throwable catch, and null is returned.
					return getThumbnailExif();
				} else if (isJFIF()) {
					return getThumbnailJFIF();
				} else {
					return getThumbnailSmall();
				}
			}
		} catch (Throwable e) {
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Throwable r) {

			}
		}
		return image;
	}

	/**
	 * Generic fallback. It reads at most one more chunk, and only when the first read filled the
	 * whole buffer; a shorter first read is taken as the whole file. A file that does not fit in
	 * maxSize gets no thumbnail.
	 */
	private byte[] getThumbnailSmall() throws IOException {
		// vars
		int read = 0;
		// Sized to the space left under maxSize after a full first chunk: 120000 - 10000 = 110000.
		byte[] tmp = new byte[maxSize - bufferSize];

		// read all data.
		if (size == bufferSize) {
			// Math.max turns an end-of-stream -1 into 0 so the arithmetic below stays valid.
			read = Math.max(is.read(tmp), 0);
		}
		size += read;

		// concatenate data
		if ((read + readData.length) < maxSize) {
			// Joins the first chunk with the second read; e.g. 10000 + 60000 bytes gives a
			// 70000-byte readData.
			byte[] newTab = new byte[readData.length + read];
			System.arraycopy(readData, 0, newTab, 0, readData.length);
			System.arraycopy(tmp, 0, newTab, readData.length, read);
			readData = newTab;

			// resize
			Image img = Image.createImage(readData, 0, readData.length);
			int largeur = img.getWidth();
			int hauteur = img.getHeight();
			// Keeps the aspect ratio from newX: a 640×480 image with newY=60 gives 60*480/640 =
			// 45.
			newY = (int) (newY * ((double) hauteur / (double) largeur));
			// The method returns readData, not the scaled image; a decode or scaling exception
			// propagates to getThumbnail, which returns null.
			redimImage(img, newX, newY);
		} else {
			// A file of maxSize or more yields null, so getThumbnail returns null.
			readData = null;
		}
		// return data
		return readData;
	}

	/**
	 * Looks for an embedded Exif block or a JFXX extension within the first 500 bytes and returns
	 * the extension's JPEG thumbnail bytes. It falls back to getThumbnailSmall when neither is
	 * found.
	 */
	private byte[] getThumbnailJFIF() throws IOException {
		// vars
		int cpt = 0;
		int tailleThumbnail = 0;
		int beginThumbnail = 0;

		// search for "JFXX" or EXIF
		while (cpt < 500) {
			// Reads up to index cpt+3, so readData needs at least 503 bytes for a full scan; a
			// shorter buffer throws, and the caller returns null.
			if ((char) readData[cpt] == 'E' && (char) readData[cpt + 1] == 'x'
					&& (char) readData[cpt + 2] == 'i'
					&& (char) readData[cpt + 3] == 'f') {
				// startExif is set to the "E" of "Exif", and the Exif parser scans forward from
				// there to the byte-order mark.
				startExif = cpt;
				return getThumbnailExif();
			}
			if ((char) readData[cpt] == 'J' && (char) readData[cpt + 1] == 'F'
					&& (char) readData[cpt + 2] == 'X'
					&& (char) readData[cpt + 3] == 'X') {
				break;
			}
			cpt++;
		}

		// cpt reaches 500 only when the loop ran to its end without a match.
		if (cpt >= 500) {
			return getThumbnailSmall();
		}
		// Get the thumbnail size
		beginThumbnail = cpt + 6;

		// Just before this, beginThumbnail is set to skip the six bytes from the tag start through
		// the byte checked at cpt+5; with JFXX at 20, data starts at 26.
		try {
			// Scans from index 0 for the bytes FF D9; the & 0xFF makes each byte unsigned. Near
			// the buffer's end it appends 500 bytes while readData is under maxSize. Once
			// appending is refused or the end is passed, the result is null.
			while ((((char) readData[tailleThumbnail] & 0xFF) != 0xFF || ((char) readData[tailleThumbnail + 1] & 0xFF) != 0xD9)) {
				if ((tailleThumbnail > (readData.length - 2) && readData.length<maxSize) && !appendReadData(500)) {
					return null;
				}
				tailleThumbnail++;
			}
		} catch (Throwable e) {
			return null;
		}

		// re-size thumb size to counter the beginning
		tailleThumbnail = tailleThumbnail - beginThumbnail + 9;

		// Before this, the size becomes endIndex - beginThumbnail + 9; e.g. FF D9 found at 1000
		// with start 26 gives 983 bytes, copied from index 26 through 1008. A copy past readData's
		// end throws, and the caller returns null.
		byte[] image = new byte[tailleThumbnail];
		// only accept a marker byte of 16
		if ((char) readData[5+cpt] == 16) {
			System.arraycopy(readData, beginThumbnail, image, 0,
					tailleThumbnail);
		} else {
			return null;
		}
		// Decoding checks that the copied bytes form an image; newY is scaled as in
		// getThumbnailSmall, but the bytes are returned unscaled.
		Image img = Image.createImage(image, 0, image.length);
		// resize
		int largeur = img.getWidth();
		int hauteur = img.getHeight();
		newY = (int) (newY * ((double) hauteur / (double) largeur));
		resize(img);
		return image;
	}

	/**
	 * Walks the TIFF structure that follows "Exif": it finds the byte order, skips IFD0 and
	 * searches IFD1 and later IFDs for tags 0x0201 (thumbnail offset) and 0x0202 (thumbnail
	 * length). It returns the embedded JPEG bytes, or falls back to getThumbnailSmall when either
	 * tag is missing.
	 */
	private byte[] getThumbnailExif() throws IOException {
		int start_exif = startExif;
		// position of the byte order mark ('I' or 'M') in readData
		int offset = 0;
		int cpt = 0;
		int marqueur;
		int donne_offset = 0;
		int tailleThumbnail = 0;
		int beginLecture = 0;
		int beginThumbnail = 0;
		int nbEntreIFD = 0;
		int beginIFD = 0;

		// detect alignement
		while (true) {
			// TIFF offsets count from the byte-order mark, hence "+ offset" throughout; with
			// "Exif" at 6 and startExif 9, the bytes "f\0\0" are passed and offset is 12.
			if ((char) readData[cpt + start_exif] == 'I'
					|| (char) readData[cpt + start_exif] == 'M') {
				break;
			}
			cpt++;
		}
		offset = start_exif + cpt;
		// 'I' means little-endian fields and 'M' big-endian; each branch below reads the same
		// fields in its byte order.
		int alignement = readData[offset];
		if (alignement == 'I') {
			// read the offset of the first IFD, offset points at I or M
			beginLecture = 4;
			// Low nibble plus high nibble times 16 is the unsigned byte value, so this sums four
			// bytes little-endian: 08 00 00 00 gives 8. A top byte of 0x80 or more wraps the int
			// negative. The expressions that follow read IFD0's two-byte entry count and the
			// pointer stored 2 + 12×count bytes after it, so parsing starts at the next IFD.
			beginIFD = ((int) (readData[beginLecture + offset]) & 0x0F)
					+ (((((int) (readData[beginLecture + offset]) & 0xF0) >> 4)) * 16)
					+ (((int) (readData[beginLecture + 1 + offset]) & 0x0F) * 256)
					+ (((((int) (readData[beginLecture + 1 + offset]) & 0xF0) >> 4)) * 4096)
					+ (((int) (readData[beginLecture + 2 + offset]) & 0x0F) * 65536)
					+ (((((int) (readData[beginLecture + 2 + offset]) & 0xF0) >> 4)) * 1048576)
					+ (((int) (readData[beginLecture + 3 + offset]) & 0x0F) * 16777216)
					+ (((((int) (readData[beginLecture + 3 + offset]) & 0xF0) >> 4)) * 268435456);


			// detect number of tag in IFD
			nbEntreIFD = (((int) (readData[beginIFD + offset]) & 0x0F))
					+ ((((((int) (readData[beginIFD + offset]) & 0xF0) >> 4)) * 16))
					+ ((((int) (readData[beginIFD + 1 + offset]) & 0x0F) * 256))
					+ (((((int) (readData[beginIFD + 1 + offset]) & 0xF0) >> 4)) * 4096);
			
			// detect next IFD
			beginIFD = (((int) (readData[beginIFD + nbEntreIFD * 12 + 2
					+ offset]) & 0x0F))
					+ ((((((int) (readData[beginIFD + nbEntreIFD * 12 + 2
							+ offset]) & 0xF0) >> 4)) * 16))
					+ ((((int) (readData[beginIFD + nbEntreIFD * 12 + 2 + 1
							+ offset]) & 0x0F) * 256))
					+ (((((int) (readData[beginIFD + nbEntreIFD * 12 + 2 + 1
							+ offset]) & 0xF0) >> 4)) * 4096)
					+ ((((int) (readData[beginIFD + nbEntreIFD * 12 + 2 + 2
							+ offset]) & 0x0F) * 65536))
					+ (((((int) (readData[beginIFD + nbEntreIFD * 12 + 2 + 2
							+ offset]) & 0xF0) >> 4)) * 1048576)
					+ ((((int) (readData[beginIFD + nbEntreIFD * 12 + 2 + 3
							+ offset]) & 0x0F) * 16777216))
					+ (((((int) (readData[beginIFD + nbEntreIFD * 12 + 2 + 3
							+ offset]) & 0xF0) >> 4)) * 268435456);

			// read more data if the IFD lies beyond the buffer
			if (beginIFD > readData.length) {
				// The append size must fit under maxSize - readData.length, or appendReadData
				// refuses and null is returned.
				if (!appendReadData(beginIFD + 5000)) {
					return null;
				}
			}

			// nombre d'entré dans le répertoire
			nbEntreIFD = (((int) (readData[beginIFD + offset]) & 0x0F))
					+ ((((((int) (readData[beginIFD + offset]) & 0xF0) >> 4)) * 16))
					+ ((((int) (readData[beginIFD + 1 + offset]) & 0x0F) * 256))
					+ (((((int) (readData[beginIFD + 1 + offset]) & 0xF0) >> 4)) * 4096);
			// reserve memory for next IFD
			if ((beginIFD + nbEntreIFD * 12 + offset) > readData.length) {
				// A pointer of 0 means no further IFD; no data is read, and the main loop below
				// ends at once.
				if (beginIFD != 0) {
					if (!appendReadData(beginIFD + nbEntreIFD * 12 + offset
							- readData.length)) {
						return null;
					}
				}
			}
		} else {
			// lis le pointeur vers le premier Identifier
			beginIFD = (((int) (readData[beginIFD + offset + 4 + 3]) & 0x0F))
					+ ((((((int) (readData[beginIFD + offset + 4 + 3]) & 0xF0) >> 4)) * 16))
					+ (((int) (readData[beginIFD + offset + 4 + 2]) & 0x0F) * 256)
					+ (((((int) (readData[beginIFD + offset + 4 + 2]) & 0xF0) >> 4)) * 4096)
					+ (((int) (readData[beginIFD + offset + 4 + 1]) & 0x0F) * 65536)
					+ (((((int) (readData[beginIFD + offset + 4 + 1]) & 0xF0) >> 4)) * 1048576)
					+ (((int) (readData[beginIFD + offset + 4]) & 0x0F) * 16777216)
					+ (((((int) (readData[beginIFD + offset + 4]) & 0xF0) >> 4)) * 268435456);

			// detecte le nombre d'entrée dans la table des Identifiers
			nbEntreIFD = (((int) (readData[beginIFD + offset + 1]) & 0x0F))
					+ ((((((int) (readData[beginIFD + offset + 1]) & 0xF0) >> 4)) * 16))
					+ ((((int) (readData[beginIFD + offset]) & 0x0F) * 256))
					+ (((((int) (readData[beginIFD + offset]) & 0xF0) >> 4)) * 4096);

			// lit le début du IFD suivant
			beginIFD = (((int) (readData[beginIFD + nbEntreIFD * 12 + 2 + 3
					+ offset]) & 0x0F))
					+ ((((((int) (readData[beginIFD + nbEntreIFD * 12 + 2 + 3
							+ offset]) & 0xF0) >> 4)) * 16))
					+ ((((int) (readData[beginIFD + nbEntreIFD * 12 + 2 + 2
							+ offset]) & 0x0F) * 256))
					+ (((((int) (readData[beginIFD + nbEntreIFD * 12 + 2 + 2
							+ offset]) & 0xF0) >> 4)) * 4096)
					+ ((((int) (readData[beginIFD + nbEntreIFD * 12 + 2 + 1
							+ offset]) & 0x0F) * 65536))
					+ (((((int) (readData[beginIFD + nbEntreIFD * 12 + 2 + 1
							+ offset]) & 0xF0) >> 4)) * 1048576)
					+ ((((int) (readData[beginIFD + nbEntreIFD * 12 + 2
							+ offset]) & 0x0F) * 16777216))
					+ (((((int) (readData[beginIFD + nbEntreIFD * 12 + 2
							+ offset]) & 0xF0) >> 4)) * 268435456);

			// read more data if the IFD lies beyond the buffer
			if (beginIFD > readData.length) {
				// Same steps as the 'I' branch, with each field read most significant byte first.
				if (!appendReadData(beginIFD + 5000)) {
					return null;
				}
			}
			// lit le nombre d'entrée dans le IFD
			nbEntreIFD = (((int) (readData[beginIFD + offset + 1]) & 0x0F))
					+ ((((((int) (readData[beginIFD + offset + 1]) & 0xF0) >> 4)) * 16))
					+ ((((int) (readData[beginIFD + offset]) & 0x0F) * 256))
					+ (((((int) (readData[beginIFD + offset]) & 0xF0) >> 4)) * 4096);
			// reserve memory for next IFD
			if ((beginIFD + nbEntreIFD * 12 + offset) > readData.length) {
				if (beginIFD != 0) {
					if (!appendReadData(beginIFD + nbEntreIFD * 12 + offset
							- readData.length)) {
						return null;
					}
				}
			}
		}

		// Each pass scans one IFD; it stops when both tags are found or when the chain ends with a
		// zero pointer.
		while (true) {
			if (beginIFD != 0) {
				beginLecture = beginIFD + 2 + offset;
				// The bound is inclusive, so the last pass reads the next-IFD pointer slot as if
				// it were a tag; the cpt -= 12 below relies on where this loop ends.
				for (cpt = beginLecture; cpt <= ((nbEntreIFD * 12) + beginLecture); cpt += 12) {
					// lit le NOM de l'identifier
					if (alignement == 'I') {
						marqueur = ((((int) (readData[cpt]) & 0x0F)))
								+ ((((((int) (readData[cpt]) & 0xF0) >> 4)) * 16))
								+ ((((int) (readData[cpt + 1]) & 0x0F) * 256))
								+ (((((int) (readData[cpt + 1]) & 0xF0) >> 4)) * 4096);
					} else {
						marqueur = (((int) (readData[cpt + 1]) & 0x0F))
								+ ((((((int) (readData[cpt + 1]) & 0xF0) >> 4)) * 16))
								+ ((((int) (readData[cpt]) & 0x0F) * 256))
								+ (((((int) (readData[cpt]) & 0xF0) >> 4)) * 4096);
					}
					// Each 12-byte entry holds the tag, type and count, with its four-byte value
					// at cpt+8, which both cases read.
					switch (marqueur) {
					case 0x0202:
						// Taille de la vignette
						if (alignement == 'I') {
							tailleThumbnail = ((((int) (readData[cpt + 4 + 4]) & 0x0F)))
									+ ((((((int) (readData[cpt + 4 + 4]) & 0xF0) >> 4)) * 16))
									+ ((((int) (readData[cpt + 4 + 5]) & 0x0F) * 256))
									+ (((((int) (readData[cpt + 4 + 5]) & 0xF0) >> 4)) * 4096)
									+ (((int) (readData[cpt + 4 + 6]) & 0x0F) * 65536)
									+ (((((int) (readData[cpt + 4 + 6]) & 0xF0) >> 4)) * 1048576)
									+ (((int) (readData[cpt + 4 + 7]) & 0x0F) * 16777216)
									+ (((((int) (readData[cpt + 4 + 7]) & 0xF0) >> 4)) * 268435456);
						} else {
							// Taille de la vignette
							tailleThumbnail = (((int) (readData[cpt + 4 + 7]) & 0x0F))
									+ ((((((int) (readData[cpt + 4 + 7]) & 0xF0) >> 4)) * 16))
									+ ((((int) (readData[cpt + 4 + 6]) & 0x0F) * 256))
									+ (((((int) (readData[cpt + 4 + 6]) & 0xF0) >> 4)) * 4096)
									+ (((int) (readData[cpt + 4 + 5]) & 0x0F) * 65536)
									+ (((((int) (readData[cpt + 4 + 5]) & 0xF0) >> 4)) * 1048576)
									+ (((int) (readData[cpt + 4 + 4]) & 0x0F) * 16777216)
									+ (((((int) (readData[cpt + 4 + 4]) & 0xF0) >> 4)) * 268435456);
						}
						// If 0x0202 comes first, beginThumbnail is still 0 and only offset +
						// length is checked; the bounds check before the final copy covers the
						// rest.
						if ((beginThumbnail + tailleThumbnail + offset) > readData.length) {
							if (!appendReadData(beginThumbnail + offset
									+ tailleThumbnail - readData.length)) {
								return null;
							}
						}
						break;
					case 0x0201:
						if (alignement == 'I') {
							donne_offset = ((int) (readData[cpt + 4 + 4]) & 0x0F)
									+ (((((int) (readData[cpt + 4 + 4]) & 0xF0) >> 4)) * 16)
									+ ((((int) (readData[cpt + 4 + 5]) & 0x0F) * 256))
									+ (((((int) (readData[cpt + 4 + 5]) & 0xF0) >> 4)) * 4096)
									+ ((((int) (readData[cpt + 4 + 6]) & 0x0F) * 65536))
									+ (((((int) (readData[cpt + 4 + 6]) & 0xF0) >> 4)) * 1048576)
									+ ((((int) (readData[cpt + 4 + 7]) & 0x0F) * 16777216))
									+ (((((int) (readData[cpt + 4 + 7]) & 0xF0) >> 4)) * 268435456);
						} else {
							donne_offset = (((int) (readData[cpt + 4 + 7]) & 0x0F))
									+ (((((int) (readData[cpt + 4 + 7]) & 0xF0) >> 4)) * 16)
									+ ((((int) (readData[cpt + 4 + 6]) & 0x0F) * 256))
									+ (((((int) (readData[cpt + 4 + 6]) & 0xF0) >> 4)) * 4096)
									+ ((((int) (readData[cpt + 4 + 5]) & 0x0F) * 65536))
									+ (((((int) (readData[cpt + 4 + 5]) & 0xF0) >> 4)) * 1048576)
									+ ((((int) (readData[cpt + 4 + 4]) & 0x0F) * 16777216))
									+ (((((int) (readData[cpt + 4 + 4]) & 0xF0) >> 4)) * 268435456);
						}
						// donne_offset counts from the byte-order mark; adding offset makes it an
						// index into readData.
						beginThumbnail = donne_offset + offset;
						if (beginThumbnail > readData.length) {
							if (!appendReadData(beginThumbnail + offset
									- readData.length)) {
								return null;
							}
						}
						break;
					}
					// Leaves the entry scan as soon as both values are known, so the IFD walk
					// below is skipped.
					if ((beginThumbnail != 0) && (tailleThumbnail != 0)) {
						break;
					}
				}
				if ((beginThumbnail == 0) || (tailleThumbnail == 0)) {
					// After a full scan, cpt = beginLecture + (count+1)*12; stepping back 12 lands
					// on the next-IFD pointer: count 5 and beginLecture 100 end at 172, and the
					// pointer is at 160.
					cpt -= 12;
					if (alignement == 'I') {
						beginIFD = ((((int) (readData[cpt]) & 0x0F)))
								+ ((((((int) (readData[cpt]) & 0xF0) >> 4)) * 16))
								+ ((((int) (readData[cpt + 1]) & 0x0F) * 256))
								+ (((((int) (readData[cpt + 1]) & 0xF0) >> 4)) * 4096)
								+ ((((int) (readData[cpt + 2]) & 0x0F) * 65536))
								+ (((((int) (readData[cpt + 2]) & 0xF0) >> 4)) * 1048576)
								+ ((((int) (readData[cpt + 3]) & 0x0F) * 16777216))
								+ (((((int) (readData[cpt + 3]) & 0xF0) >> 4)) * 268435456);
						if ((beginIFD + offset) > readData.length) {
							if (beginIFD != 0) {
								// Asks for 10 bytes past the new IFD's start, enough for its entry
								// count.
								if (!appendReadData(beginIFD + 10 + offset
										- readData.length)) {
									return null;
								}
							}
						}
						nbEntreIFD = (((int) (readData[beginIFD + offset]) & 0x0F))
								+ ((((((int) (readData[beginIFD + offset]) & 0xF0) >> 4)) * 16))
								+ (((int) (readData[beginIFD + offset + 1]) & 0x0F) * 256)
								+ (((((int) (readData[beginIFD + offset + 1]) & 0xF0) >> 4)) * 4096);
						if (((beginIFD + nbEntreIFD * 12) + offset) > readData.length) {
							if (beginIFD != 0) {
								if (!appendReadData(beginIFD + nbEntreIFD
										* 12 + offset - readData.length)) {
									return null;
								}
							}
						}
					} else {
						// Big-endian pointer: the byte at cpt is most significant.
						beginIFD = ((((int) (readData[cpt + 1 + 2]) & 0x0F)))
								+ ((((((int) (readData[cpt + 1 + 2]) & 0xF0) >> 4)) * 16))
								+ ((((int) (readData[cpt + 1 + 1]) & 0x0F) * 256))
								+ (((((int) (readData[cpt + 1 + 1]) & 0xF0) >> 4)) * 4096)
								+ ((((int) (readData[cpt + 1 + 0]) & 0x0F) * 65536))
								+ (((((int) (readData[cpt + 1 + 0]) & 0xF0) >> 4)) * 1048576)
								+ ((((int) (readData[cpt + 1 - 1]) & 0x0F) * 16777216))
								+ (((((int) (readData[cpt + 1 - 1]) & 0xF0) >> 4)) * 268435456);
						if ((beginIFD + offset) > readData.length) {
							if (beginIFD != 0) {
								if (!appendReadData(beginIFD + 10 + offset
										- readData.length)) {
									return null;
								}
							}
						}
						nbEntreIFD = (((int) (readData[beginIFD + 1 + offset]) & 0x0F))
								+ ((((((int) (readData[beginIFD + 1 + offset]) & 0xF0) >> 4)) * 16))
								+ (((int) (readData[beginIFD + offset]) & 0x0F) * 256)
								+ (((((int) (readData[beginIFD + offset]) & 0xF0) >> 4)) * 4096);
						if (((beginIFD + nbEntreIFD * 12) + offset) > readData.length) {
							if (beginIFD != 0) {
								if (!appendReadData(beginIFD + nbEntreIFD
										* 12 + offset - readData.length)) {
									return null;
								}
							}
						}
					}
				} else {
					// Both tags found; the walk ends.
					break;
				}
			} else {
				// Zero pointer: no more IFDs to search.
				break;
			}
		}

		// Either tag missing: the generic reader is used. Its size test still sees the first
		// read's count, even if readData has grown.
		if ((tailleThumbnail == 0) || (beginThumbnail == 0)) {
			return getThumbnailSmall();
		}

		// Rejects negative values, such as wrapped offsets, and any range past readData before
		// copying.
		if (beginThumbnail < 0 || tailleThumbnail < 0
				|| tailleThumbnail > readData.length - beginThumbnail) {
			return null;
		}

		// The embedded JPEG is returned unscaled.
		byte[] image = new byte[tailleThumbnail];
		System.arraycopy(readData, beginThumbnail, image, 0,
				tailleThumbnail);
		return image;
	}

	/**
	 * Nearest-neighbour scaling of a row-major pixel array: each target pixel takes the source
	 * pixel at the proportional position. Shrinking 640 to 60 wide, x=59 reads srcX=59*640/60=629.
	 * A zero neww or newh gives an empty array.
	 */
	private int[] reEscalArray(int[] variable, int oldw, int oldh, int neww,
			int newh) {
		int[] nv;
		nv = new int[neww * newh];
		for (int y = 0; y < newh; y++) {
			int srcY = y * oldh / newh;
			for (int x = 0; x < neww; x++) {
				int srcX = x * oldw / neww;
				nv[x + y * neww] = variable[srcX + srcY * oldw];
			}
		}
		return nv;
	}

	/**
	 * Redim un image et retourne l'image
	 */
	private Image resize(Image imageResize) {
		// Scales to the current newX/newY fields, so the caller must set them first.
		if (imageResize == null) {
			return null;
		}
		int[] rgb = new int[imageResize.getWidth() * imageResize.getHeight()];
		imageResize.getRGB(rgb, 0, imageResize.getWidth(), 0, 0,
				imageResize.getWidth(), imageResize.getHeight());
		rgb = reEscalArray(rgb, imageResize.getWidth(), imageResize.getHeight(),
				newX, newY);
		// Alpha is kept, since getRGB returns ARGB values.
		return Image.createRGBImage(rgb, newX, newY, true);
	}

	/**
	 * Redimensionne une image et retourne l'image voulue. Si h < 0, alors
	 * on recalcule la hauteur avec des proportions conservées
	 * 
	 * 
	 * @param areaImage : l'image à redimensionner
	 * @param w : nouvelle largeur
	 * @param h : nouvelle hauteur
	 * @return l'image redimensionnée
	 */
	private Image redimImage(Image areaImage, int w, int h) {
		Graphics gc;
		Image immutableImage;
		int width = areaImage.getWidth();
		int height = areaImage.getHeight();
		// Example: w=60 on a 640×480 image gives h=45.
		if (h < 0)
			h = (w * height) / width;
		immutableImage = Image.createImage(w, h);
		gc = immutableImage.getGraphics();
		int x, y;
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				// The 1×1 clip and the shifted draw put source pixel (dx,dy) at (x,y): for w=60,
				// width=640, x=30, dx=320 and the image is drawn at -290. This costs w×h draw
				// calls.
				gc.setClip(x, y, 1, 1);
				int dx = (x * width / w);
				int dy = (y * height / h);
				gc.drawImage(areaImage, x - dx, y - dy, Graphics.LEFT
						| Graphics.TOP);
			}
		}
		// Returns an immutable copy of the mutable canvas.
		return Image.createImage(immutableImage);
	}
	
	/**
	 * Grows readData by appendSize bytes from the shared stream; it returns false when the size is
	 * negative, would push readData past maxSize (e.g. 10000 held allows at most 110000), or the
	 * stream is at its end. IOException propagates.
	 */
	private boolean appendReadData(int appendSize) throws IOException {
		if (appendSize < 0 || appendSize > maxSize - readData.length) {
			return false;
		}
		byte[] tmp = new byte[appendSize];
		// Only one read call is made, however many bytes it delivers.
		if (is.read(tmp) == -1) {
			return false;
		}
		byte[] realTable = new byte[readData.length + appendSize];
		System.arraycopy(readData, 0, realTable, 0, readData.length);
		System.arraycopy(tmp, 0, realTable, readData.length, appendSize);
		readData = realTable;
		return true;
	}
}
