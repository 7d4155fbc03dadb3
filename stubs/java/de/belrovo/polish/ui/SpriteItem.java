package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Graphics;
import de.belrovo.polish.ui.game.Sprite;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.SpriteItem: an item that plays a
 * Sprite's frames. Nothing is painted; animate only steps the frame counter.
 */
public class SpriteItem extends Item {
	final Sprite sprite;
	final long animationInterval;
	final boolean repeat;
	int frame;

	public SpriteItem(String label, Sprite sprite, long animationInterval, int frame, boolean repeat) {
		super(label, null);
		this.sprite = sprite;
		this.animationInterval = animationInterval;
		this.frame = frame;
		this.repeat = repeat;
	}

	public void paint(Graphics g, int width, int height) {
	}

	public boolean animate() {
		frame++;
		return true;
	}
}
