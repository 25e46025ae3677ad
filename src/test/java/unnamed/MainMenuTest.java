/*
 * Checks the main menu on the headless phone: its eight-item ring, the screens it opens and how
 * they return, the score ranking, the platform request and exit. All tests share one started game
 * and run in name order, so zExitEndsTheMidlet runs last and startsWithSoundOn runs after the
 * scores test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import gameEngine.MainMIDlet;
import gameEngine.MenuList;
import gameEngine.TextLabel;

/** The start, the main menu and what opens from it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest extends Phone {

	@BeforeClass
	public static void start() {
		startToMainMenu();
	}

	@Test
	public void startsWithSoundOnAndTheMenuCyclesItsEightItems() {
		// 3 is the level set by answering the sound prompt with SOFT1 at start.
		assertEquals(3, MidiPlayer.volumeLevel);
		int first = list(0).selectedIndex;
		// Eight steps right on a wrapping ring of eight return to the start, and each selected
		// item must be visible.
		for (int i = 0; i < 8; i++) {
			press(RIGHT);
			assertTrue(list(0).items[list(0).selectedIndex].visible);
		}
		assertEquals(first, list(0).selectedIndex);
		press(LEFT);
		// LEFT is one step back: from index 0 it wraps to 7.
		assertEquals((first + 7) % 8, list(0).selectedIndex);
	}

	@Test
	public void helpAboutAndSettingsOpenAndGoBack() {
		// Each pair is a menu item id and the scene it opens: 4 help (6), 5 scene 7, 6 sound
		// settings (5).
		int[][] items = {{4, 6}, {5, 7}, {6, 5}};
		for (int i = 0; i < items.length; i++) {
			openMainMenuItem(items[i][0]);
			waitScene(items[i][1]);
			if (items[i][1] == 6) {
				assertTrue(((TextLabel) scene().getWidget(8011)).text.startsWith("使用说明"));
			}
			if (items[i][1] == 5) {
				press(RIGHT);
				// RIGHT turns the sound off (0), and LEFT brings it back to 3.
				assertEquals(0, MidiPlayer.volumeLevel);
				press(LEFT);
				assertEquals(3, MidiPlayer.volumeLevel);
			}
			press(SOFT2);
			waitScene(2);
		}
	}

	@Test
	public void scoresListTheSongsHighestFirstAndStopAtTheEnds() {
		GameData.scores[3] = 500;
		GameData.scores[5] = 700;
		RecordStoreManager.instance.saveState();
		int size = 0;
		for (int visit = 0; visit < 2; visit++) {
			openMainMenuItem(3);
			waitScene(23);
			MenuList ranking = list(8020);
			assertEquals(10, ranking.count);
			// Each entry is the song entry, then [m3] and its score, highest first; zero scores
			// follow in songNames order, song 0 first.
			assertEquals(GameData.songNames[5] + "[m3]700", ranking.items[0].text);
			assertEquals(GameData.songNames[3] + "[m3]500", ranking.items[1].text);
			assertEquals(GameData.songNames[0] + "[m3]0", ranking.items[2].text);
			press(UP);
			// The ranking stops at its ends: UP at 0 stays there, and twelve DOWNs stop at 9.
			assertEquals(0, ranking.selectedIndex);
			press(DOWN, 12);
			assertEquals(9, ranking.selectedIndex);
			// Only part of the list shows at once: at the bottom, the first item is hidden.
			assertTrue(ranking.items[9].visible && !ranking.items[0].visible);
			// a refilled scene holds only its new widgets
			assertTrue(visit == 0 || size == scene().widgets.size());
			size = scene().widgets.size();
			press(SOFT2);
			waitScene(2);
		}
	}

	@Test
	public void qqGameCenterHandsItsAddressToThePlatform() {
		final String[] asked = new String[1];
		// MicroEmulator reports the platform request as a message, and the listener keeps its
		// text.
		org.microemu.app.ui.Message.addListener((level, title, text, error) -> asked[0] = text);
		openMainMenuItem(7);
		waitFor("the platform request", () -> asked[0] != null);
		assertTrue(asked[0].endsWith("http://g.3g.qq.com/g/s?aid=g_cp_adver&series=E62"));
	}

	@Test
	public void zExitEndsTheMidlet() {
		openMainMenuItem(8);
		// The run loop ends on exitRequested and calls notifyDestroyed, after which MicroEmulator
		// no longer holds this MIDlet.
		waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != MainMIDlet.instance);
		assertNotSame(MainMIDlet.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
