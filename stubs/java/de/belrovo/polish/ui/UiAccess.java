package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.UiAccess: static access to screen
 * and item settings. Display shows a screen's subtitle under its title; an item that is not
 * accessible cannot be tapped.
 */
public final class UiAccess {

	private UiAccess() {
	}

	public static void setSubtitle(Screen screen, String text, Style style) {
		screen.subtitle = text;
		screen.subtitleStyle = style;
		screen.changed();
	}

	public static void setFocusInSubtitle(Screen screen, boolean focusInSubtitle) {
		screen.focusInSubtitle = focusInSubtitle;
	}

	public static void setAccessible(Item item, boolean accessible) {
		item.accessible = accessible;
		item.changed();
	}
}
