package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.Background: the common type of the
 * backgrounds in de.belrovo.polish.ui.backgrounds. No background is painted.
 */
public abstract class Background {
}
