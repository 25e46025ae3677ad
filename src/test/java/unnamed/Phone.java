package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import gameEngine.KeyState;
import gameEngine.MainMIDlet;
import gameEngine.MenuList;
import gameEngine.Scene;
import gameEngine.TextLabel;

/** Starts the game in MicroEmulator with no window, as a phone would, and presses its keys. */
abstract class Phone {

	/**
	 * MIDP game key codes; keyOf maps beat b to -(b + 1).
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	static GameCanvas canvas;

	/** Starts the MIDlet and answers the sound prompt (F1: sound on) up to the main menu. */
	static GameCanvas startToMainMenu() {
		// Headless with the system class loader, so the game's classes and statics are the ones
		// the tests read and set.
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
				"--impl", "org.microemu.cldc.file.FileSystem", "gameEngine.MainMIDlet"});
		waitFor("the canvas", () -> MainMIDlet.instance != null
				&& Display.getDisplay(MainMIDlet.instance).getCurrent() instanceof GameCanvas);
		canvas = (GameCanvas) Display.getDisplay(MainMIDlet.instance).getCurrent();
		waitScene(1);
		press(SOFT1);
		waitScene(2);
		waitFor("the main menu", () -> canvas.currentScene.getWidget(0).visible);
		return canvas;
	}

	/** Presses a key and waits until the game has taken it and drawn a frame. */
	static void press(int key) {
		// keyPressed is called directly. The game clears KeyState.hasKey once it has taken the
		// key, and the sleep lets it draw a frame.
		canvas.keyPressed(key);
		waitFor("key " + key + " taken", () -> !KeyState.hasKey);
		sleep(100);
	}

	static void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	/** From the main menu to the song list (scene 12), through the loading screen. */
	static void newGame() {
		openMainMenuItem(1);
		waitScene(9);
		waitScene(12);
	}

	/** Song list, options and stage with their first choices: the dance starts (scene 10). */
	static DanceGameScreen startDance() {
		press(SOFT1);
		waitScene(11);
		press(SOFT1);
		waitScene(13);
		press(SOFT1);
		waitScene(10);
		return (DanceGameScreen) scene();
	}

	/** The key that hits a beat (0 up, 1 down, 2 left, 3 right), reversed when the round is. */
	static int keyOf(int beat) {
		// Beat 2 gives -3 (LEFT). Reversed, beat 0 becomes 1 and gives -2 (DOWN).
		return -((GameData.reverseControl == 1 ? beat ^ 1 : beat) + 1);
	}

	/** Hits the arrows left in the sequence, then 5 when the countdown reaches frame. */
	static void hitBeatsAt(DanceGameScreen dance, int frame) {
		while (dance.beatIndex < dance.beats.length) {
			press(keyOf(dance.beats[dance.beatIndex]));
		}
		waitFor("countdown " + frame, () -> dance.countdown == frame);
		press(FIRE);
	}

	/** F1 with the SMS held, then the test's own call says it was sent. */
	static void buy(SmsPurchaseScreen screen) {
		// The held send keeps "sending" on screen until onResult(true) reports success; releasing
		// it then lets the refusal come.
		org.microemu.cldc.sms.Connection.hold(true);
		press(SOFT1);
		waitFor("the send", () -> org.microemu.cldc.sms.Connection.text != null);
		assertEquals("发送中，请稍后。", message());
		screen.onResult(true);
		org.microemu.cldc.sms.Connection.hold(false);
		assertTrue(message().startsWith("发送成功！"));
		press(SOFT2);
	}

	static String message() {
		return ((TextLabel) scene().getWidget(6001)).text;
	}

	static Scene scene() {
		return canvas.currentScene;
	}

	static void waitScene(int id) {
		waitFor("scene " + id, () -> canvas.currentScene != null && canvas.currentScene.id == id);
		// Lets the new scene lay out and draw before it is used.
		sleep(200);
	}

	static MenuList list(int id) {
		return (MenuList) scene().getWidget(id);
	}

	/** Opens the main menu's item (1..8, in the menu's order 1 2 3 6 4 5 7 8). */
	static void openMainMenuItem(int itemId) {
		while (list(0).items[list(0).selectedIndex].id != itemId) {
			press(RIGHT);
		}
		press(FIRE);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Each wait fails after 20 s; longer waits are split, as in h_.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Turned unchecked so that the lambdas passed to waitFor can call sleep.
			throw new RuntimeException(e);
		}
	}
}
