package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.StringItem: a text with an optional
 * label. Display shows label and text; an item with a default command (a hyperlink) can be
 * tapped.
 */
public class StringItem extends Item {
	protected String text;
	final int appearanceMode;

	public StringItem(String label, String text, int appearanceMode) {
		this(label, text, appearanceMode, null);
	}

	public StringItem(String label, String text, int appearanceMode, Style style) {
		super(label, style);
		this.text = text;
		this.appearanceMode = appearanceMode;
	}

	public StringItem(String label, String text, Style style) {
		this(label, text, 0, style);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		changed();
	}
}
