/*
 * A menu entry holding text, placed at 0,0 and drawn by the handler as a button.
 */
package gameEngine;

public class MenuItem extends Widget {

	public String text;
	public int scrollOffset = 0;

	public MenuItem(int id, String text, UiHandler manager) {
		super(id, 0, 0, manager);
		this.text = text;
	}

	public void draw() {
		manager.drawButton(this);
	}
}
