package de.belrovo.polish.ui;

import java.util.Vector;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.Screen: the base of Form and List.
 * It keeps its title, subtitle, items (in container), commands, command listener and focused
 * item. Display shows the current screen on the MidletBridge and shows it again whenever any of
 * these change.
 */
public abstract class Screen implements Displayable {
	String cssSelector;
	/** The items shown, in order (for a FilteredList only those that pass the filter). */
	protected Container container;
	String title;
	Style titleStyle;
	Item titleItem;
	String subtitle;
	Style subtitleStyle;
	boolean focusInSubtitle = true;
	final Style style;
	final Vector commands = new Vector();
	CommandListener commandListener;
	/** Index of the focused item (in the Form's items, or in the List's entries), or -1. */
	int focusedIndex = -1;
	Item focusedItem;
	private Style focusedItemStyle;

	Screen(String title, Style style) {
		this.title = title;
		this.style = style;
		this.cssSelector = (style == null) ? null : style.name;
		container = new Container(null, null);
		container.screen = this;
	}

	/**
	 * True while this is the Display's current screen.
	 */
	public boolean isShown() {
		return Display.isCurrent(this);
	}

	public void setTitle(String title) {
		this.title = title;
		changed();
	}

	public void setTitle(String title, Style style) {
		this.titleStyle = style;
		setTitle(title);
	}

	/**
	 * An item as title; it is attached to this screen but not shown (it only paints), so the text
	 * title stays as it is.
	 */
	public void setTitle(Item item) {
		titleItem = item;
		if (item != null) {
			item.screen = this;
		}
	}

	public void addCommand(Command cmd) {
		if (!commands.contains(cmd)) {
			commands.addElement(cmd);
		}
		changed();
	}

	public void removeCommand(Command cmd) {
		commands.removeElement(cmd);
		changed();
	}

	public void removeAllCommands() {
		commands.removeAllElements();
		changed();
	}

	public void setCommandListener(CommandListener listener) {
		commandListener = listener;
	}

	public void focus(int index) {
		focus(index, false);
	}

	public void focus(int index, boolean force) {
		Item item = itemAt(index);
		if (item != null) {
			focusAt(index, item);
		}
	}

	public Item getCurrentItem() {
		return focusedItem;
	}

	/**
	 * The item at a focus index: for a Form the index of its items.
	 */
	Item itemAt(int index) {
		return container.get(index);
	}

	/**
	 * Moves the focus: the item left gets defocus, the new one focus with the sheet's focused
	 * style.
	 */
	void focusAt(int index, Item item) {
		Item old = focusedItem;
		focusedIndex = index;
		if (old != item) {
			focusedItem = null;
			if (old != null) {
				old.defocus(focusedItemStyle);
			}
			focusedItem = item;
			focusedItemStyle = item.focus(StyleSheet.focusedStyle, 0);
		}
		changed();
	}

	/**
	 * A tap on the item at the given position of container: it takes the focus and its default
	 * command goes to its listener.
	 */
	void itemActivated(int position, Item item) {
		focusAt(position, item);
		item.fireDefaultCommand();
	}

	/**
	 * A command button was tapped.
	 */
	void commandChosen(Command cmd) {
		CommandListener listener = commandListener;
		if (listener != null) {
			listener.commandAction(cmd, this);
		}
	}

	/**
	 * The user changed the text of a field shown on this screen.
	 */
	void textEdited(TextField field) {
	}

	void changed() {
		Display.changed(this);
	}
}
