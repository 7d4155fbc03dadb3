/*
 * Base Form that installs a CustomTitleBar as its title. It adds a subtitle setter and two empty
 * focus hooks that subclasses may override.
 */
package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

public class CustomForm extends Form {

	public CustomForm(String title) {
		super(title);
		CustomTitleBar titleBar = new CustomTitleBar(StyleSheet.titleStyle);
		setTitle(titleBar);
	}
	
	public CustomForm(String title, Style style) {
		super(title, style);
		CustomTitleBar titleBar = new CustomTitleBar(StyleSheet.titleStyle);
		setTitle(titleBar);
	}
	
	public void setSubTitle(String aText) {
		UiAccess.setSubtitle(this, aText, StyleSheet.subtitleStyle);
	}

	/**
	 * Called by CustomChoiceItem.focus when one of its items on this form gains focus.
	 */
	public void itemFocused(ChoiceItem item) {
	}
	
	public void itemDeFocused(ChoiceItem item) {
	}
}
