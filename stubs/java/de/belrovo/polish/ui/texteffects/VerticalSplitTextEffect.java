package de.belrovo.polish.ui.texteffects;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.texteffects.VerticalSplitTextEffect:
 * a text effect
 * named by the generated StyleSheet. Only the instance is kept in a style; nothing is drawn.
 */
public class VerticalSplitTextEffect {

	public VerticalSplitTextEffect() {
	}
}
