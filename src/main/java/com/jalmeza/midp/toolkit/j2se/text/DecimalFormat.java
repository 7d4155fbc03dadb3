/*
 * Zero-pads an int to the digit count of a format made only of '0' characters, which validate
 * counts into points.
 */
package com.jalmeza.midp.toolkit.j2se.text;

public class DecimalFormat {
	private int points = 0;
	private String format;

	public DecimalFormat(String theformat) {
		if (theformat == null) {
			throw new NullPointerException("Null format not allowed");
		}
		this.format = theformat;
		validate();
	}

	private void validate() {
		for (int i = 0; i < format.length(); i++) {
			if (format.charAt(i) != '0') {
				throw new IllegalArgumentException("Format supported is only number of digits");
			}
			points++;
		}
	}

	public String format(int value) {
		StringBuffer result = new StringBuffer(points);
		// Ok, supports only 0 format
		int threshold = 1;
		// threshold ends as 10^(points-1). With "000" and value 7, the digits come out as 0, 0, 7,
		// giving "007". With "00" and value 1234, all digits are kept: "1234".
		int i = 2;
		for (; i <= points; i++) {
			threshold = threshold * 10;
		}

		// one digit per power of ten, the leading one keeps any overflow
		for (i = 0; threshold > 0; i++) {
			if (value < threshold) {
				result.append('0');
			} else {
				result.append(i == 0 ? value / threshold : (value / threshold) % 10);
			}

			threshold = threshold / 10;
		}
		return result.toString();
	}
}
