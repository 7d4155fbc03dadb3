package de.belrovo.polish.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;

/**
 * Stand-in for the missing framework class de.belrovo.polish.xml.XmlPullParser: a pull parser over a
 * Reader, handed on to the XmlPull parser Android ships (android.util.Xml.newPullParser) in its
 * relaxed mode, so a reply may have several top-level elements, end without closing them, or hold an
 * unknown entity. Events and their numbers are org.xmlpull.v1's: next() gives START_TAG, END_TAG,
 * TEXT and finally END_DOCUMENT. Two differences: at an END_TAG getDepth() is the depth after leaving
 * the element (the enclosing element's depth), and getAttributeValue takes the attribute name only.
 * A read error or an input the parser cannot recover from ends next() with an unchecked
 * IllegalStateException.
 */
public class XmlPullParser {

	public static final int END_DOCUMENT = org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
	public static final int START_TAG = org.xmlpull.v1.XmlPullParser.START_TAG;
	public static final int TEXT = org.xmlpull.v1.XmlPullParser.TEXT;

	private static final String FEATURE_RELAXED = "http://xmlpull.org/v1/doc/features.html#relaxed";

	private final org.xmlpull.v1.XmlPullParser parser;
	private int type = org.xmlpull.v1.XmlPullParser.START_DOCUMENT;

	public XmlPullParser(Reader reader) {
		parser = Xml.newPullParser();
		try {
			parser.setFeature(FEATURE_RELAXED, true);
			parser.setInput(reader);
		} catch (XmlPullParserException e) {
			throw new IllegalStateException("cannot set up the XML parser: " + e.getMessage());
		}
	}

	/**
	 * @return the next event: START_TAG, END_TAG (3), TEXT, or END_DOCUMENT at the end of the input
	 */
	public int next() {
		if (type == END_DOCUMENT) {
			return type;
		}
		try {
			type = parser.next();
		} catch (XmlPullParserException e) {
			throw new IllegalStateException("XML parse error: " + e.getMessage());
		} catch (IOException e) {
			throw new IllegalStateException("XML read error: " + e);
		}
		return type;
	}

	public int getType() {
		return type;
	}

	/**
	 * @return the number of open elements: at a START_TAG including it, at an END_TAG without it
	 */
	public int getDepth() {
		int depth = parser.getDepth();
		return (type == org.xmlpull.v1.XmlPullParser.END_TAG) ? depth - 1 : depth;
	}

	/**
	 * @return the element name at a START_TAG or END_TAG, null otherwise
	 */
	public String getName() {
		return parser.getName();
	}

	/**
	 * @return the text at a TEXT event (entities resolved), null at a tag
	 */
	public String getText() {
		return parser.getText();
	}

	/**
	 * @return the number of attributes of the current START_TAG, 0 at any other event
	 */
	public int getAttributeCount() {
		return Math.max(0, parser.getAttributeCount());
	}

	/**
	 * @return the value of the named attribute of the current START_TAG, or null if it has none
	 */
	public String getAttributeValue(String name) {
		return parser.getAttributeValue(null, name);
	}
}
