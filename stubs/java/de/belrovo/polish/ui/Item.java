package de.belrovo.polish.ui;

import java.util.Vector;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.Item: the base of everything a
 * Form, List or ListItem holds. It keeps its label, style, commands, default command and item
 * listener. Display shows it as a plain Android view; a tap focuses it and fires its default
 * command at its ItemCommandListener.
 */
public abstract class Item {
	public static final int HYPERLINK = 1;
	public static final int LAYOUT_CENTER = 3;

	/** The screen holding this item directly, or null (nested items reach it through parent). */
	Screen screen;
	/** The ListItem or ChoiceGroup holding this item, or null for a screen's own items. */
	Item parent;
	String cssSelector;
	/** True while the item is on the screen that Display shows. */
	protected boolean isShown;
	String label;
	Style style;
	boolean accessible = true;
	Command defaultCommand;
	final Vector commands = new Vector();
	ItemCommandListener itemCommandListener;

	Item(String label, Style style) {
		this.label = label;
		this.style = style;
	}

	/**
	 * The selector of an item that has none: its lower-cased class name.
	 */
	String createCssSelector() {
		return getClass().getSimpleName().toLowerCase();
	}

	public Screen getScreen() {
		if (screen != null) {
			return screen;
		}
		return (parent == null) ? null : parent.getScreen();
	}

	public void addCommand(Command cmd) {
		if (!commands.contains(cmd)) {
			commands.addElement(cmd);
		}
		changed();
	}

	/**
	 * The command fired when the item is tapped; it is also added to the item's commands.
	 */
	public void setDefaultCommand(Command cmd) {
		defaultCommand = cmd;
		if (cmd != null) {
			addCommand(cmd);
		} else {
			changed();
		}
	}

	public void setItemCommandListener(ItemCommandListener listener) {
		itemCommandListener = listener;
	}

	public void repaint() {
		changed();
	}

	public void onScreenSizeChanged(int screenWidth, int screenHeight) {
	}

	/**
	 * Takes the focused style (when one is given) and returns the style held before, which
	 * defocus gets back.
	 */
	protected Style focus(Style newStyle, int direction) {
		Style original = style;
		if (newStyle != null) {
			style = newStyle;
		}
		return original;
	}

	protected void defocus(Style originalStyle) {
		style = originalStyle;
	}

	/**
	 * Fires the default command at the item listener, as a tap does.
	 */
	void fireDefaultCommand() {
		Command cmd = defaultCommand;
		ItemCommandListener listener = itemCommandListener;
		if (cmd != null && listener != null) {
			listener.commandAction(cmd, this);
		}
	}

	/**
	 * Asks Display to show the item's screen again when that screen is the current one.
	 */
	void changed() {
		Screen s = getScreen();
		if (s != null) {
			s.changed();
		}
	}
}
