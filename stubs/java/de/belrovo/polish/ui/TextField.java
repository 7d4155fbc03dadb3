package de.belrovo.polish.ui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.ui.TextField: an editable text with
 * the MIDP constraint numbers. Display shows it as an EditText (its label as hint, at most maxSize
 * characters, digits only for NUMERIC) whose typing updates the text. The text is never null.
 */
public class TextField extends StringItem {
	public static final int ANY = 0;
	public static final int NUMERIC = 2;
	public static final int NON_PREDICTIVE = 0x80000;

	final int maxSize;
	final int constraints;
	String helpText;

	public TextField(String label, String text, int maxSize, int constraints) {
		this(label, text, maxSize, constraints, null);
	}

	public TextField(String label, String text, int maxSize, int constraints, Style style) {
		super(label, (text == null) ? "" : text, style);
		this.maxSize = maxSize;
		this.constraints = constraints;
	}

	public String getString() {
		return text;
	}

	public void setText(String text) {
		super.setText((text == null) ? "" : text);
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}
}
