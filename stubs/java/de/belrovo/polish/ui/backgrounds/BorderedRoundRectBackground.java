package de.belrovo.polish.ui.backgrounds;

import de.belrovo.polish.ui.Background;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.backgrounds.BorderedRoundRectBackground:
 * a round-cornered colour background with a border.
 * It only keeps what it is given; nothing is painted.
 */
public class BorderedRoundRectBackground extends Background {
	final int color;
	final int arcWidth;
	final int arcHeight;
	final int borderColor;
	final int borderWidth;

	public BorderedRoundRectBackground(int color, int arcWidth, int arcHeight, int borderColor, int borderWidth) {
		this.color = color;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
	}
}
