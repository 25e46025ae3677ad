package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the SMS billing SDK, which is not to be had: it only answers the order data the
 * purchase screen asks for (the SMS text and the number to send it to). It charges nothing and
 * never says a purchase is paid: that is up to the SMS sending, which fails in the emulator.
 */
public final class Bootstrap {

	private static final String NUMBER = "10660000";

	public Bootstrap(MIDlet midlet) {
	}

	/** 1: the order data comes per purchase from getOrderInfo(type, gameId) */
	public static int getStyle() {
		return 1;
	}

	/** for style 0: the text's head and the number */
	public static String[] getOrderInfo(int type) {
		return new String[] {"HD" + type, NUMBER};
	}

	public static String getCodeA() {
		return "A0";
	}

	public static String getCodeB() {
		return "B0";
	}

	public static String getCodeC() {
		return "C0";
	}

	public static String getCodeD() {
		return "D0";
	}

	public static String getCodeE() {
		return "E0";
	}

	/** the SMS text and the number for purchase row type (1..3) of game gameId */
	public String[] getOrderInfo(int type, int gameId) {
		return new String[] {"HD " + gameId + " 00" + type, NUMBER};
	}
}
