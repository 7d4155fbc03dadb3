/*
 * A FilteredList that replaces its title with a CustomTitleBar in titleStyle, so the transfer
 * animation also shows on this screen. Each construction registers one more bar in that class's
 * static list.
 */
package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.ui.FilteredList;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

public class CustomFilteredList extends FilteredList {

	public CustomFilteredList(String title, int listType) {
		super(title, listType);
		CustomTitleBar titleBar = new CustomTitleBar(StyleSheet.titleStyle);
		setTitle(titleBar);
	}

	public CustomFilteredList(String title, int listType, Style style) {
		super(title, listType, style);
		CustomTitleBar titleBar = new CustomTitleBar(StyleSheet.titleStyle);
		setTitle(titleBar);
	}
}
