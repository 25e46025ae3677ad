/*
 * Checks SMS purchasing and the trial lock in name order (a to d), each test starting from the
 * scene and the static GameData state the previous one left. A round is played and F2 opens the
 * purchase screen, scene 15. Sends are held and counted through the SMS Connection's static
 * fields. Test d then checks that the purchases come back from the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import gameEngine.TextLabel;

/** The SMS purchase and the trial lock. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest extends Phone {

	@BeforeClass
	public static void start() {
		startToMainMenu();
		// the tutorial was played in an earlier run
		GameData.tutorialFlags[0] = 1;
		newGame();
	}

	/** Plays a round to its result, then F2: the purchase screen while songs are not bought. */
	private static SmsPurchaseScreen roundThenPurchase() {
		DanceGameScreen dance = startDance();
		// Shortening the song lets the wait for phase 2 end soon.
		GameData.songSeconds = 1;
		waitFor("the result", () -> dance.phase == 2);
		press(SOFT2);
		waitScene(15);
		return (SmsPurchaseScreen) scene();
	}

	@Test
	public void a_aFailedSendCanBeRetriedOrLeft() {
		roundThenPurchase();
		assertTrue(message().startsWith("开启全部音乐"));
		// each send is held until it has started, so that the screen shows it is sending before the refusal comes
		org.microemu.cldc.sms.Connection.hold(true);
		press(SOFT1);
		waitFor("the send", () -> org.microemu.cldc.sms.Connection.sends == 1);
		org.microemu.cldc.sms.Connection.hold(false);
		waitFor("the failure", () -> message().equals("发送失败，请尝试重新发送。"));
		// The order text is built as "HD " + gameId + " 00" + type, so game 153 with row type 1
		// gives "HD 153 001".
		assertEquals("sms://10660000", org.microemu.cldc.sms.Connection.number);
		assertEquals("HD 153 001", org.microemu.cldc.sms.Connection.text);
		org.microemu.cldc.sms.Connection.hold(true);
		press(SOFT1);
		waitFor("the second send", () -> org.microemu.cldc.sms.Connection.sends == 2);
		org.microemu.cldc.sms.Connection.hold(false);
		waitFor("the failure", () -> message().equals("发送失败，请尝试重新发送。"));
		press(SOFT2);
		waitScene(12);
		// Leaving after two failed sends must not mark the songs as bought.
		assertEquals(0, GameData.purchased[0]);
	}

	@Test
	public void b_boughtSongsOpenTheWholeSongList() {
		org.microemu.cldc.sms.Connection.text = null;
		buy(roundThenPurchase());
		waitScene(12);
		assertEquals(1, GameData.purchased[0]);
		press(DOWN, 2);
		assertEquals(2, list(4000).selectedIndex);
		assertEquals("舞曲三", ((TextLabel) scene().getWidget(4002)).text);
	}

	@Test
	public void c_outfitsAreBoughtFromTheMusicLibrary() {
		press(SOFT2);
		waitScene(2);
		openMainMenuItem(2);
		waitScene(16);
		press(DOWN, 3);
		// The text is cleared, so the check below can only pass if this purchase sent a new one.
		org.microemu.cldc.sms.Connection.text = null;
		press(FIRE);
		waitScene(15);
		assertTrue(message().startsWith("开启全部套装"));
		buy((SmsPurchaseScreen) scene());
		waitScene(16);
		// The outfit row is type 3, giving "HD 153 003".
		assertEquals("HD 153 003", org.microemu.cldc.sms.Connection.text);
		assertEquals(1, GameData.purchased[1]);
		press(DOWN, 3);
		press(FIRE);
		// Picking the already-bought row stays in scene 16 and starts a timed message instead of
		// opening scene 15.
		assertEquals(16, scene().id);
		assertTrue(canvas.messageTimer > 0);
	}

	@Test
	public void d_thePurchasesHoldAfterARestartAndOpenTwoMoreOutfits() {
		// Emptying purchased in memory before loadState shows the two 1s can only come from what
		// was stored.
		GameData.purchased = new byte[4];
		RecordStoreManager.instance.loadState();
		assertEquals(1, GameData.purchased[0]);
		assertEquals(1, GameData.purchased[1]);
		press(SOFT2);
		waitScene(2);
		newGame();
		press(SOFT1);
		waitScene(11);
		assertEquals(5, list(3003).count);
	}
}
