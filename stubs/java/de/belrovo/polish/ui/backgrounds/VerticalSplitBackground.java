package de.belrovo.polish.ui.backgrounds;

import de.belrovo.polish.ui.Background;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.backgrounds.VerticalSplitBackground:
 * a background of two colours, one above the other.
 * It only keeps what it is given; nothing is painted.
 */
public class VerticalSplitBackground extends Background {
	final int topColor;
	final int bottomColor;
	final int splitPosition;

	public VerticalSplitBackground(int topColor, int bottomColor, int splitPosition) {
		this.topColor = topColor;
		this.bottomColor = bottomColor;
		this.splitPosition = splitPosition;
	}
}
