package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {

	static {
		new TextWrapper();
	}

	private TextWrapper() {}

	public static String[] wrap(String toDisplay, int width, Font font) {
		Vector result = new Vector();
		int lines = 0;
		int toDisplayLen = toDisplay.length();
		int charWidth;
		int dispIndex = 0;
		int from;
		boolean found;

		do {
			charWidth = 0;
			found = false;
			from = dispIndex;
			for (; dispIndex < toDisplayLen; dispIndex++) {
				if ((toDisplay.charAt(dispIndex) == '\n') || (toDisplay.charAt(dispIndex) == '^')) {
					dispIndex++;
					found = true;
					break;
				}
				charWidth = charWidth + font.charWidth(toDisplay.charAt(dispIndex));
				if (charWidth > width) {
					break;
				}
			}
 
			lines++;
 
			if (found) {
				result.addElement(toDisplay.substring(from, dispIndex - 1));
			} else {
				result.addElement(toDisplay.substring(from, dispIndex));
			}
		} while (dispIndex < toDisplayLen);

		String text[] = new String[lines];
		result.copyInto(text);
		return text;
	}
}
