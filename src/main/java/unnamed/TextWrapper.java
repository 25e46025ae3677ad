/*
 * Splits text into lines that fit a pixel width in the given Font, breaking at '\n' or '^' and
 * wherever the next character would overflow.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {

	private TextWrapper() {}

	public static String[] wrap(String toDisplay, int width, Font font) {
		Vector result = new Vector();
		int lines = 0;
		int toDisplayLen = toDisplay.length();
		int lineWidth;
		int dispIndex = 0;
		int from;
		boolean found;

		// A break character is consumed but left out of the line, while an overflowing character
		// starts the next line. With width 20 and 8-pixel characters, the widths run 8, 16, then
		// 24 > 20, so the line holds two characters. Empty text yields one empty line.
		do {
			lineWidth = 0;
			found = false;
			from = dispIndex;
			for (; dispIndex < toDisplayLen; dispIndex++) {
				if ((toDisplay.charAt(dispIndex) == '\n') || (toDisplay.charAt(dispIndex) == '^')) {
					dispIndex++;
					found = true;
					break;
				}
				lineWidth = lineWidth + font.charWidth(toDisplay.charAt(dispIndex));
				if (lineWidth > width) {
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
