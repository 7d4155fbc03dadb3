package de.belrovo.polish.ui.game;

import de.belrovo.polish.android.lcdui.Image;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.game.Sprite: an image cut into
 * frames of the given size. It only keeps what it is given; nothing is painted.
 */
public class Sprite {
	final Image image;
	final int frameWidth;
	final int frameHeight;

	public Sprite(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}
}
