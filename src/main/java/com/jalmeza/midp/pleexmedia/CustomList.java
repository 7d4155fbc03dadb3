/*
 * A List that installs a CustomTitleBar as its title. It appends its entries as CustomChoiceItem
 * objects, so the title shows the focused entry's text.
 */
package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.List;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

public class CustomList extends List {

	public CustomList(String title, int listType) {
		super(title, listType);
		CustomTitleBar titleBar = new CustomTitleBar(StyleSheet.titleStyle);
		setTitle(titleBar);
	}

	public CustomList(String title, int listType, Style style) {
		super(title, listType, style);
		CustomTitleBar titleBar = new CustomTitleBar(StyleSheet.titleStyle);
		setTitle(titleBar);
	}
	
	public void setSubTitle(String aText) {
		UiAccess.setSubtitle(this, aText, StyleSheet.subtitleStyle);
	}
	
	public int append(String itemName, Image itemIcon, Style style) {
		CustomChoiceItem item = new CustomChoiceItem(itemName, itemIcon, Choice.IMPLICIT, style);
		// Returns the new entry's index as given by List.append; the style goes to the item
		// itself.
		return super.append(item);
	}
	
}
