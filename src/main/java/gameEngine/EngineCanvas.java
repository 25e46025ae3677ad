package gameEngine;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The full screen canvas: it holds the scenes, runs the current one at a steady frame rate and
 * hands it the keys.
 */
public abstract class EngineCanvas extends Canvas implements Runnable {

	/** milliseconds a frame */
	public static final int FRAME_PERIOD = 80;

	public Scene currentScene;
	public boolean exitRequested = false;
	/** frames left to show the current message */
	public int messageTimer = 0;
	private Vector scenes = new Vector();

	public Scene getScene(int id) {
		for (int i = 0; i < scenes.size(); i++) {
			Scene scene = (Scene) scenes.elementAt(i);
			if (scene.id == id) {
				return scene;
			}
		}
		return null;
	}

	public void addScene(Scene scene) {
		scenes.addElement(scene);
	}

	public void resetKeys() {
		KeyState.clear();
	}

	public void keyPressed(int keyCode) {
		KeyState.press(keyCode);
	}

	public void run() {
		while (!exitRequested) {
			long start = System.currentTimeMillis();
			try {
				// while hidden (a call, another screen) the game stands still
				if (isShown()) {
					currentScene.update();
					if (messageTimer > 0) {
						messageTimer--;
					}
					repaint();
					serviceRepaints();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			long rest = FRAME_PERIOD - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
		MainMIDlet.instance.notifyDestroyed();
	}
}
