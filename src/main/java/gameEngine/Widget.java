package gameEngine;

/**
 * A part of a scene: it has an id, a place and a size, and is drawn by the scene's handler.
 */
public class Widget {

	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean visible = true;
	public boolean focused = false;
	protected UiHandler manager;

	public Widget(int id, int x, int y, UiHandler manager) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.manager = manager;
	}

	public void draw() {
	}

	public void update() {
	}
}
