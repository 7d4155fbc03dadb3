package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Image;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.ChoiceItem: one entry of a List,
 * ListItem or ChoiceGroup, with its choice type and selection. Display shows it as a row that can
 * be tapped, with a check box when its type is Choice.MULTIPLE. Its text stays readable through
 * getText and List.getString when it is hidden with setTextVisible(false).
 */
public class ChoiceItem extends StringItem {
	public boolean isSelected;
	final int choiceType;
	final Image image;
	Image plainImage;
	Image selectedImage;
	boolean textVisible = true;

	public ChoiceItem(String text, Image image, int choiceType) {
		this(text, image, choiceType, null);
	}

	public ChoiceItem(String text, Image image, int choiceType, Style style) {
		super(null, text, style);
		this.image = image;
		this.choiceType = choiceType;
	}

	public Image getPlainImage() {
		return plainImage;
	}

	public void setPlainImage(Image image) {
		plainImage = image;
	}

	public void setSelectedImage(Image image) {
		selectedImage = image;
	}

	public void select(boolean select) {
		isSelected = select;
		changed();
	}

	public void setTextVisible(boolean visible) {
		textVisible = visible;
	}
}
