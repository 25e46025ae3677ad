/*
 * Runs a rhythm-dance round: each round makes a random sequence of direction arrows, as many as
 * the current level, which the player enters with the direction keys before pressing fire while a
 * per-round countdown is inside a timing window. The quality of the hit sets score, combo and the
 * dance pattern that the shared GameData.sequencer plays. handleKeys() stores one key, and
 * update() consumes it, advances the sequencer and ticks the timers. prepare() sets tempo, loads
 * the song and resets scores. While tutorialFlags[0] is 0, a staged tutorial with paged text runs
 * first and ends by calling prepare() again. Song length is measured by wall clock across pause()
 * and resume().
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import gameEngine.KeyState;
import gameEngine.Scene;
import gameEngine.UiHandler;

public final class DanceGameScreen extends Scene implements PlayerListener {

	private GameCanvas canvas;
	
	private Random random = new Random();
	
	/**
	 * Last key read by handleKeys(). It is reset to -99, which matches no case in update(), once
	 * acted on, so each press is handled once.
	 */
	private int keyCode;
	
	private static final int STAGE_ON = 0;
	
	public boolean active = true;
	
	/**
	 * Tutorial step. Even stages show text paged by fire. Odd stages 1, 3, 5 and 7 are practice
	 * steps that advance on the event they teach. Reaching 9 ends the tutorial.
	 */
	public int stage = 0;
	
	/**
	 * Current message, wrapped to the screen width minus a 10-pixel margin on each side. lineIndex
	 * is the first of the two lines shown.
	 */
	public String lines[];
	public int lineIndex = 0;
	
	/**
	 * Holds the player's reverse-control choice while the tutorial runs with normal directions.
	 * prepare() puts it back once the tutorial is over.
	 */
	private int reverse = 0;

	/**
	 * Played time is now - startTime + elapsed. startTime is 0 while no song is timed, and elapsed
	 * sums the time played before the last pause.
	 */
	private long startTime = 0L;      
	private long now = 0L;    
	private long elapsed = 0L;
	
	  
	private static final int DISPLAY = 0;
	
	private static final int ONGAME = 1;
	
	private static final int COMPLETE = 2;
	
	private static final int PREPARE = 3;
	
	/**
	 * DISPLAY waits for the first countdown to run out, ONGAME accepts arrows and fire, and
	 * COMPLETE marks the song's end. The tutorial sits in PREPARE until stage 3 switches to
	 * ONGAME.
	 */
	public int phase = DISPLAY;
	
	int beatIndex = 0;
	
	/**
	 * Arrows of the current round: 0 up, 1 down, 2 left, 3 right. beatIndex is the next one
	 * expected.
	 */
	public int[] beats;  
	
	/**
	 * Update ticks per round, set by prepare() from the difficulty as 60, 50 or 40, so harder
	 * rounds are shorter.
	 */
	public static int tempo = 30;
	
	int countdown = tempo;
	
 
	/**
	 * Arrows per round. It climbs by one after each judged hit and wraps from 7 back to 1.
	 */
	int level = 1;
	
	private int levelCount = 6;
	
	/**
	 * Rounds whose countdown ran out since the current arrows were made. Any such round downgrades
	 * a precise hit from type 4 to 3.
	 */
	private int misses = 0;
	
	public DanceGameScreen(int id, UiHandler parent, int leftSoftKey, int rightSoftKey, GameCanvas canvas) {
		super(id, parent, 3, -1, true);
		this.canvas = canvas;
	}
 
	/**
	 * Any exception is printed, and the rest of that call is skipped.
	 */
	public void update() {
		try {
			super.update();
			
			// Directions map to 0 up, 1 down, 2 left, 3 right. With reverseControl 1, each is
			// swapped with its opposite.
			switch (keyCode) {
			case -1: // up
			case Canvas.KEY_NUM2:
				if(GameData.reverseControl == 1){
					handleKey(1);
				} else {
					handleKey(0);
				} 
				break; 
			case -2: // down
			case Canvas.KEY_NUM8:
				if(GameData.reverseControl == 1){
					handleKey(0);
				} else {
					handleKey(1);
				}  
				break; 
			case -3: // left
			case Canvas.KEY_NUM4:
				if(GameData.reverseControl == 1){
					handleKey(3);
				} else {
					handleKey(2);
				}
				break;
			case -4: // right
			case Canvas.KEY_NUM6:
				if(GameData.reverseControl == 1){
					handleKey(2);
				} else {
					handleKey(3);
				}
				break;
			case -5: // fire
			case Canvas.KEY_NUM5:
				KeyState.clear();
				keyCode = -99;
				if (phase == DISPLAY) {
					break;
				}
				// In play, and on the tutorial's odd stages, fire judges the round. Otherwise it
				// pages the tutorial text.
				if (!active || stage % 2 != 0) {
					// Fire counts only after every arrow of the round is entered. Earlier presses
					// do nothing.
					if (beats != null && beatIndex >= beats.length) {
						// The hit window is tempo/3 ticks left, plus or minus 10% of tempo. With
						// tempo 60, onTime is 20 and fuzzy is 6, so a countdown of 14..26 is a
						// hit.
						int onTime = tempo / 3;
						int fuzzy = 10 * tempo / 100;
						if (countdown >= onTime - fuzzy && countdown <= onTime + fuzzy) {
							if (level == 1) {
								GameData.sequencer.start = 1;
							} else if (level == 2 || level == 3) {
								GameData.sequencer.start = 2;
							} else {
								GameData.sequencer.start = 3;
							}
							
							// On stages 5 and 7, a hit moves on to the next message. The second
							// message adds a reminder when reverse control was chosen.
							if (active && stage == 5) {
								stage++;
								lines = TextWrapper.wrap("太棒了！下面完整的来一遍！正确的按完方向键后别忘了按5键哦。", ScreenConfig.screenWidth - 2 * 10, ScreenConfig.font);
								lineIndex = 0;
							} else if (active && stage == 7) {
								stage++;
								StringBuffer sb = new StringBuffer("太棒了！看来你已经完全掌握了。正式开始吧！");
								if (reverse == 1) {
									sb.append("对了，你选择的是反向操作，按方向键的时候记得要按反方向哦！");
								}
								lines = TextWrapper.wrap(sb.toString(), ScreenConfig.screenWidth - 2 * 10, ScreenConfig.font);
								lineIndex = 0;
							}
							
							// A tighter 5% window earns the better grade. With tempo 60, fuzzy is
							// 3, so the countdown must be 17..23.
							fuzzy = 5 * tempo / 100;
							if (countdown >= onTime - fuzzy && countdown <= onTime + fuzzy) {
								if (misses == 0) {
									scoreBeat(4);
								} else {
									scoreBeat(3);
								}
							} else {
								scoreBeat(2);
							}
							
							if (++level > levelCount) {
								level = 1;
							}
							
						} 
						else {
							GameData.sequencer.start = 0;
							scoreBeat(1);
						}
						// Judged or not, a new round starts with a full countdown and fresh arrows
						// for the current level.
						countdown = tempo;
						generateBeats(level);
					}
				} else {
					// Text pages two lines at a time. When at most two lines remain, the next
					// press moves to the next stage.
					if (lines.length - lineIndex > 2) {
						lineIndex += 2;
					} else {
						// Stage 1 starts the demo dance, and stages 3 and 7 start practice rounds
						// of 1 and 2 arrows. Stage 9 saves the finished tutorial and re-runs
						// prepare() for the real song.
						stage++;
						if (stage == 1) {
							GameData.sequencer.start = 3;
						} else if (stage == 3) {
							level = 1;
							countdown = tempo;
							phase = ONGAME;
							generateBeats(level);
						} else if (stage == 5) {
						} else if (stage == 7) {
							level = 2;
							countdown = tempo;
							phase = ONGAME;
							generateBeats(level);
						} else if (stage == 9) {
							active = false;
							GameData.tutorialFlags[0] = 1;
							RecordStoreManager.instance.saveState();
							prepare();
						}
					}
				}
				break;
			}
			
			
			
			
			GameData.sequencer.volume = 2;
			GameData.sequencer.advance();
					
			// The demo stage ends once the looping sequencer has left pattern 0.
			if (active && stage == 1) {
				if (GameData.sequencer.patternIndex != 0 && GameData.sequencer.looping) {
					stage++;
					lines = TextWrapper.wrap("不错吧？其实很简单，按照屏幕中的提示按方向键就可以了。", ScreenConfig.screenWidth - 2 * 10, ScreenConfig.font);
					lineIndex = 0;
				}
			}
			
			updateTimers();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void register() {
		manager.addScene(this);
		manager.changeScene(id);
	}	
	
	/**
	 * Besides choosing the tutorial or a timed song, every call resets combo, score and level and
	 * turns sequencer looping on.
	 */
	public void prepare() {
		leftSoftKey = 3;
		rightSoftKey = -1;
			
		if (GameData.difficulty == 0) {
			tempo = 60;
		} else if (GameData.difficulty == 1) {
			tempo = 50;
		} else {
			tempo = 40;
		}
		
		if (GameData.tutorialFlags[0] == 0) {
			active = true;
		} else {
			active = false;
		}
		
		if (active) {
			phase = PREPARE;
			countdown = tempo;
			stage = STAGE_ON;
			
			lines = TextWrapper.wrap("想跳出优美的舞姿吗？先看我给你秀一段吧！", ScreenConfig.screenWidth - 2 * 10, ScreenConfig.font);
			lineIndex = 0;
			
			// The tutorial always uses normal directions. The player's choice is parked in reverse
			// and restored by the else branch on the next call.
			if (GameData.reverseControl == 1) {
				reverse = GameData.reverseControl;
				GameData.reverseControl = 0;
			} else {
				reverse = 0;
			}
			
			leftSoftKey = -1;
		}
		else {
			phase = DISPLAY;
			countdown = tempo;
			
			if (reverse == 1) {
				GameData.reverseControl = reverse;
				reverse = 0;
			}
			
			// songInfo holds the seconds between [m1] and [m2] and the music source after [m2].
			// For example, "[m1]95[m2]res/a.mid" gives 95 seconds and the class resource "/a.mid".
			String tmp = GameData.songInfo.substring(GameData.songInfo.indexOf("[m2]") + "[m2]".length());
			System.out.println(tmp);
			
			canvas.midiPlayer.close();
			
			if (tmp.startsWith("http:")) {
				DataInputStream dis = RecordStoreManager.openMusicFile(tmp);
				canvas.midiPlayer.load(dis);
			} else if (tmp.startsWith("res")) {
				tmp = tmp.substring(3);
				System.out.println(tmp);
				canvas.midiPlayer.load(this.getClass().getResourceAsStream(tmp));
			}
			
			canvas.midiPlayer.play(-1);
			
			tmp = GameData.songInfo.substring(GameData.songInfo.indexOf("[m1]") + "[m1]".length(), GameData.songInfo.indexOf("[m2]"));
			GameData.songSeconds = Integer.parseInt(tmp);
			System.out.println(tmp);
			
			// The clock starts after loading, so load time does not count toward the song length.
			startTime = System.currentTimeMillis(); 
			elapsed = 0L;    
			
			leftSoftKey = 3;
		}
		
		GameData.combo = 0;
		GameData.score = 0;
		
		level = 1;
		
		GameData.sequencer.looping = true;
		
	}
	
	/**
	 * Left and right soft keys send scene events 3 and 1 at once, each only while its soft-key
	 * value is not negative. Other keys wait in keyCode for update().
	 */
	public void handleKeys() {
		if (!KeyState.hasKey) {
			return;
		}
		
		keyCode = KeyState.getKey(); 

		// left soft key
		if (keyCode == -6 && leftSoftKey >= 0) {
			manager.onSceneEvent(this, 3);
			KeyState.clear();
			return;
		}
		
		// right soft key
		if (keyCode == -7 && rightSoftKey >= 0) {
			manager.onSceneEvent(this, 1);
			KeyState.clear();
			return;
		}
		
		if (!KeyState.hasKey) {
			keyCode = -99;
			return;
		}
	}
	
	private void updateTimers() {
		if (countdown >= 0) {
			countdown--;
		}

		// When the countdown passes 0, a DISPLAY round begins play. In ONGAME, the same arrows and
		// progress get a fresh countdown and a miss is counted. In PREPARE, countdown stays at -1.
		if (countdown < 0) {
			if (phase == DISPLAY) {
				countdown = tempo;
				phase = ONGAME;
				beatIndex = 0;
				generateBeats(level);
  			} else if (phase == ONGAME) {
				countdown = tempo;
				misses++;
			}
		}

		if (GameData.hitDisplayTimer > 0) {
			GameData.hitDisplayTimer--;
		}

		if (GameData.comboBlinkTimer > 0) {
			GameData.comboBlinkTimer--;
		}

		if (GameData.keyBlinkTimer > 0) {
			GameData.keyBlinkTimer--;
		}
		
		// A correct arrow sets keyBlinkTimer to 3, and this check follows the decrement, so stage
		// 3 moves on one update after the first correct arrow.
		if (GameData.keyBlinkTimer == 1 && active && stage == 3) {
			stage++;
			lines = TextWrapper.wrap("很好。下边进行下一项，看上边左右移动的小球，当进入花的范围内按5键，就可以跳出美丽的舞蹈了！", ScreenConfig.screenWidth - 2 * 10, ScreenConfig.font);
			lineIndex = 0;
		}

		now = System.currentTimeMillis();
		
		// For example, a 95-second song ends once 95000 ms have passed, not counting paused time.
		// Zeroing startTime stops this from firing again and makes pause() and resume() return
		// early.
		if (startTime != 0 && (now - startTime + elapsed) >= GameData.songSeconds * 1000) {          
			phase = COMPLETE;          
			startTime = 0;    
			leftSoftKey = -1;    
			rightSoftKey = 1;

			System.out.println("Over!!!");
			
			canvas.midiPlayer.close();
			
			// The score is added to this song's total before saving, and totalScore is then summed
			// over every song.
			GameData.scores[GameData.songIndex] += GameData.score;
			
			RecordStoreManager.instance.saveState();
			
			GameData.totalScore = 0;
			for (int i = 0; i < GameData.scores.length; i++) {              
				GameData.totalScore += GameData.scores[i];
			}
		}
		
	}

	/**
	 * A matching arrow advances and blinks the key. A wrong one restarts the round with new arrows
	 * and scores type 0, which resets the combo. Presses after the last arrow are ignored.
	 */
	private void handleKey(int key) {
		KeyState.clear();
		keyCode = -99;

		if (phase == DISPLAY) {
			return;
		}

		if (beatIndex < beats.length) {
			if (beats[beatIndex] == key) {
				beatIndex++;
				GameData.keyBlinkTimer = 3;
			}
			else { 
				countdown = tempo;
				generateBeats(level);
				scoreBeat(0);
			}
		}
	}

	// 4: on-time hit without a missed round, 3: on-time hit, 2: hit in the wider window, 1: miss, 0: wrong key
	private void scoreBeat(int hitType) {
		GameData.hitType = hitType;
		GameData.hitDisplayTimer = 10;

		// Only type 4 grows the combo, and every other result resets it.
		if (hitType == 4) {
			GameData.combo++;
			GameData.comboBlinkTimer = 5;
		} else {
			GameData.combo = 0;
		}

		// With levelScores[level] at 100, type 2 gives 100 and type 3 gives 120. Type 4 gives (15
		// + combo) * 10, which is 170 at combo 2 after the increment. Integer division truncates.
		switch (hitType) {
		case 0:
			break;

		case 1:
			break;

		case 2:
			GameData.score += GameData.levelScores[level];
			break;

		case 3:
			GameData.score += GameData.levelScores[level] * 12 / 10;
			break;

		case 4:
			GameData.score += GameData.levelScores[level] * (15 + GameData.combo) / 10;
			break;

		default:
			break;
		}
	}

	/**
	 * A diff of 0 or less keeps the old arrows and counters.
	 */
	private void generateBeats(int diff) {
		if(diff <= 0){
			return;
		}
		
		beatIndex = 0;
		
		beats = null;
		beats = new int[diff];

		for (int i = 0; i < beats.length; i++) {
			// Math.abs(Integer.MIN_VALUE) stays negative, but that value is a multiple of 4, so
			// every result is 0..3.
			beats[i] = java.lang.Math.abs(random.nextInt()) % 4;
		}

		misses = 0;
	}
	
	/**
	 * Only the phase changes here. startTime stays set, so updateTimers() still records the score
	 * when songSeconds is reached.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {  
		if (event.equals("endOfMedia")) {            
			phase = COMPLETE;            
			System.out.println("Over!!!");
		}
	}
	
	// startTime is 0 while no song is timed (the tutorial, a finished round): then there is no clock to stop
	public void pause() {
		if (startTime == 0) {
			return;
		}
		now = System.currentTimeMillis();          
		elapsed += now - startTime;
	}

	/**
	 * Time before the pause is already in elapsed, so restarting from now leaves the pause itself
	 * uncounted.
	 */
	public void resume() {
		if (startTime == 0) {
			return;
		}
		startTime = System.currentTimeMillis();
	}
}
