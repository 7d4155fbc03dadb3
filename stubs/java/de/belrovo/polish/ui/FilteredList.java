package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.FilteredList: a List with a filter
 * text field above it. Display shows the field first; typing in it calls itemStateChanged, which
 * keeps lastFilterText and shows only the entries that matches accepts (all of them for an empty
 * filter). filterMode 0 matches the start of an entry's text, any other value anywhere in it.
 */
public class FilteredList extends List {
	protected TextField filterTextField;
	protected String lastFilterText = "";
	protected int filterMode;

	public FilteredList(String title, int listType) {
		this(title, listType, null);
	}

	public FilteredList(String title, int listType, Style style) {
		super(title, listType, style);
		filterTextField = new TextField(null, "", Integer.MAX_VALUE, TextField.ANY);
		filterTextField.screen = this;
	}

	/**
	 * For the filter field: takes its text as the filter and shows the entries that match.
	 */
	public void itemStateChanged(Item item) {
		if (item != filterTextField) {
			return;
		}
		lastFilterText = filterTextField.getText();
		container.clear();
		for (int i = 0; i < size(); i++) {
			ChoiceItem entry = (ChoiceItem) getItem(i);
			if (isVisible(entry)) {
				container.add(entry);
			}
		}
	}

	protected boolean matches(String lowerCaseFilter, ChoiceItem item, boolean isRadioType) {
		String text = item.getText();
		if (text == null) {
			return false;
		}
		text = text.toLowerCase();
		return (filterMode == 0) ? text.startsWith(lowerCaseFilter) : (text.indexOf(lowerCaseFilter) != -1);
	}

	boolean isVisible(ChoiceItem item) {
		return lastFilterText.length() == 0
				|| matches(lastFilterText.toLowerCase(), item, listType == EXCLUSIVE);
	}

	void textEdited(TextField field) {
		itemStateChanged(field);
	}
}
