package gameEngine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet the phone starts: it builds the game's canvas and shows it.
 */
public class MainMIDlet extends MIDlet {

	public static MainMIDlet instance;

	private GameCanvas canvas;

	public MainMIDlet() {
		instance = this;
	}

	protected void startApp() {
		// startApp runs again after every resume, so the canvas and its thread are made only on
		// the first call.
		if (canvas == null) {
			canvas = new GameCanvas();
			canvas.start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
