package de.belrovo.polish.ui.backgrounds;

import de.belrovo.polish.ui.Background;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.backgrounds.RoundRectBackground:
 * a round-cornered colour background.
 * It only keeps what it is given; nothing is painted.
 */
public class RoundRectBackground extends Background {
	final int color;
	final int arcWidth;
	final int arcHeight;

	public RoundRectBackground(int color, int arcWidth, int arcHeight) {
		this.color = color;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}
}
