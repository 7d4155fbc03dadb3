package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.ui.FilteredList;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

/**
 * Replaces the default title with a CustomTitleBar, which animates during file transfers.
 */
public class CustomFilteredList extends FilteredList {

	public CustomFilteredList(String title, int listType) {
		super(title, listType);
		CustomTitleBar _title_ = new CustomTitleBar(StyleSheet.titleStyle);
		setTitle(_title_);
	}

	public CustomFilteredList(String title, int listType, Style style) {
		super(title, listType, style);
		CustomTitleBar _title_ = new CustomTitleBar(StyleSheet.titleStyle);
		setTitle(_title_);
	}
}
