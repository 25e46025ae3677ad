package gameEngine;

/**
 * The last key pressed, until a scene takes it.
 */
public final class KeyState {

	public static boolean hasKey = false;

	private static int key = 0;

	private KeyState() {
	}

	public static void press(int keyCode) {
		key = keyCode;
		hasKey = true;
	}

	public static int getKey() {
		return key;
	}

	public static void clear() {
		hasKey = false;
		key = 0;
	}
}
