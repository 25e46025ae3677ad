/*
 * Runs the screens of a MIDP dance-rhythm game. It builds each numbered scene the first time it is
 * needed, rebuilds the list-based scenes from GameData, and paints scenes, widgets and the in-game
 * HUD through callbacks the engine invokes while a paint is in progress. Navigation mostly goes
 * through changeScene, which resets keys, builds the scene if it is absent, activates it and
 * records currentSceneId; fillScene then repopulates dynamic scenes such as the song list, store,
 * download list and ranking. Soft-key, button and animation callbacks read and write the static
 * GameData (image groups, purchase flags, selections, sequencer tables) and load or drop image
 * groups as the player moves between menus, setup and the dance. Purchase results and the
 * song-list download come back through resumeScene, onContinue and onData, which pick the next
 * scene.
 */
package unnamed;

import gameEngine.Animation;
import gameEngine.EngineCanvas;
import gameEngine.ImageItem;
import gameEngine.MainMIDlet;
import gameEngine.MenuItem;
import gameEngine.MenuList;
import gameEngine.Scene;
import gameEngine.TextLabel;
import gameEngine.UiHandler;
import gameEngine.Widget;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Serves as the engine canvas, the UI handler and the download listener at once, so the scenes,
 * widgets and HttpFetcher objects it creates are all given this same instance as their callback
 * target.
 */
public final class GameCanvas extends EngineCanvas implements UiHandler, DownloadListener {

    /**
     * Assigned at the start of each paint call; every drawing callback below draws through it, so
     * they only work while paint is on the stack.
     */
    private Graphics graphics;
    /**
     * Copied from ScreenConfig once, when the class loads, and centerX and centerY are derived at
     * that same moment, so later changes to ScreenConfig are not picked up by any of these values.
     */
    public static int screenWidth = ScreenConfig.screenWidth, screenHeight = ScreenConfig.screenHeight;
    public static int centerX = screenWidth >> 1;
    private static int centerY = screenHeight >> 1;

    /**
     * Static id of the scene most recently entered. drawButton reads that scene's tick to animate
     * its arrows, and hideNotify and showNotify use it to tell whether the dance scene (10) is
     * current.
     */
    private static int currentSceneId = 0;

    /**
     * Used only to choose the stage-2 ball velocities in drawScene.
     */
    private Random random = new Random();

    /**
     * Plays the menu background music. It is closed when a dance starts and reloaded from the same
     * resource whenever the player returns to the menus.
     */
    MidiPlayer midiPlayer = new MidiPlayer();

    /**
     * Switches to full screen, builds and shows the splash scene (0), then starts the engine
     * thread on this canvas. The menu music is only loaded here; the first play call is made when
     * the player answers the sound prompt in scene 1.
     */
    public final void start() {
        setFullScreenMode(true);
        changeScene(0);
        new Thread(this).start();
        midiPlayer.load(getClass().getResourceAsStream("/music/huaer.mid"));
    }

    /**
     * Puts the curtain transition in its idle state, fills the sprite mirroring table, places the
     * bouncing ball at the horizontal centre at y 230, and fills the two ring frames used by
     * drawRing.
     */
    public GameCanvas() {
        new Bootstrap(MainMIDlet.instance);

        phase = 0;
        phaseTimer = 0;
        // Row 0 draws sprites unmirrored with a top-left anchor; row 1 mirrors them and anchors at
        // the top-right, so a mirrored sprite keeps the same reference x but extends to its left.
        // drawSprites picks the row with its flip flag.
        offsets = new int[][]{{Sprite.TRANS_NONE, Graphics.TOP | Graphics.LEFT}, {Sprite.TRANS_MIRROR, Graphics.TOP | Graphics.RIGHT}};

        ballX = centerX;
        ballY = 230;
        // Two frames of twelve offsets each, around an ellipse reaching 34 pixels to each side and
        // 18 up and down. Frame 1 holds points shifted along the ellipse between those of frame 0,
        // and drawRing alternates the two frames so the ring of dots appears to turn.
        ringOffsets = new int[2][][];
        ringOffsets[0] = new int[][]{
                {34, 0},
                {26, -11},
                {13, -16},
                {0, -18},
                {-13, -16},
                {-26, -11},
                {-34, 0},
                {-26, 11},
                {-13, 16},
                {0, 18},
                {13, 16},
                {26, 11}
        };
        ringOffsets[1] = new int[][]{
                {31, -6},
                {23, -13},
                {6, -17},
                {-6, -17},
                {-23, -13},
                {-31, -6},
                {-31, 6},
                {-23, 13},
                {-6, 17},
                {6, 17},
                {23, 13},
                {31, 6}
        };

        // Starts at zero so that the first successful song-list response in onData issues the
        // request once more before any data is parsed.
        retryCount = 0;
    }

    /**
     * The graphics field is set before the scene draws, because the scene's draw calls back into
     * drawScene, drawTransition, drawButton and the other callbacks that paint through that field.
     * A pending message is painted last so it lies above everything else.
     */
    public final void paint(Graphics g) {

        graphics = g;
        g.setFont(ScreenConfig.font);
        currentScene.draw();
        if (messageTimer > 0) {

            // Message box image is centred horizontally with its top at y 60 (anchor 17 is
            // HCENTER|TOP); the text lines begin at y 92 and step down by the font height plus 5
            // pixels.
            graphics.drawImage(GameData.images[1][1], centerX, 60, 17);
            graphics.setColor(0xFFFFFF);
            for (int i = 0; i < messageLines.length; i++) {
                graphics.drawString(messageLines[i], centerX, 92 + i * (ScreenConfig.font.getHeight() + 5), 17);
            }
        }
    }


    /**
     * Wrapped lines of the most recent showMessage text; they are drawn only while messageTimer is
     * above zero.
     */
    private String[] messageLines;

    /**
     * Arms a display count of 20 and wraps the text to 150 pixels in the screen font. A new call
     * replaces any message still on screen and restarts its count.
     */
    private void showMessage(String msg) {

        messageTimer = 20;
        messageLines = TextWrapper.wrap(msg, 150, ScreenConfig.font);

    }

    /**
     * Splash logo, loaded lazily by drawSplash and released when the splash animation ends.
     */
    private Image logoImage;
    /**
     * Fetcher for the song list; kept so the timeout check in drawScene can cancel it.
     */
    private HttpFetcher httpLoader;
    /**
     * Wall-clock time, in milliseconds, at which the song-list fetch was started; drawScene
     * compares the current time against it.
     */
    private long loadStartTime;

    /**
     * Curtain transition state for drawTransition: 0 idle, 1 closing, -1 opening. phaseTimer
     * counts frames inside the current phase.
     */
    private int phase;
    private int phaseTimer;
    private int[][] offsets;
    /**
     * Position of the stage-2 ball; the velocity fields below hold 0 until a non-zero random step
     * has been chosen.
     */
    private int ballX;
    private int ballY;
    private int ballVelX;
    private int ballVelY;
    /**
     * Per-scene background and animation hook, chosen by scene id. Besides painting it advances
     * state each frame: the main-menu intro images move, the stage-2 ball moves, and the update
     * scene (24) checks its timeout. Those effects therefore run at the frame rate and only while
     * the scene is being drawn.
     */
    public final void drawScene(Scene scene) {


        switch (scene.id) {
            case 2:
                // Main-menu intro: during the first ten ticks image 2001 rises 16 pixels per tick,
                // with its top clamped so it never goes above screenHeight - 160.
                if (scene.tick <= 10) {
                    Widget itemA = scene.getWidget(2001);
                    itemA.y -= 16;
                    if (itemA.y <= screenHeight - 160) {
                        itemA.y = screenHeight - 160;
                    }
                } else if (scene.tick > 10 && scene.tick <= 20) {
                    Widget itemA = scene.getWidget(2002);
                    itemA.y += 15;
                    if (itemA.y >= 2) {
                        itemA.y = 2;
                    }
                } else if (scene.tick > 20 && scene.tick <= 25) {
                    // Ticks 21 to 25 make the main menu list (widget id 0) visible; layoutList
                    // then shows only its selected item.
                    Widget itemA = scene.getWidget(0);
                    itemA.visible = true;
                }
                break;
            case 0:
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                break;
            // Download progress scene. The early return when total is 0 keeps the percentage
            // calculation below from dividing by zero.
            case 18:
                graphics.drawImage(GameData.images[1][0], 0, 0, 20);
                if (GameData.total == 0) {
                    return;
                }
                graphics.setColor(255);
                // Percent done, then scaled to the 160-pixel bar: progress 30 of a total of 120
                // gives 25 percent, so the filled part is 40 pixels wide inside the 160 by 30
                // outline.
                int i = (GameData.progress * 100) / GameData.total;
                graphics.drawRect(centerX - 80, 180, 160, 30);
                graphics.fillRect(centerX - 80, 180, (i * 160) / 100, 30);

                break;
            // Dance scene: a flat fill, the stage background from group 9, the stage-specific
            // animation, the phase-specific play area, then the countdown or HUD and the lyrics
            // panel.
            case 10:
                DanceGameScreen danceScreen = (DanceGameScreen) scene;
                graphics.setColor(0x00ffff);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                int stageId = GameData.stageId;

                graphics.drawImage(GameData.images[9][0], 0, 0, 20);
                switch (stageId) {
                    // Stage 2 only: a bouncing ball. random.nextInt() % 4 lies between -3 and 3,
                    // so a zero result leaves the velocity unset and another value is drawn on the
                    // next frame.
                    case 2:
                        if (ballVelX == 0) {
                            ballVelX = random.nextInt() % 4;
                        }

                        if (ballVelY == 0) {
                            ballVelY = random.nextInt() % 4;
                        }

                        ballX += ballVelX;
                        ballY += ballVelY;

                        // Velocity is reversed once x leaves the range from 10 to screenWidth -
                        // 10; the position itself is not clamped.
                        if (ballX < 10 || ballX > screenWidth - 10) {
                            ballVelX = -ballVelX;
                        }

                        // The vertical band the ball keeps to runs from screenHeight - 120 down to
                        // screenHeight - 20.
                        if (ballY < screenHeight - 120 || ballY > screenHeight - 20) {
                            ballVelY = -ballVelY;
                        }
                        break;
                }
                // In this switch phases 0 and 3 draw only the dot ring and the dancers around
                // (centerX, 190); phase 1 adds the beat prompts and the timing bar; phase 2 shows
                // the result panel with the round score and the total score.
                switch (danceScreen.phase) {
                    case 0:
                        drawRing(danceScreen, centerX, 190);
                        drawSprites(GameData.sequencer, centerX, 190);
                        break;

                    case 2:
                        graphics.drawImage(GameData.images[1][30], centerX, 30, 17);
                        drawNumber(GameData.score, 0, 164, 122, 4, 16);
                        drawNumber(GameData.totalScore, 0, 164, 152, 4, 16);
                        break;
                    case 1:
                        drawRing(danceScreen, centerX, 190);
                        drawSprites(GameData.sequencer, centerX, 190);

                        int[] beats = danceScreen.beats;
                        int countdown = danceScreen.countdown;
                        int tempo = DanceGameScreen.tempo;
                        int beatIndex = danceScreen.beatIndex;
                        graphics.setColor(0xFFFFFF);
                        // Beat icons are 24 pixels apart and centred as a row: with 5 beats startX
                        // is centerX - 60 and the first icon is centred at centerX - 48.
                        int startX = centerX - (beats.length * 24 >> 1);
                        graphics.drawImage(GameData.images[6][13], centerX, 220, 3);
                        for (int index = 0; index < beats.length; index++) {
                            // Beats before beatIndex have been played and use the image at
                            // beats[index] + 4; the latest played beat uses beats[index] + 8 while
                            // keyBlinkTimer is above zero; beats not yet reached use the image at
                            // beats[index].
                            if (index < beatIndex) {
                                if (GameData.keyBlinkTimer > 0 && index == beatIndex - 1) {
                                    graphics.drawImage(GameData.images[6][beats[index] + 8], startX + index * 24 + 12, 220, 3);
                                } else {
                                    graphics.drawImage(GameData.images[6][beats[index] + 4], startX + index * 24 + 12, 220, 3);
                                }
                            } else {
                                graphics.drawImage(GameData.images[6][beats[index]], startX + index * 24 + 12, 220, 3);
                            }
                        }

                        // The bar image 15 is drawn with its left edge at barX (anchor 6 is
                        // LEFT|VCENTER), which puts its right edge level with the right edge of
                        // image 13, since image 13 is centred on centerX.
                        int barX = centerX + GameData.images[6][13].getWidth() / 2 - GameData.images[6][15].getWidth();
                        graphics.drawImage(GameData.images[6][15], barX, 184, 6);

                        // A fixed marker two thirds of the way along the bar.
                        graphics.drawImage(GameData.images[6][14], barX + 2 * GameData.images[6][15].getWidth() / 3, 184, 3);

                        // Moving cursor: as countdown falls from tempo to 0 it crosses the bar
                        // from left to right. With tempo 40, countdown 10 and a 90-pixel bar it
                        // sits 30 * 90 / 40 = 67 pixels right of barX.
                        graphics.drawImage(GameData.images[6][12], barX + (tempo - countdown) * GameData.images[6][15].getWidth() / tempo, 184, 3);
                        // Hit feedback uses row 0 of the hint images while hitDisplayTimer is 6 or
                        // more and row 1 for the remaining frames; hintStep is the index distance
                        // between the two rows, added to hitType.
                        if (GameData.hitDisplayTimer > 0) {
                            int hintRow = 0;

                            if (GameData.hitDisplayTimer >= 6) {
                                hintRow = 0;
                            } else {
                                hintRow = 1;
                            }

                            graphics.drawImage(GameData.images[7][GameData.hitType + hintRow * GameData.hintStep], centerX, 180, 3);
                        }
                        break;
                    case 3:
                        drawRing(danceScreen, centerX, 190);
                        drawSprites(GameData.sequencer, centerX, 190);
                        break;
                }

                int quarter;
                int wheelFrame;

                danceScreen = (DanceGameScreen) scene;

                // Phase 0 shows a four-step countdown image in place of the HUD. With tempo 40,
                // quarter is 10, and a countdown of 25 gives wheelFrame 15, which selects the
                // second image.
                if (danceScreen.phase == 0) {

                    quarter = DanceGameScreen.tempo / 4;
                    wheelFrame = DanceGameScreen.tempo - danceScreen.countdown;

                    if (wheelFrame < quarter) {

                        // Anchor 33 is HCENTER|BOTTOM, so each countdown image stands on the
                        // screen's vertical centre.
                        graphics.drawImage(GameData.images[1][2], centerX, centerY, 33);
                    } else if (wheelFrame >= quarter && wheelFrame < (quarter << 1)) {

                        graphics.drawImage(GameData.images[1][3], centerX, centerY, 33);
                    } else if (wheelFrame >= (quarter << 1) && wheelFrame < (quarter * 3)) {

                        graphics.drawImage(GameData.images[1][4], centerX, centerY, 33);
                    } else {

                        graphics.drawImage(GameData.images[1][5], centerX, centerY, 33);
                    }
                } else {

                    // Other phases draw the level, score and combo. The combo uses digit set 0 at
                    // y 54 while comboBlinkTimer is above zero and digit set 10 two pixels lower
                    // otherwise, so it switches style while the timer runs.
                    graphics.drawImage(GameData.images[1][10], 90, 12, 20);

                    drawNumber(danceScreen.level, 20, 136, 16, 4, 16);
                    graphics.drawImage(GameData.images[1][11], 156, 12, 20);
                    drawNumber(GameData.score, 20, 200, 16, 4, 16);
                    graphics.drawImage(GameData.images[1][12], 7, 54, 20);
                    if (GameData.comboBlinkTimer > 0) {
                        drawNumber(GameData.combo, 0, 60, 54, 4, 16);
                    } else {
                        drawNumber(GameData.combo, 10, 60, 56, 4, 16);
                    }


                }

                // Lyrics panel on even stages while the dance is active: up to two lines starting
                // at lineIndex. With 5 lines and lineIndex 4 only one line remains, so lineCount
                // drops to 1 and the array is never read past its end.
                if (danceScreen.active && danceScreen.stage % 2 == 0) {
                    // Anchor 36 is LEFT|BOTTOM, so the panel sits on the bottom edge and the text
                    // starts 50 pixels above it.
                    graphics.drawImage(GameData.images[5][1], 0, screenHeight, 36);
                    graphics.setColor(0xFFFFFF);
                    int lineIndex = danceScreen.lineIndex;
                    int lineCount = 2;
                    if (danceScreen.lines.length - lineIndex < 2) {
                        lineCount = danceScreen.lines.length - lineIndex;
                    }
                    for (int line = 0; line < lineCount; line++) {
                        graphics.drawString(danceScreen.lines[line + danceScreen.lineIndex], 5, screenHeight - 50 + line * (ScreenConfig.font.getHeight() + 2), 20);
                    }
                }
                break;
            default:
                // Every scene not handled above gets the plain menu background.
                graphics.drawImage(GameData.images[1][0], 0, 0, 20);
                // On the update scene the fetch is abandoned after 30 seconds: the loader is
                // cancelled, retryCount goes back to 0 so the next attempt repeats the two-request
                // sequence in onData, and the store scene is rebuilt with a timeout message.
                if (scene.id == 24) {
                    long elapsed = System.currentTimeMillis() - loadStartTime;
                    if (elapsed > 30000L) {
                        if (httpLoader != null) {
                            httpLoader.cancel();
                        }
                        retryCount = 0;
                        changeScene(16);
                        fillScene(16);
                        showMessage("连接超时，请检查网络后重试。");
                    }
                }
        }
    }

    /**
     * Draws the curtain transition and then the soft-key labels. Closing (phase 1) counts
     * phaseTimer up to 15, switches to the splash scene and starts opening from 10; opening (phase
     * -1) counts down to 0 and returns to idle.
     */
    public final void drawTransition(Scene scene) {

        if (phase == 1) {
            phaseTimer++;

            if (phaseTimer == 15) {
                changeScene(0);
                phase = -1;
                phaseTimer = 10;
            }
        } else if (phase == -1) {
            phaseTimer--;

            if (phaseTimer == 0) {
                phase = 0;
            }
        }

        if (phase != 0) {
            // Above 10 the whole screen is covered. From 10 down the curtain is two bars, from the
            // top and from the bottom, each centerY * phaseTimer / 10 tall, so at 5 each bar is
            // half of centerY and half the screen shows through.
            if (phaseTimer > 10) {

                graphics.setColor(0x0D0202);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            } else {
                int i = centerY * phaseTimer / 10;
                graphics.setColor(0x0D0202);
                graphics.fillRect(0, 0, screenWidth, i);
                graphics.fillRect(0, screenHeight - i, screenWidth, i);
            }
        }

        graphics.setColor(0x000000);
        // Soft-key art is skipped entirely when the scene hides its soft keys; a negative key
        // index hides just that side.
        if (!scene.softKeysVisible) {
            return;
        }

        if (scene.leftSoftKey >= 0) {

            // Each key draws the shared backing image in its corner (anchor 36 is LEFT|BOTTOM, 40
            // is RIGHT|BOTTOM) and centres its label from image group 2 on that backing.
            graphics.drawImage(GameData.images[1][9], 0, screenHeight, 36);

            graphics.drawImage(
                    GameData.images[2][scene.leftSoftKey],
                    0 + GameData.images[1][9].getWidth() / 2,
                    screenHeight - GameData.images[1][9].getHeight() / 2,
                    3
            );
        }
        if (scene.rightSoftKey >= 0) {

            graphics.drawImage(GameData.images[1][9], screenWidth, screenHeight, 40);

            graphics.drawImage(
                    GameData.images[2][scene.rightSoftKey],
                    screenWidth - GameData.images[1][9].getWidth() / 2,
                    screenHeight - GameData.images[1][9].getHeight() / 2,
                    3);
        }
    }

    /**
     * Soft-key handler, chosen by scene id. Most scenes act only on the key that is not the left
     * one, which goes back. Scenes 1, 10, 11, 12 and 13 tell both keys apart; scenes 7, 16, 17 and
     * 19 do nothing on the left key.
     */
    public final void onSceneEvent(Scene scene, int softKey) {

        switch (scene.id) {
            case 0:
                return;
            // Sound prompt: the left key sets the volume to 3 and any other key sets it to 0;
            // either way the menu music is started with play(-1) and the main menu opens.
            case 1:
                if (softKey == scene.leftSoftKey) {
                    midiPlayer.setVolume(3);
                } else {
                    midiPlayer.setVolume(0);
                }
                midiPlayer.play(-1);
                changeScene(2);
                return;

            case 2:
                changeScene(4);
                return;

            // Settings and help go back to whatever opened them: the main menu when the
            // opened-from flag is 0, the pause menu (scene 8) otherwise. onButtonClicked sets
            // those flags.
            case 5:
                if (softKey != scene.leftSoftKey) {
                    if (GameData.settingsOpenedFrom == 0) {
                        changeScene(2);
                    } else {
                        changeScene(8);
                    }
                }
                return;

            case 6:
                if (softKey != scene.leftSoftKey) {
                    if (GameData.helpOpenedFrom == 0) {
                        changeScene(2);
                    } else {
                        changeScene(8);
                    }
                }
                return;

            case 7:

                if (softKey == scene.leftSoftKey) {

                } else {
                    changeScene(2);
                }
                return;

            case 10:

                // The left key pauses the dance and opens the pause menu.
                if (softKey == scene.leftSoftKey) {
                    DanceGameScreen danceScreen = (DanceGameScreen) getScene(10);
                    danceScreen.pause();
                    changeScene(8);
                    return;
                }

                // The right key acts only in the result phase (2). The stage background and all
                // outfit image groups are dropped; a player without purchase 0 is sent to the
                // purchase scene with pendingAction 0, otherwise the song list is rebuilt, the
                // menu music reloaded and restarted, and the state saved.
                if (softKey == scene.rightSoftKey) {
                    DanceGameScreen danceScreen = (DanceGameScreen) getScene(10);

                    if (danceScreen.phase == 2) {
                        GameData.images[9] = null;
                        for (int index = 10; index < 15; index++) {
                            GameData.images[index] = null;
                        }

                        if (GameData.purchased[0] == 0) {
                            GameData.pendingAction = 0;
                            GameData.unlockState[0] = 1;
                            changeScene(15);
                        } else {
                            changeScene(12);
                            fillScene(12);

                            midiPlayer.load(getClass().getResourceAsStream("/music/huaer.mid"));
                            midiPlayer.play(-1);
                            RecordStoreManager.instance.saveState();
                        }
                    }
                    return;
                }
                return;

            // Setup scene, left key: copies the three list selections into GameData, frees every
            // outfit image group and loads only the chosen one into group 10 + outfit, then points
            // the sequencer's six tables at that same slot. Choosing outfit 2 loads /p_02.png into
            // group 12 and uses the tables loadDanceData filled from /p_02.o.
            case 11:
                if (softKey == scene.leftSoftKey) {
                    GameData.selectedOutfit = ((MenuList) scene.getWidget(3003)).selectedIndex;
                    GameData.difficulty = ((MenuList) scene.getWidget(3004)).selectedIndex;
                    GameData.reverseControl = ((MenuList) scene.getWidget(3005)).selectedIndex;
                    for (int count = 10; count < 15; count++) {
                        GameData.images[count] = null;
                    }

                    GameData.images[10 + GameData.selectedOutfit] =
                            ResourceLoader.instance.loadImages("/p_0" + GameData.selectedOutfit + ".png");
                    MusicPlayer player = GameData.sequencer;
                    player.instrumentTable = GameData.instrumentTable[10 + GameData.selectedOutfit];
                    player.noteData = GameData.noteData[10 + GameData.selectedOutfit];
                    player.orderTable = GameData.orderTable[10 + GameData.selectedOutfit];
                    player.patternData = GameData.patternData[10 + GameData.selectedOutfit];
                    player.volumeData = GameData.volumeData[10 + GameData.selectedOutfit];
                    player.flagData = GameData.flagData[10 + GameData.selectedOutfit];
                    // Stage previews replace the outfit previews in group 5 before the stage
                    // picker opens.
                    GameData.images[5] = null;
                    GameData.images[5] = ResourceLoader.instance.loadImages("/title2.png");
                    changeScene(13);
                } else {
                    // Any other key returns to the song list, rebuilt from the current song names.
                    changeScene(12);
                    fillScene(12);
                }
                return;

            // Song list, left key: remembers the selected index, swaps group 5 to the outfit
            // previews and rebuilds the setup scene. The song text is read afterwards from this
            // scene's own list, which fillScene(11) leaves untouched.
            case 12:
                if (softKey == scene.leftSoftKey) {
                    int selected = ((MenuList) scene.getWidget(4000)).selectedIndex;
                    GameData.images[5] = null;
                    GameData.images[5] = ResourceLoader.instance.loadImages("/title1.png");
                    changeScene(11);
                    fillScene(11);
                    GameData.songInfo = ((MenuList) scene.getWidget(4000)).items[selected].text;
                    GameData.songIndex = selected;
                } else if (softKey == scene.rightSoftKey) {
                    changeScene(2);
                }
                return;

            // Stage picker, left key: loads the chosen stage background into group 9 and closes
            // the menu music before the dance starts; group 5 then holds the title0 images, one of
            // which the lyrics panel draws.
            case 13:
                if (softKey == scene.leftSoftKey) {
                    GameData.stageId = ((MenuList) scene.getWidget(5000)).selectedIndex;

                    GameData.images[9] = ResourceLoader.instance.loadImages("/stage" + GameData.stageId + ".png");
                    midiPlayer.close();
                    changeScene(10);
                    GameData.images[5] = null;
                    GameData.images[5] = ResourceLoader.instance.loadImages("/title0.png");
                } else {
                    GameData.images[5] = null;
                    GameData.images[5] = ResourceLoader.instance.loadImages("/title1.png");
                    changeScene(11);
                    fillScene(11);
                }
                return;

            // Outfit list, song download list, installed song list: the back key returns to the
            // rebuilt store scene.
            case 22:
                if (softKey != scene.leftSoftKey) {
                    changeScene(16);
                    fillScene(16);
                }
                return;

            case 16:
                if (softKey == scene.leftSoftKey) {

                } else {
                    changeScene(2);
                }
                return;

            case 17:

                if (softKey == scene.leftSoftKey) {

                } else {
                    changeScene(16);
                    fillScene(16);
                }
                return;

            case 19:
                if (softKey == scene.leftSoftKey) {

                } else {
                    changeScene(16);
                    fillScene(16);
                }
                return;

            // From the download progress scene the back key returns to the rebuilt download list.
            case 18:
                if (softKey != scene.leftSoftKey) {
                    changeScene(17);
                    fillScene(17);
                }
                return;

            case 23:
                if (softKey != scene.leftSoftKey) {
                    changeScene(2);
                }
                return;

            default:
                return;
        }
    }

    /**
     * Animation callbacks. In the cases below, event 0 moves on to the next scene and event 1 runs
     * work for the animation's current frame.
     */
    public final void onCommand(Animation cmd, int event) {

        switch (cmd.id) {

            // Splash end: if the sound prompt scene already exists it is made current directly,
            // which skips changeScene's key reset and activate; otherwise changeScene builds and
            // shows it. The splash logo is then released.
            case 1234:
                if (event == 0) {

                    currentScene = getScene(1);

                    if (currentScene == null) {
                        changeScene(1);
                    }
                    logoImage = null;
                }
                return;

            // Animation 121 opens the main menu and starts the opening curtain at 15, so the first
            // frames stay fully covered until phaseTimer drops to 10 and the bars begin to part.
            case 121:

                if (event == 0) {
                    changeScene(2);
                    phase = -1;
                    phaseTimer = 15;
                }
                return;

            // Loading animation 8000: each frame does one batch of loading, spreading the work
            // over the animation. Every load is guarded by a null check, so entering the loading
            // scene again reloads only what has been freed since.
            case 8000:

                if (event == 1) {
                    switch (cmd.frame) {

                        case 1:
                            // Frame 1 frees the cover images used by the main menu and loads the
                            // dance data for slot 10; frames 3, 6, 7 and 9 fill slots 11 to 14, so
                            // when the animation ends all five table sets are present.
                            GameData.images[0] = null;

                            if (GameData.patternData[10] == null) {
                                ResourceLoader.instance.loadDanceData("/p_00.o", 10);
                            }
                            return;

                        case 3:
                            if (GameData.patternData[11] == null) {
                                ResourceLoader.instance.loadDanceData("/p_01.o", 11);
                            }
                            return;

                        // Frames 4 to 7 also load the singer portraits, the beat and timing
                        // images, the hint images and the digit images that the song list and the
                        // dance use.
                        case 4:
                            if (GameData.images[4] == null) {
                                GameData.images[4] = ResourceLoader.instance.loadImages("/singer.png");
                            }

                            return;

                        case 5:
                            if (GameData.images[6] == null) {
                                GameData.images[6] = ResourceLoader.instance.loadImages("/M06.png");
                            }
                            return;

                        case 6:
                            if (GameData.images[7] == null) {
                                GameData.images[7] = ResourceLoader.instance.loadImages("/word.png");
                            }

                            if (GameData.patternData[12] == null) {
                                ResourceLoader.instance.loadDanceData("/p_02.o", 12);
                            }
                            return;

                        case 7:
                            if (GameData.images[8] == null) {
                                GameData.images[8] = ResourceLoader.instance.loadImages("/num.png");
                            }

                            if (GameData.patternData[13] == null) {
                                ResourceLoader.instance.loadDanceData("/p_03.o", 13);
                            }
                            return;

                        case 9:

                            if (GameData.patternData[14] == null) {
                                ResourceLoader.instance.loadDanceData("/p_04.o", 14);
                            }

                            return;

                        case 2:

                            return;
                        case 8:
                            return;
                    }

                } else if (event == 0) {
                    // When the loading animation ends the song list opens and the group-5 previews
                    // are released.
                    changeScene(12);
                    fillScene(12);

                    GameData.images[5] = null;
                }
                return;
        }
    }

    /**
     * Paints animation frames. Animation 1234 shows the first logo on an orange fill and, from
     * frame 35, the second logo on a dark red fill; animation 8000 draws one icon per elapsed
     * frame.
     */
    public final void drawSplash(Animation cmd) {
        if (cmd.id == 1234) {

            if (logoImage == null) {
                logoImage = ResourceLoader.loadImage("/Qlogo.png");
            }
            if (cmd.frame == 35) {
                logoImage = ResourceLoader.loadImage("/logo.png");
            }
            if (cmd.frame < 35) {
                graphics.setColor(0xFF9000);
            } else {
                graphics.setColor(0x822135);
            }
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(logoImage, centerX, centerY, 3);
        } else if (cmd.id == 8000) {
            // Icons are screenWidth / (frameCount + 2) apart and cycle through three images at two
            // heights. With a 240-pixel screen and 10 frames the spacing is 20, so icons sit at x
            // 20, 40, 60 and so on, at y 154, 164, 154 alternately.
            int i = screenWidth / (cmd.frameCount + 2);

            for (int j = 0; j < cmd.frame; j++) {
                graphics.drawImage(GameData.images[1][31 + j % 3], (j + 1) * i, 154 + 10 * (j % 2), 3);
            }

        }
    }

    /**
     * Draws an optional backing image, then the text wrapped to the label width less 4 pixels,
     * indented by 2, one line per font height plus 2. The label's anchor is used for the image and
     * for each line.
     */
    public final void drawTextItem(TextLabel label) {

        if (label.image != null) {
            graphics.drawImage(label.image, label.x, label.y, label.anchor);
        }
        graphics.setColor(label.color);
        String as[] = TextWrapper.wrap(label.text, label.width - 4, ScreenConfig.font);
        for (int i = 0; i < as.length; i++) {
            graphics.drawString(as[i], label.x + 2, label.y + i * (ScreenConfig.font.getHeight() + 2), label.anchor);
        }

    }

    /**
     * Draws a menu item according to its id range, which decides both the artwork and how the
     * item's text is split. Song strings hold the title before [m0] and the singer between [m0]
     * and [m1]; onButtonClicked takes a base URL from after [m2]. An id outside every range draws
     * nothing.
     */
    public final void drawButton(MenuItem button) {

        int i;
        int rightFrames[];
        int leftFrames[];

        // Main menu items 1 to 8: a backing image, a per-item label image at group 0 index id + 4,
        // and two arrows that cycle through frames 15, 16, 17, 16 and 18, 19, 20, 19 using tick %
        // 4 of the current scene.
        if (button.id > 0 && button.id <= 8) {

            graphics.drawImage(GameData.images[0][2], button.x, button.y, 3);

            graphics.drawImage(GameData.images[0][5 + button.id - 1], button.x, button.y, 3);

            i = (getScene(currentSceneId).tick) % 4;

            rightFrames = new int[]{15, 16, 17, 16};
            leftFrames = new int[]{18, 19, 20, 19};

            graphics.drawImage(GameData.images[1][rightFrames[i]], button.x + button.width / 2 + 4, button.y, 6);
            graphics.drawImage(GameData.images[1][leftFrames[i]], button.x - button.width / 2 - 4, button.y, 10);

        } else if (button.id >= 4010 && button.id <= 4999) {

            graphics.drawImage(GameData.images[1][21], button.x, button.y, 3);

            graphics.setColor(0xff0000);
            String temp = button.text.substring(button.text.indexOf("[m0]") + "[m0]".length(), button.text.indexOf("[m1]"));
            int singer = indexOfSinger(temp);
            graphics.drawImage(GameData.images[4][singer], button.x, button.y, 3);
        } else if ((button.id >= 3010 && button.id <= 3031) ||
                (button.id >= 5010 && button.id <= 5012) ||
                button.id == 8002 || button.id == 8003) {

            graphics.drawImage(GameData.images[1][6], button.x, button.y, 17);

            if (button.focused) {
                i = (getScene(currentSceneId).tick) % 4;
                rightFrames = new int[]{15, 16, 17, 16};
                leftFrames = new int[]{18, 19, 20, 19};

                graphics.drawImage(GameData.images[1][rightFrames[i]], button.x + button.width / 2 + 6, button.y + button.height / 2, 6);
                graphics.drawImage(GameData.images[1][leftFrames[i]], button.x - button.width / 2 - 6, button.y + button.height / 2, 10);

                graphics.setColor(0x000000);
            } else {
                graphics.setColor(0x454545);
            }

            graphics.drawString(button.text, button.x, button.y + 2, 17);
        } else if (button.id >= 7001 && button.id <= 7005) {

            graphics.drawImage(GameData.images[3][0], button.x, button.y, 17);

            if (button.focused) {
                i = (getScene(currentSceneId).tick) % 4;

                rightFrames = new int[]{15, 16, 17, 16};
                leftFrames = new int[]{18, 19, 20, 19};
                graphics.drawImage(GameData.images[1][rightFrames[i]], button.x + button.width / 2 + 15, button.y + button.height / 2, 6);
                graphics.drawImage(GameData.images[1][leftFrames[i]], button.x - button.width / 2 - 15, button.y + button.height / 2, 10);

                graphics.setColor(0x000000);
            } else {
                graphics.setColor(0x454545);
            }

            graphics.drawString(button.text, button.x, button.y + 2, 17);

        } else if ((button.id >= 7100 && button.id <= 7200) || (button.id >= 7500 && button.id <= 7600)) {

            if (button.focused) {
                graphics.drawImage(GameData.images[1][35], button.x, button.y, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawImage(GameData.images[1][34], button.x, button.y, Graphics.HCENTER | Graphics.TOP);
            }

            graphics.setColor(0x000000);

            int tx = button.x - 82;
            String str = button.text.substring(0, button.text.indexOf("[m0]"));

            // tw is the clip width for the title: 164 minus four widths of one full-width
            // character. If that character is 12 pixels wide, tw is 116.
            int tw = 164 - (ScreenConfig.font.stringWidth("口") << 2);
            graphics.setClip(tx, button.y, tw, button.height);
            // Scroll the focused title when it is wider than the clip area
            if (button.focused && ScreenConfig.font.stringWidth(str) > tw) {
                // The title moves left 4 pixels per frame. Once the offset has passed the title's
                // full width it becomes -(tw / 4), which moves the text tw pixels right so it
                // comes back in from the clip's right edge: with tw 116 the offset resets to -29,
                // a shift of 116 pixels.
                tx = tx - (button.scrollOffset << 2);
                button.scrollOffset++;
                if ((button.scrollOffset << 2) > ScreenConfig.font.stringWidth(str)) {
                    button.scrollOffset = -(tw / 4);
                }
            }
            graphics.drawString(str, tx, button.y + 2, Graphics.LEFT | Graphics.TOP);
            // The clip is restored to the whole screen before the singer is drawn right-aligned at
            // x + 100; anything drawn afterwards would otherwise be cut to the title box.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawString(button.text.substring(button.text.indexOf("[m0]") + "[m0]".length(), button.text.indexOf("[m1]")),
                    button.x + 100, button.y + 2, Graphics.RIGHT | Graphics.TOP);
        } else if ((button.id >= 11 && button.id <= 14) || (button.id >= 9002 && button.id <= 9005)) {
            if (button.focused) {
                graphics.drawImage(GameData.images[1][35], button.x, button.y, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawImage(GameData.images[1][34], button.x, button.y, Graphics.HCENTER | Graphics.TOP);
            }

            graphics.setColor(0x000000);

            graphics.drawString(button.text, button.x, button.y + 2, Graphics.HCENTER | Graphics.TOP);

        } else if (button.id >= 8030 && button.id <= 8080) {

            if (button.focused) {
                graphics.setColor(0xcccccc);
                graphics.fillRect(button.x - 100, button.y, button.width, button.height);
            }

            String str;
            str = button.text.substring(button.text.indexOf("[m0]") + "[m0]".length(), button.text.indexOf("[m1]"));
            int singer = indexOfSinger(str);
            graphics.drawImage(GameData.images[1][21], button.x - 100, button.y + 1, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(GameData.images[4][singer], button.x - 100 + 5, button.y + 1 + 5, Graphics.LEFT | Graphics.TOP);

            graphics.setColor(0x000000);

            graphics.drawString(button.text.substring(0, button.text.indexOf("[m0]")), button.x + 100,
                    button.y + 2 + ScreenConfig.font.getHeight() + 2, Graphics.RIGHT | Graphics.TOP);
        }
        return;
    }

    /**
     * Item callback. Event 0 activates the item and usually changes scene; event 1 only refreshes
     * preview widgets to match the item, and for the two sound items applies the volume straight
     * away.
     */
    public final void onButtonClicked(MenuItem button, int event) {

        if (event == 0) {

            switch (button.id) {
                // Start goes to the loading scene (9), whose animation loads the dance data and
                // then opens the song list.
                case 1:

                    changeScene(9);
                    return;

                // Library and score both show singer portraits (group 4), so that group is loaded
                // first if it is missing.
                case 2:
                    if (GameData.images[4] == null) {
                        GameData.images[4] = ResourceLoader.instance.loadImages("/singer.png");
                    }
                    changeScene(16);
                    fillScene(16);
                    return;
                case 3:

                    if (GameData.images[4] == null) {
                        GameData.images[4] = ResourceLoader.instance.loadImages("/singer.png");
                    }
                    changeScene(23);
                    fillScene(23);
                    return;
                case 4:

                    changeScene(6);
                    GameData.helpOpenedFrom = 0;
                    return;
                case 5:

                    changeScene(7);

                    return;
                case 6:

                    changeScene(5);
                    GameData.settingsOpenedFrom = 0;
                    return;
                // Opens the platform browser at a fixed address; a failure is only printed.
                case 7:

                    try {
                        MainMIDlet.instance.platformRequest("http://g.3g.qq.com/g/s?aid=g_cp_adver&series=E62");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 8:

                    // Exit only sets exitRequested.
                    exitRequested = true;
                    return;

                case 11:
                    // Continue: buildScene does nothing once scene 10 exists, and the scene is
                    // made current directly instead of through changeScene, so its activate and
                    // the key reset are not run before resume is called.
                    buildScene(10);
                    currentScene = getScene(10);
                    currentSceneId = 10;
                    ((DanceGameScreen) getScene(10)).resume();
                    return;

                case 12:

                    changeScene(5);
                    GameData.settingsOpenedFrom = 1;
                    return;

                case 13:

                    changeScene(6);
                    GameData.helpOpenedFrom = 1;
                    return;
                // Back to the main menu from pause: frees the stage and outfit images, closes and
                // reloads the menu music and plays it from the start, then clears keys once more
                // after the scene change.
                case 14:
                    GameData.images[9] = null;

                    for (int index = 10; index < 15; index++) {
                        GameData.images[index] = null;
                    }

                    midiPlayer.close();
                    midiPlayer.load(getClass().getResourceAsStream("/music/huaer.mid"));
                    midiPlayer.play(-1);
                    changeScene(2);
                    resetKeys();
                    return;
                // Song-list update: shows the waiting scene (24) and starts the fetch;
                // loadStartTime feeds the 30-second timeout in drawScene.
                case 7001:
                    changeScene(24);
                    httpLoader = new HttpFetcher("http://203.0.113.10/music/jsp/list1.txt", null, 0, this);

                    loadStartTime = System.currentTimeMillis();
                    resetKeys();
                    return;
                case 7004:
                    changeScene(19);
                    fillScene(19);
                    return;
                case 7005:
                    // Group 5 is loaded with the outfit previews before the outfit list opens,
                    // because buildScene loads them itself only when it first creates scene 22.
                    GameData.images[5] = ResourceLoader.instance.loadImages("/title1.png");
                    changeScene(22);
                    return;
                // Buy all outfits: opens the purchase scene with pendingAction 1 unless purchase 1
                // is already owned, in which case a message says so.
                case 7003:
                    if (GameData.purchased[1] == 0) {
                        GameData.pendingAction = 1;
                        GameData.unlockState[1] = 1;
                        changeScene(15);
                    } else {
                        showMessage("已购买全部服装");
                    }
                    return;

                default:
                    // Download rows: the text after [m2] becomes GameData.baseUrl. The memory card
                    // system property of the file connection API decides whether a download can go
                    // ahead; with a card, the download starts if purchase 3 is owned, otherwise
                    // purchase 3 is requested first.
                    if (button.id >= 7100 && button.id <= 7200) {
                        GameData.currentMusic = button.text;
                        GameData.baseUrl = GameData.currentMusic.substring(GameData.currentMusic.indexOf("[m2]") +
                                "[m2]".length());

                        boolean available = (System.getProperty("fileconn.dir.memorycard") != null);
                        if (available) {

                            if (GameData.purchased[3] != 0) {
                                changeScene(18);
                                ((MusicDownloadScreen) getScene(18)).startDownload();
                            } else {
                                if (GameData.purchased[3] == 0) {
                                    GameData.pendingAction = 3;
                                    changeScene(15);
                                }
                            }

                        } else {
                            // Without a card the download scene is shown only to carry an
                            // explanation, with just the right soft key (label 1), which leads
                            // back to the download list.
                            changeScene(18);
                            MusicDownloadScreen downloadScreen = ((MusicDownloadScreen) getScene(18));
                            downloadScreen.gameHost.changeScene(18);
                            downloadScreen.infoLabel.text = "您的手机没有存储卡或存储卡不能被访问，无法进行下载。";
                            downloadScreen.rightSoftKey = 1;
                        }
                        return;
                    }

                    if (button.id >= 3020 && button.id <= 3024) {
                        return;
                    }
                    return;

            }
        } else if (event == 1) {

            // Song carousel focus: while purchase 0 is not owned, songs 2 to 9 (ids 4012 to 4019)
            // are locked; focusing one puts the selection back on song 0 and shows a trial
            // message. Otherwise the side labels 4002 and 4003 show the focused title and singer.
            if (button.id >= 4010 && button.id <= 4999) {
                if (GameData.purchased[0] == 0 && (button.id < 4020) && (button.id > 4011)) {
                    ((MenuList) getScene(currentSceneId).getWidget(4000)).select(0);
                    showMessage("试玩结束后，可开启此歌曲。");
                    return;
                }

                ((TextLabel) getScene(12).getWidget(4002)).text = button.text.substring(0, button.text.indexOf("[m0]"));
                ((TextLabel) getScene(12).getWidget(4003)).text = button.text.substring(button.text.indexOf("[m0]") + "[m0]".length(),
                        button.text.indexOf("[m1]"));
                return;
            }

            // Outfit items 3020 to 3024 show the preview image id - 3020 from group 5 in widget
            // 3006 of the current scene; stage items 5010 to 5012 do the same in widget 5003 of
            // scene 13.
            if (button.id >= 3020 && button.id <= 3024) {
                ((ImageItem) getScene(currentSceneId).getWidget(3006)).image = GameData.images[5][button.id - 3020];
                return;

            }
            if (button.id >= 5010 && button.id <= 5012) {
                ((ImageItem) getScene(13).getWidget(5003)).image = GameData.images[5][button.id - 5010];
                return;

            }

            // The sound items apply the volume on focus, so moving the selection changes the sound
            // immediately.
            if (button.id == 8002) {
                midiPlayer.setVolume(3);
                return;
            }

            if (button.id == 8003) {
                midiPlayer.setVolume(0);
                return;
            }

            int singer;
            // Download rows and installed song rows update the singer portrait (widget 7602) in
            // their own scenes, 17 and 19.
            if (button.id >= 7100 && button.id <= 7200) {
                singer = indexOfSinger(button.text.substring(
                        button.text.indexOf("[m0]") + "[m0]".length(), button.text.indexOf("[m1]")));
                ((ImageItem) getScene(17).getWidget(7602)).image = GameData.images[4][singer];
                return;
            }

            if (button.id >= 7500 && button.id <= 7600) {
                singer = indexOfSinger(button.text.substring(
                        button.text.indexOf("[m0]") + "[m0]".length(), button.text.indexOf("[m1]")));
                ((ImageItem) getScene(19).getWidget(7602)).image = GameData.images[4][singer];
                return;
            }

        }
        return;
    }

    public final void drawImageItem(ImageItem item) {
        graphics.setColor(0x000000);
        graphics.drawImage(item.image, item.x, item.y, item.anchor);
    }

    /**
     * Song carousel 4000 is laid out on an arc each frame: the selected item at (120, 140) and two
     * neighbours on each side, 24 pixels apart vertically and 20 pixels further left per step.
     * Indices wrap once around the count, so with 5 songs and song 0 selected the items above are
     * 4 and 3 and those below are 1 and 2.
     */
    public final void drawCarousel(MenuList carousel) {

        int bounce;
        int above;
        int below;
        if (carousel.id == 4000) {
            // Arrow bob: the value flips between 0 and 1 every 4 ticks and moves the up and down
            // arrows 2 pixels outward when it is 1.
            bounce = getScene(12).tick / 4;
            bounce %= 2;

            for (int count = 2; count > 0; count--) {
                above = carousel.selectedIndex - count;
                if (above < 0) {
                    above = above + carousel.count;
                }
                below = carousel.selectedIndex + count;
                if (below > carousel.count - 1) {
                    below = below - carousel.count;
                }
                carousel.items[above].x = 120 - 20 * Math.abs(count);
                carousel.items[above].y = 140 - count * 24;
                carousel.items[below].x = 120 - 20 * Math.abs(count);
                carousel.items[below].y = 140 + count * 24;
                drawButton(carousel.items[above]);
                drawButton(carousel.items[below]);
                if (count == 2) {
                    graphics.drawImage(GameData.images[1][23], carousel.items[above].x, carousel.items[above].y - carousel.items[above].height / 2 - 4 - (bounce << 1), 33);
                    graphics.drawImage(GameData.images[1][24], carousel.items[below].x, carousel.items[below].y + carousel.items[below].height / 2 + 4 + (bounce << 1), 17);
                }
            }
            // The selected item is positioned and drawn last, so it overlaps its neighbours.
            carousel.items[carousel.selectedIndex].x = 120;
            carousel.items[carousel.selectedIndex].y = 140;
            drawButton(carousel.items[carousel.selectedIndex]);
            return;

        } else if (carousel.id == 7402 || carousel.id == 7006 || carousel.id == 8020) {
            if (carousel.selectedIndex > 0) {
                graphics.drawImage(GameData.images[1][23], carousel.x, carousel.y - 2, 33);
            }

            if (carousel.selectedIndex < carousel.count - 1) {
                graphics.drawImage(GameData.images[1][24], carousel.x, carousel.y + carousel.height + 2, 17);
            }

        }
    }

    /**
     * Positions and shows list items by list id. Carousel items (4000) are all hidden here because
     * drawCarousel places and draws them itself; single-choice lists show only their selected item
     * at the list's own position.
     */
    public final void layoutList(MenuList list) {

        int i;
        if (list.id == 0) {

            for (i = 0; i < list.count; i++) {
                if (list.visible && i == list.selectedIndex) {
                    list.items[i].visible = true;
                    list.items[i].x = list.x;
                    list.items[i].y = list.y;
                    list.items[i].width = 100;
                    list.items[i].height = 24;
                } else {
                    list.items[i].visible = false;
                }
            }
        } else if (list.id == 4000) {

            for (i = 0; i < list.count; i++) {

                list.items[i].visible = false;
                list.items[i].width = 54;
                list.items[i].height = 54;
            }

        } else if (list.id == 3003
                || list.id == 3004
                || list.id == 3005
                || list.id == 5000
                || list.id == 8001) {

            for (i = 0; i < list.count; i++) {

                list.items[i].width = 105;
                list.items[i].height = 24;

                if (i == list.selectedIndex) {
                    list.items[i].visible = true;
                    list.items[i].x = list.x;
                    list.items[i].y = list.y;

                    // The selected item takes over the list's focus flag, which drawButton uses
                    // for the arrows and the text colour.
                    if (list.focused) {
                        list.items[i].focused = true;
                    } else {
                        list.items[i].focused = false;
                    }
                } else {
                    list.items[i].visible = false;
                }
            }

        } else if (list.id == 7000 || list.id == 10 || list.id == 9001) {
            for (i = 0; i < list.count; i++) {

                list.items[i].width = 105;
                list.items[i].height = 24;

                list.items[i].x = list.x;
                list.items[i].y = list.y + i * 40;
                list.items[i].visible = true;
            }
        } else if (list.id == 7006 || list.id == 7402) {
            if (list.items[0].x == 0) {
                for (i = 0; i < list.count; i++) {
                    list.items[i].width = 105;
                    list.items[i].height = 24;

                    list.items[i].x = list.x;
                    list.items[i].y = list.y + i * 30;

                    if (list.items[i].y + list.items[i].height > list.y + list.height ||
                            list.items[i].y < list.y) {
                        list.items[i].visible = false;
                    } else {
                        list.items[i].visible = true;
                    }
                }
            }
            // When the selection has moved above the window, the rows are restacked from the
            // selected item downwards so it becomes the top row.
            if (list.items[list.selectedIndex].y < list.y) {
                list.items[list.selectedIndex].y = list.y;
                for (i = list.selectedIndex; i < list.count; i++) {
                    list.items[i].width = 105;
                    list.items[i].height = 24;

                    list.items[i].x = list.x;
                    list.items[i].y = list.y + (i - list.selectedIndex) * 30;

                    if (list.items[i].y + list.items[i].height > list.y + list.height ||
                            list.items[i].y < list.y) {
                        list.items[i].visible = false;
                    } else {
                        list.items[i].visible = true;
                    }
                }
            }
            // When the selection has moved below the window, the rows are restacked upwards so the
            // selected row ends 6 pixels above the bottom. With y 46, height 150 and 24-pixel rows
            // the selected row lands at 166, the earlier ones at 136, 106, 76 and 46, and the next
            // at 16 is hidden.
            if (list.items[list.selectedIndex].y + list.items[list.selectedIndex].height > list.y + list.height) {
                list.items[list.selectedIndex].y = list.y + list.height - list.items[list.selectedIndex].height;

                for (i = list.selectedIndex; i >= 0; i--) {
                    list.items[i].width = 105;
                    list.items[i].height = 24;

                    list.items[i].x = list.x;
                    list.items[i].y = list.y + list.height - list.items[list.selectedIndex].height + (i - list.selectedIndex) * 30 - 6;

                    if (list.items[i].y + list.items[i].height > list.y + list.height ||
                            list.items[i].y < list.y) {
                        list.items[i].visible = false;
                    } else {
                        list.items[i].visible = true;
                    }
                }
            }

        } else if (list.id == 8020) {
            if (list.items[0].x == 0) {
                for (i = 0; i < list.count; i++) {
                    list.items[i].width = 200;
                    list.items[i].height = 55;

                    list.items[i].x = list.x;
                    list.items[i].y = list.y + i * 55;

                    if (list.items[i].y + list.items[i].height > list.y + list.height ||
                            list.items[i].y < list.y) {
                        list.items[i].visible = false;
                    } else {
                        list.items[i].visible = true;
                    }
                }
            }
            if (list.items[list.selectedIndex].y < list.y) {
                list.items[list.selectedIndex].y = list.y;
                for (i = list.selectedIndex; i < list.count; i++) {
                    list.items[i].width = 200;
                    list.items[i].height = 55;

                    list.items[i].x = list.x;
                    list.items[i].y = list.y + (i - list.selectedIndex) * 55;

                    if (list.items[i].y + list.items[i].height > list.y + list.height ||
                            list.items[i].y < list.y) {
                        list.items[i].visible = false;
                    } else {
                        list.items[i].visible = true;
                    }
                }
            }
            if (list.items[list.selectedIndex].y + list.items[list.selectedIndex].height > list.y + list.height) {
                list.items[list.selectedIndex].y = list.y + list.height - list.items[list.selectedIndex].height;

                for (i = list.selectedIndex; i >= 0; i--) {
                    list.items[i].width = 200;
                    list.items[i].height = 55;

                    list.items[i].x = list.x;
                    list.items[i].y = list.y + list.height - list.items[list.selectedIndex].height + (i - list.selectedIndex) * 55;

                    if (list.items[i].y + list.items[i].height > list.y + list.height ||
                            list.items[i].y < list.y) {
                        list.items[i].visible = false;
                    } else {
                        list.items[i].visible = true;
                    }
                }
            }
        }
        return;
    }

    /**
     * Two frames of ring dot offsets relative to the ring's centre; filled in the constructor and
     * read only by drawRing.
     */
    private int[][][] ringOffsets;

    /**
     * Creates the scene for an id on first use and registers it; later calls find it with getScene
     * and skip creation, so widgets built here persist across visits. Image groups a scene draws
     * are loaded before its widgets are made. Any exception is printed with the scene id and
     * otherwise swallowed.
     */
    private void buildScene(int sceneId) {

        try {
            switch (sceneId) {

                case 1:
                    // Menu art, soft-key labels and red buttons are loaded once and then kept,
                    // since most later scenes draw from groups 1 and 2.
                    if (GameData.images[1] == null) {
                        GameData.images[1] = ResourceLoader.instance.loadImages("/menus.png");
                    }

                    if (GameData.images[2] == null) {
                        GameData.images[2] = ResourceLoader.instance.loadImages("/command.png");
                    }

                    if (GameData.images[3] == null) {
                        GameData.images[3] = ResourceLoader.instance.loadImages("/redButton.png");
                    }

                    if (getScene(sceneId) == null) {
                        Scene soundPrompt = new Scene(sceneId, this, 11, 12, true);
                        addScene(soundPrompt);
                        soundPrompt.add(new ImageItem(1000, centerX, 60, GameData.images[1][22], Graphics.HCENTER | Graphics.TOP, this));
                        soundPrompt.tick = 0;
                        soundPrompt.layout();
                    }

                    return;
                case 0:
                    if (getScene(sceneId) == null) {
                        Scene splash = new Scene(sceneId, this);
                        addScene(splash);
                        splash.add(new Animation(1234, 50, 120, 120, this));
                        splash.tick = 0;
                        splash.layout();
                    }
                    return;
                case 2:
                    if (GameData.images[0] == null) {
                        GameData.images[0] = ResourceLoader.instance.loadImages("/cover.png");
                    }

                    // Saved state and the music list are reloaded on every entry to the main menu,
                    // because this runs outside the first-build check.
                    RecordStoreManager.instance.loadState();
                    RecordStoreManager.instance.loadMusicList();
                    if (getScene(sceneId) == null) {
                        Scene mainMenu = new Scene(sceneId, this, -1, -1, true);
                        addScene(mainMenu);
                        ImageItem background = new ImageItem(2000, 0, 0, GameData.images[0][1], Graphics.LEFT | Graphics.TOP, this);
                        ImageItem risingImage = new ImageItem(2001, 42, screenHeight + 40, GameData.images[0][0], Graphics.LEFT | Graphics.TOP, this);
                        ImageItem fallingImage = new ImageItem(2002, 41, -147, GameData.images[0][4], Graphics.LEFT | Graphics.TOP, this);
                        mainMenu.add(background);
                        mainMenu.add(risingImage);
                        mainMenu.add(fallingImage);
                        // The menu's items are added both to the list and to the scene; layoutList
                        // then shows only the selected one at (centerX, 200).
                        MenuList menu = new MenuList(0, centerX, 200, this, false, 1);
                        MenuItem startItem = new MenuItem(1, "新的开始", this);
                        MenuItem libraryItem = new MenuItem(2, "曲库", this);
                        MenuItem scoreItem = new MenuItem(3, "积分", this);
                        MenuItem settingsItem = new MenuItem(6, "设置", this);
                        MenuItem helpItem = new MenuItem(4, "帮助", this);
                        MenuItem aboutItem = new MenuItem(5, "关于", this);
                        MenuItem qqItem = new MenuItem(7, "QQ游戏中心", this);
                        MenuItem exitItem = new MenuItem(8, "退出", this);
                        menu.add(startItem);
                        menu.add(libraryItem);
                        menu.add(scoreItem);
                        menu.add(settingsItem);
                        menu.add(helpItem);
                        menu.add(aboutItem);
                        menu.add(qqItem);
                        menu.add(exitItem);
                        mainMenu.add(menu);
                        mainMenu.add(startItem);
                        mainMenu.add(libraryItem);
                        mainMenu.add(scoreItem);
                        mainMenu.add(settingsItem);
                        mainMenu.add(helpItem);
                        mainMenu.add(aboutItem);
                        mainMenu.add(qqItem);
                        mainMenu.add(exitItem);
                        mainMenu.tick = 0;
                        mainMenu.layout();
                    }
                    return;
                case 16:
                    if (getScene(sceneId) == null) {
                        addScene(new Scene(sceneId, this, -1, 1, true));
                    }
                    return;
                case 17:
                    if (getScene(sceneId) == null) {
                        addScene(new Scene(sceneId, this, -1, 1, true));
                    }
                    return;
                case 18:
                    if (getScene(sceneId) == null) {
                        Scene downloadScene = new MusicDownloadScreen(sceneId, this, -1, 1, this);
                        addScene(downloadScene);
                        downloadScene.tick = 0;
                        downloadScene.layout();
                    }
                    return;
                case 19:
                    if (getScene(sceneId) == null) {
                        addScene(new Scene(sceneId, this, -1, 1, true));
                    }
                    return;

                case 13:
                    if (getScene(sceneId) == null) {
                        Scene stageScene = new Scene(sceneId, this, 0, 1, true);
                        addScene(stageScene);
                        ImageItem titleImage = new ImageItem(3001, centerX, 20, GameData.images[1][25], 3, this);
                        ImageItem frameImage = new ImageItem(5002, centerX, 40, GameData.images[1][1], Graphics.HCENTER | Graphics.TOP, this);
                        ImageItem previewImage = new ImageItem(5003, centerX, 48, GameData.images[5][0], Graphics.HCENTER | Graphics.TOP, this);

                        MenuList stageList = new MenuList(5000, centerX, 164, this, true, 1);
                        MenuItem discoItem = new MenuItem(5010, "迪吧", this);
                        MenuItem squareItem = new MenuItem(5011, "广场", this);
                        MenuItem stageItem = new MenuItem(5012, "舞台", this);
                        stageList.add(discoItem);
                        stageList.add(squareItem);
                        stageList.add(stageItem);

                        stageScene.add(stageList);
                        stageScene.add(titleImage);
                        stageScene.add(frameImage);
                        stageScene.add(previewImage);
                        stageScene.add(discoItem);
                        stageScene.add(squareItem);
                        stageScene.add(stageItem);

                        stageScene.tick = 0;
                        stageScene.layout();
                    }
                    return;
                case 11:
                    if (getScene(sceneId) == null) {
                        Scene optionScene = new Scene(sceneId, this, 2, 1, true);
                        addScene(optionScene);
                    }
                    return;
                case 12:
                    if (getScene(sceneId) == null) {
                        Scene songScene = new Scene(sceneId, this, 2, 1, true);
                        addScene(songScene);
                    }
                    return;
                case 5:
                    if (getScene(sceneId) == null) {
                        Scene soundScene = new Scene(sceneId, this, -1, 1, true);
                        addScene(soundScene);
                        ImageItem titleImage = new ImageItem(8000, centerX, 20, GameData.images[1][36], 3, this);
                        MenuList soundList = new MenuList(8001, centerX, 60, this, true, 1);
                        MenuItem soundOnItem = new MenuItem(8002, "声音开", this);
                        MenuItem soundOffItem = new MenuItem(8003, "声音关", this);
                        soundList.add(soundOnItem);
                        soundList.add(soundOffItem);

                        // The initial choice follows the current MidiPlayer volume level: sound on
                        // when it is non-zero.
                        if (midiPlayer != null && MidiPlayer.volumeLevel != 0) {
                            soundList.select(0);
                        } else {
                            soundList.select(1);
                        }
                        soundScene.add(titleImage);
                        soundScene.add(soundList);
                        soundScene.add(soundOnItem);
                        soundScene.add(soundOffItem);

                        soundScene.tick = 0;
                        soundScene.layout();
                    }
                    return;
                case 6:
                    if (getScene(sceneId) == null) {
                        Scene helpScene = new Scene(sceneId, this, -1, 1, true);
                        addScene(helpScene);
                        ImageItem titleImage = new ImageItem(8010, centerX, 20, GameData.images[1][37], 3, this);

                        TextLabel text = new TextLabel(8011, 10, 46, screenWidth - 20, screenHeight - 40 - 20, "使用说明：^   按照屏幕提示，按方向键，当提示变为绿色表示按键正确。当光标进入粉色区域内时按确认键，就可以获得得分。", null, 20, 0, 0, this);

                        helpScene.add(titleImage);
                        helpScene.add(text);

                        helpScene.tick = 0;
                        helpScene.layout();
                    }
                    return;
                case 7:
                    if (getScene(sceneId) == null) {
                        Scene aboutScene = new Scene(sceneId, this, -1, 1, true);
                        addScene(aboutScene);
                        String s1 = "开发商：^示例工作室^客服电话：000-00000000^客服邮箱：^service@studio.example";
                        ImageItem titleImage = new ImageItem(8010, centerX, 20, GameData.images[1][38], 3, this);

                        TextLabel text = new TextLabel(8011, 10, 40, screenWidth - 20, screenHeight - 40 - 20, s1, null, 20, 0, 0, this);

                        aboutScene.add(titleImage);
                        aboutScene.add(text);

                        aboutScene.tick = 0;
                        aboutScene.layout();
                    }
                    return;
                case 8:
                    if (getScene(sceneId) == null) {
                        Scene pauseScene = new Scene(sceneId, this, -1, -1, true);
                        addScene(pauseScene);
                        // Pause menu: continue, settings, help and back to main menu, laid out as
                        // a plain vertical list from y 46.
                        MenuList pauseList = new MenuList(10, centerX, 46, this, true, 0);
                        MenuItem continueItem = new MenuItem(11, "继续游戏", this);
                        MenuItem settingsItem = new MenuItem(12, "游戏设置", this);
                        MenuItem helpItem = new MenuItem(13, "帮助", this);
                        MenuItem mainMenuItem = new MenuItem(14, "回主菜单", this);
                        pauseList.add(continueItem);
                        pauseList.add(settingsItem);
                        pauseList.add(helpItem);
                        pauseList.add(mainMenuItem);
                        pauseScene.add(pauseList);

                        pauseScene.add(continueItem);
                        pauseScene.add(settingsItem);
                        pauseScene.add(helpItem);
                        pauseScene.add(mainMenuItem);
                        pauseScene.tick = 0;
                        pauseScene.layout();
                    }
                    return;
                case 9:
                    if (getScene(sceneId) == null) {
                        Scene loadingScene = new Scene(sceneId, this, -1, -1, true);
                        addScene(loadingScene);
                        // The loading animation 8000 has 10 frames; onCommand does the loading
                        // work on its frame steps.
                        Animation loadingAnim = new Animation(8000, 10, centerX, centerY, this);
                        loadingScene.add(loadingAnim);
                        loadingScene.tick = 0;
                        loadingScene.layout();
                    }
                    return;
                case 10: {
                    if (getScene(sceneId) == null) {
                        // The dance scene is created with this canvas as its handler, so its soft
                        // keys and drawing come back to onSceneEvent and drawScene.
                        Scene danceScene = new DanceGameScreen(sceneId, this, 3, -1, this);
                        addScene(danceScene);
                        danceScene.tick = 0;
                        danceScene.layout();
                    }
                }
                return;
                case 14:
                    if (getScene(sceneId) == null) {
                        Scene resultScene = new Scene(sceneId, this, 11, 12, true);
                        addScene(resultScene);
                        new ImageItem(5001, 0, 0, GameData.images[1][0], Graphics.LEFT | Graphics.TOP, this);
                        TextLabel text = new TextLabel(1000, centerX, 50, screenWidth, screenHeight, "恭喜你哦！得分", 65, 0, 0, this);
                        resultScene.add(text);

                        resultScene.tick = 0;
                        resultScene.layout();
                    }
                    return;

                case 15: {
                    if (getScene(sceneId) == null) {
                        // Purchase scene; the outcome returns through resumeScene or onContinue,
                        // which read GameData.pendingAction.
                        Scene purchaseScene = new SmsPurchaseScreen(sceneId, this, 8, 1, this);
                        addScene(purchaseScene);
                        purchaseScene.tick = 0;
                        purchaseScene.layout();
                    }
                }
                return;

                case 22: {
                    if (getScene(sceneId) == null) {
                        Scene outfitScene = new Scene(sceneId, this, -1, 1, true);
                        addScene(outfitScene);
                        // Group 5 is set to the outfit previews before the preview widget takes
                        // image 0 from it.
                        GameData.images[5] = null;
                        GameData.images[5] = ResourceLoader.instance.loadImages("/title1.png");
                        ImageItem titleImage = new ImageItem(3002, centerX, 40, GameData.images[1][8], Graphics.HCENTER | Graphics.TOP, this);
                        ImageItem previewImage = new ImageItem(3006, centerX, 148, GameData.images[5][0], 33, this);
                        MenuList outfitList = new MenuList(3003, centerX, 188, this, true, 1);

                        MenuItem ladyItem = new MenuItem(3020, "淑女装", this);
                        MenuItem sportyItem = new MenuItem(3021, "活力装", this);
                        MenuItem bunnyItem = new MenuItem(3022, "兔女郎", this);
                        MenuItem officeItem = new MenuItem(3023, "职业装", this);
                        MenuItem hipHopItem = new MenuItem(3024, "嘻哈风", this);
                        outfitList.add(ladyItem);
                        outfitList.add(sportyItem);
                        outfitList.add(bunnyItem);
                        outfitList.add(officeItem);
                        outfitList.add(hipHopItem);
                        outfitScene.add(titleImage);
                        outfitScene.add(previewImage);
                        outfitScene.add(outfitList);
                        outfitScene.add(ladyItem);
                        outfitScene.add(sportyItem);
                        outfitScene.add(bunnyItem);
                        outfitScene.add(officeItem);
                        outfitScene.add(hipHopItem);

                        outfitScene.tick = 0;
                        outfitScene.layout();
                    }
                    return;
                }

                case 23: {
                    if (getScene(sceneId) == null) {
                        Scene rankingScene = new Scene(sceneId, this, -1, 1, true);
                        addScene(rankingScene);
                    }
                    return;
                }
                // Update wait scene: a single label centred on screen; drawScene's default case
                // watches its timeout.
                case 24: {
                    if (getScene(sceneId) == null) {
                        Scene updateScene = new Scene(sceneId, this, -1, -1, true);
                        addScene(updateScene);
                        TextLabel updatingLabel = new TextLabel(0, centerX, centerY, screenWidth, screenHeight, "曲目更新中", null, 65, 0, 0, this);
                        updateScene.add(updatingLabel);

                        updateScene.tick = 0;

                        updateScene.layout();
                        return;
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(sceneId);
        }
        return;
    }

    /**
     * Most scene switches go through here: key state is cleared first, the scene is built if
     * needed and then activated, and currentSceneId is updated last. The scene id must be one
     * buildScene knows, or getScene returns nothing to activate.
     */
    public final void changeScene(int sceneId) {

        resetKeys();
        buildScene(sceneId);
        currentScene = getScene(sceneId);
        currentScene.activate();
        currentSceneId = sceneId;
    }

    /**
     * Rebuilds the widgets of a dynamic scene from current GameData: focus and all widgets are
     * cleared, the case adds new ones, and tick and layout are reset at the end. Scenes 17 and 23
     * reset themselves and return. A scene that has not been built is left alone, so callers run
     * changeScene first.
     */
    private void fillScene(int sceneId) {

        Scene scene = getScene(sceneId);
        if (scene == null) {
            return;
        }
        scene.focusedWidget = null;
        scene.widgets.removeAllElements();

        switch (sceneId) {
            case 11: {
                if (scene != null) {
                    ImageItem titleImage = new ImageItem(3001, centerX, 20, GameData.images[1][27], 3, this);
                    ImageItem frameImage = new ImageItem(3002, centerX, 40, GameData.images[1][8], Graphics.HCENTER | Graphics.TOP, this);
                    ImageItem previewImage = new ImageItem(3006, centerX, 146, GameData.images[5][0], 33, this);

                    // optionGroup 3000 holds the three choice lists, which sit at y 162, 188 and
                    // 214.
                    MenuList optionGroup = new MenuList(3000, centerX, 162, this, true, 0);

                    MenuList outfitList = new MenuList(3003, centerX, 162, this, true, 1);
                    MenuList difficultyList = new MenuList(3004, centerX, 188, this, true, 1);
                    MenuList directionList = new MenuList(3005, centerX, 214, this, true, 1);

                    MenuItem ladyItem = new MenuItem(3020, "淑女装", this);
                    MenuItem sportyItem = new MenuItem(3021, "活力装", this);
                    MenuItem bunnyItem = new MenuItem(3022, "兔女郎", this);
                    MenuItem officeItem = new MenuItem(3023, "职业装", this);
                    MenuItem hipHopItem = new MenuItem(3024, "嘻哈风", this);
                    MenuItem easyItem = new MenuItem(3010, "简单", this);
                    MenuItem normalItem = new MenuItem(3011, "普通", this);
                    MenuItem hardItem = new MenuItem(3012, "困难", this);
                    MenuItem forwardItem = new MenuItem(3030, "正向", this);
                    MenuItem reverseItem = new MenuItem(3031, "反向", this);
                    outfitList.add(ladyItem);
                    outfitList.add(sportyItem);
                    outfitList.add(bunnyItem);

                    // The last two outfits are only offered after both purchases
                    if (GameData.purchased[0] > 0 && GameData.purchased[1] > 0) {
                        outfitList.add(officeItem);
                        outfitList.add(hipHopItem);
                    }
                    difficultyList.add(easyItem);
                    difficultyList.add(normalItem);
                    difficultyList.add(hardItem);
                    directionList.add(forwardItem);
                    directionList.add(reverseItem);

                    optionGroup.add(outfitList);
                    optionGroup.add(difficultyList);
                    optionGroup.add(directionList);

                    scene.add(titleImage);
                    scene.add(frameImage);
                    scene.add(previewImage);
                    scene.add(optionGroup);
                    scene.add(outfitList);
                    scene.add(difficultyList);
                    scene.add(directionList);

                    scene.add(ladyItem);
                    scene.add(sportyItem);
                    scene.add(bunnyItem);

                    // The scene receives the last two outfit items under the same condition as the
                    // list, keeping the list and the scene in step.
                    if (GameData.purchased[0] > 0 && GameData.purchased[1] > 0) {
                        scene.add(officeItem);
                        scene.add(hipHopItem);
                    }
                    scene.add(easyItem);
                    scene.add(normalItem);
                    scene.add(hardItem);
                    scene.add(forwardItem);
                    scene.add(reverseItem);
                }

            }
            break;

            case 12: {
                if (scene != null) {
                    ImageItem titleImage = new ImageItem(4001, centerX, 20, GameData.images[1][26], 3, this);

                    // Song carousel with ids 4010 + index. The side labels start from song 0, so
                    // songNames needs at least one entry containing both [m0] and [m1].
                    MenuList songList = new MenuList(4000, 40, centerY, this, true, 0);

                    scene.add(titleImage);
                    scene.add(songList);
                    for (int index = 0; index < GameData.songNames.length; index++) {
                        MenuItem songItem = new MenuItem(4010 + index, GameData.songNames[index], this);

                        songList.add(songItem);
                        scene.add(songItem);
                    }

                    TextLabel songCaption = new TextLabel(4004, 162, 64, 98, 26, "歌曲", GameData.images[1][28], 20, 0, 0, this);
                    TextLabel songLabel = new TextLabel(4002, 162, 98, 98, 26, GameData.songNames[0].substring(0, GameData.songNames[0].indexOf("[m0]")), null, 20, 0, 0, this);
                    TextLabel singerCaption = new TextLabel(4005, 162, 142, 98, 26, "歌手", GameData.images[1][28], 20, 0, 0, this);
                    TextLabel singerLabel = new TextLabel(4003, 162, 176, 98, 26, GameData.songNames[0].substring(
                            GameData.songNames[0].indexOf("[m0]") + "[m0]".length(), GameData.songNames[0].indexOf("[m1]")), null, 20, 0, 0, this);

                    scene.add(songCaption);
                    scene.add(songLabel);
                    scene.add(singerCaption);
                    scene.add(singerLabel);
                }
            }
            break;

            case 16: {
                if (scene != null) {
                    // The store is only built once purchase 0 is owned; otherwise it shows a
                    // single notice.
                    if (GameData.purchased[0] > 0) {
                        MenuList purchaseList = new MenuList(7000, centerX, 50, this, true, 0);
                        MenuItem updateItem = new MenuItem(7001, "曲目更新", this);
                        MenuItem songsItem = new MenuItem(7004, "歌曲列表", this);
                        MenuItem outfitsItem = new MenuItem(7005, "服装列表", this);
                        MenuItem buyAllItem = new MenuItem(7003, "购买全部服装", this);
                        TextLabel text = new TextLabel(7002, centerX, 160, 140, 100, "", 65, 0, 0, this);
                        purchaseList.add(updateItem);
                        purchaseList.add(songsItem);
                        purchaseList.add(outfitsItem);
                        purchaseList.add(buyAllItem);

                        scene.add(purchaseList);
                        scene.add(updateItem);
                        scene.add(songsItem);
                        scene.add(outfitsItem);
                        scene.add(buyAllItem);
                        scene.add(text);
                    } else {
                        scene.add(new TextLabel(7002, centerX, 140, 150, 100, "此功能暂未开启。", 65, 0, 0, this));
                    }
                }
            }
            break;

            case 17: {
                if (scene != null) {
                    // Keep only the songs that are not installed yet
                    Vector vector = new Vector();
                    for (int index = 0; index < GameData.availableSongs.length; index++) {
                        boolean add = false;
                        for (int index1 = 0; index1 < GameData.songNames.length; index1++) {
                            if (GameData.availableSongs[index].equals(GameData.songNames[index1])) {
                                add = true;
                                break;
                            }

                        }
                        if (add == false) {
                            vector.addElement(GameData.availableSongs[index]);
                        }
                    }
                    // The filtered array replaces availableSongs, so item 7100 + i and
                    // availableSongs[i] name the same song for the download path in
                    // onButtonClicked.
                    GameData.availableSongs = null;
                    GameData.availableSongs = new String[vector.size()];
                    vector.copyInto(GameData.availableSongs);
                    // With nothing left to download, a single label is shown instead of the list.
                    if (GameData.availableSongs.length > 0) {
                        MenuList downloadList = new MenuList(7006, centerX + 40, 46, screenWidth, 150, this, true, 0);
                        downloadList.scrollMode = 1;
                        scene.add(downloadList);
                        for (int index = 0; index < GameData.availableSongs.length; index++) {
                            MenuItem songItem = new MenuItem(7100 + index, GameData.availableSongs[index], this);
                            downloadList.add(songItem);
                            scene.add(songItem);
                        }

                        ImageItem frameImage = new ImageItem(7601, 40, 90, GameData.images[1][21], 3, this);
                        int singer = indexOfSinger(GameData.availableSongs[0].substring(
                                GameData.availableSongs[0].indexOf("[m0]") + "[m0]".length(), GameData.availableSongs[0].indexOf("[m1]")));
                        ImageItem singerImage = new ImageItem(7602, 40, 90, GameData.images[4][singer], 3, this);
                        scene.add(frameImage);
                        scene.add(singerImage);
                    } else {
                        TextLabel doneLabel = new TextLabel(1000, centerX, 50, screenWidth, screenHeight, "您已经下载了全部音乐！", 65, 0, 0, this);
                        scene.add(doneLabel);
                    }

                    scene.tick = 0;
                    scene.layout();
                }
            }
            return;

            case 19: {
                if (scene != null) {
                    MenuList songList = new MenuList(7402, centerX + 40, 46, screenWidth, 150, this, true, 0);
                    songList.scrollMode = 1;
                    scene.add(songList);
                    for (int index = 0; index < GameData.songNames.length; index++) {
                        MenuItem songItem = new MenuItem(7500 + index, GameData.songNames[index], this);
                        songList.add(songItem);
                        scene.add(songItem);
                    }

                    ImageItem frameImage = new ImageItem(7601, 40, 90, GameData.images[1][21], 3, this);
                    int singer = indexOfSinger(GameData.songNames[0].substring(
                            GameData.songNames[0].indexOf("[m0]") + "[m0]".length(), GameData.songNames[0].indexOf("[m1]")));
                    ImageItem singerImage = new ImageItem(7602, 40, 90, GameData.images[4][singer], 3, this);
                    scene.add(frameImage);
                    scene.add(singerImage);
                }
            }
            break;
            case 23:
                if (scene != null) {
                    MenuList rankingList = new MenuList(8020, centerX, 46, screenWidth, 165, this, true, 0);
                    rankingList.scrollMode = 1;
                    scene.add(rankingList);
                    // Sort songs by score, highest first
                    Vector vector = new Vector();
                    for (int index = 0; index < GameData.scores.length; index++) {
                        boolean add = true;
                        for (int index1 = 0; index1 < vector.size(); index1++) {
                            int[] entry = (int[]) vector.elementAt(index1);
                            // Insertion sort from highest to lowest. The strict greater-than keeps
                            // equal scores in their original order: scores 50, 80, 50 give song 1,
                            // then song 0, then song 2.
                            if (GameData.scores[index] > entry[1]) {
                                add = false;

                                int[] entry1 = new int[2];
                                entry1[0] = index;
                                entry1[1] = GameData.scores[index];
                                vector.insertElementAt(entry1, index1);
                                break;
                            }

                        }
                        if (add == true) {
                            int[] entry1 = new int[2];
                            entry1[0] = index;
                            entry1[1] = GameData.scores[index];
                            vector.addElement(entry1);
                        }
                    }
                    System.out.println("len " + vector.size());
                    // At most ten rows; each item text is the song string followed by [m3] and
                    // that song's score.
                    for (int index = 0; index < 10 && index < GameData.songNames.length; index++) {

                        int[] entry = (int[]) vector.elementAt(index);
                        MenuItem rankItem = new MenuItem(8030 + index, GameData.songNames[entry[0]] + "[m3]" + entry[1], this);
                        rankingList.add(rankItem);
                        scene.add(rankItem);
                    }

                    scene.tick = 0;
                    scene.layout();
                }
                return;
            default:
                return;
        }
        scene.tick = 0;
        scene.layout();
    }

    /**
     * Draws each of the sequencer's count sprites: channel fields 0 and 1 pick the image group and
     * frame, fields 2 and 3 offset it from (x, baseY), and a negative field 4 draws it mirrored
     * through the second row of offsets.
     */
    private void drawSprites(MusicPlayer player, int x, int baseY) {
        for (int index = 0; index < player.count; index++) {

            int flip = 0;
            if (player.channels[index][4] < 0) {
                flip = 1;
            }

            Image img = GameData.images[player.channels[index][0]][player.channels[index][1]];

            int sx = player.channels[index][2] + x;
            int sy = player.channels[index][3] + baseY;

            graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), offsets[flip][0], sx, sy, offsets[flip][1]);
        }
    }

    /**
     * Draws a value as digit images from group 8, starting at index digitBase, left to right from
     * x with their top-left corners at y. 305 is split into 5, 0, 3, reversed to 3, 0, 5 and drawn
     * at x, x + w and x + 2w, where w is the width of the digit-0 image.
     */
    private void drawNumber(int value, int digitBase, int x, int y, int yAdjustment, int align) {

        int remainder = value;
        int[] buffer0 = new int[8];
        int i = 0;

        // A do-while so that a value of 0 still yields one digit.
        do {
            buffer0[i] = remainder % 10;
            i++;
        } while ((remainder /= 10) > 0);

        int[] digits = new int[i];
        for (int j = 0; j < digits.length; j++) {
            digits[j] = buffer0[i - 1 - j];
        }

        int digitWidth = GameData.images[8][digitBase].getWidth();
        for (int j = 0; j < digits.length; j++) {
            graphics.drawImage(
                    GameData.images[8][digitBase + digits[j]],
                    x + digitWidth * j,
                    y,
                    20
            );
        }

    }

    /**
     * frame is tick / 4 % 2, so ticks 0 to 3 use frame 0, ticks 4 to 7 frame 1, and so on; image
     * 16 of group 6 is centred at each of the twelve offsets around (x, y).
     */
    private void drawRing(DanceGameScreen dance, int x, int y) {

        int frame = dance.tick / 4 % 2;
        for (int index = 0; index < ringOffsets[0].length; index++) {
            graphics.drawImage(
                    GameData.images[6][16],
                    x + ringOffsets[frame][index][0],
                    y + ringOffsets[frame][index][1],
                    3
            );
        }
    }

    /**
     * Routes back from the purchase flow by pendingAction without recording a purchase: 0 to the
     * song list with the menu music restarted and the state saved, 1 to the store, 2 and 3 to the
     * download list.
     */
    public final void resumeScene() {
        switch (GameData.pendingAction) {
            case 0:
                changeScene(12);
                fillScene(12);
                midiPlayer.load(getClass().getResourceAsStream("/music/huaer.mid"));
                midiPlayer.play(-1);
                RecordStoreManager.instance.saveState();
                break;

            case 1: //购买所有服装
                changeScene(16);
                fillScene(16);
                break;

            case 2:

            case 3: //购买音乐
                changeScene(17);
                fillScene(17);
                break;
        }
    }

    /**
     * Completes a purchase for pendingAction: sets the matching purchased flag, saves, and moves
     * on. 0 returns to the song list with the menu music, 1 to the store, 3 starts the download at
     * once; action 2 changes nothing.
     */
    public final void onContinue() {
        switch (GameData.pendingAction) {
            case 0:
                GameData.purchased[0] = 1;
                RecordStoreManager.instance.saveState();
                changeScene(12);
                fillScene(12);

                midiPlayer.load(getClass().getResourceAsStream("/music/huaer.mid"));
                midiPlayer.play(-1);
                RecordStoreManager.instance.saveState();
                break;

            case 1: //购买所有服装
                GameData.purchased[GameData.pendingAction] = 1;
                RecordStoreManager.instance.saveState();
                changeScene(16);
                fillScene(16);
                break;

            case 2:

                break;

            case 3: //购买音乐
                GameData.purchased[GameData.pendingAction] = 1;
                RecordStoreManager.instance.saveState();
                changeScene(18);
                ((MusicDownloadScreen) getScene(18)).startDownload();
                break;
        }
    }

    /**
     * This listener ignores size and progress reports, so the update wait scene shows no progress.
     */
    public final void setTotal(int total) {
    }

    public final void setProgress(int progress) {
    }

    /**
     * Song-list fetch result. On a success with retryCount 0 the same request is issued again and
     * counted, and that data is not parsed; the data of a later success is parsed. A failure
     * returns to the store with a connection message.
     */
    public final void onData(boolean success, byte[] data) {
        if (success) {
            try {
                if (retryCount == 0) {
                    httpLoader = new HttpFetcher("http://203.0.113.10/music/jsp/list1.txt", null, 0, this);
                    retryCount++;
                    return;
                }
                // The response is decoded as UTF-8 before it is split.
                String listStr = new String(data, "utf-8");
                int separator = 0;
                String line = "";
                Vector lines = new Vector();

                // Entries are separated by [n]; pieces of 5 characters or fewer are dropped and
                // any text after the last separator is ignored. For "title[m0]x[m1][m2]u[n]ab[n]"
                // only the first entry is kept.
                while ((separator = listStr.indexOf("[n]")) >= 0) {
                    line = listStr.substring(0, separator);
                    if (line != null && line.length() > 5) {
                        lines.addElement(line);
                    }

                    listStr = listStr.substring(separator + "[n]".length());
                }

                GameData.availableSongs = new String[lines.size()];
                lines.copyInto(GameData.availableSongs);

                // The download list then drops entries already present in songNames.
                changeScene(17);
                fillScene(17);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            changeScene(16);
            fillScene(16);
            showMessage("连接错误，请检查网络后重试。");
        }
    }

    /**
     * Counts song-list requests since the last reset; the timeout in drawScene sets it back to 0.
     */
    private int retryCount;

    /**
     * Portrait order for image group 4: the index indexOfSinger finds here is used directly as the
     * frame in that group.
     */
    private static String[] singerNames = new String[]{
            "\u8521\u5a77\u7389",
            "\u4ee3\u60a6",
            "\u674e\u6167",
            "\u674e\u6768\u7490",
            "\u5362\u6631\u5f1f",
            "\u9a6c\u6c82\u8339",
            "\u83ab\u9f99\u4e39",
            "\u5510\u5a67",
            "\u6ed5\u5072\u7399",
            "\u738b\u601d\u601d",
            "\u8c22\u6587\u5a77",
            "\u6768\u79c0\u63aa",
            "\u5f6d\u96ea",
            "\u672b\u5c0f\u76ae",
            "\u6bdb\u9038\u5c11",
            "\u82b1\u513f\u6735\u6735"
    };

    /**
     * Exact, case-sensitive match by linear search; name must not be null, since equals is called
     * on it.
     */
    private static int indexOfSinger(String name) {

        for (int index = 0; index < singerNames.length; index++) {
            if (name.equals(singerNames[index])) {
                return index;
            }
        }

        // a singer the game has no picture of shows the game's own, the last (花儿朵朵)
        return singerNames.length - 1;
    }

    /**
     * When the application loses the screen, a running dance is paused and the music stopped.
     */
    public final void hideNotify() {

        if (currentSceneId == 10) {
            ((DanceGameScreen) getScene(10)).pause();
        }
        midiPlayer.stop();
    }

    /**
     * A dance that was current is resumed, and the music resumes only from scene 2 onward, because
     * play is first called when the player leaves the sound prompt (scene 1).
     */
    public final void showNotify() {
        if (currentSceneId == 10) {
            ((DanceGameScreen) getScene(10)).resume();
        }
        if (currentSceneId > 1) {
            midiPlayer.resume();
        }

    }

}
