package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.ui.CommandListener: told when a
 * command of a screen is chosen.
 */
public interface CommandListener {
	void commandAction(Command c, Displayable d);
}
