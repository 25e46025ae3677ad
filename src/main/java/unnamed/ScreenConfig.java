/*
 * Mutable static screen size, panel height and small monospace font read through the class.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class ScreenConfig {
	public static int screenWidth = 320;
	
	public static int screenHeight = 240;
	
	public static int panelHeight = 80;
	
	public static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
