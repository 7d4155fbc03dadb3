package de.belrovo.polish.android.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.lcdui.Graphics (MIDP
 * javax.microedition.lcdui.Graphics): draws on a mutable Image through an Android Canvas. Anchors
 * are MIDP's (LEFT 4, TOP 16, HCENTER 1, VCENTER 2, RIGHT 8, BOTTOM 32).
 */
public class Graphics {

	public static final int LEFT = 4;
	public static final int TOP = 16;
	private static final int HCENTER = 1;
	private static final int VCENTER = 2;
	private static final int RIGHT = 8;
	private static final int BOTTOM = 32;

	private final Canvas canvas;
	private final int unclipped;

	Graphics(Bitmap bitmap) {
		canvas = new Canvas(bitmap);
		unclipped = canvas.save();
	}

	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(unclipped);
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	}

	public void drawImage(Image image, int x, int y, int anchor) {
		if (anchor == 0) {
			anchor = LEFT | TOP;
		}
		if ((anchor & HCENTER) != 0) {
			x -= image.getWidth() / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= image.getWidth();
		}
		if ((anchor & VCENTER) != 0) {
			y -= image.getHeight() / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y -= image.getHeight();
		}
		canvas.drawBitmap(image.getBitmap(), x, y, null);
	}
}
