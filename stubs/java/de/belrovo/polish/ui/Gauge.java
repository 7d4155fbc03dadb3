package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.Gauge: a progress value between 0
 * and a maximum. Display shows its label.
 */
public class Gauge extends Item {
	final boolean interactive;
	int maxValue;
	int value;

	public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
		this(label, interactive, maxValue, initialValue, null);
	}

	public Gauge(String label, boolean interactive, int maxValue, int initialValue, Style style) {
		super(label, style);
		this.interactive = interactive;
		this.maxValue = maxValue;
		this.value = initialValue;
	}
}
