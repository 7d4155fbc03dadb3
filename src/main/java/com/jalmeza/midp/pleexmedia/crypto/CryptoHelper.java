package com.jalmeza.midp.pleexmedia.crypto;

import com.jalmeza.midp.toolkit.crypto.DSASignature;
import com.jalmeza.midp.toolkit.crypto.SignatureVerificationException;

/**
 * All checks in this class use the same DSA public key parameters, pcenter_pkp.
 */
public class CryptoHelper {

	/**
	 * DSA public key parameters used to verify PleexCenter signatures.
	 */
	private static byte[][] pcenter_pkp = new byte[][] {
		new byte[129], // placeholder
		new byte[129], // placeholder
		new byte[21],  // placeholder
		new byte[128]  // placeholder
	};

	/**
	 * verify signature of message and return the ASN.1 encoded inner message.
	 * 
	 * @param message signed data
	 * @return the inner message
	 * @throws SignatureVerificationException
	 */
	public static byte[] verifyPleexCenterSignatureAndExtractMessage(byte[] message) throws SignatureVerificationException {
		return DSASignature.verifySignatureAndExtractMessage(pcenter_pkp, message);
	}

	/**
	 * like {@link #verifyPleexCenterSignatureAndExtractMessage(byte[])} but data to be verified and ASN.1 encoded result
	 * are Hexadecimal String.
	 * @param message hex encoded signed data
	 * @return the inner message
	 * @throws SignatureVerificationException
	 */
	public static String verifyPleexCenterHexEncodedSignatureAndExtractMessage(String message) throws SignatureVerificationException {
		return DSASignature.verifyHexEncodedSignatureAndExtractStringMessage(pcenter_pkp, message);
	}

	/**
	 * Checks a detached signature over message, unlike the two methods above, which take the
	 * signed data as one input.
	 */
	public static boolean verifyPleexCenterSignature(byte[] message, byte[] signature) throws SignatureVerificationException {
		// The result of the check is returned to the caller as a boolean.
		return DSASignature.verifySignature(pcenter_pkp, message, signature);
	}

}
