package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Image;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.IconCustomItem: a text beside an
 * icon. Display shows its text; the icon is only kept.
 */
public class IconCustomItem extends Item {
	final String text;
	final Image image;

	public IconCustomItem(String label, String text, Image image, Style style) {
		super(label, style);
		this.text = text;
		this.image = image;
	}
}
