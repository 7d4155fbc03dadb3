/*
 * A ChoiceItem that, on gaining focus, copies its text into the title of the screen it sits on. On
 * a CustomForm it also calls the itemFocused and itemDeFocused hooks, letting that form react to
 * focus changes.
 */
package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Screen;
import de.belrovo.polish.ui.Style;

public class CustomChoiceItem extends ChoiceItem {

	public CustomChoiceItem(String text, Image image, int choiceType) {
		super(text, image, choiceType);
	}
	
	public CustomChoiceItem(String text, Image image, int choiceType, Style style) {
		super(text, image, choiceType, style);
	}
	
	public Style focus(Style newStyle, int direction) {
		Screen myScreen = getScreen();
		// Needs both the screen and the item to be shown, so focus given during the setup of a
		// hidden screen leaves its title unchanged.
		if(myScreen.isShown() && isShown) {
			if(myScreen instanceof CustomForm) {
					((CustomForm)myScreen).setTitle(text);
					((CustomForm)myScreen).itemFocused(this);
			} else if(myScreen instanceof CustomList) {
					((CustomList)myScreen).setTitle(text);
			}
		}
		return super.focus(newStyle, direction);
	}
	
	public void defocus(Style originalStyle) {
		super.defocus(originalStyle);
		// Unlike focus, the hook runs even when the screen is not shown.
		Screen myScreen = getScreen();
		if(myScreen instanceof CustomForm) {
			((CustomForm)myScreen).itemDeFocused(this);
		}
	}
}
