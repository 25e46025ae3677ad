/*
 * Drives the song library end to end on the headless phone, using an HTTP music server started
 * from a directory, a memory card folder under MicroEmulator's filesystem, and SMS purchases held
 * by the test connection. Tests run in name order, and each starts on the scene and state the one
 * before it left. So a_ saves the bought songs, e_ installs song 11 that g_ later plays, and h_ to
 * j_ point the gateway property at silent, redirecting or restored servers. Renaming or reordering
 * a test breaks this chain.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import gameEngine.ImageItem;
import gameEngine.MenuList;
import gameEngine.TextLabel;

/** The music library, with the music server stand-in and the memory card e:. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LibraryTest extends Phone {

	/**
	 * The memory card root as a file URL: e_ sets it as the memory card property, and d_ clears
	 * that property.
	 */
	private static final String CARD = "file:///e:/";
	private static HttpServer server;
	/**
	 * The folder MicroEmulator's FileSystem maps e: to; j_ renames it to take the card away.
	 */
	private static File card = new File(System.getProperty("user.home"), ".microemulator/filesystem/e:");

	@BeforeClass
	public static void start() throws Exception {
		card.mkdirs();
		// Removes the song an earlier run downloaded, so e_ finds song 11 not installed and
		// downloads it again.
		new File(card, "huaer/music_11.mid").delete();
		// Port 0 lets the system pick a free port; the gateway property then carries the port
		// actually bound.
		server = musicserver.MusicServer.start(new File("stubs/musicserver/www"), 0);
		System.setProperty("huaer.gateway", "127.0.0.1:" + server.getAddress().getPort());
		startToMainMenu();
	}

	private static String label(int id) {
		return ((TextLabel) scene().getWidget(id)).text;
	}

	/** A server that answers every request with status after half a second, as a slow network fails:
	 *  the download screen has shown what it waits for by then. */
	private static HttpServer failing(int status) throws Exception {
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context "/" catches every path, whatever the request.
		failing.createContext("/", exchange -> {
			sleep(500);
			exchange.getResponseHeaders().set("Location", "http://203.0.113.10/");
			// A length of -1 sends the headers with no body; Location gives a 3xx status a target,
			// yet the tests expect the download to fail.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		failing.start();
		// Callers stop this server and point the property back themselves.
		System.setProperty("huaer.gateway", "127.0.0.1:" + failing.getAddress().getPort());
		return failing;
	}

	private static void back(int sceneId) {
		press(SOFT2);
		waitScene(sceneId);
	}

	@Test
	public void a_closedUntilSongsAreBought() {
		openMainMenuItem(2);
		waitScene(16);
		// purchased[0] is still 0 here, so the library shows its closed notice instead of its
		// entries.
		assertEquals("此功能暂未开启。", label(7002));
		back(2);
		// a saved state where songs were bought
		GameData.purchased[0] = 1;
		RecordStoreManager.instance.saveState();
	}

	@Test
	public void b_theLibraryListsItsEntriesAndTheInstalledSongsAndOutfits() {
		openMainMenuItem(2);
		waitScene(16);
		// The four entries in display order; c_ opens the selected one with FIRE.
		MenuList entries = list(7000);
		int[] ids = {7001, 7004, 7005, 7003};
		assertEquals(ids.length, entries.count);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], entries.items[i].id);
		}
		press(DOWN);
		press(FIRE);
		// The second entry opens scene 19, which lists the installed songs: the ten entries of
		// songNames.
		waitScene(19);
		assertEquals(10, list(7402).count);
		press(DOWN);
		// With the second song selected, widget 7602 shows entry 1 of image pack 4, the singer
		// picture of that song.
		assertSame(GameData.images[4][1], ((ImageItem) scene().getWidget(7602)).image);
		back(16);
		press(DOWN, 2);
		press(FIRE);
		waitScene(22);
		press(RIGHT);
		// RIGHT changes the choice on scene 22, and widget 3006 follows with pack 5 entry 1, as on
		// the options screen.
		assertSame(GameData.images[5][1], ((ImageItem) scene().getWidget(3006)).image);
		back(16);
	}

	@Test
	public void c_theUpdateListsTheSongsNotInstalled() {
		press(FIRE);
		waitScene(17);
		MenuList songs = list(7006);
		// The server lists five songs the game lacks; the first is song 11, with its download URL
		// after [m2].
		assertEquals(5, songs.count);
		assertTrue(songs.items[0].text.startsWith("舞曲十一[m0]谢文婷[m1]60[m2]http://203.0.113.10/music/music_11.mid"));
		press(DOWN);
		// The second listed singer has picture 11 in pack 4; UP then puts the selection back on
		// song 11 for the next tests.
		assertSame(GameData.images[4][11], ((ImageItem) scene().getWidget(7602)).image);
		press(UP);
	}

	@Test
	public void d_noMemoryCardNoDownload() {
		// Without the memory card property, FIRE leads to scene 18 with the no-card notice, before
		// any purchase screen.
		System.clearProperty("fileconn.dir.memorycard");
		press(FIRE);
		waitScene(18);
		assertEquals("您的手机没有存储卡或存储卡不能被访问，无法进行下载。", label(7302));
		back(17);
	}

	@Test
	public void e_aPaidDownloadIsSavedOnTheCardAndAddedToTheSongs() {
		System.setProperty("fileconn.dir.memorycard", CARD);
		press(FIRE);
		waitScene(15);
		// 3 marks the purchase of one song.
		assertEquals(3, GameData.pendingAction);
		buy((SmsPurchaseScreen) scene());
		waitScene(18);
		waitFor("the download", () -> label(7302).equals("下载成功，请返回。"));
		assertTrue(new File(card, "huaer/music_11.mid").length() > 0);
		// The progress counter reached the total counted for the file.
		assertEquals(GameData.total, GameData.progress);
		assertEquals(11, GameData.songNames.length);
		// The completed download uses up the single-song purchase.
		assertEquals(0, GameData.purchased[3]);
		back(17);
		// The installed song drops out of the update list, so five entries become four.
		assertEquals(4, list(7006).count);
	}

	@Test
	public void f_failedFetchesSayWhatWentWrong() {
		// With the server stopped, the purchase still completes but the fetch fails; the gateway
		// property keeps the dead port until h_.
		server.stop(0);
		press(FIRE);
		waitScene(15);
		buy((SmsPurchaseScreen) scene());
		waitScene(18);
		waitFor("the failure", () -> label(7302).equals("下载失败，请检查网络连接。"));
		back(17);
		back(16);
		press(FIRE);
		// Scene 16 stays and the message timer runs, because the update list cannot be fetched.
		waitScene(16);
		assertTrue(canvas.messageTimer > 0);
	}

	@Test
	public void g_theDownloadedSongPlaysFromTheCard() throws Exception {
		// the stored music list is read back when the main menu opens
		GameData.songNames = new String[] {GameData.songNames[0]};
		back(2);
		assertEquals(11, GameData.songNames.length);
		// Marks the tutorial done so the round starts without it.
		GameData.tutorialFlags[0] = 1;
		newGame();
		// UP from the first song wraps the ring to the last one, the downloaded song 11.
		press(UP);
		assertEquals("舞曲十一", label(4002));
		DanceGameScreen dance = startDance();
		waitFor("the round", () -> dance.phase == 1);
		// The private player field of MidiPlayer is read by reflection; STARTED shows the file on
		// the card is playing.
		Field player = MidiPlayer.class.getDeclaredField("player");
		player.setAccessible(true);
		assertEquals(Player.STARTED, ((Player) player.get(canvas.midiPlayer)).getState());
		press(SOFT1);
		waitScene(8);
		// UP moves the pause menu selection to its last item, which returns to the main menu.
		press(UP);
		press(FIRE);
		waitScene(2);
	}

	@Test
	public void h_aListThatDoesNotComeIn30SecondsTimesOut() throws Exception {
		// Accepts connections on a free port but never answers, so the list request hangs.
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("huaer.gateway", "127.0.0.1:" + silent.getLocalPort());
		openMainMenuItem(2);
		waitScene(16);
		press(FIRE);
		waitScene(24);
		// After 25 seconds the waiting scene 24 must still be up; the waitScene that follows
		// allows up to 20 more seconds for the timeout back to 16.
		sleep(25000);
		assertEquals(24, scene().id);
		waitScene(16);
		assertTrue(canvas.messageTimer > 0);
		silent.close();
	}

	@Test
	public void i_unknownSingersShowTheGamesPictureAndAMovedSongFails() throws Exception {
		// a list whose first song names a singer the game has no picture of
		File www = new File("target/www");
		new File(www, "music/jsp").mkdirs();
		// A list of two entries joined by [n] and ending in 0; only music_16 is placed on this
		// server, music_17 is not.
		Files.write(new File(www, "music/jsp/list1.txt").toPath(), ("新歌一[m0]新人[m1]60[m2]http://203.0.113.10/music/music_16.mid[n]"
				+ "新歌二[m0]彭雪[m1]60[m2]http://203.0.113.10/music/music_17.mid[n]0").getBytes("UTF-8"));
		Files.copy(new File("stubs/musicserver/www/music/music_11.mid").toPath(), new File(www, "music/music_16.mid").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		server = musicserver.MusicServer.start(www, 0);
		System.setProperty("huaer.gateway", "127.0.0.1:" + server.getAddress().getPort());
		press(FIRE);
		waitScene(17);
		// The first song names a singer with no picture, so pack 4 entry 15 is shown.
		assertSame(GameData.images[4][15], ((ImageItem) scene().getWidget(7602)).image);
		press(DOWN);
		// Moving away and back must show the same fallback picture again.
		press(UP);
		assertSame(GameData.images[4][15], ((ImageItem) scene().getWidget(7602)).image);
		// a server that answers that the song has moved: no song comes
		HttpServer moved = failing(301);
		// Unlike e_, FIRE leads straight to scene 18, with no purchase screen in between.
		press(FIRE);
		waitScene(18);
		waitFor("the failure", () -> label(7302).equals("下载失败，请检查网络连接。"));
		// Nothing was added: the list still holds the ten songs and song 11.
		assertEquals(11, GameData.songNames.length);
		moved.stop(0);
		// Back on the list server, so j_ downloads from it.
		System.setProperty("huaer.gateway", "127.0.0.1:" + server.getAddress().getPort());
		back(17);
	}

	@Test
	public void j_aSongThatCannotBeWrittenIsNotAddedThenTheNewSingerShowsInTheListsAndScores() throws Exception {
		// the memory card is not there
		File away = new File(card.getParentFile(), "away");
		// The rename must succeed, or the card would still be there.
		assertTrue(card.renameTo(away));
		try {
			press(FIRE);
			waitScene(18);
			waitFor("the failure", () -> label(7302).equals("下载失败，请检查网络连接。"));
			assertEquals(11, GameData.songNames.length);
			// The failed download keeps the purchase, so the retry below needs no new SMS.
			assertEquals(1, GameData.purchased[3]);
		} finally {
			// The finally block puts the card back even when an assertion fails, so later runs
			// find it.
			assertTrue(away.renameTo(card));
		}
		back(17);
		press(FIRE);
		waitScene(18);
		waitFor("the download", () -> label(7302).equals("下载成功，请返回。"));
		back(17);
		back(16);
		press(DOWN);
		press(FIRE);
		waitScene(19);
		// Eleven steps down reach index 11, the song downloaded from the list of i_; its unknown
		// singer shows the fallback picture too.
		press(DOWN, 11);
		assertSame(GameData.images[4][15], ((ImageItem) scene().getWidget(7602)).image);
		back(16);
		back(2);
		// Index 11 is that new song, and 100 puts it first in the ranking.
		GameData.scores[11] = 100;
		openMainMenuItem(3);
		waitScene(23);
		assertTrue(list(8020).items[0].text.startsWith("新歌一"));
		// Paints the current scene once into an off-screen 320 by 240 image; drawing the ranking
		// with the new singer must not throw.
		canvas.paint(Image.createImage(320, 240).getGraphics());
	}
}
