/*
 * A ChoiceGroup whose append and set wrap each entry in a CustomChoiceItem, so that focusing an
 * entry updates its screen's title. These entries are always IMPLICIT, whatever choiceType the
 * group itself was built with.
 */
package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.Style;

public class CustomChoiceGroup extends ChoiceGroup {

	public CustomChoiceGroup(String label, int choiceType) {
		super(label, choiceType);
	}

	public CustomChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements, Style style, boolean allowImplicit) {
		// The item list is built by the inherited buildChoiceItems before the superclass
		// constructor runs.
		super(label, choiceType, buildChoiceItems(stringElements, imageElements, choiceType, style), style, allowImplicit);
	}
	
	public int append(String itemName, Image icon, Style style) {
		CustomChoiceItem choice = new CustomChoiceItem(itemName, icon, Choice.IMPLICIT, style);
		return super.append(choice, style);
	}
	
	public void set(int index, String itemName, Image icon, Style style) {
		CustomChoiceItem choice = new CustomChoiceItem(itemName, icon, Choice.IMPLICIT, style);
		super.set(index, choice, style);
	}

}
