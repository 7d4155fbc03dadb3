/*
 * Checks how HeaderAttribute writes itself to a DataOutputStream and that its getters return the
 * values it was built from. Each expected array holds the name as a two-byte length plus its
 * bytes, then a one-byte type tag, then the value big-endian; only string values add a two-byte
 * length of their own.
 */
package com.jalmeza.midp.toolkit.wan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The wire encoding of one header attribute, which every request and reply header rests on. */
public class HeaderAttributeTest {

	/**
	 * Gathers what write puts on the stream, so each test can compare whole byte arrays.
	 */
	private static byte[] written(HeaderAttribute attribute) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		attribute.write(new DataOutputStream(out));
		return out.toByteArray();
	}

	@Test
	public void stringsCarryALengthAndFixedTypesDoNot() throws Exception {
		// 258 is 0x00000102, so the bytes after tag 3 read 0, 0, 1, 2.
		assertArrayEquals(new byte[] { 0, 2, 'r', 'c', 3, 0, 0, 1, 2 }, written(new HeaderAttribute("rc", 258)));
		assertArrayEquals(new byte[] { 0, 1, 'b', 1, -2 }, written(new HeaderAttribute("b", (byte) -2)));
		assertArrayEquals(new byte[] { 0, 1, 'l', 4, 0, 0, 0, 1, 0, 0, 0, 2 }, written(new HeaderAttribute("l", 0x100000002L)));
		// é takes two UTF-8 bytes, so the length is 3 for a two-character string.
		assertArrayEquals(new byte[] { 0, 1, 's', 8, 0, 3, 'a', (byte) 0xC3, (byte) 0xA9 }, written(new HeaderAttribute("s", "a\u00e9")));
	}

	@Test
	public void gettersReadBackTheBuiltValue() throws Exception {
		assertEquals(-2, new HeaderAttribute("i", -2).getInt());
		// Long.MIN_VALUE has only the sign bit set, so it checks that the sign comes back.
		assertEquals(Long.MIN_VALUE, new HeaderAttribute("l", Long.MIN_VALUE).getLong());
		assertEquals("a\u00e9", new HeaderAttribute("s", "a\u00e9").getString());
	}
}
