package de.belrovo.polish.ui;

import java.util.Vector;

/**
 * Stand-in for the framework's item container, the type of Screen.container (the project never
 * writes its name): the items a screen shows, in order, or the entries of a ListItem or
 * ChoiceGroup. The same item may be held more than once.
 */
public class Container extends Item {
	private final Vector items = new Vector();
	/** Position of the entry last tapped or focused, or -1. */
	int focusedIndex = -1;

	Container(String label, Style style) {
		super(label, style);
	}

	public Item[] getItems() {
		synchronized (items) {
			Item[] result = new Item[items.size()];
			items.copyInto(result);
			return result;
		}
	}

	public void add(Item item) {
		adopt(item);
		items.addElement(item);
		changed();
	}

	void set(int position, Item item) {
		adopt(item);
		items.setElementAt(item, position);
		changed();
	}

	void clear() {
		items.removeAllElements();
		focusedIndex = -1;
		changed();
	}

	int size() {
		return items.size();
	}

	Item get(int position) {
		return (position >= 0 && position < items.size()) ? (Item) items.elementAt(position) : null;
	}

	/**
	 * A screen's own items belong to the screen; a nested container's entries to the container.
	 */
	private void adopt(Item item) {
		if (screen != null && screen.container == this) {
			item.screen = screen;
			item.parent = null;
		} else {
			item.parent = this;
		}
	}

	/**
	 * A tap on the entry at the given position: the container takes the screen's focus, the entry
	 * its own, and the entry's default command goes to its listener.
	 */
	void entryActivated(int position, Item entry) {
		Screen s = getScreen();
		if (s != null) {
			Item[] top = s.container.getItems();
			for (int i = 0; i < top.length; i++) {
				if (top[i] == this) {
					s.focusAt(i, this);
					break;
				}
			}
		}
		focusedIndex = position;
		entry.fireDefaultCommand();
	}
}
