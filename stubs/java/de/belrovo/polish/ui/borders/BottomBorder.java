package de.belrovo.polish.ui.borders;

import de.belrovo.polish.ui.Border;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.borders.BottomBorder:
 * a border along the bottom.
 * It only keeps what it is given; nothing is painted.
 */
public class BottomBorder extends Border {
	final int color;
	final int width;

	public BottomBorder(int color, int width) {
		this.color = color;
		this.width = width;
	}
}
