package de.belrovo.polish.ui.borders;

import de.belrovo.polish.ui.Border;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.borders.TopBorder:
 * a border along the top.
 * It only keeps what it is given; nothing is painted.
 */
public class TopBorder extends Border {
	final int color;
	final int width;

	public TopBorder(int color, int width) {
		this.color = color;
		this.width = width;
	}
}
