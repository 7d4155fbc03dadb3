package de.belrovo.polish.util;

/**
 * Stand-in for the missing framework class de.belrovo.polish.util.TextUtil: string helpers.
 */
public final class TextUtil {

	private TextUtil() {
	}

	/**
	 * Replaces every occurrence of search in input by replacement, left to right.
	 * @return the new text; null when input is null, input itself when search is null or empty
	 */
	public static String replace(String input, String search, String replacement) {
		if (input == null || search == null || search.length() == 0) {
			return input;
		}
		return input.replace(search, replacement == null ? "" : replacement);
	}
}
