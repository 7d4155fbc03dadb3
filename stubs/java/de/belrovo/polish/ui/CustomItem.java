package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Graphics;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.CustomItem: an item that paints
 * itself. Nothing is painted on the plain Android screen, so paint and the size hooks are never
 * called by the stand-in; subclasses provide them.
 */
public abstract class CustomItem extends Item {

	protected CustomItem(String label, Style style) {
		super(label, style);
	}

	protected abstract void paint(Graphics g, int width, int height);

	protected abstract int getMinContentWidth();

	protected abstract int getMinContentHeight();

	protected abstract int getPrefContentWidth(int availableHeight);

	protected abstract int getPrefContentHeight(int availableWidth);
}
