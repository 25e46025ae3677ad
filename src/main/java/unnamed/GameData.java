package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The game's shared state: the songs, what was bought, the scores, the choices of a round and the
 * loaded art and dance data.
 */
public final class GameData {

	/** the image packs: 0 cover, 1 menus, 2 command, 3 redButton, 4 singer, 5 title, 6 M06, 7 word, 8 num, 9 stage, 10+N p_0N */
	public static Image[][] images = new Image[15][];

	/** installed songs: title[m0]singer[m1]seconds[m2]res/music/x.mid or ...[m2]http://host/music/music_NN.mid */
	public static String[] songNames = new String[] {
			"舞曲一[m0]蔡婷玉[m1]60[m2]res/music/song01.mid",
			"舞曲二[m0]代悦[m1]60[m2]res/music/song02.mid",
			"舞曲三[m0]李慧[m1]60[m2]res/music/song03.mid",
			"舞曲四[m0]李杨璐[m1]60[m2]res/music/song04.mid",
			"舞曲五[m0]卢昱弟[m1]60[m2]res/music/song05.mid",
			"舞曲六[m0]马沂茹[m1]60[m2]res/music/song06.mid",
			"舞曲七[m0]莫龙丹[m1]60[m2]res/music/song07.mid",
			"舞曲八[m0]唐婧[m1]60[m2]res/music/song08.mid",
			"舞曲九[m0]滕偲玙[m1]60[m2]res/music/song09.mid",
			"舞曲十[m0]王思思[m1]60[m2]res/music/song10.mid"
	};

	/** the songs the music server lists */
	public static String[] availableSongs;

	/** RMS record 1: [0] all songs, [1] all outfits, [2] scenes, [3] one song download */
	public static byte[] purchased = new byte[4];

	/** RMS record 2: [0] = 1 once the tutorial is done */
	public static byte[] tutorialFlags = new byte[1];

	/** RMS record 3: the score of each song, by its index in songNames */
	public static int[] scores = new int[990];

	/**
	 * Restored and saved with the other RMS records; the shown code never reads its bytes.
	 */
	public static byte[] unlockState = new byte[4];

	/** what is being bought: 0 songs, 1 outfits, 3 one song */
	public static int pendingAction;

	/** the download list entry picked, and its URL */
	public static String currentMusic;
	public static String baseUrl;
	/**
	 * Set by the download; progress equals total once a download has succeeded.
	 */
	public static int progress;
	public static int total;

	/** the song picked in the song list */
	public static String songInfo;
	public static int songIndex;

	/** 0..2 */
	public static int difficulty;
	/** 0 forward, 1 reverse */
	public static int reverseControl;
	/** the outfit N: /p_0N.png and its dance data */
	public static int selectedOutfit;
	/**
	 * Chosen on the stage screen (scene 13).
	 */
	public static int stageId;
	/** where help and the sound settings were opened from: 0 the main menu, 1 the pause menu */
	public static int helpOpenedFrom;
	public static int settingsOpenedFrom;

	/**
	 * After an outfit is picked, the sequencer holds the same arrays as that outfit's group here,
	 * not copies: group 11 for outfit 1.
	 */
	public static PatternSequencer sequencer = new PatternSequencer();

	public static int score;
	/**
	 * The sum of the scores of all songs, set when a round ends.
	 */
	public static int totalScore;
	/**
	 * One after a perfect hit; a weaker hit sets it back to 0.
	 */
	public static int combo;
	public static int comboBlinkTimer;
	public static int keyBlinkTimer;
	public static int hitDisplayTimer;
	/**
	 * 0 wrong arrow, 1 early, 2 late, 3 on time, 4 perfect.
	 */
	public static int hitType;
	/** the hit kinds a row of word.png holds */
	public static int hintStep = 5;

	/** points of a hit, by level 1..6 */
	public static int[] levelScores = new int[] {0, 10, 20, 30, 40, 50, 60};
	/**
	 * The round ends after this many seconds. Tests set it to 1 to end a round soon.
	 */
	public static int songSeconds;

	/** dance data, by image group 10+N (see ResourceLoader.loadDanceData) */
	public static byte[][] envelopeA = new byte[15][];
	public static byte[][] envelopeB = new byte[15][];
	public static short[][] instrumentTable = new short[15][];
	public static byte[][] noteData = new byte[15][];
	public static short[][] orderTable = new short[15][];
	public static byte[][] patternData = new byte[15][];
	public static byte[][] volumeData = new byte[15][];
	public static byte[][] flagData = new byte[15][];

	/**
	 * Only static state; never instantiated.
	 */
	private GameData() {
	}
}
