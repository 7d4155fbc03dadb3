package de.belrovo.polish.android.lcdui;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.lcdui.Font (MIDP
 * javax.microedition.lcdui.Font): only keeps the face, style and size it is asked for; nothing is
 * drawn with it.
 */
public class Font {

	private final int face;
	private final int style;
	private final int size;

	private Font(int face, int style, int size) {
		this.face = face;
		this.style = style;
		this.size = size;
	}

	/**
	 * @param face MIDP face: 0 system, 32 monospace, 64 proportional
	 * @param style MIDP style bits: 0 plain, 1 bold, 2 italic, 4 underlined
	 * @param size MIDP size: 0 medium, 8 small, 16 large
	 */
	public static Font getFont(int face, int style, int size) {
		if ((face != 0 && face != 32 && face != 64) || (style & ~7) != 0 || (size != 0 && size != 8 && size != 16)) {
			throw new IllegalArgumentException("bad font " + face + "/" + style + "/" + size);
		}
		return new Font(face, style, size);
	}
}
