package de.belrovo.polish.ui;

import java.util.Vector;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.List: a screen of ChoiceItems.
 * Indexes count every entry appended; container holds those shown. A tap on an entry focuses it
 * (getSelectedIndex) and fires the entry's default command at its listener when it has one, else
 * the select command (SELECT_COMMAND unless replaced) at the list's CommandListener, as an
 * IMPLICIT list does. Selection (isSelected) is each entry's own, set through ChoiceItem.select.
 */
public class List extends Screen implements Choice {
	public static Command SELECT_COMMAND = new Command("", 1, 0);

	final int listType;
	/** Every entry appended, in order; the same entry may be held more than once. */
	final Vector choices = new Vector();
	private Command selectCommand = SELECT_COMMAND;

	public List(String title, int listType) {
		this(title, listType, null);
	}

	public List(String title, int listType, Style style) {
		super(title, style);
		this.listType = listType;
	}

	public int append(ChoiceItem item) {
		int index;
		synchronized (choices) {
			choices.addElement(item);
			index = choices.size() - 1;
		}
		item.screen = this;
		item.parent = null;
		if (isVisible(item)) {
			container.add(item);
		} else {
			changed();
		}
		return index;
	}

	public void set(int index, ChoiceItem item) {
		int position = positionOf(index);
		choices.setElementAt(item, index);
		item.screen = this;
		item.parent = null;
		if (position >= 0) {
			container.set(position, item);
		}
		if (focusedIndex == index) {
			focusedItem = item;
		}
		changed();
	}

	public Item getItem(int index) {
		return (Item) choices.elementAt(index);
	}

	public void deleteAll() {
		choices.removeAllElements();
		container.clear();
		focusedIndex = -1;
		focusedItem = null;
		changed();
	}

	/**
	 * The focused entry; before any is focused, the first one shown (-1 when none is).
	 */
	public int getSelectedIndex() {
		if (focusedIndex >= 0 && focusedIndex < choices.size()) {
			return focusedIndex;
		}
		Item[] shown = container.getItems();
		for (int i = 0; i < shown.length; i++) {
			int index = indexAt(i, shown);
			if (index >= 0) {
				return index;
			}
		}
		return -1;
	}

	public String getString(int index) {
		return ((ChoiceItem) choices.elementAt(index)).getText();
	}

	public boolean isSelected(int index) {
		return ((ChoiceItem) choices.elementAt(index)).isSelected;
	}

	public int size() {
		return choices.size();
	}

	public void setSelectCommand(Command cmd) {
		selectCommand = cmd;
	}

	/**
	 * Whether an entry is shown; every entry of a plain list is.
	 */
	boolean isVisible(ChoiceItem item) {
		return true;
	}

	Item itemAt(int index) {
		return (index >= 0 && index < choices.size()) ? (Item) choices.elementAt(index) : null;
	}

	void itemActivated(int position, Item item) {
		int index = indexAt(position, container.getItems());
		if (index < 0) {
			return;
		}
		focusAt(index, item);
		if (item.defaultCommand != null && item.itemCommandListener != null) {
			item.fireDefaultCommand();
		} else if (selectCommand != null && commandListener != null) {
			commandListener.commandAction(selectCommand, this);
		}
	}

	/**
	 * The entry index of the item at a position of container (which holds the entries shown, in
	 * order, and possibly other items), or -1 when that item is no entry.
	 */
	private int indexAt(int position, Item[] shown) {
		int index = 0;
		for (int i = 0; i <= position && i < shown.length; i++) {
			if (!(shown[i] instanceof ChoiceItem)) {
				if (i == position) {
					return -1;
				}
				continue;
			}
			while (index < choices.size() && choices.elementAt(index) != shown[i]) {
				index++;
			}
			if (index >= choices.size()) {
				return -1;
			}
			if (i == position) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/**
	 * The position in container of the entry at an index, or -1 when it is not shown.
	 */
	private int positionOf(int index) {
		Item[] shown = container.getItems();
		for (int i = 0; i < shown.length; i++) {
			int at = indexAt(i, shown);
			if (at == index) {
				return i;
			}
			if (at > index) {
				break;
			}
		}
		return -1;
	}
}
