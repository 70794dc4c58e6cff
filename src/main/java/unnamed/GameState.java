/*
 * Runs the whole game on one canvas: a background thread calls update, then repaint and
 * serviceRepaints, once per tick, while the UI thread only records keys. One integer state picks
 * both the handler in update and the drawing in paint; states without a case of their own are play
 * states, handled by updatePlay and drawn according to screenType. Key presses are kept as bits in
 * pressed (since the last tick) and held (still down), and update clears only the bits it read.
 * Races, minigames, records, championship points and achievements live in static fields, so
 * loadRace or startMinigame must set them before the play states run. The constructor loads the
 * texts and builds the menus, start begins the loop, and state 3 loads one resource per tick
 * before the main menu opens.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The game's canvas and loop: 20 ticks a second, the screens' states, the races, the minigames and the championship
public final class GameState extends Canvas implements Runnable {
    /**
     * Key bits for the held and pressed masks; hit and holding test a whole mask, so one call can
     * accept several keys, as FIRE | SOFT_LEFT does for every confirm.
     */
    private static final int UP = 1;
    private static final int DOWN = 2;
    private static final int LEFT = 4;
    private static final int RIGHT = 8;
    private static final int FIRE = 16;
    private static final int SOFT_LEFT = 32;
    private static final int SOFT_RIGHT = 64;
    private static final int GEAR_UP = 128;
    private static final int GEAR_DOWN = 256;
    // Resources the loading bar loads: id and type pairs (type 3 id 0 is the list geometry)
    private static final byte[] LOAD_LIST = {0, 0, 1, 0, 4, 0, 6, 0, 7, 0, 8, 0, 9, 0, 2, 1, 9, 1, 10, 1, 11, 1, 13, 1, 12, 1, 14, 1, 10, 0, 14, 0, 2, 2, 3, 2, 5, 2, 0, 3};
    /**
     * Points for finishing places 1 to 6, looked up at place - 1; six entries cover the player
     * plus the five rivals a race can have at most.
     */
    private static final int[] PLACE_POINTS = {10, 6, 4, 3, 2, 1};
    /**
     * Upgrade points that one level of a bike part costs in buyUpgrade.
     */
    private static final int UPGRADE_COST = 5;
    // Tile values of the level files' tile characters . # = - :
    private static final int[] TILE_VALUES = {170, 0, 2, 1, 172};

    /**
     * Set by the constructor; the static handlers reach the per-instance menuCursor and menuScroll
     * through it.
     */
    public static GameState instance;
    private static GameMIDlet midlet;
    /**
     * Keys now down: set by keyPressed, cleared by keyReleased and wholesale by hideNotify.
     */
    private static int held;
    /**
     * Keys pressed since the last tick: set by keyPressed and left set on release, so a tap
     * shorter than a tick still counts; update clears them once read.
     */
    private static int pressed;
    /**
     * Loop flag for run; cleared only when the game exits, just before notifyDestroyed.
     */
    static boolean running;
    /**
     * The state to go back to and the tune to restart when a key ends the paused state 7; -1 for
     * the tune means nothing is restarted.
     */
    private static int pausedFrom = -1;
    private static int pausedMidi = -1;

    /**
     * Game texts, one per line of texts.txt, looked up by fixed index throughout.
     */
    public static String[] texts;
    /**
     * Screen number on which both update and paint dispatch.
     */
    public static int state;
    public static Menu menu;
    private static Menu mainMenu;
    private static Menu hubMenu;
    /**
     * Sound toggle in the options submenu; its textId flips between 8 and 9 as sound goes on or
     * off, and updateMenu and choose treat both ids alike.
     */
    private static MenuItem soundItem = new MenuItem(8, null);
    public static String[] menuItems;
    public int menuCursor;
    public int menuScroll;
    public static long flashStart;
    private static int chosenId = -1;
    public static long frameTick;
    public static int frameCounter;
    /**
     * Music volume from 0 to 100, moved in steps of 20 from the menu.
     */
    public static int volume = 100;
    public static boolean soundEnabled;
    public static boolean warningShown;
    public static boolean showConfirm;
    public static boolean showFooter = true;
    public static boolean showBack = true;
    /**
     * State that the dialog (state 9) moves to when confirmed.
     */
    public static int dialogScreen;
    public static int barValue;
    /**
     * One bar step per resource pair in LOAD_LIST plus one for the last loading tick, which
     * creates the SoundPlayer and opens the main menu; barValue ends equal to it.
     */
    public static int barMax = LOAD_LIST.length / 2 + 1;
    public static byte overflowReturnState = 5;

    /**
     * The player, id -1, which nameOf and the championship standings map to the player's own name
     * text.
     */
    public static Rider racer = new Rider(-1, 0);
    /**
     * Up to five rivals, created anew by startLevel; a rival's id is its index here.
     */
    public static Rider[] rivals = new Rider[5];
    public static int rivalCount;
    /**
     * Tick counter of the current race or minigame; the splash, countdown and dialog states reuse
     * it as a timer.
     */
    public static int raceTicks;
    /**
     * Laps to finish a lap race; 0 in the timed mode, where no lap limit applies.
     */
    public static int lapTotal;
    /**
     * Rows by place holding rider id and time in ticks, filled by buildResults.
     */
    public static int[][] results = new int[0][2];
    /**
     * Rider ids by place, filled by showResults.
     */
    public static int[] finishOrder = new int[0];
    public static int bestLap;
    public static int bestTime;
    public static int totalTime;
    public static boolean finished;
    public static boolean fullTable;
    public static boolean rainOn;
    /**
     * The play state that the pause list returns to.
     */
    private static int playState;
    /**
     * 0 ends after lapTotal laps, 1 runs with no rivals until TrophyTable.timeLimit, 2 drops the
     * last rider each time the leader closes a lap.
     */
    private static int raceMode;
    private static int difficulty;
    private static int track;
    private static int placeOnLap;
    private static int overtakes;
    /**
     * Per-race bonus flags, reset by prepareLevel: everLast, alwaysLeader and everOffRoad are
     * judged at the finish, lapClean at each lap the player closes.
     */
    private static boolean everLast;
    private static boolean alwaysLeader;
    private static boolean everOffRoad;
    private static boolean lapClean;
    /**
     * Fastest lap of the current race by any rider, 0 before the first lap closes.
     */
    private static int raceBestLap;
    /**
     * Lap times per track (three tracks), best first; the laps of every rider, rivals included, go
     * in.
     */
    private static Vector[] lapRecords = new Vector[3];
    // Race times by track and laps, at raceKey
    private static Vector[] raceRecords = new Vector[3 * 5];
    /**
     * One bit per track on which the player has won a lap race; 7 means all three.
     */
    private static int trackWins;

    public static String[][] options;
    /**
     * Chosen option index for each row of options: 0 mode, 1 track, 2 laps, 3 rivals, 4 weather, 5
     * gearbox, 6 difficulty, 7 country.
     */
    public static int[] selectedIndices = new int[8];
    /**
     * Highlighted row: 0 to 4 on the race set-up (state 30), 5 or 6 on the bike set-up (state 31).
     */
    public static int setupRow;
    public static int modeRow = 0;
    public static int trackRow = 1;
    public static int countryRow = 7;

    /**
     * True while the championship hub is in use; it decides where minigame scores and race bonuses
     * go and which menu a race returns to.
     */
    public static boolean championship;
    /**
     * Set by newChampionship and cleared when its set-up is backed out of; with cupOver it decides
     * what the championship menu item opens.
     */
    private static boolean cupStarted;
    private static boolean cupOver;
    // A row per race: map number, laps, weather (0 dry)
    public static int[][] cupRaces = {{0, 2, 0}, {1, 2, 1}, {2, 3, 0}};
    public static int trackColumn = 0;
    public static int lapsColumn = 1;
    public static int weatherColumn = 2;
    public static int cupRace;
    /**
     * Championship choices: index 0 the gearbox, index 1 the difficulty, edited against option
     * rows 5 and 6.
     */
    public static int[] cupSetup = new int[2];
    public static int cupSetupRow;
    public static int weatherRow = 4;
    public static int gearboxRow = 5;
    public static int difficultyRow = 6;
    public static int[] rankingRows = new int[0];
    /**
     * Championship totals and the last race's gains; index 0 is the player, index i the rival
     * whose id is i - 1.
     */
    private static int[] cupPoints = new int[6];
    private static int[] cupGains = new int[6];
    /**
     * Upgrade levels bought per part; the bonus fields below add the free levels granted by the
     * chosen difficulty.
     */
    public static int enginePoints;
    public static int brakesPoints;
    public static int tyresPoints;
    public static int engineBonus;
    public static int brakesBonus;
    public static int tyresBonus;
    /**
     * Points for buying upgrades, gathered from minigame scores and race bonuses during the
     * championship.
     */
    public static int upgradePoints;
    public static int accelerationScore;
    public static int brakingScore;
    public static int wheelieScore;
    public static int miniCircuitScore;
    public static int zigZagScore;

    /**
     * Kind of play screen: 0 lap race, 1 the other race modes, 2 acceleration, 3 braking, 4
     * wheelie, 5 zig-zag, 6 mini circuit.
     */
    public static int screenType;
    public static boolean overlayVisible;
    public static long overlayStart;
    /**
     * Acceleration gauge: the marker runs between overlayTop and overlayBottom, and the good band
     * starts barSize * 3 + barGap + 1 below the top and is two bars tall.
     */
    public static int overlayTop = 40;
    public static int overlayBottom = 150;
    public static int overlayHeight = 110;
    public static int barSize = 10;
    public static int barGap = 20;
    public static int targetY;
    private static int targetStep;
    /**
     * Extra speed step in the acceleration minigame: 0 until the marker is stopped, then 8, 5 or 2
     * according to how close to the band it stopped.
     */
    private static int launch;
    public static boolean showHint;
    public static int hintIndex;
    public static boolean minigamePassed;
    public static boolean reachedEnd;
    public static int raceTime;
    public static int wheelieFrame;
    public static boolean slidingMode;
    public static long scrollBase;
    public static int minigameY;
    public static int lean;
    /**
     * Distance covered in the wheelie minigame; reaching 1600 completes it.
     */
    private static int sideDistance;
    public static int skyY;
    /**
     * Positions of the scrolling backdrop layers used by the wheelie minigame.
     */
    public static int cloudBigX = 20;
    public static int cloudBigY;
    public static int cloudSmallX = 120;
    public static int cloudSmallY;
    public static int mountainX;
    public static int mountainY;
    public static int fenceX;
    public static int fenceY;
    public static int roadX;
    public static int roadY;

    /**
     * Eighteen achievements: names and descriptions from texts 200 and 218 on, points in values,
     * and completed, locked and revealed flags.
     */
    public static String[] names = new String[18];
    public static String[] descriptions = new String[18];
    public static int[] values = {200, 300, 200, 250, 400, 150, 250, 300, 250, 250, 250, 250, 300, 300, 150, 300, 200, 700};
    public static boolean[] completed = new boolean[18];
    public static boolean[] locked = new boolean[18];
    public static boolean[] revealed = new boolean[18];
    public static int trophiesEarned;
    public static int pointsEarned;

    public GameState(GameMIDlet owner) {
        // Set first, since the static handlers reach this canvas through it.
        instance = this;
        midlet = owner;
        setFullScreenMode(true);
        // Texts are loaded before anything built from them below: achievement names, option labels
        // and menu labels.
        texts = split(new String(new ResourceLoader().loadData("texts.txt")));
        new GameRenderer(this);
        new MenuScreen(this);
        for (int i = 0; i < 18; i++) {
            names[i] = texts[200 + i];
            descriptions[i] = texts[218 + i];
            // The first 15 achievements are listed from the start; the last three stay hidden
            // until achieve reveals them.
            revealed[i] = i < 15;
        }
        // Option labels per set-up row, in the row order of selectedIndices; rows 2 and 3 offer
        // the counts 1 to 5.
        options = new String[][] {{texts[120], texts[121], texts[122]}, {texts[114], texts[115], texts[116]}, {"1", "2", "3", "4", "5"},
                {"1", "2", "3", "4", "5"}, {texts[46], texts[47]}, {texts[123], texts[124]}, {texts[125], texts[126], texts[127]}, {texts[117], texts[118], texts[119]}};
        // Defaults: 3 laps, 5 rivals and the middle difficulty; cupSetup[1] likewise starts at the
        // middle difficulty.
        selectedIndices[2] = 2;
        selectedIndices[3] = 4;
        selectedIndices[6] = 1;
        cupSetup[1] = 1;
        // Pause list entries; updatePauseList maps cursor 0 to resume, 1 to restart, 2 to back to
        // a menu and 3 to exit.
        menuItems = new String[] {texts[28], texts[52], texts[53], texts[29]};
        MenuItem[] games = {new MenuItem(18, null), new MenuItem(19, null), new MenuItem(22, null), new MenuItem(24, null), new MenuItem(25, null)};
        // Main menu tree; each item's id is both its label's text index and the id choose acts on,
        // item 17 opening the five minigames and item 26 holding the sound toggle.
        mainMenu = new Menu(new MenuItem(-1, new MenuItem[] {new MenuItem(10, null), new MenuItem(11, null), new MenuItem(17, games), new MenuItem(21, null),
                new MenuItem(15, null), new MenuItem(26, new MenuItem[] {soundItem}), new MenuItem(27, null), new MenuItem(29, null)}));
        // Championship hub; item 38 opens a yes/no pair in which 1 restarts the championship and 2
        // goes back, shown with the confirm flag.
        hubMenu = new Menu(new MenuItem(-1, new MenuItem[] {new MenuItem(37, null), new MenuItem(18, null), new MenuItem(19, null), new MenuItem(22, null),
                new MenuItem(24, null), new MenuItem(25, null), new MenuItem(48, null), new MenuItem(49, null),
                new MenuItem(38, new MenuItem[] {new MenuItem(1, null), new MenuItem(2, null)}), new MenuItem(50, null)}));
        menu = mainMenu;
        GameRenderer.loadResource((byte) 0, (byte) 1);
        GameRenderer.loadResource((byte) 6, (byte) 1);
        GameRenderer.loadResource((byte) 0, (byte) 2);
    }

    /**
     * Splits at each newline and drops a carriage return just before it, so "a\r\nb\n" gives "a"
     * and "b"; empty lines in between are kept as empty strings, but nothing is added after a
     * final newline.
     */
    private static String[] split(String text) {
        Vector lines = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf('\n', start)) != -1) {
            lines.addElement(text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end));
            start = end + 1;
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    /**
     * Each pass updates, then paints and waits in serviceRepaints for the paint to finish, so
     * drawing never overlaps the next update; the sleep keeps a pass near 50 ms but never under 5
     * ms.
     */
    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            // In the paused state 7 nothing updates, so race time stands still while the pause
            // screen keeps being drawn.
            if (state != 7) {
                update();
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(Math.max(5, 50 - (System.currentTimeMillis() - begin)));
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Every state with its own screen has a case here; all others are play states, drawn by
     * screenType.
     */
    protected void paint(Graphics g) {
        switch (state) {
            case 0:
                GameRenderer.drawSplashScreen(g);
                break;
            case 1:
                GameRenderer.drawLogoSplash(g);
                break;
            case 2:
                GameRenderer.drawSoundPrompt(g);
                break;
            case 3:
                GameRenderer.drawLoadingProgress(g);
                break;
            case 4:
                GameRenderer.drawNewChampionshipPrompt(g);
                break;
            case 5:
                GameRenderer.drawMainMenu(g);
                break;
            case 6:
                GameRenderer.drawExitPrompt(g);
                break;
            case 7:
                GameRenderer.drawGamePausedScreen(g);
                break;
            case 8:
                GameRenderer.drawLoadScreen(g);
                break;
            case 9:
                GameRenderer.clearScreen(g);
                GameRenderer.drawDialog(g);
                break;
            case 11:
            case 12:
                GameRenderer.drawHelpScreen(g);
                break;
            case 13:
            case 16:
                GameRenderer.drawAchievementsScreen(g);
                break;
            case 14:
                GameRenderer.drawResultsScreen(g);
                break;
            case 20:
                GameRenderer.drawChampionshipMenu(g);
                break;
            case 21:
                GameRenderer.drawIntroScreen(g);
                break;
            case 22:
                GameRenderer.drawChampionshipSetupScreen(g);
                break;
            case 23:
                GameRenderer.drawNextRaceScreen(g);
                break;
            case 24:
            case 25:
            case 26:
                GameRenderer.drawRankingScreen(g);
                break;
            case 27:
                GameRenderer.drawUpgradesScreen(g);
                break;
            case 30:
                GameRenderer.drawQuickRaceSetupScreen(g);
                break;
            case 31:
                GameRenderer.drawBikeSetupScreen(g);
                break;
            case 32:
                GameRenderer.drawRecordsScreen(g);
                break;
            case 62:
                GameRenderer.drawRacePauseScreen(g);
                break;
            case 63:
            case 64:
            case 65:
            case 66:
                GameRenderer.drawRaceConfirmScreen(g);
                break;
            case 68:
                GameRenderer.drawTooManyObjectsError(g);
                break;
            default:
                // Both race kinds (screenType 0 and 1) share the race scene; the minigames each
                // have their own screen.
                if (screenType < 2) {
                    GameRenderer.drawRaceScene(g);
                } else if (screenType == 2) {
                    GameRenderer.drawAccelerationScreen(g);
                } else if (screenType == 3) {
                    GameRenderer.drawBrakingScreen(g);
                } else if (screenType == 4) {
                    GameRenderer.drawWheelieScreen(g);
                } else if (screenType == 5) {
                    GameRenderer.drawZigZagScreen(g);
                } else {
                    GameRenderer.drawMiniCircuitScreen(g);
                }
        }
    }

    /**
     * Maps a key code to one key bit, 0 for a key the game ignores; the soft key codes and the
     * gear keys are checked before game actions, so 1, 3, star and pound never act as directions.
     */
    private int keyBit(int keyCode) {
        switch (keyCode) {
            case -6:
                return SOFT_LEFT;
            case -7:
                return SOFT_RIGHT;
            case KEY_NUM1:
            case KEY_STAR:
                return GEAR_DOWN;
            case KEY_NUM3:
            case KEY_POUND:
                return GEAR_UP;
        }
        int action;
        // getGameAction throws for a code that is not a valid key, which is treated as no key.
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case Canvas.UP:
                return UP;
            case Canvas.DOWN:
                return DOWN;
            case Canvas.LEFT:
                return LEFT;
            case Canvas.RIGHT:
                return RIGHT;
            case Canvas.FIRE:
                return FIRE;
        }
        return 0;
    }

    /**
     * Synchronized with the clearing step at the end of update, so a press is not lost while a
     * tick consumes bits.
     */
    protected synchronized void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        pressed |= bit;
        held |= bit;
        // Any mapped key ends the pause: the saved state returns, pressed is emptied so that key
        // does nothing else, and the saved tune restarts, with -1 loops for tune 0 as toMenu plays
        // it and 1 for any other.
        if (state == 7 && bit != 0) {
            state = pausedFrom;
            pressed = 0;
            playMusic(pausedMidi, pausedMidi == 0 ? -1 : 1);
        }
    }

    /**
     * Only held is cleared; pressed keeps the bit until the next tick has seen it.
     */
    protected void keyReleased(int keyCode) {
        held &= ~keyBit(keyCode);
    }

    /**
     * Also called from pauseApp; the guard keeps a second hide from saving the pause state itself
     * as the state to return to.
     */
    protected void hideNotify() {
        if (state != 7) {
            pausedFrom = state;
            state = 7;
            pausedMidi = SoundPlayer.currentMidi;
            // stopMidi returning false means nothing was playing, so nothing will be restarted.
            if (!SoundPlayer.stopMidi(pausedMidi)) {
                pausedMidi = -1;
            }
        }
        // Release events may not arrive while hidden, so every held key is dropped.
        held = 0;
    }

    protected void showNotify() {
    }

    /**
     * Edge test: true if any key of the mask was pressed since the last tick.
     */
    private static boolean hit(int keys) {
        return (pressed & keys) != 0;
    }

    /**
     * Level test: true while the key is down.
     */
    private static boolean holding(int key) {
        return (held & key) != 0;
    }

    /**
     * The volume is applied only when the tune actually started.
     */
    private static void playMusic(int index, int loops) {
        if (SoundPlayer.playMidi(index, loops)) {
            SoundPlayer.setVolumeMidi(index, volume);
        }
    }

    /**
     * Opens the scrolling dialog (state 9) with the text shown from the top; confirming it moves
     * to returnState.
     */
    public static void goToScreen(String title, String message, int returnState) {
        GameRenderer.title = title;
        GameRenderer.message = message;
        GameRenderer.textScrollPos = 0;
        dialogScreen = returnState;
        state = 9;
    }

    public static void handleOverflow(byte newState, byte returnState) {
        state = newState;
        overflowReturnState = returnState;
    }

    public void update() {
        // frameTick stamps the tick; the menu flash and the wheelie slide measure time from it.
        frameTick = System.currentTimeMillis();
        frameCounter++;
        // Snapshot of the pressed bits; only these are cleared at the end, so a press arriving
        // during the tick waits for the next one.
        int keys = pressed;
        switch (state) {
            case 0:
            case 1:
                // Splash states move on after 30 ticks or at any key; raceTicks is reset so the
                // next splash counts from zero.
                if (++raceTicks > 30 || keys != 0) {
                    raceTicks = 0;
                    state++;
                }
                break;
            case 2:
                if (hit(FIRE | SOFT_LEFT | SOFT_RIGHT)) {
                    // Fire or left soft key turns sound on, the right soft key turns it off.
                    soundEnabled = !hit(SOFT_RIGHT);
                    soundItem.textId = soundEnabled ? 8 : 9;
                    state = 3;
                }
                break;
            case 3:
                // One resource pair from LOAD_LIST per tick, so the bar grows one step per tick;
                // the tick after the last pair starts the sound player and opens the main menu.
                if (barValue < LOAD_LIST.length / 2) {
                    GameRenderer.loadResource(LOAD_LIST[barValue * 2], LOAD_LIST[barValue * 2 + 1]);
                } else {
                    new SoundPlayer();
                    toMenu(mainMenu);
                }
                barValue++;
                break;
            case 4:
                // The prompt shown when the championship menu item is chosen after a finished
                // championship: confirm starts a new one, the right soft key goes back.
                if (hit(FIRE | SOFT_LEFT)) {
                    newChampionship();
                } else if (hit(SOFT_RIGHT)) {
                    toMenu(mainMenu);
                }
                break;
            case 5:
            case 20:
                updateMenu();
                break;
            case 6:
                // Exit prompt: confirm ends the loop and the MIDlet, the right soft key returns to
                // the main menu.
                if (hit(FIRE | SOFT_LEFT)) {
                    running = false;
                    midlet.notifyDestroyed();
                } else if (hit(SOFT_RIGHT)) {
                    state = 5;
                }
                break;
            case 8:
                if (hit(FIRE | SOFT_LEFT)) {
                    // The load screen leads to the race's intro dialog, which returns to the
                    // countdown state 60.
                    goToScreen(texts[championship ? 11 : 10], texts[75], 60);
                }
                break;
            case 9:
                // Up and down scroll the dialog text 5 pixels per press.
                if (hit(UP)) {
                    GameRenderer.textScrollPos -= 5;
                } else if (hit(DOWN)) {
                    GameRenderer.textScrollPos += 5;
                } else if (hit(FIRE | SOFT_LEFT)) {
                    // Confirming a dialog that returns to the championship menu (state 20) marks
                    // the warning as seen.
                    if (dialogScreen == 20) {
                        warningShown = true;
                    }
                    state = dialogScreen;
                    // The next state starts with raceTicks at 1 and the overlay shown.
                    raceTicks = 1;
                    overlayVisible = true;
                }
                break;
            case 11:
            case 12:
                // The two help pages scroll separately by 5 pixels per press.
                int step = hit(UP) ? -5 : hit(DOWN) ? 5 : 0;
                if (state == 11) {
                    GameRenderer.controlsHelpScroll += step;
                } else {
                    GameRenderer.modesHelpScroll += step;
                }
                if (hit(FIRE | SOFT_LEFT | LEFT | RIGHT)) {
                    // 23 - state swaps the two help pages: 11 becomes 12 and 12 becomes 11.
                    state = 23 - state;
                } else if (hit(SOFT_RIGHT)) {
                    state = 5;
                }
                break;
            case 13:
                if (hit(UP)) {
                    // Achievements list: up and down scroll, confirm opens the detail view (state
                    // 16), the right soft key leaves to the main menu.
                    MenuScreen.scrollUp();
                } else if (hit(DOWN)) {
                    MenuScreen.scrollDown();
                } else if (hit(FIRE | SOFT_LEFT)) {
                    state = 16;
                } else if (hit(SOFT_RIGHT)) {
                    MenuScreen.reset();
                    state = 5;
                }
                break;
            case 16:
                if (hit(SOFT_RIGHT | FIRE)) {
                    state = 13;
                }
                break;
            case 14:
            case 32:
                if (hit(FIRE | SOFT_LEFT | SOFT_RIGHT)) {
                    toMenu(mainMenu);
                }
                break;
            case 21:
                if (hit(FIRE | SOFT_LEFT)) {
                    state = 22;
                }
                break;
            case 22:
                updateCupSetup();
                break;
            case 23:
                if (hit(FIRE | SOFT_LEFT)) {
                    loadRace();
                }
                break;
            case 24:
            case 25:
                // The first two standings pages (24, 25) step on with any of the three keys; page
                // 26 needs a confirm.
                if (hit(FIRE | SOFT_LEFT | SOFT_RIGHT)) {
                    state++;
                }
                break;
            case 26:
                if (hit(FIRE | SOFT_LEFT)) {
                    // After the last championship race page 26 crowns the champion; otherwise it
                    // returns to the hub.
                    if (cupOver) {
                        showChampion();
                    } else {
                        toMenu(hubMenu);
                    }
                }
                break;
            case 27:
                updateUpgrades();
                break;
            case 30:
            case 31:
                updateRaceSetup();
                break;
            case 62:
                updatePauseList();
                break;
            case 63:
            case 64:
            case 65:
            case 66:
                updateConfirm();
                break;
            case 68:
                if (hit(FIRE | SOFT_LEFT | SOFT_RIGHT)) {
                    toMenu(championship ? hubMenu : mainMenu);
                }
                break;
            default:
                updatePlay();
        }
        // keyPressed sets bits on the UI thread, under the same lock
        synchronized (this) {
            pressed &= ~keys;
        }
    }

    /**
     * Switches to a menu and sets championship from which menu it is, with state 20 for the hub
     * and 5 otherwise; the scroll keeps the cursor's row visible, e.g. cursor 7 with 5 visible
     * rows scrolls to 3.
     */
    private static void toMenu(Menu next) {
        menu = next;
        championship = next == hubMenu;
        state = championship ? 20 : 5;
        GameRenderer.scrollIndex = Math.max(0, menu.cursor - GameRenderer.maxVisibleRows + 1);
        playMusic(0, -1);
    }

    private static void updateMenu() {
        // The id is read before moving, so left, right and fire act on the item that was
        // highlighted when the keys were read.
        int id = menu.currentItem().textId;
        if (hit(UP)) {
            menu.move(-1);
        } else if (hit(DOWN)) {
            menu.move(1);
        } else if (hit(LEFT | RIGHT) && (id == 8 || id == 9)) {
            if (soundEnabled) {
                volume = Math.max(0, Math.min(100, volume + (hit(LEFT) ? -20 : 20)));
                SoundPlayer.setVolumeMidi(0, volume);
            }
        } else if (hit(FIRE | SOFT_LEFT)) {
            // flashStart marks the time of the choice for the highlight flash.
            flashStart = frameTick;
            // When enter() returns true the menu has moved into the item, and the confirm flag is
            // raised only for item 38; otherwise choose acts on the id.
            if (menu.enter()) {
                showConfirm = menu.selectedId == 38;
            } else {
                choose(id);
            }
        } else if (hit(SOFT_RIGHT)) {
            showConfirm = false;
            warningShown = false;
            // Backing out at the top of the championship hub (back() false in state 20) returns to
            // the main menu.
            if (!menu.back() && state == 20) {
                toMenu(mainMenu);
            }
        }
    }

    /**
     * Acts on the chosen item's id; ids without a case here do nothing.
     */
    private static void choose(int id) {
        switch (id) {
            case 1:
                newChampionship();
                break;
            case 2:
                menu.back();
                showConfirm = false;
                warningShown = false;
                break;
            case 8:
            case 9:
                // Both toggle ids flip sound; turning it on restarts the menu tune, turning it off
                // stops whatever tune is playing.
                soundEnabled = !soundEnabled;
                soundItem.textId = soundEnabled ? 8 : 9;
                if (soundEnabled) {
                    playMusic(0, -1);
                } else {
                    SoundPlayer.stopMidi(SoundPlayer.currentMidi);
                }
                break;
            case 10:
                setupRow = 0;
                state = 30;
                break;
            case 11:
                // The championship item starts a new one if none was ever started, asks first if
                // the last one is over, and otherwise resumes in the hub.
                if (!cupStarted) {
                    newChampionship();
                } else if (cupOver) {
                    state = 4;
                } else {
                    toMenu(hubMenu);
                }
                break;
            case 15:
                state = 32;
                break;
            case 18:
                // Minigame ids map to screen types 2 to 6: 18 acceleration, 19 braking, 22
                // wheelie, 24 zig-zag, 25 mini circuit.
                startMinigame(2);
                break;
            case 19:
                startMinigame(3);
                break;
            case 21:
                MenuScreen.reset();
                state = 13;
                break;
            case 22:
                startMinigame(4);
                break;
            case 24:
                startMinigame(5);
                break;
            case 25:
                startMinigame(6);
                break;
            case 27:
                GameRenderer.controlsHelpScroll = 0;
                GameRenderer.modesHelpScroll = 0;
                state = 11;
                break;
            case 29:
                state = 6;
                break;
            case 37:
                state = 23;
                break;
            case 48:
                GameRenderer.selectedUpgrade = 0;
                state = 27;
                break;
            case 49:
                state = 26;
                break;
            case 50:
                toMenu(mainMenu);
                break;
        }
    }

    /**
     * Clears all championship progress, unwinds the hub to its top level with the cursor on the
     * first item, and opens the intro (state 21), which leads to the championship set-up (state
     * 22).
     */
    private static void newChampionship() {
        cupStarted = true;
        cupOver = false;
        championship = true;
        cupRace = 0;
        cupPoints = new int[6];
        cupGains = new int[6];
        enginePoints = brakesPoints = tyresPoints = 0;
        upgradePoints = 0;
        cupSetupRow = 0;
        showConfirm = false;
        warningShown = false;
        menu = hubMenu;
        // back() is called until it returns false, leaving no submenu open.
        while (menu.back()) {
        }
        menu.cursor = 0;
        state = 21;
    }

    /**
     * Two rows, gearbox and difficulty; up or down swaps between them since there are only two.
     */
    private static void updateCupSetup() {
        if (hit(UP | DOWN)) {
            cupSetupRow = 1 - cupSetupRow;
        } else if (hit(LEFT | RIGHT)) {
            // The row's options are options[cupSetupRow + 5], so the value stays within the
            // gearbox or difficulty labels.
            cupSetup[cupSetupRow] = Math.max(0, Math.min(options[cupSetupRow + weatherRow + 1].length - 1, cupSetup[cupSetupRow] + (hit(LEFT) ? -1 : 1)));
        } else if (hit(FIRE | SOFT_LEFT)) {
            // Free levels per part by difficulty: 0 gives (2 - 0) * 3 = 6, 1 gives 3, 2 gives
            // none.
            engineBonus = brakesBonus = tyresBonus = (2 - cupSetup[1]) * 3;
            toMenu(hubMenu);
        } else if (hit(SOFT_RIGHT) && showFooter) {
            cupStarted = false;
            toMenu(mainMenu);
        }
    }

    /**
     * Row 2 (laps) is offered only in mode 0, row 3 (rivals) in every mode but 1, which races
     * alone.
     */
    private static boolean rowEnabled(int row) {
        return !(row == 2 && selectedIndices[modeRow] != 0) && !(row == 3 && selectedIndices[modeRow] == 1);
    }

    /**
     * State 30 edits rows 0 to 4, state 31 rows 5 and 6; confirm moves from the first screen to
     * the second and from the second into loadRace.
     */
    private static void updateRaceSetup() {
        if (hit(UP | DOWN)) {
            if (state == 31) {
                // On the bike screen 11 - setupRow swaps rows 5 and 6.
                setupRow = 11 - setupRow;
                return;
            }
            int step = hit(UP) ? -1 : 1;
            int row = setupRow + step;
            // Disabled rows are skipped; if no enabled row lies that way, the cursor stays where
            // it is.
            while (row >= 0 && row < 5 && !rowEnabled(row)) {
                row += step;
            }
            if (row >= 0 && row < 5) {
                setupRow = row;
            }
        } else if (hit(LEFT | RIGHT)) {
            // The option index stays within the labels of the current row.
            selectedIndices[setupRow] = Math.max(0, Math.min(options[setupRow].length - 1, selectedIndices[setupRow] + (hit(LEFT) ? -1 : 1)));
        } else if (hit(FIRE | SOFT_LEFT)) {
            if (state == 30) {
                setupRow = 5;
                state = 31;
            } else {
                loadRace();
            }
        } else if (hit(SOFT_RIGHT)) {
            if (state == 31) {
                setupRow = 0;
                state = 30;
            } else {
                toMenu(mainMenu);
            }
        }
    }

    /**
     * Left or up and right or down pick among the three parts 0 to 2; backing out needs showBack.
     */
    private static void updateUpgrades() {
        if (hit(LEFT | UP)) {
            GameRenderer.selectedUpgrade = Math.max(0, GameRenderer.selectedUpgrade - 1);
        } else if (hit(RIGHT | DOWN)) {
            GameRenderer.selectedUpgrade = Math.min(2, GameRenderer.selectedUpgrade + 1);
        } else if (hit(FIRE | SOFT_LEFT)) {
            buyUpgrade(GameRenderer.selectedUpgrade);
        } else if (hit(SOFT_RIGHT) && showBack) {
            toMenu(hubMenu);
        }
    }

    // Spends points on a bike part; its level is what was bought plus the set-up's bonus, 20 at most
    public static boolean buyUpgrade(int part) {
        // E.g. enginePoints 13 with engineBonus 6 is level 19: with at least 5 points the purchase
        // goes through, the level reaches 20 and achievement 15 is awarded too.
        int level = part == 0 ? enginePoints + engineBonus : part == 1 ? brakesPoints + brakesBonus : tyresPoints + tyresBonus;
        // Nothing is spent when the part is already at 20 or fewer than UPGRADE_COST points are
        // left.
        if (level >= 20 || upgradePoints < UPGRADE_COST) {
            return false;
        }
        upgradePoints -= UPGRADE_COST;
        if (part == 0) {
            enginePoints++;
        } else if (part == 1) {
            brakesPoints++;
        } else {
            tyresPoints++;
        }
        // Achievement 14 is given by the first purchase; achieve ignores it after that.
        achieve(14);
        if (level + 1 == 20) {
            achieve(15);
        }
        return true;
    }

    private static void updatePauseList() {
        if (hit(UP | DOWN)) {
            // The cursor stays within the four entries, and the scroll keeps it inside a window of
            // four rows.
            instance.menuCursor = Math.max(0, Math.min(menuItems.length - 1, instance.menuCursor + (hit(UP) ? -1 : 1)));
            instance.menuScroll = Math.max(0, instance.menuCursor - 3);
        } else if (hit(FIRE | SOFT_LEFT)) {
            switch (instance.menuCursor) {
                case 0:
                    state = playState;
                    break;
                case 1:
                    state = 63;
                    break;
                case 2:
                    state = 64;
                    break;
                default:
                    // Exit asks through state 65 in a race and 66 in a minigame; both lead to the
                    // same exit in updateConfirm.
                    state = screenType < 2 ? 65 : 66;
            }
        } else if (hit(SOFT_RIGHT)) {
            state = playState;
        }
    }

    /**
     * Handles the three confirmations: 63 restarts, 64 returns to the current menu, 65 and 66
     * exit; the right soft key returns to the pause list.
     */
    private static void updateConfirm() {
        if (hit(FIRE | SOFT_LEFT)) {
            if (state == 63) {
                // A race restarts on the same level through startLevel and the countdown state 60;
                // a minigame restarts through startMinigame and its intro dialog.
                if (screenType < 2) {
                    startLevel();
                    state = 60;
                } else {
                    startMinigame(screenType);
                }
            } else if (state == 64) {
                toMenu(championship ? hubMenu : mainMenu);
            } else {
                running = false;
                midlet.notifyDestroyed();
            }
        } else if (hit(SOFT_RIGHT)) {
            state = 62;
        }
    }

    // The bike's parts: the championship's levels, or level 10 each outside it
    private static void setBike() {
        // Outside the championship every part counts as level 10: top speed 160, brake power 4 +
        // 10 / 4 = 6, turn rate 6 + 10 / 5 = 8, all with integer division.
        racer.topSpeed = 140 + (championship ? enginePoints + engineBonus : 10) * 2;
        racer.brakePower = 4 + (championship ? brakesPoints + brakesBonus : 10) / 4;
        racer.turnRate = 6 + (championship ? tyresPoints + tyresBonus : 10) / 5;
    }

    /**
     * Takes the race's settings from the current championship row or from the quick-race set-up,
     * sets up the bike and shows the load screen (state 8), whose confirm leads through a dialog
     * to the countdown.
     */
    private static void loadRace() {
        if (championship) {
            track = cupRaces[cupRace][trackColumn];
            lapTotal = cupRaces[cupRace][lapsColumn];
            rainOn = cupRaces[cupRace][weatherColumn] == 1;
            raceMode = 0;
            // Championship races are always lap races against all five rivals.
            rivalCount = 5;
            racer.gearbox = cupSetup[0];
            difficulty = cupSetup[1];
        } else {
            track = selectedIndices[trackRow];
            raceMode = selectedIndices[modeRow];
            // Laps and rivals come from option indexes plus one; the timed mode has no lap limit
            // and no rivals.
            lapTotal = raceMode == 0 ? selectedIndices[2] + 1 : 0;
            rivalCount = raceMode == 1 ? 0 : selectedIndices[3] + 1;
            rainOn = selectedIndices[4] == 1;
            racer.gearbox = selectedIndices[5];
            difficulty = selectedIndices[6];
        }
        setBike();
        screenType = raceMode == 0 ? 0 : 1;
        // 2400 ticks, two minutes at 20 ticks a second; only the timed mode and the bonus timing
        // read it during a race.
        TrophyTable.timeLimit = 2400;
        SoundPlayer.stopMidi(SoundPlayer.currentMidi);
        GameRenderer.loadResource((byte) 0, (byte) 4);
        GameRenderer.loadResource((byte) 2, (byte) 4);
        if (rainOn) {
            // Rain particles are set up only for wet races.
            GameRenderer.initParticles();
        }
        state = 8;
    }

    /**
     * Prepares a minigame of screen type 2 to 6 and shows its intro dialog, which returns to that
     * type's countdown state; scores go to upgrade points only when started from the hub.
     */
    private static void startMinigame(int type) {
        screenType = type;
        championship = menu == hubMenu;
        setBike();
        // Minigames always ride with gearbox 0.
        racer.gearbox = 0;
        SoundPlayer.stopMidi(SoundPlayer.currentMidi);
        // 1200 ticks, one minute; the mini circuit ends there.
        TrophyTable.timeLimit = 1200;
        // The wheelie minigame loads no level: the bike is placed at the origin and its run is
        // reset instead.
        if (type == 4) {
            rivalCount = 0;
            racer.moveTo(0, 0, 0);
            slidingMode = false;
            minigamePassed = false;
            wheelieFrame = lean = sideDistance = 0;
        } else {
            // Types 2 and 3 load resources 3 and 4, the others their own type number.
            GameRenderer.loadResource((byte) (type == 2 ? 3 : type == 3 ? 4 : type), (byte) 4);
            GameRenderer.loadResource((byte) 2, (byte) 4);
        }
        launch = 0;
        targetY = overlayTop;
        targetStep = 4;
        showHint = false;
        // Countdown states by type: 2 leads to 40, 3 to 43, 4 to 47, 5 to 51, 6 to 55; each counts
        // 80 ticks and then moves to the state after it.
        int[] countdowns = {40, 43, 47, 51, 55};
        // The dialog's title is the label of the menu item that started the minigame, its text the
        // entry 66 + type.
        goToScreen(texts[menu.currentItem().textId], texts[66 + type], countdowns[type - 2]);
    }

    /**
     * The score counts as upgrade points only in the championship.
     */
    private static void leaveMinigame(int score) {
        if (championship) {
            upgradePoints += score;
        }
        toMenu(championship ? hubMenu : mainMenu);
    }

    private static void updatePlay() {
        // Pausing is possible only in the six active play states, not during countdowns or result
        // screens; the active state is kept to resume into.
        if (hit(SOFT_LEFT) && (state == 41 || state == 44 || state == 48 || state == 52 || state == 56 || state == 61)) {
            playState = state;
            instance.menuCursor = 0;
            instance.menuScroll = 0;
            state = 62;
            return;
        }
        switch (state) {
            case 40:
            case 43:
            case 47:
            case 51:
            case 55:
            case 60:
                // Countdowns last 80 ticks (four seconds); a race whose countdown ends with up
                // held earns bonus 5.
                if (++raceTicks >= 80) {
                    state++;
                    raceTicks = 0;
                    if (state == 61 && holding(UP)) {
                        earn(5);
                    }
                }
                break;
            case 41:
                updateAcceleration();
                break;
            case 42:
            case 46:
            case 50:
            case 54:
            case 57:
                if (hit(FIRE | SOFT_LEFT)) {
                    // Each minigame's result screen leaves with that minigame's score.
                    leaveMinigame(state == 42 ? accelerationScore : state == 46 ? brakingScore : state == 50 ? wheelieScore : state == 54 ? zigZagScore : miniCircuitScore);
                }
                break;
            case 44:
                updateBraking();
                break;
            case 45:
            case 49:
            case 53:
                // The second-to-last screens of braking, wheelie and zig-zag step to the final
                // result screen on confirm.
                if (hit(FIRE | SOFT_LEFT)) {
                    state++;
                }
                break;
            case 48:
                updateWheelie();
                break;
            case 52:
                // bestLap holds the elapsed ticks here, not a lap time.
                raceTicks++;
                bestLap = raceTicks;
                ride();
                if (racer.y < 80) {
                    reachedEnd = true;
                    // Scored by racer.mark at the end: 0 gives 15 within 260 ticks (13 seconds) or
                    // 10 after, 1 or 2 gives 5, more gives 0.
                    zigZagScore = racer.mark == 0 ? (raceTicks <= 260 ? 15 : 10) : racer.mark <= 2 ? 5 : 0;
                    if (racer.mark == 0) {
                        achieve(11);
                    }
                    state = 53;
                }
                break;
            case 56:
                raceTicks++;
                if (ride()) {
                    // A closed lap is timed from the last one, and the best of them is kept.
                    int lapTime = raceTicks - racer.lapStart;
                    bestLap = bestLap == 0 ? lapTime : Math.min(bestLap, lapTime);
                    racer.lapStart = raceTicks;
                    racer.lap++;
                }
                if (raceTicks >= TrophyTable.timeLimit) {
                    // Laps completed when time runs out give the score: 7 or more 15, 5 or 6 10, 2
                    // to 4 5, fewer 0.
                    int laps = racer.lap - 1;
                    miniCircuitScore = laps >= 7 ? 15 : laps >= 5 ? 10 : laps >= 2 ? 5 : 0;
                    if (miniCircuitScore == 15) {
                        achieve(12);
                    }
                    state = 57;
                }
                break;
            case 61:
            case 67:
                updateRace();
                break;
        }
    }

    // The player's keys move the bike one tick, the camera follows; true when a lap was closed
    private static boolean ride() {
        racer.drive(holding(UP), holding(DOWN), holding(LEFT), holding(RIGHT));
        racer.move();
        boolean lap = racer.passCheckpoints(GameRenderer.pathData);
        followCamera();
        return lap;
    }

    /**
     * Two phases: until launch is set, the marker bounces and fire (or 101 ticks) stops it; then
     * the bike rides and the time from the launch to the top of the track is scored.
     */
    private static void updateAcceleration() {
        raceTicks++;
        if (launch == 0) {
            // The marker moves 4 pixels a tick and turns back on reaching either end of the gauge.
            targetY += targetStep;
            if (targetY <= overlayTop || targetY >= overlayBottom) {
                targetStep = -targetStep;
            }
            if (hit(FIRE) || raceTicks > 100) {
                // With the defaults the band spans 91 to 111: a stop at 84 is 7 away, within
                // barSize, so hint 2 and a launch of 5; inside the band gives 8, farther off 2.
                int bandTop = overlayTop + 1 + barSize * 3 + barGap;
                int away = targetY < bandTop ? bandTop - targetY : Math.max(0, targetY - bandTop - barSize * 2);
                hintIndex = away == 0 ? 1 : away <= barSize ? 2 : 0;
                launch = hintIndex == 1 ? 8 : hintIndex == 2 ? 5 : 2;
                showHint = true;
                overlayStart = System.currentTimeMillis();
                // The tick count restarts at the launch, so raceTime measures only the ride.
                raceTicks = 0;
            }
            return;
        }
        racer.drive(holding(UP), false, holding(LEFT), holding(RIGHT));
        if (holding(UP)) {
            // While up is held, launch - 4 is added to the speed drive gave: +4 for a perfect
            // launch, +1 for a near one, -2 for a miss, kept between 0 and topSpeed.
            racer.speed = Math.max(0, Math.min(racer.topSpeed, racer.speed + launch - 4));
        }
        racer.move();
        followCamera();
        if (racer.y < 80) {
            raceTime = raceTicks;
            // A run of 140 ticks or less scores 15, up to 150 10, up to 175 5, slower 0.
            accelerationScore = raceTime <= 140 ? 15 : raceTime <= 150 ? 10 : raceTime <= 175 ? 5 : 0;
            if (accelerationScore == 15) {
                achieve(8);
            }
            overlayVisible = false;
            state = 42;
        }
    }

    /**
     * The braking run is judged on boards, objects of type 3: line is the farthest board's y, 4000
     * when there are none, and each board at or behind the bike (y not less than the bike's) adds
     * 5 to the mark.
     */
    private static void updateBraking() {
        raceTicks++;
        totalTime = raceTicks;
        ride();
        short[] objects = GameRenderer.objectRecords;
        int boards = 0;
        int line = 4000;
        for (int i = 0; i < objects.length; i += GameRenderer.stride) {
            if (objects[i] == 3) {
                line = Math.min(line, objects[i + GameRenderer.yOffset]);
                if (objects[i + GameRenderer.yOffset] >= racer.y) {
                    boards++;
                }
            }
        }
        // Ahead of the farthest board the mark becomes 50 beyond 72 pixels and 45 beyond 24
        // pixels; e.g. stopping with 8 boards passed gives 40.
        racer.mark = racer.y < line - 72 ? 50 : racer.y < line - 24 ? 45 : boards * 5;
        // The run ends on overshooting by more than 72 pixels or on stopping after at least one
        // board.
        if (racer.mark == 50 || racer.speed == 0 && racer.mark >= 5) {
            // A bike still moving scores 0; stopped, a mark of 40 scores 15, 45 scores 10, 30 or
            // more otherwise 5, less 0.
            brakingScore = racer.speed != 0 ? 0 : racer.mark == 40 ? 15 : racer.mark == 45 ? 10 : racer.mark >= 30 ? 5 : 0;
            if (brakingScore == 15) {
                achieve(9);
            }
            state = 45;
        }
    }

    private static void updateWheelie() {
        raceTicks++;
        if (!slidingMode) {
            raceTime = raceTicks;
            // Throttle adds 3, brake takes 6, coasting 1, with the speed kept within 0 to 120.
            racer.speed = Math.max(0, Math.min(120, racer.speed + (holding(UP) ? 3 : holding(DOWN) ? -6 : -1)));
            // The lean drifts randomly, grows in its own direction by speed / 60 (up to 2 a tick
            // at 120), and left or right steer it by 3.
            lean += RandomSource.nextInt(-2, 3) + (lean > 0 ? 1 : lean < 0 ? -1 : 0) * racer.speed / 60 + (holding(LEFT) ? -3 : holding(RIGHT) ? 3 : 0);
            // The bike as drawn: leaning back (frame 1), level, leaning forward (frame 2)
            wheelieFrame = lean < -8 ? 1 : lean > 8 ? 2 : 0;
            // Leaning past 30 either way starts the slide; the tick it began is kept in
            // racer.timer.
            if (Math.abs(lean) > 30) {
                slidingMode = true;
                scrollBase = frameTick;
                racer.timer = raceTicks;
            }
            // Progress is speed / 25 a tick, so at most 4 a tick at full speed.
            sideDistance += racer.speed / 25;
            if (sideDistance >= 1600) {
                minigamePassed = true;
                achieve(10);
                // A clean run at full throttle takes 421 ticks
                wheelieScore = raceTime <= 430 ? 15 : raceTime <= 500 ? 10 : 5;
                state = 49;
            }
        } else {
            // Sliding, the bike loses 4 speed a tick and the run fails with no score 20 ticks
            // after the slide began.
            racer.speed = Math.max(0, racer.speed - 4);
            if (raceTicks - racer.timer > 20) {
                wheelieScore = 0;
                state = 49;
            }
        }
        // Road and fence scroll at the ride's speed, mountains only on every fourth tick, clouds
        // one pixel every third tick while moving, coming back in at x 176 once past their own
        // width on the left.
        int speed = racer.speed / 25;
        roadX = wrap(roadX - speed, GameRenderer.roadTileWidth);
        fenceX = wrap(fenceX - speed, GameRenderer.fenceTileWidth);
        mountainX = wrap(mountainX - (raceTicks % 4 == 0 ? speed : 0), GameRenderer.mountainTileWidth);
        if (speed > 0 && raceTicks % 3 == 0) {
            cloudBigX = cloudBigX < -GameRenderer.cloudBigWidth ? 176 : cloudBigX - 1;
            cloudSmallX = cloudSmallX < -GameRenderer.cloudSmallWidth ? 176 : cloudSmallX - 1;
        }
    }

    /**
     * Keeps a tiled layer's offset within one tile: width 32 turns -33 into -1, while -31 stays.
     */
    private static int wrap(int x, int width) {
        return x <= -width ? x + width : x;
    }

    // One tick of a race; the tick count moves on after the events, so the lap popup's first frame sees the lap's next tick
    private static void updateRace() {
        if (!racer.done && !finished) {
            // Gear keys work only with gearbox 1 and step through TrophyTable.gearSpeeds; after
            // the finish the bike just brakes.
            if (racer.gearbox == 1 && hit(GEAR_UP)) {
                racer.gear = Math.min(TrophyTable.gearSpeeds.length - 1, racer.gear + 1);
            } else if (racer.gearbox == 1 && hit(GEAR_DOWN)) {
                racer.gear = Math.max(0, racer.gear - 1);
            }
            racer.drive(holding(UP), holding(DOWN), holding(LEFT), holding(RIGHT));
        } else {
            racer.drive(false, true, false, false);
        }
        // The mark before moving; a change during the move, like leaving the road, spoils the
        // clean lap.
        int hits = racer.mark;
        racer.move();
        if (racer.offRoad != 0 || racer.mark != hits) {
            lapClean = false;
            everOffRoad |= racer.offRoad != 0;
        }
        // Bonus 7 also comes from reaching top speed.
        if (racer.speed >= racer.topSpeed) {
            earn(7);
        }
        // Laps count for the player only while still racing.
        if (racer.passCheckpoints(GameRenderer.pathData) && !racer.done && !finished) {
            completeLap(racer);
        }
        stepRivals();
        int place = racer.place;
        updatePlaces();
        // Places are compared before and after the update: an overtake in the running race earns
        // bonus 8, and from the second in the same lap bonuses 9 to 12 by the count (2 gives 9, 5
        // or more give 12); earn grants each once per race.
        if (racer.place < place && state == 61) {
            earn(8);
            if (++overtakes >= 2) {
                earn(7 + Math.min(5, overtakes));
            }
        }
        // Only counts when there are rivals; alwaysLeader lets the first lap pass without leading.
        everLast |= racer.place == rivalCount + 1 && rivalCount > 0;
        alwaysLeader &= racer.place == 1 || racer.lap == 1;
        followCamera();
        // The timed mode ends at the time limit, with the best lap as its result.
        if (raceMode == 1 && !finished && raceTicks >= TrophyTable.timeLimit) {
            finished = true;
            bestTime = bestLap;
            racer.timer = raceTicks;
        }
        // The timed finish is shown 40 ticks (two seconds) after it is stamped.
        if (finished && state == 61 && raceTicks >= racer.timer + 40) {
            finishRace();
        }
        // Bonuses are claimed 80 ticks after the last timer stamp; earn moves the stamp so this
        // comes 40 ticks after a bonus.
        if (racer.timer != 0 && raceTicks == racer.timer + 80) {
            claimBonuses();
        }
        raceTicks++;
        // On the finish screen (state 67) confirm opens the results.
        if (state == 67 && hit(FIRE | SOFT_LEFT)) {
            showResults();
        }
    }

    /**
     * Rivals still in the race follow the path with a side offset of -10, 0 or 10 by index, and
     * their laps are counted like the player's.
     */
    private static void stepRivals() {
        for (int i = 0; i < rivalCount; i++) {
            Rider rival = rivals[i];
            if (rival.eliminated) {
                continue;
            }
            rival.follow(GameRenderer.pathData, (i % 3 - 1) * 10);
            rival.move();
            if (rival.passCheckpoints(GameRenderer.pathData)) {
                completeLap(rival);
            }
        }
    }

    /**
     * Times the lap, files it in the track's lap records, pays the player's lap bonuses, and
     * handles elimination and the finish; runs for rivals too.
     */
    private static void completeLap(Rider rider) {
        int lapTime = raceTicks - rider.lapStart;
        rider.lapStart = raceTicks;
        rider.lap++;
        // hadRecord is read before adding, so bonus 4 needs an existing record to beat, while
        // achievement 6 comes from any new best, the first lap on a track included.
        boolean hadRecord = lapRecords[track] != null && lapRecords[track].size() > 0;
        boolean record = addRecord(lapRecords, track, rider.id, 0, lapTime);
        if (rider == racer) {
            racer.timer = raceTicks;
            playMusic(4, 1);
            bestLap = bestLap == 0 ? lapTime : Math.min(bestLap, lapTime);
            if (lapClean) {
                earn(0);
            }
            // raceBestLap holds every rider's laps, so bonus 1 needs the fastest lap of the race
            // so far.
            if (raceBestLap == 0 || lapTime < raceBestLap) {
                earn(1);
            }
            if (record && hadRecord) {
                earn(4);
            }
            if (record) {
                achieve(6);
            }
            if (raceMode == 1) {
                achieve(5);
            }
            // The next lap starts clean with no overtakes counted.
            lapClean = true;
            overtakes = 0;
        }
        raceBestLap = raceBestLap == 0 ? lapTime : Math.min(raceBestLap, lapTime);
        // Elimination happens when the leader closes a lap, only while the player is still in.
        if (raceMode == 2 && rider.place == 1 && !racer.done) {
            eliminateLast();
        }
        // The lap counter passing lapTotal finishes the rider; the race ends for the player at
        // once.
        if (raceMode == 0 && rider.lap > lapTotal && !rider.done) {
            rider.done = true;
            rider.finishTime = raceTicks;
            if (rider == racer) {
                finishRace();
            }
        }
    }

    // Elimination: the leader closed a lap, the last rider still running is out; the race ends when the player is out or rides alone
    private static void eliminateLast() {
        updatePlaces();
        Rider last = racer;
        int running = 0;
        // Counts riders still running, the player included, and keeps the one with the highest
        // place number.
        for (int i = 0; i <= rivalCount; i++) {
            Rider rider = i == 0 ? racer : rivals[i - 1];
            if (!rider.eliminated) {
                running++;
                if (rider.place > last.place) {
                    last = rider;
                }
            }
        }
        last.eliminated = true;
        // With two running before this step only one remains, so the race ends as it does when the
        // player is out.
        if (last == racer || running == 2) {
            racer.done = true;
            racer.finishTime = raceTicks;
            finishRace();
        }
    }

    /**
     * Orders the results, shows the finish screen (state 67), plays tune 2 for a win and 3
     * otherwise, and awards achievements and end-of-race bonuses.
     */
    private static void finishRace() {
        buildResults();
        state = 67;
        // The timed mode counts as a win, whatever the place.
        boolean won = raceMode == 1 || racer.place == 1;
        playMusic(won ? 2 : 3, 1);
        if (rainOn) {
            achieve(2);
        }
        if (raceMode == 0 && racer.place == 1) {
            // Achievement 1 needs wins on all three tracks, 1 | 2 | 4 = 7.
            trackWins |= 1 << track;
            achieve(championship ? 13 : 0);
            if (trackWins == 7) {
                achieve(1);
            }
            if (racer.gearbox == 1) {
                achieve(3);
            }
            if (difficulty == 2) {
                achieve(4);
            }
        }
        if (raceMode == 2 && won) {
            achieve(7);
        }
        // End-of-race bonuses apply only to lap races: 2 for finishing in the top three after
        // being last, 3 for leading throughout, 6 for never leaving the road.
        if (raceMode == 0) {
            if (everLast && racer.place <= 3) {
                earn(2);
            }
            if (alwaysLeader) {
                earn(3);
            }
            if (!everOffRoad) {
                earn(6);
            }
        }
    }

    /**
     * Claims bonuses, lets the rivals run out the race, records the results and moves to the
     * championship standings (state 24) or the results screen (state 14).
     */
    private static void showResults() {
        claimBonuses();
        for (int i = 0; i < rivalCount && raceMode == 0; i++) {
            // Each rival is stepped until done, along with all others; the 20000-tick cap bounds
            // the loop for a rival that never finishes.
            for (int tick = 0; tick < 20000 && !rivals[i].done; tick++) {
                raceTicks++;
                stepRivals();
            }
        }
        buildResults();
        // Elimination results: the riders still running by place, then those out, the last out first (their places as they went out)
        finishOrder = new int[rivalCount + 1];
        fullTable = raceMode == 2;
        for (int i = 0; i <= rivalCount; i++) {
            Rider rider = i == 0 ? racer : rivals[i - 1];
            // Places must be 1 to rivalCount + 1, each taken once, for finishOrder and results to
            // fill.
            finishOrder[rider.place - 1] = rider.id;
            if (raceMode == 0) {
                // Lap race times go into the race records for the track and lap count, with the
                // points of the place.
                addRecord(raceRecords, raceKey(track, lapTotal), rider.id, PLACE_POINTS[rider.place - 1], results[rider.place - 1][1]);
            }
            if (championship) {
                // Gains are by rider index: 0 the player, i the rival at i - 1.
                cupGains[i] = PLACE_POINTS[rider.place - 1];
                cupPoints[i] += cupGains[i];
            }
        }
        if (championship) {
            // After the last race of cupRaces the championship is marked over instead of moving
            // on.
            if (cupRace + 1 < cupRaces.length) {
                cupRace++;
            } else {
                cupOver = true;
            }
            state = 24;
        } else {
            state = 14;
        }
    }

    // Every rider's id and time by place: the finish time, or the time so far for those still riding
    private static void buildResults() {
        updatePlaces();
        results = new int[rivalCount + 1][2];
        for (int i = 0; i <= rivalCount; i++) {
            Rider rider = i == 0 ? racer : rivals[i - 1];
            results[rider.place - 1][0] = rider.id;
            // Places come from updatePlaces, so every index from 0 to rivalCount is filled once.
            results[rider.place - 1][1] = rider.done ? rider.finishTime : raceTicks;
        }
    }

    // After the final standings: the leader by the cup points is the champion
    private static void showChampion() {
        // Standings hold the rider id first, so -1 there means the player won and earns
        // achievement 17.
        int champion = getRankingRows()[0];
        if (champion == -1) {
            achieve(17);
        }
        championship = false;
        menu = mainMenu;
        playMusic(0, -1);
        goToScreen(texts[11], texts[136] + " " + nameOf(champion) + "!", 5);
    }

    // Race order: finished riders by the order they crossed the line, the others by laps, checkpoints and distance to the next
    public static int progress(Rider rider) {
        if (rider.done) {
            // Any finished rider scores above any running one, and an earlier finish scores
            // higher.
            return (1 << 30) - rider.finishTime;
        }
        short[] path = GameRenderer.pathData;
        int count = path.length / 2;
        int dx = path[rider.checkpoint * 2] - rider.x;
        int dy = path[rider.checkpoint * 2 + 1] - rider.y;
        // With 10 checkpoints, lap 2, heading for checkpoint 3 at 100 pixels: (2 * 10 + 2) * 8192
        // + 8191 - 100 = 188315; the term before the multiplier is the last checkpoint passed.
        return (rider.lap * count + (rider.checkpoint + count - 1) % count) * 8192 + 8191 - Math.min(8191, (int) Math.sqrt(dx * dx + dy * dy));
    }

    // Places among the riders still running; a rider out keeps the place it went out in
    public static void updatePlaces() {
        // A rider's place is 1 plus the running riders ahead of it; on equal progress the one
        // earlier in the order (player first, then rivals by index) is ahead.
        for (int i = 0; i <= rivalCount; i++) {
            Rider rider = i == 0 ? racer : rivals[i - 1];
            if (rider.eliminated) {
                continue;
            }
            int mine = progress(rider);
            rider.place = 1;
            for (int j = 0; j <= rivalCount; j++) {
                Rider opponent = j == 0 ? racer : rivals[j - 1];
                int other = progress(opponent);
                if (!opponent.eliminated && (other > mine || other == mine && j < i)) {
                    rider.place++;
                }
            }
        }
    }

    /**
     * Pays a bonus once per race and only in the championship, adding its value to upgrade points
     * and giving achievement 16.
     */
    private static void earn(int bonus) {
        if (championship && !TrophyTable.earned[bonus]) {
            TrophyTable.earned[bonus] = true;
            upgradePoints += TrophyTable.values[bonus];
            // The timer is pulled back 40 ticks unless a stamp less than 40 ticks old is already
            // running.
            if (racer.timer == 0 || racer.timer + 40 <= raceTicks) {
                racer.timer = raceTicks - 40;
            }
            achieve(16);
        }
    }

    /**
     * Copies the race's earned bonuses into the claimed ones.
     */
    private static void claimBonuses() {
        for (int i = 0; i < TrophyTable.earned.length; i++) {
            TrophyTable.claimed[i] = TrophyTable.earned[i];
        }
    }

    /**
     * Awards an achievement once: it is marked, revealed and counted, and its points added.
     */
    public static void achieve(int i) {
        if (!completed[i]) {
            completed[i] = true;
            revealed[i] = true;
            trophiesEarned++;
            pointsEarned += values[i];
        }
    }

    // Keeps a table's rows (rider, points, time) under its key, best time first; true when the new row is the best
    private static boolean addRecord(Vector[] tables, int key, int rider, int points, int time) {
        if (tables[key] == null) {
            tables[key] = new Vector();
        }
        Vector table = tables[key];
        int at = 0;
        // A new time goes after all equal or better ones, so tying the best is not a new best;
        // e.g. times 300 and 340 take 320 at position 1.
        while (at < table.size() && ((int[]) table.elementAt(at))[2] <= time) {
            at++;
        }
        table.insertElementAt(new int[] {rider, points, time}, at);
        // The first row of an empty table is always a best.
        return at == 0;
    }

    // Where the race times of a track and a number of laps (1 to 5) are kept
    private static int raceKey(int track, int laps) {
        // Track 2 with 3 laps gives 2 * 5 + 3 - 1 = 12; keys run from 0 to 14.
        return track * 5 + laps - 1;
    }

    // The lap records of the track: name, rank and time for the best three
    public static String[] buildLapRecords() {
        // The track must already have a lap record table.
        Vector table = lapRecords[track];
        String[] lines = new String[Math.min(3, table.size()) * 3];
        for (int i = 0; i < lines.length; i += 3) {
            int[] row = (int[]) table.elementAt(i / 3);
            lines[i] = nameOf(row[0]);
            lines[i + 1] = String.valueOf(i / 3 + 1);
            lines[i + 2] = GameRenderer.formatRaceTime(row[2]);
        }
        return lines;
    }

    public static String nameOf(int id) {
        // -1 is the player at text 130, rival id k at text 131 + k.
        return texts[id == -1 ? 130 : 131 + id];
    }

    // The records screen: the best race times on the track and laps chosen in the set-up
    public static void refreshRanking() {
        // Up to five rows of rider, points and time are copied, none when the track and laps have
        // no table.
        Vector table = raceRecords[raceKey(selectedIndices[trackRow], selectedIndices[2] + 1)];
        int count = table == null ? 0 : Math.min(5, table.size());
        rankingRows = new int[count * 3];
        for (int i = 0; i < count; i++) {
            System.arraycopy((int[]) table.elementAt(i), 0, rankingRows, i * 3, 3);
        }
    }

    // The points of the place in the last race's results
    public static int timeOf(int i) {
        // Index i is place - 1, from 0 to 5.
        return PLACE_POINTS[i];
    }

    // Championship standings: rider, points and the last race's gain, most points first
    public static int[] getRankingRows() {
        // Picks the highest remaining total for each row, the lower index winning a tie; index
        // converts to rider id by subtracting 1, so the player is -1.
        int[] rows = new int[cupPoints.length * 3];
        boolean[] used = new boolean[cupPoints.length];
        for (int row = 0; row < rows.length; row += 3) {
            int best = -1;
            for (int i = 0; i < cupPoints.length; i++) {
                if (!used[i] && (best == -1 || cupPoints[i] > cupPoints[best])) {
                    best = i;
                }
            }
            used[best] = true;
            rows[row] = best - 1;
            rows[row + 1] = cupPoints[best];
            rows[row + 2] = cupGains[best];
        }
        return rows;
    }

    /**
     * Reads the next space-separated integer from at[0] and leaves at[0] after it; the one-element
     * array carries the position between calls.
     */
    private static int number(String line, int[] at) {
        while (line.charAt(at[0]) == ' ') {
            at[0]++;
        }
        int start = at[0];
        while (at[0] < line.length() && line.charAt(at[0]) != ' ') {
            at[0]++;
        }
        // A word that is not a number throws NumberFormatException.
        return Integer.parseInt(line.substring(start, at[0]));
    }

    /**
     * Copy of the first length entries.
     */
    private static short[] trim(short[] array, int length) {
        short[] result = new short[length];
        System.arraycopy(array, 0, result, 0, length);
        return result;
    }

    // Reads a .lev level into the renderer's tile blocks, block placements, objects, waypoints and start
    public static void loadLevel(String name) {
        // Lines are "block cols rows" followed by rows lines of tile characters, "path x y",
        // "start x y dir", comments starting with ";", and record lines of stride numbers: "place"
        // ones are block placements, the rest objects.
        String[] lines = split(new String(GameRenderer.loader.loadData(name)));
        Vector blocks = new Vector();
        Vector columns = new Vector();
        short[][] records = new short[3][lines.length * GameRenderer.stride];
        int[] counts = new int[3];
        short[] path = new short[lines.length * 2];
        int points = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Reading starts at the first space, so each line's leading word is skipped; a line
            // with no space after its first character is ignored.
            int[] at = {line.indexOf(' ')};
            if (line.startsWith("block")) {
                int cols = number(line, at);
                int rows = number(line, at);
                int[] tiles = new int[cols * rows];
                for (int t = 0; t < tiles.length; t++) {
                    // A tile character outside ".#=-:" gives index -1 and throws.
                    int kind = ".#=-:".indexOf(lines[i + 1 + t / cols].charAt(t % cols));
                    tiles[t] = TILE_VALUES[kind];
                }
                // The block's tile lines are skipped so they aren't read as commands.
                i += rows;
                blocks.addElement(tiles);
                columns.addElement(new Integer(cols));
            } else if (line.startsWith("path")) {
                path[points++] = (short) number(line, at);
                path[points++] = (short) number(line, at);
            } else if (line.startsWith("start")) {
                // The values are read in order, so the line gives x, then y, then the direction.
                GameRenderer.startData = new short[] {(short) number(line, at), (short) number(line, at), (short) number(line, at)};
            } else if (!line.startsWith(";") && at[0] > 0) {
                int kind = line.startsWith("place") ? 0 : 1;
                for (int k = 0; k < GameRenderer.stride; k++) {
                    records[kind][counts[kind]++] = (short) number(line, at);
                }
            }
        }
        GameRenderer.tileTable = new int[blocks.size()][];
        GameRenderer.tileColumns = new short[blocks.size()];
        for (int b = 0; b < blocks.size(); b++) {
            GameRenderer.tileTable[b] = (int[]) blocks.elementAt(b);
            GameRenderer.tileColumns[b] = (short) ((Integer) columns.elementAt(b)).intValue();
        }
        GameRenderer.scrollAxis = 0;
        // Placements and objects are sorted by y descending, as searchSorted and findIndex expect.
        GameRenderer.sortedTiles = compact(trim(records[0], counts[0]), GameRenderer.yOffset, GameRenderer.stride, GameRenderer.yOffset, counts[0]);
        GameRenderer.objectRecords = compact(trim(records[1], counts[1]), GameRenderer.yOffset, GameRenderer.stride, GameRenderer.yOffset, counts[1]);
        GameRenderer.pathData = trim(path, points);
        GameRenderer.trackOutline = new short[points];
        GameRenderer.trackOutlineWidth = 0;
        GameRenderer.trackOutlineHeight = 0;
        for (int p = 0; p < points; p += 2) {
            // The track outline is the path scaled down by 32: a point at (320, 96) becomes (10,
            // 3), and the outline size is the largest point plus one.
            GameRenderer.trackOutline[p] = (short) (path[p] / 32);
            GameRenderer.trackOutline[p + 1] = (short) (path[p + 1] / 32);
            GameRenderer.trackOutlineWidth = (short) Math.max(GameRenderer.trackOutlineWidth, GameRenderer.trackOutline[p] + 1);
            GameRenderer.trackOutlineHeight = (short) Math.max(GameRenderer.trackOutlineHeight, GameRenderer.trackOutline[p + 1] + 1);
        }
    }

    // Sorts records by the key in descending order, records marked -1 last
    public static short[] compact(short[] array, int keyOffset, int stride, int markerOffset, int end) {
        // In-place insertion sort over whole records, starting at the second; equal keys keep
        // their order and records whose marker field is -1 sink to the end.
        short[] record = new short[stride];
        for (int i = stride; i + stride <= end + 1 && i < array.length; i += stride) {
            System.arraycopy(array, i, record, 0, stride);
            int key = record[markerOffset] == -1 ? Integer.MIN_VALUE : record[keyOffset];
            int j = i - stride;
            while (j >= 0 && (array[j + markerOffset] == -1 ? Integer.MIN_VALUE : array[j + keyOffset]) < key) {
                System.arraycopy(array, j, array, j + stride, stride);
                j -= stride;
            }
            System.arraycopy(record, 0, array, j + stride, stride);
        }
        return array;
    }

    // The first record whose key is at most the value, in records sorted in descending order; the last record if none is
    public static int searchSorted(short[] array, int offset, int stride, int value) {
        // Binary search on the descending key: keys 900, 600, 300 with value 650 give record 1,
        // returned as its offset stride; with no records it returns -stride.
        int low = 0;
        int high = array.length / stride;
        while (low < high) {
            int middle = (low + high) / 2;
            if (array[middle * stride + offset] <= value) {
                high = middle;
            } else {
                low = middle + 1;
            }
        }
        return Math.min(low, array.length / stride - 1) * stride;
    }

    // The block placement, from start on, that holds the point; -1 when none does
    public static int findIndex(short[] array, int start, int x, int y) {
        // Placements are sorted by top descending, so once a top lies more than mapRangeY above
        // the point every later one does too and the scan stops; that stop assumes no block
        // reaches more than mapRangeY below its top.
        for (int i = start; i < array.length; i += GameRenderer.stride) {
            int block = array[i];
            int left = array[i + GameRenderer.xOffset];
            int top = array[i + GameRenderer.yOffset];
            if (top + GameRenderer.mapRangeY < y) {
                break;
            }
            int cols = GameRenderer.tileColumns[block];
            // A block is cols tiles wide and length / cols tiles tall, each tile tileSize pixels.
            if (x >= left && x < left + cols * GameRenderer.tileSize && y >= top && y < top + GameRenderer.tileTable[block].length / cols * GameRenderer.tileSize) {
                return i;
            }
        }
        return GameRenderer.noIndex;
    }

    // The player on the level's start, the timers cleared, the camera on the player
    public static void prepareLevel() {
        short[] start = GameRenderer.startData;
        // The level's direction value times 45 / 2 gives the angle: 2 gives 45.
        racer.moveTo(start[0], start[1], start[2] * 45 / 2);
        racer.place = 1;
        raceTicks = 0;
        bestLap = bestTime = totalTime = raceTime = raceBestLap = 0;
        finished = fullTable = reachedEnd = minigamePassed = slidingMode = false;
        overlayVisible = true;
        overtakes = 0;
        everLast = everOffRoad = false;
        alwaysLeader = lapClean = true;
        // Race bonuses can be earned again in each race.
        for (int i = 0; i < TrophyTable.earned.length; i++) {
            TrophyTable.earned[i] = TrophyTable.claimed[i] = false;
        }
        // The camera puts the player 88 pixels from the left and 130 from the top, clamped at the
        // map's edge, and the tile position follows it.
        GameRenderer.cameraX = (short) Math.max(0, racer.x - 88);
        GameRenderer.cameraY = (short) Math.max(0, racer.y - 130);
        GameRenderer.mapColumn = (short) (GameRenderer.cameraX / GameRenderer.tileSize);
        GameRenderer.mapRow = (short) (GameRenderer.cameraY / GameRenderer.tileSize);
        racer.distance = racer.y - GameRenderer.cameraY;
        if (GameRenderer.backBuffer != null) {
            GameRenderer.redrawBuffer();
        }
        GameRenderer.updateVisibleObjects();
    }

    // A race: the player and the rivals on the grid behind the line
    public static void startLevel() {
        // Rivals start in pairs behind the player, alternately 12 pixels left and right, each pair
        // 24 pixels farther down; e.g. rival 4 is 72 pixels behind.
        prepareLevel();
        for (int i = 0; i < rivalCount; i++) {
            rivals[i] = new Rider(i, 1 + i % 3);
            // Higher difficulty adds 20 per step and each later rival loses 4: difficulty 1, rival
            // 2 has 132 plus a random part.
            rivals[i].topSpeed = 120 + difficulty * 20 - i * 4 + RandomSource.nextInt(0, 6);
            rivals[i].moveTo(racer.x + (i % 2 * 2 - 1) * 12, racer.y + 24 * (i / 2 + 1), racer.angle);
        }
        updatePlaces();
    }

    /**
     * The camera follows the player only when its position changes; the loops end because each
     * scroll call moves mapColumn or mapRow one tile toward the camera's tile.
     */
    private static void followCamera() {
        short x = (short) Math.max(0, racer.x - 88);
        short y = (short) Math.max(0, racer.y - 130);
        if (x != GameRenderer.cameraX || y != GameRenderer.cameraY) {
            GameRenderer.cameraX = x;
            GameRenderer.cameraY = y;
            while (GameRenderer.mapColumn < x / GameRenderer.tileSize) {
                GameRenderer.scrollBufferRight();
            }
            while (GameRenderer.mapColumn > x / GameRenderer.tileSize) {
                GameRenderer.scrollBufferLeft();
            }
            while (GameRenderer.mapRow < y / GameRenderer.tileSize) {
                GameRenderer.scrollBufferDown();
            }
            while (GameRenderer.mapRow > y / GameRenderer.tileSize) {
                GameRenderer.scrollBufferUp();
            }
            GameRenderer.updateVisibleObjects();
        }
        // The player's distance from the top of the view, kept even when the camera stays put.
        racer.distance = racer.y - y;
    }
}
