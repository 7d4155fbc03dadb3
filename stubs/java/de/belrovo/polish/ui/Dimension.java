package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.Dimension: a length of the
 * generated StyleSheet, in pixels or, when isPercent is true, in percent. It only keeps what it is
 * given.
 */
public class Dimension {
	final int value;
	final boolean isPercent;

	public Dimension(int value, boolean isPercent) {
		this.value = value;
		this.isPercent = isPercent;
	}
}
