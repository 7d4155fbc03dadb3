package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.ui.Displayable: anything that
 * Display.setCurrent can show. It is an interface because the project casts Displayables to its
 * own Activity classes.
 */
public interface Displayable {
}
