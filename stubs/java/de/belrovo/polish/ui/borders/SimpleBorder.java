package de.belrovo.polish.ui.borders;

import de.belrovo.polish.ui.Border;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.borders.SimpleBorder:
 * a border on all sides.
 * It only keeps what it is given; nothing is painted.
 */
public class SimpleBorder extends Border {
	final int color;
	final int width;

	public SimpleBorder(int color, int width) {
		this.color = color;
		this.width = width;
	}
}
