package de.belrovo.polish.ui.borders;

import de.belrovo.polish.ui.Border;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.borders.RoundRectBorder:
 * a round-cornered border.
 * It only keeps what it is given; nothing is painted.
 */
public class RoundRectBorder extends Border {
	final int color;
	final int width;
	final int arcWidth;
	final int arcHeight;

	public RoundRectBorder(int color, int width, int arcWidth, int arcHeight) {
		this.color = color;
		this.width = width;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}
}
