/*
 * A text widget with a size, anchor, colour and an optional image, drawn by the handler's
 * drawTextItem.
 */
package gameEngine;

import javax.microedition.lcdui.Image;

public class TextLabel extends Widget {

	public String text;
	public Image image;
	public int anchor;
	public int color;

	public TextLabel(int id, int x, int y, int width, int height, String text, Image image, int anchor, int color, int style, UiHandler manager) {
		super(id, x, y, manager);
		this.width = width;
		this.height = height;
		this.text = text;
		this.image = image;
		this.anchor = anchor;
		this.color = color;
	}

	public TextLabel(int id, int x, int y, int width, int height, String text, int anchor, int color, int style, UiHandler manager) {
		// The shorter form passes a null image, so the label carries text only.
		this(id, x, y, width, height, text, null, anchor, color, style, manager);
	}

	public void draw() {
		manager.drawTextItem(this);
	}
}
