package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.ui.ItemCommandListener: told when
 * a command of an item is chosen, e.g. its default command when the item is tapped.
 */
public interface ItemCommandListener {
	void commandAction(Command c, Item item);
}
