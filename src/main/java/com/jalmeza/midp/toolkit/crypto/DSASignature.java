/*
 * Verifies SHA-1 DSA signatures for messages that are packed together with their signature in one
 * buffer. Callers supply either a DSAPublicKeySpec or four byte arrays, which getPublicKey turns
 * into a spec. The buffer forms split off the trailing message length, and the hex form first
 * converts text to bytes. Every path ends in verifySignature(DSAPublicKeySpec, ...), which splits
 * the signature into r and s, rebuilds its DER encoding with RSToASN1Signature and passes it to
 * the platform Signature engine.
 */
package com.jalmeza.midp.toolkit.crypto;

import com.jalmeza.midp.toolkit.utils.ByteUtils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;

public final class DSASignature {

	private static final String BUFFER_CORRUPTED_MSG = "Corrupted buffer, cannot process signature";

	/**
	 * Expects the array order g, p, q, y and reorders them for DSAPublicKeySpec(y, p, q, g). Each
	 * array is read as big-endian two's complement, so a value whose first byte has its top bit
	 * set needs a leading zero byte to stay positive.
	 */
	private static DSAPublicKeySpec getPublicKey (byte[][] pubKeyParam) {
		BigInteger g = new BigInteger (pubKeyParam[0]);
		BigInteger p = new BigInteger (pubKeyParam[1]);
		BigInteger q = new BigInteger (pubKeyParam[2]);
		BigInteger y = new BigInteger (pubKeyParam[3]);
		DSAPublicKeySpec pubKeySpec  = new DSAPublicKeySpec(y, p, q, g);
		return pubKeySpec;
	}

	/**
	 * Wraps raw r and s in a DER SEQUENCE (0x30) of two INTEGERs (0x02), which is the form
	 * Signature.verify takes for DSA. Each length is written as one short-form byte, so a 20-byte
	 * r and a 21-byte s give a 47-byte result with a sequence length of 45.
	 */
	public static byte[] RSToASN1Signature (byte [] r, byte [] s) {
		byte [] signature  = new byte[r.length + s.length + 6];
		int pos = 0;

		signature[pos++] = ((byte) 0x30);
		signature[pos++] = ((byte) ((((r.length + s.length + 4) & 0xFF)) & 0xff));
		signature[pos++] = ((byte) 0x02);
		signature[pos++] = ((byte) (r.length & 0xFF));
		System.arraycopy(r, 0, signature, pos, r.length);
	
		pos = pos + r.length;
		signature[pos++] = ((byte) 0x02);
		signature[pos++] = ((byte) (s.length & 0xFF));
		System.arraycopy(s, 0, signature, pos, s.length);
		return signature;
	}

	public static byte[] verifySignatureAndExtractMessage (byte[][] pubKeyParam, byte[] buffer) throws SignatureVerificationException {
		DSAPublicKeySpec pubKeySpec = getPublicKey (pubKeyParam);
		return verifySignatureAndExtractMessage (pubKeySpec,  buffer);
	}

	public static byte[] verifySignatureAndExtractMessage (DSAPublicKeySpec pubKeySpec, byte[] buffer) throws SignatureVerificationException {
		if (buffer == null || buffer.length == 0)
			throw new SignatureVerificationException (BUFFER_CORRUPTED_MSG);

		// Recuperation du message
		int messageLen = buffer[buffer.length - 1] & 0xFF;
		// The buffer holds the message, then the signature, then one byte giving the message
		// length, so a message has at most 255 bytes. Rejecting messageLen equal to the buffer
		// length keeps room for that trailing byte.
		if ( messageLen >= buffer.length ) 
			throw new SignatureVerificationException (BUFFER_CORRUPTED_MSG);
		byte[] message = new byte[messageLen];
		System.arraycopy(buffer, 0, message, 0, messageLen);

		// Recuperation de la signature
		int signatureLen = buffer.length - 1 - messageLen;
		// A 50-byte buffer ending in 10 gives message bytes 0-9, signature bytes 10-48, and byte
		// 49 as the length.
		byte[] signature = new byte[signatureLen];
		System.arraycopy (buffer, messageLen, signature, 0, signatureLen);

		if (verifySignature(pubKeySpec, message, signature))
			return message;

		throw new SignatureVerificationException ("Failed to verify signature !!!");
	}

	public static String verifyHexEncodedSignatureAndExtractStringMessage(byte[][] pubKeyParam, String buffer) throws SignatureVerificationException {
		DSAPublicKeySpec pubKey = getPublicKey (pubKeyParam);
		return verifyHexEncodedSignatureAndExtractStringMessage (pubKey, buffer);
	}

	public static String verifyHexEncodedSignatureAndExtractStringMessage(DSAPublicKeySpec pubKey, String buffer) throws SignatureVerificationException {
		if (buffer == null || buffer.length() < 3)
			throw new SignatureVerificationException(BUFFER_CORRUPTED_MSG);
		// Convert the HexString to a byte[]
		byte[] byteBuffer = ByteUtils.asciiToBytes (buffer, 3);
		// Bytes are later turned into a String with the platform default charset.
		byte[] message = verifySignatureAndExtractMessage(pubKey, byteBuffer);
		return new String(message);
	}

	public static boolean verifySignature (byte[][] pubKeyParam, byte[] message, byte[] signature) throws SignatureVerificationException {
		DSAPublicKeySpec pubKeySpec = getPublicKey (pubKeyParam);
		return verifySignature (pubKeySpec, message, signature);
	}

	public static boolean verifySignature (DSAPublicKeySpec pubKeySpec, byte[] message, byte[] signature) throws SignatureVerificationException {
		if (signature == null || signature.length == 0 || message == null || message.length == 0)
			throw new SignatureVerificationException (BUFFER_CORRUPTED_MSG);
		// on extrait r
		int pos = 0;
		// The signature is one byte giving the length of r, then r, then s filling the rest. For
		// 42 bytes with a first byte of 20, r is bytes 1-20 and s is the 21 bytes after them.
		int rLen = signature[pos++] & 0xFF;
		// Requires at least one byte of s after r.
		if ((rLen + 1) >= signature.length)
			throw new SignatureVerificationException (BUFFER_CORRUPTED_MSG);

		byte[] rbytes = new byte[rLen];
		System.arraycopy(signature, pos, rbytes, 0, rLen);
		pos = rLen + 1;
		int sLen = signature.length - pos;
		if (sLen <= 0)
			throw new SignatureVerificationException (BUFFER_CORRUPTED_MSG);

		byte[] sbytes = new byte[sLen];
		System.arraycopy(signature, pos, sbytes , 0, sLen);

		KeyFactory keyFactory = null;
		try {
			keyFactory = KeyFactory.getInstance ("DSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		PublicKey pubKey = null;
		try {
			pubKey = keyFactory.generatePublic (pubKeySpec);
		} catch (InvalidKeySpecException e) {
			throw new SignatureVerificationException (e.getMessage());
		}

		Signature signer = null;
		try {
			signer = Signature.getInstance ("SHA1withDSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		try {
			signer.initVerify(pubKey);
		} catch (InvalidKeyException e) {
			throw new SignatureVerificationException (e.getMessage());
		}

		boolean verifies = false;
		try {
			signer.update(message);
			verifies = signer.verify(RSToASN1Signature(rbytes, sbytes));
		} catch (SignatureException e) {
			e.printStackTrace();
		}
		return verifies;
	}
}
