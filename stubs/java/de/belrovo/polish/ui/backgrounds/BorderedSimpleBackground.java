package de.belrovo.polish.ui.backgrounds;

import de.belrovo.polish.ui.Background;
import de.belrovo.polish.ui.Color;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.backgrounds.BorderedSimpleBackground:
 * a colour background with a border.
 * It only keeps what it is given; nothing is painted.
 */
public class BorderedSimpleBackground extends Background {
	final Color color;
	final Color borderColor;
	final int borderWidth;

	public BorderedSimpleBackground(Color color, Color borderColor, int borderWidth) {
		this.color = color;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
	}
}
