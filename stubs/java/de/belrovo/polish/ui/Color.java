package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.Color: a colour value of the
 * generated StyleSheet. It only keeps what it is given; nothing is painted.
 */
public class Color {
	final int rgb;
	final boolean isDynamic;

	public Color(int rgb, boolean isDynamic) {
		this.rgb = rgb;
		this.isDynamic = isDynamic;
	}
}
