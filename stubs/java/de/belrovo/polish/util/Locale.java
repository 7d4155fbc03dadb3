package de.belrovo.polish.util;

/**
 * Stand-in for the missing framework class de.belrovo.polish.util.Locale: the translation table
 * behind the keys is not part of the project, so it holds no text. A message is its arguments in
 * order, joined by one space (null arguments left out).
 */
public final class Locale {

	private Locale() {
	}

	public static String get(int key, String[] args) {
		StringBuffer text = new StringBuffer();
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (args[i] != null) {
					if (text.length() > 0) {
						text.append(' ');
					}
					text.append(args[i]);
				}
			}
		}
		return text.toString();
	}
}
