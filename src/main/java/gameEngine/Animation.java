package gameEngine;

/**
 * Counts frames: the handler hears of each new frame (1) and of the last one (0).
 */
public class Animation extends Widget {

	public int frame = 0;
	public int frameCount;

	public Animation(int id, int frameCount, int x, int y, UiHandler manager) {
		super(id, x, y, manager);
		this.frameCount = frameCount;
	}

	public void update() {
		if (frame >= frameCount) {
			return;
		}
		frame++;
		if (frame < frameCount) {
			manager.onCommand(this, 1);
		} else {
			manager.onCommand(this, 0);
		}
	}

	public void draw() {
		manager.drawSplash(this);
	}
}
