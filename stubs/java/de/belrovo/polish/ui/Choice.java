package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.ui.Choice: the MIDP choice types.
 */
public interface Choice {
	int EXCLUSIVE = 1;
	int MULTIPLE = 2;
	int IMPLICIT = 3;
}
