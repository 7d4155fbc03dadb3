package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

/**
 * <p>Presents a list of choices.</p>
 * <p>Lists are used to present a list of several items to the user. You can specify the behaviour
 * of a list using the Choice.IMPLICIT, Choice.EXCLUSIVE and Choice.MULTIPLE types.</p>
 */

public class Filtered extends CustomFilteredList {

	/**
	 * Compared against filterMode. Any other mode matches the filter anywhere in the text.
	 */
	private static final int FILTER_STARTS_WITH=0;
	private StringItem noContact;

	/**
	 * Creates a new list.
	 * @param title the title of the list
	 * @param listType the type of list, either Choice.IMPLICIT, Choice.EXCLUSIVE or Choice.MULTIPLE
	 * @param style the style for the list
	 */
	public Filtered(String title, int listType, Style style)
	{
		super(title, listType, style);
	}

	/**
	 * Creates a new list.
	 * @param title the title of the list
	 * @param listType the type of list, either Choice.IMPLICIT, Choice.EXCLUSIVE or Choice.MULTIPLE
	 */
	public Filtered(String title, int listType)
	{
		super(title, listType);
	}
	
	public void itemStateChanged(Item src)
	{
		super.itemStateChanged(src);
		// When filtering leaves exactly one item in the container, a notice naming the filter text
		// is appended after it.
		if (this.container.getItems().length == 1)
		{
			this.noContact = new StringItem("","No contacts starting with "+lastFilterText, StyleSheet.commandinactiveStyle);
			this.container.add(this.noContact);
		}
	}
		
	/**
	 * The filter arrives in lower case and the item text is lowered before comparing. Filter "an"
	 * matches "Anna" in starts-with mode and "Joan" only in the other mode. Selected items in
	 * radio lists always stay visible.
	 */
	protected boolean matches(String lowerCaseFilter, ChoiceItem item, boolean isRadioType) {
		// Items without an image always match
		if (item.getPlainImage() != null)
		{
			if	(!isRadioType || !item.isSelected)
			{
				if(this.filterMode == FILTER_STARTS_WITH) {
					return item.getText().toLowerCase().startsWith(lowerCaseFilter);
				} else {
					return (item.getText().toLowerCase().indexOf(lowerCaseFilter) != -1);
				}
			}			
		}
		return true;
		
	}

}
