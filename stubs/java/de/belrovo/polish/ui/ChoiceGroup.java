package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Image;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.ChoiceGroup: a group of
 * ChoiceItems inside a Form. A tap on an entry selects it (EXCLUSIVE), toggles it (MULTIPLE) or
 * fires its default command (IMPLICIT).
 */
public class ChoiceGroup extends Container implements Choice {
	final int choiceType;

	public ChoiceGroup(String label, int choiceType) {
		super(label, null);
		this.choiceType = choiceType;
	}

	public ChoiceGroup(String label, int choiceType, ChoiceItem[] items, Style style, boolean allowImplicit) {
		super(label, style);
		this.choiceType = choiceType;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				add(items[i]);
			}
		}
	}

	protected static ChoiceItem[] buildChoiceItems(String[] texts, Image[] images, int choiceType, Style style) {
		ChoiceItem[] items = new ChoiceItem[(texts == null) ? 0 : texts.length];
		for (int i = 0; i < items.length; i++) {
			Image image = (images != null && i < images.length) ? images[i] : null;
			items[i] = new ChoiceItem(texts[i], image, choiceType, style);
		}
		return items;
	}

	public int append(ChoiceItem item, Style style) {
		if (style != null) {
			item.style = style;
		}
		add(item);
		return size() - 1;
	}

	public void set(int index, ChoiceItem item, Style style) {
		if (style != null) {
			item.style = style;
		}
		set(index, item);
	}

	public void deleteAll() {
		clear();
	}

	/**
	 * The selected entry of an EXCLUSIVE group, else the focused one; -1 for MULTIPLE, as in MIDP.
	 */
	public int getSelectedIndex() {
		if (choiceType == MULTIPLE) {
			return -1;
		}
		Item[] items = getItems();
		if (choiceType == EXCLUSIVE) {
			for (int i = 0; i < items.length; i++) {
				if (((ChoiceItem) items[i]).isSelected) {
					return i;
				}
			}
			return -1;
		}
		return focusedIndex;
	}

	public String getString(int index) {
		return ((ChoiceItem) get(index)).getText();
	}

	void entryActivated(int position, Item entry) {
		if (choiceType == EXCLUSIVE) {
			Item[] items = getItems();
			for (int i = 0; i < items.length; i++) {
				((ChoiceItem) items[i]).isSelected = (i == position);
			}
			changed();
		} else if (choiceType == MULTIPLE) {
			ChoiceItem choice = (ChoiceItem) entry;
			choice.select(!choice.isSelected);
		}
		super.entryActivated(position, entry);
	}
}
