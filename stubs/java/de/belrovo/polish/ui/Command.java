package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.Command: a labelled command with
 * the MIDP type numbers. Display shows each command of the current screen as a button carrying
 * its label. Commands are compared by identity.
 */
public class Command {
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;

	private final String label;
	final int commandType;
	final int priority;

	public Command(String label, int commandType, int priority) {
		this.label = label;
		this.commandType = commandType;
		this.priority = priority;
	}

	public String getLabel() {
		return label;
	}
}
