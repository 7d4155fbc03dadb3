package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.ListItem: a row of entries (the
 * project's icon buttons) inside a Form. Display shows each entry as a row; a tap makes it the
 * focused entry and fires its default command.
 */
public class ListItem extends Container {

	public ListItem(String label) {
		super(label, null);
	}

	public ListItem(String label, Style style) {
		super(label, style);
	}

	public void append(Item item) {
		add(item);
	}

	public int getFocusedIndex() {
		return focusedIndex;
	}
}
