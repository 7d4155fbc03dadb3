package de.belrovo.polish.ui.itemviews;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.itemviews.FadeInItemView:
 * an item view (how an item is shown)
 * named by the generated StyleSheet. Only the instance is kept in a style; nothing is drawn.
 */
public class FadeInItemView {

	public FadeInItemView() {
	}
}
