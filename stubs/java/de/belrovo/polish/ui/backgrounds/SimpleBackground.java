package de.belrovo.polish.ui.backgrounds;

import de.belrovo.polish.ui.Background;
import de.belrovo.polish.ui.Color;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.backgrounds.SimpleBackground:
 * a plain colour background.
 * It only keeps what it is given; nothing is painted.
 */
public class SimpleBackground extends Background {
	final Color color;

	public SimpleBackground(Color color) {
		this.color = color;
	}
}
