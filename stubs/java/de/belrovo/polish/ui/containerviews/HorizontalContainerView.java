package de.belrovo.polish.ui.containerviews;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.containerviews.HorizontalContainerView:
 * a container view (how a screen lays out its items)
 * named by the generated StyleSheet. Only the instance is kept in a style; nothing is drawn.
 */
public class HorizontalContainerView {

	public HorizontalContainerView() {
	}
}
