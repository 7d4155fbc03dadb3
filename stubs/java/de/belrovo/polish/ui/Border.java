package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.Border: the common type of the
 * borders in de.belrovo.polish.ui.borders. No border is painted.
 */
public abstract class Border {
}
