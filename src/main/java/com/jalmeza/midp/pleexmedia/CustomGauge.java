/*
 * A Gauge whose focus override skips the superclass focus handling.
 */
package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.ui.Gauge;
import de.belrovo.polish.ui.Style;

public class CustomGauge extends Gauge {

	public CustomGauge(String label, boolean interactive, int maxValue,
			int initialValue) {
		super(label, interactive, maxValue, initialValue);
	}

	public CustomGauge(String label, boolean interactive, int maxValue,
			int initialValue, Style style) {
		super(label, interactive, maxValue, initialValue, style);
	}
	
	/**
	 * Hands back the given style without calling super.focus.
	 */
	protected Style focus(Style newStyle, int direction) {
		return newStyle;
	}

}
