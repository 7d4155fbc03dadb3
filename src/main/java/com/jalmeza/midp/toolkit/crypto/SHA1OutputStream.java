/*
 * Passes every written byte through a SHA-1 digest and, unless the pipe is disabled, on to the
 * wrapped stream. close() finishes the digest once. After that, writes throw IllegalStateException
 * and getDigest returns the hash, which it refuses to do before close.
 */
package com.jalmeza.midp.toolkit.crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1OutputStream extends OutputStream {
	private final OutputStream pipe;
	private final MessageDigest digest;
	/**
	 * When false, bytes are still hashed but not forwarded, so the digest can cover data the
	 * wrapped stream never sees.
	 */
	private boolean pipeEnabled = true;
	private byte digestvalue[];
	/**
	 * Stays -1 until close() finalises the digest; the write methods, close and getDigest all test
	 * this value.
	 */
	private int digestLength = -1;

	@SuppressWarnings("unused")
	private SHA1OutputStream () {
		super ();
		pipe = null;
		digest = null;
	}
	
	public SHA1OutputStream (OutputStream output) {
		super ();
		MessageDigest tmp;
		try {
			tmp = MessageDigest.getInstance ("SHA1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			tmp = null;
		} catch (Exception e) {
			e.printStackTrace();
			tmp = null;
		}
		digest = tmp;
		pipe = output;
	}

	@Override
	public void write (int value) throws IOException {
		if (digestLength != -1)
			throw new IllegalStateException ();

		digest.update((byte) (value & 0xff));
		if (pipeEnabled)
			pipe.write (value);
	}

	@Override
	public void write (byte[] values) throws IOException {
		if (digestLength != -1)
			throw new IllegalStateException ();

		digest.update (values, 0, values.length);
		if (pipeEnabled)
			pipe.write (values);
	}

	@Override
	public void write (byte[] values, int offset, int len) throws IOException {
		if (digestLength != -1)
			throw new IllegalStateException ();

		digest.update (values, offset, len);
		if (pipeEnabled)
			pipe.write (values, offset, len);
	}

	public void enablePipe () {
		pipeEnabled = true;
	}
	
	public void disablePipe () {
		pipeEnabled = false;
	}
	
	@Override
	public void close () throws IOException {
		if (digestLength != -1)
			return;
		// OutputStream's own close does nothing to the wrapped stream, which stays open.
		super.close ();
		digestLength = digest.getDigestLength ();
		digestvalue = new byte[digestLength];
		try {
			digest.digest (digestvalue, 0, digestLength);
		} catch (DigestException e) {
			e.printStackTrace();
		}
	}

	public byte[] getDigest () {
		if (digestLength == -1)
			throw new IllegalStateException ();
		return digestvalue;
	}
}
