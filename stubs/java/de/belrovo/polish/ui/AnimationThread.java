package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.AnimationThread. The project only
 * names it as the type of StyleSheet.animationThread, which nothing assigns; nothing is animated.
 */
public class AnimationThread {
}
