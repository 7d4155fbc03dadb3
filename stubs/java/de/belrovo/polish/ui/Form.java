package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.Form: a screen of items in the
 * order appended. Texts are appended as StringItems; a style given with an item becomes its
 * style.
 */
public class Form extends Screen {

	public Form(String title) {
		this(title, null);
	}

	public Form(String title, Style style) {
		super(title, style);
	}

	public int append(Item item) {
		return append(item, null);
	}

	public int append(Item item, Style style) {
		if (style != null) {
			item.style = style;
		}
		container.add(item);
		return container.size() - 1;
	}

	public int append(String text) {
		return append(new StringItem(null, text, 0), null);
	}

	public int append(String text, Style style) {
		return append(new StringItem(null, text, 0), style);
	}

	public void deleteAll() {
		container.clear();
		focusedIndex = -1;
		focusedItem = null;
		changed();
	}
}
