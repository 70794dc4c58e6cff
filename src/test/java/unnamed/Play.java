/*
 * Runs the real game on an emulated device for the tests: tick advances update and paint together,
 * press and hold send key events, and tickUntil, choose, steer and rideUntil build on them to
 * reach states, menu items and waypoints. The static game, graphics and down fields are shared by
 * every test, and toMenu must run first to make a fresh GameState and drawing surface.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Test driver: the real game on MicroEmulator's headless device, ticked and painted, keys pressed as a player would
public final class Play {
    /**
     * Key codes are negative so hold can index down by -key; the seven codes use slots 1 to 7.
     * Positive codes such as '3' go through press only.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static GameState game;
    private static Graphics graphics;
    /**
     * Which keys hold has sent as pressed; it outlives a game, so toMenu releases the arrow keys
     * before reuse.
     */
    private static boolean[] down = new boolean[8];

    // A new game ridden to the main menu, sound on or off
    public static GameState toMenu(boolean sound) {
        Emulator.start();
        graphics = Image.createImage(176, 205).getGraphics();
        game = new GameState(new GameMIDlet());
        // Runs from UP to RIGHT, -1 down to -4; hold sends a release only for keys still marked
        // down from an earlier test.
        for (int key = UP; key >= RIGHT; key--) {
            hold(key, false);
        }
        // state and barValue are static, so they are reset for the new game.
        GameState.state = 0;
        GameState.barValue = 0;
        tickUntil(2, 100);
        press(sound ? SOFT_LEFT : SOFT_RIGHT);
        tickUntil(5, 100);
        return game;
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            game.update();
            game.paint(graphics);
        }
    }

    public static void tickUntil(int state, int most) {
        for (int i = 0; i < most && GameState.state != state; i++) {
            tick(1);
        }
        // With most at 0 no tick runs and this only checks the current state.
        if (GameState.state != state) {
            throw new AssertionError("state " + GameState.state + ", not " + state);
        }
    }

    public static void press(int key) {
        game.keyPressed(key);
        // Both events reach the game before the single tick, so the update sees a tap that is
        // already over.
        game.keyReleased(key);
        tick(1);
    }

    public static void hold(int key, boolean on) {
        if (down[-key] != on) {
            down[-key] = on;
            if (on) {
                game.keyPressed(key);
            } else {
                game.keyReleased(key);
            }
        }
    }

    // The main menu's item with this text id, chosen
    public static void choose(int textId) {
        // Moves down until the item or the last row, then seeks it with at most ten UP presses; a
        // miss throws.
        while (GameState.menu.currentItem().textId != textId && GameState.menu.cursor < GameState.menu.size() - 1) {
            press(DOWN);
        }
        for (int i = 0; i < 10 && GameState.menu.currentItem().textId != textId; i++) {
            press(UP);
        }
        if (GameState.menu.currentItem().textId != textId) {
            throw new AssertionError("no item " + textId);
        }
        press(FIRE);
    }

    // Keys for one tick that ride the player at the next waypoint
    public static void steer() {
        Rider r = GameState.racer;
        short[] path = GameRenderer.pathData;
        // Waypoints are x, y pairs in pathData, indexed by the rider's checkpoint.
        int dx = path[r.checkpoint * 2] - r.x;
        int dy = path[r.checkpoint * 2 + 1] - r.y;
        // At least 1, so the divisions below never divide by zero when the rider sits on the
        // waypoint.
        int length = Math.max(1, (int) Math.sqrt(dx * dx + dy * dy));
        // With heading (sin, -cos) in screen coordinates, dot measures how squarely the rider
        // faces the waypoint and the sign of cross tells on which side it lies; the band of 80
        // either way keeps the steering keys from flickering.
        int cross = (MathUtil.sin(r.angle) * dy + MathUtil.cos(r.angle) * dx) / length;
        int dot = (MathUtil.sin(r.angle) * dx - MathUtil.cos(r.angle) * dy) / length;
        // Throttle when well aligned or below speed 70; brake only when off line and above 100.
        hold(UP, dot > 800 || r.speed < 70);
        hold(DOWN, dot < 600 && r.speed > 100);
        hold(LEFT, cross < -80);
        hold(RIGHT, cross > 80);
        tick(1);
    }

    // Rides until the state is reached
    public static void rideUntil(int state, int most) {
        for (int i = 0; i < most && GameState.state != state; i++) {
            steer();
        }
        // Releases the arrows so no key stays held, then checks the state was reached.
        for (int key = UP; key >= RIGHT; key--) {
            hold(key, false);
        }
        tickUntil(state, 0);
    }
}
