/*
 * An image widget placed at x and y with an anchor, drawn by the handler's drawImageItem.
 */
package gameEngine;

import javax.microedition.lcdui.Image;

public class ImageItem extends Widget {

	public Image image;
	public int anchor;

	public ImageItem(int id, int x, int y, Image image, int anchor, UiHandler manager) {
		super(id, x, y, manager);
		this.image = image;
		this.anchor = anchor;
	}

	public void draw() {
		manager.drawImageItem(this);
	}
}
