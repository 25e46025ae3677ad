/*
 * Plays through a new game on the headless phone: loading, the song ring, the options and stage
 * screens, the tutorial round, scored rounds, the pause menu, and reading packed data. Tests share
 * one game and run in name order, each continuing from the scene the last one left. a_ ends on the
 * song list, b_ starts the dance that c_ plays as the tutorial, d_ scores the next round, and e_
 * and f_ go on from its result screen; g_ needs no scene.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import gameEngine.Animation;
import gameEngine.MainMIDlet;
import gameEngine.ImageItem;
import gameEngine.MenuList;
import gameEngine.TextLabel;

/** From 新的开始 to the end of a round, the tutorial first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest extends Phone {

	@BeforeClass
	public static void start() {
		startToMainMenu();
	}

	@Test
	public void a_loadingThenTheSongRingAndTheTrialLock() {
		openMainMenuItem(1);
		waitScene(9);
		Animation loading = (Animation) scene().getWidget(8000);
		// The dots must reach frame 3 before the scene changes, so the loading animation actually
		// ran.
		waitFor("dots", () -> loading.frame >= 3);
		waitScene(12);
		assertEquals(10, loading.frame);
		// The dance data of outfit groups 10 to 14 is loaded, and so is the number pack 8.
		for (int n = 10; n < 15; n++) {
			assertNotNull(GameData.patternData[n]);
		}
		assertNotNull(GameData.images[8]);
		press(DOWN);
		assertEquals(1, list(4000).selectedIndex);
		// Labels 4002 and 4003 show the title and singer of the selected entry, split at [m0] and
		// [m1].
		assertEquals("舞曲二", ((TextLabel) scene().getWidget(4002)).text);
		assertEquals("代悦", ((TextLabel) scene().getWidget(4003)).text);
		press(UP);
		press(UP);
		// the ring wrapped to song 10, which the trial locks
		assertEquals(0, list(4000).selectedIndex);
		assertTrue(canvas.messageTimer > 0);
	}

	@Test
	public void b_optionsAndStageThenBackAStepEachTime() {
		press(SOFT1);
		waitScene(11);
		MenuList options = list(3000);
		press(RIGHT);
		// RIGHT sets the first option, list 3003, to index 1, and picture 3006 follows.
		assertEquals(1, list(3003).selectedIndex);
		assertSame(GameData.images[5][1], ((ImageItem) scene().getWidget(3006)).image);
		press(DOWN);
		press(RIGHT);
		press(RIGHT);
		// DOWN moves to the second option row, whose list 3004 takes both RIGHTs and reaches 2,
		// while 3003 keeps 1.
		assertEquals(1, options.selectedIndex);
		assertEquals(2, list(3004).selectedIndex);
		assertEquals(1, list(3003).selectedIndex);
		press(SOFT2);
		waitScene(12);
		press(SOFT1);
		waitScene(11);
		// a refilled scene: only the new lists, back at their first choices
		assertEquals(0, list(3003).selectedIndex);
		press(RIGHT);
		press(SOFT1);
		waitScene(13);
		// With outfit 1 chosen, the sequencer runs on dance group 10 + 1 = 11, and that outfit's
		// images load into group 11.
		assertSame(GameData.instrumentTable[11], GameData.sequencer.instrumentTable);
		assertSame(GameData.patternData[11], GameData.sequencer.patternData);
		assertNotNull(GameData.images[11]);
		press(RIGHT);
		// RIGHT on the stage screen switches its picture 5003 to pack 5 entry 1.
		assertSame(GameData.images[5][1], ((ImageItem) scene().getWidget(5003)).image);
		press(SOFT2);
		waitScene(11);
		press(SOFT1);
		waitScene(13);
		press(LEFT);
		press(SOFT1);
		waitScene(10);
	}

	@Test
	public void c_theFirstRoundPlaysTheTutorialAndSavesIt() {
		DanceGameScreen dance = (DanceGameScreen) scene();
		// tutorialFlags[0] is still 0 on a fresh state, so this first round is the tutorial.
		assertTrue(dance.active);
		pagesUntilStage(dance, 1);
		// the demo dance, with the outfit's sprites
		waitFor("the demo", () -> dance.stage == 2);
		// Channel 0 of the sequencer starts with the dance group of the chosen outfit, 10 + N.
		assertEquals(10 + GameData.selectedOutfit, GameData.sequencer.channels[0][0]);
		pagesUntilStage(dance, 3);
		// One correct arrow key ends the arrow practice.
		press(keyOf(dance.beats[0]));
		waitFor("arrow practice done", () -> dance.stage == 4);
		pagesUntilStage(dance, 5);
		// tempo / 3 is the on-time moment: 20 frames at tempo 60.
		hitBeatsAt(dance, DanceGameScreen.tempo / 3);
		assertEquals(6, dance.stage);
		pagesUntilStage(dance, 7);
		assertEquals(2, dance.beats.length);
		hitBeatsAt(dance, DanceGameScreen.tempo / 3);
		assertEquals(8, dance.stage);
		pagesUntilStage(dance, 9);
		assertFalse(dance.active);
		// Clearing the flag and loading it back proves that 1 was saved.
		assertEquals(1, GameData.tutorialFlags[0]);
		GameData.tutorialFlags[0] = 0;
		RecordStoreManager.instance.loadState();
		assertEquals(1, GameData.tutorialFlags[0]);
	}

	@Test
	public void d_theRoundScoresTheFourGradesThenEndsAfterTheSongsSeconds() {
		DanceGameScreen dance = (DanceGameScreen) scene();
		assertEquals(60, DanceGameScreen.tempo);
		waitFor("the arrows", () -> dance.phase == 1);
		int onTime = DanceGameScreen.tempo / 3;
		hitBeatsAt(dance, onTime);
		// Worked grades: a hit at 20 is perfect (4), with a combo of 1, 16 points and level 2. A
		// hit at 25 gives grade 2, breaks the combo and adds 20 points. The opposite arrow gives
		// grade 0, since beat ^ 1 swaps up with down and left with right. A hit at 55 gives grade
		// 1.
		assertEquals(4, GameData.hitType);
		assertEquals(1, GameData.combo);
		assertEquals(16, GameData.score);
		assertEquals(2, dance.level);
		hitBeatsAt(dance, onTime + 5);
		assertEquals(2, GameData.hitType);
		assertEquals(0, GameData.combo);
		assertEquals(16 + 20, GameData.score);
		press(keyOf(dance.beats[0] ^ 1));
		assertEquals(0, GameData.hitType);
		hitBeatsAt(dance, DanceGameScreen.tempo - 5);
		assertEquals(1, GameData.hitType);
		// a round of the countdown without the hit: on time is no longer perfect
		while (dance.beatIndex < dance.beats.length) {
			press(keyOf(dance.beats[dance.beatIndex]));
		}
		// The beats are keyed but FIRE is held back until the countdown restarts at tempo - 1 =
		// 59.
		waitFor("a missed round", () -> dance.countdown == DanceGameScreen.tempo - 1);
		hitBeatsAt(dance, onTime);
		assertEquals(3, GameData.hitType);
		// The missed round costs the perfect grade: on time now gives 3 and 36 points, so the
		// score is 16 + 20 + 36 = 72.
		assertEquals(16 + 20 + 36, GameData.score);
		for (int level = 4; level <= 6; level++) {
			hitBeatsAt(dance, onTime);
		}
		assertEquals(1, dance.level);
		int score = GameData.score;
		// One song second ends the round at the next check of the clock.
		GameData.songSeconds = 1;
		waitFor("the result", () -> dance.phase == 2);
		sleep(200);
		// The round's score becomes both song 0's score and the total.
		assertEquals(score, GameData.scores[0]);
		assertEquals(score, GameData.totalScore);
		// hidden and shown again on the result: the finished round is not scored a second time
		Display display = Display.getDisplay(MainMIDlet.instance);
		display.setCurrent(new Form("call"));
		sleep(300);
		display.setCurrent(canvas);
		sleep(300);
		assertEquals(score, GameData.scores[0]);
		// not bought: the purchase screen follows
		press(SOFT2);
		waitScene(15);
	}

	@Test
	public void e_aSecondRoundSkipsTheTutorialAndTotalsTheSongScores() {
		// SOFT2 on the purchase screen goes back to the song list.
		press(SOFT2);
		waitScene(12);
		press(DOWN);
		press(SOFT1);
		waitScene(11);
		// DOWN, RIGHT, RIGHT set the second option row to its third choice, and DOWN, RIGHT set
		// the third row to its second; the round then runs at tempo 40 with reverseControl 1.
		press(DOWN);
		press(RIGHT);
		press(RIGHT);
		press(DOWN);
		press(RIGHT);
		press(SOFT1);
		waitScene(13);
		press(SOFT1);
		waitScene(10);
		DanceGameScreen dance = (DanceGameScreen) scene();
		assertFalse(dance.active);
		assertEquals(40, DanceGameScreen.tempo);
		assertEquals(1, GameData.reverseControl);
		waitFor("the arrows", () -> dance.phase == 1);
		int beat = dance.beats[0];
		// Under reverse control, keyOf swaps up with down and left with right; the mapped key
		// advances beatIndex to 1.
		press(keyOf(beat));
		assertEquals(1, dance.beatIndex);
		hitBeatsAt(dance, DanceGameScreen.tempo / 3);
		assertEquals(4, GameData.hitType);
		GameData.songSeconds = 1;
		waitFor("the result", () -> dance.phase == 2);
		sleep(200);
		// The total is the sum of the scores of songs 0 and 1.
		assertEquals(GameData.scores[0] + GameData.scores[1], GameData.totalScore);
	}

	@Test
	public void f_thePauseMenuAndHidingTheGameStopTheClock() {
		press(SOFT2);
		waitScene(15);
		press(SOFT2);
		waitScene(12);
		DanceGameScreen dance = startDance();
		press(SOFT1);
		waitScene(8);
		// Three song seconds, while 4 seconds pass in the pause menu.
		GameData.songSeconds = 3;
		sleep(4000);
		press(FIRE);
		waitScene(10);
		Display display = Display.getDisplay(MainMIDlet.instance);
		// Hides the canvas for 4 seconds; the run loop skips update while it is not shown.
		display.setCurrent(new Form("call"));
		sleep(4000);
		display.setCurrent(canvas);
		sleep(300);
		// Phase is still 0 after both waits, so neither the pause nor the hidden time counted
		// toward the three seconds.
		assertEquals(0, dance.phase);
		waitFor("the result", () -> dance.phase == 2);
		GameData.songSeconds = 60;
		press(SOFT2);
		waitScene(15);
		press(SOFT2);
		waitScene(12);
		startDance();
		press(SOFT1);
		waitScene(8);
		int[][] items = {{12, 5}, {13, 6}};
		for (int i = 0; i < items.length; i++) {
			press(DOWN);
			press(FIRE);
			// DOWN then FIRE opens settings (5), then help (6), and SOFT2 returns to the pause
			// menu each time; a third DOWN reaches the item for the main menu.
			waitScene(items[i][1]);
			press(SOFT2);
			waitScene(8);
		}
		press(DOWN);
		press(FIRE);
		waitScene(2);
	}

	@Test
	public void g_aPackThatComesInPiecesIsReadWhole() {
		// a count, two sizes, then the two chunks, as the packs hold them; each read hands over 3 bytes at most
		byte[] pack = {0, 0, 0, 2, 0, 0, 0, 3, 0, 0, 0, 2, 1, 2, 3, 4, 5};
		ByteReader reader = new ByteReader(new ByteArrayInputStream(pack) {
			public synchronized int read(byte[] b, int off, int len) {
				// At most 3 bytes come per call, so a reader that took one read as complete would
				// come up short.
				return super.read(b, off, Math.min(len, 3));
			}
		}, 4);
		assertEquals(2, reader.readInt());
		// The next two readInt calls return 3 and 2, the sizes in these 8 bytes.
		reader.readBlock(8);
		assertEquals(3, reader.readInt());
		assertEquals(2, reader.readInt());
		reader.readBlock(5);
		// buffer[4] is the fifth byte of the block, 5, which arrives only with a second read after
		// the first 3.
		assertEquals(5, reader.buffer[4]);
	}

	private static void pagesUntilStage(DanceGameScreen dance, int stage) {
		while (dance.stage < stage) {
			press(FIRE);
		}
		// The loop stops on reaching the stage; the assert fails if one FIRE skipped past it.
		assertEquals(stage, dance.stage);
	}
}
