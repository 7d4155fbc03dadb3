package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Font;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.Style: a named set of layout,
 * background, border and attributes (parallel arrays of keys and values) built by the generated
 * StyleSheet. It only keeps what it is given; no style is painted.
 */
public class Style {
	public static final Boolean TRUE = Boolean.TRUE;
	public static final Boolean FALSE = Boolean.FALSE;

	final String name;
	final int layout;
	final Background background;
	final Border border;
	final short[] attributeKeys;
	final Object[] attributeValues;
	/** Values of the 18-argument constructor, kept in the order given. */
	final int[] numbers;
	final Font font;
	final Object[] others;

	public Style(String name, int layout, Background background, Border border,
			short[] attributeKeys, Object[] attributeValues) {
		this.name = name;
		this.layout = layout;
		this.background = background;
		this.border = border;
		this.attributeKeys = attributeKeys;
		this.attributeValues = attributeValues;
		this.numbers = null;
		this.font = null;
		this.others = null;
	}

	/**
	 * Twelve numbers, a value, a font and four more values (AlertForm.defaultStyle); only kept.
	 */
	public Style(int n0, int n1, int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9,
			int n10, int n11, Object o0, Font font, Object o1, Object o2, Object o3, Object o4) {
		this.name = null;
		this.layout = 0;
		this.background = null;
		this.border = null;
		this.attributeKeys = null;
		this.attributeValues = null;
		this.numbers = new int[] { n0, n1, n2, n3, n4, n5, n6, n7, n8, n9, n10, n11 };
		this.font = font;
		this.others = new Object[] { o0, o1, o2, o3, o4 };
	}

	/**
	 * Nothing is held beyond the given values, so there is nothing to release.
	 */
	public void releaseResources() {
	}
}
