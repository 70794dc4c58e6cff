/*
 * Drives each minigame from the main menu through its instructions and countdown into its play
 * state, plays it with held keys, then checks the score, the rating state and the way back to
 * state 5, where Play.toMenu leaves the main menu. start, enter and rate chain Play's menu and
 * tick helpers. Every run begins with Play.toMenu, so each minigame starts from a fresh GameState
 * with no keys held.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MinigameTest {
    // From the main menu's minigames, through the instructions and the countdown to the play state
    static void start(int item, int play) {
        Play.toMenu(false);
        Play.choose(17);
        enter(item, play);
    }

    // The minigame item of the open menu, through the instructions and the countdown
    static void enter(int item, int play) {
        Play.choose(item);
        assertEquals(9, GameState.state);
        Play.press(Play.FIRE);
        // At most 81 ticks are allowed for the countdown; tickUntil fails the test if the play
        // state is not reached by then.
        Play.tickUntil(play, 81);
    }

    // Rides to the rating, then back to the menu
    static int rate(int result, int rating) {
        // A limit of 0 ticks runs no tick and only checks that the game already sits in the result
        // state, so the caller must have played the minigame to its end.
        Play.tickUntil(result, 0);
        Play.press(Play.FIRE);
        Play.tickUntil(rating, 1);
        return GameState.state;
    }

    static int launch(int stopAt) {
        start(18, 41);
        return launchNow(stopAt);
    }

    /**
     * stopAt is how many ticks the start meter runs before FIRE stops it; the test ties stop 12 to
     * hint 1, 10 to hint 2 and 0 to hint 0.
     */
    static int launchNow(int stopAt) {
        Play.tick(stopAt);
        Play.press(Play.FIRE);
        Play.hold(Play.UP, true);
        // UP is held until state 41 ends, with a cap of 400 ticks so a launch that never leaves
        // the state cannot loop forever.
        for (int i = 0; i < 400 && GameState.state == 41; i++) {
            Play.tick(1);
        }
        Play.hold(Play.UP, false);
        // Only a check: the launch must already be in state 42.
        Play.tickUntil(42, 0);
        return GameState.hintIndex;
    }

    @Test
    public void startMeterStoppedInTheBandLaunchesBestAndIsRatedTop() {
        // Each launch starts a new game, so each score comes from that run alone: stopping at tick
        // 12 earns 15, at 10 earns 10, at 0 earns 5.
        assertEquals(1, launch(12));
        assertEquals(15, GameState.accelerationScore);
        assertTrue(GameState.completed[8]);
        assertEquals(2, launch(10));
        assertEquals(10, GameState.accelerationScore);
        assertEquals(0, launch(0));
        assertEquals(5, GameState.accelerationScore);
        Play.press(Play.FIRE);
        assertEquals(5, GameState.state);
    }

    static void brakeBelow(int y) {
        start(19, 44);
        Play.hold(Play.UP, true);
        // y falls as the bike rides up the screen, so UP is held until racer.y reaches the line;
        // then DOWN brakes for up to 200 ticks.
        while (GameState.racer.y > y && GameState.state == 44) {
            Play.tick(1);
        }
        Play.hold(Play.UP, false);
        Play.hold(Play.DOWN, true);
        for (int i = 0; i < 200 && GameState.state == 44; i++) {
            Play.tick(1);
        }
        Play.hold(Play.DOWN, false);
    }

    @Test
    public void brakingCountsTheBoardsAndRatesWhereTheBikeStopped() {
        for (int y = 460; y >= 360; y -= 20) {
            brakeBelow(y);
            assertEquals(0, GameState.racer.speed);
            int mark = GameState.racer.mark;
            assertTrue(mark >= 25 && mark <= 45);
            // Marks step by 5: mark 40 scores 15, 45 scores 10, 30 or 35 score 5, and 25 scores 0,
            // so a stop at mark 35 expects 5.
            assertEquals(mark == 40 ? 15 : mark == 45 ? 10 : mark >= 30 ? 5 : 0, GameState.brakingScore);
            assertEquals(46, rate(45, 46));
        }
        // With y 0 the throttle stays on until state 44 ends, so the bike passes mark 50 still
        // moving and scores 0.
        brakeBelow(0);
        assertEquals(50, GameState.racer.mark);
        assertTrue(GameState.racer.speed > 0);
        assertEquals(0, GameState.brakingScore);
    }

    @Test
    public void aMinigameCanBePausedAndQuit() {
        start(19, 44);
        // SOFT_LEFT opens the list in state 62; its third item and a second FIRE lead back to the
        // main menu state.
        Play.press(Play.SOFT_LEFT);
        assertEquals(62, GameState.state);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(5, GameState.state);
    }

    @Test
    public void sideViewKeepsTheBalanceByTheBikeDrawnOrFalls() {
        start(22, 48);
        Play.hold(Play.UP, true);
        for (int i = 0; i < 1000 && GameState.state == 48; i++) {
            // The keys lean against the drawn frame: frame 2 holds LEFT, frame 1 holds RIGHT, any
            // other frame releases both.
            Play.hold(Play.LEFT, GameState.wheelieFrame == 2);
            Play.hold(Play.RIGHT, GameState.wheelieFrame == 1);
            Play.tick(1);
        }
        Play.hold(Play.LEFT, false);
        Play.hold(Play.RIGHT, false);
        assertTrue(GameState.minigamePassed);
        // The road offset ends within one tile width, from 0 down to just above minus
        // roadTileWidth.
        assertTrue(GameState.roadX <= 0 && GameState.roadX > -GameRenderer.roadTileWidth);
        assertEquals(50, rate(49, 50));
        assertEquals(15, GameState.wheelieScore);
        // start releases every key through Play.toMenu, so this run has no throttle; RIGHT alone
        // for 40 ticks sets slidingMode and fails the minigame.
        start(22, 48);
        Play.hold(Play.RIGHT, true);
        Play.tick(40);
        Play.hold(Play.RIGHT, false);
        Play.hold(Play.UP, false);
        assertTrue(GameState.slidingMode);
        assertFalse(GameState.minigamePassed);
        assertEquals(50, rate(49, 50));
        assertEquals(0, GameState.wheelieScore);
    }

    @Test
    public void zigZagCountsTheConesHit() {
        start(24, 52);
        Play.hold(Play.UP, true);
        for (int i = 0; i < 1000 && GameState.state == 52; i++) {
            Play.tick(1);
        }
        Play.hold(Play.UP, false);
        assertTrue(GameState.reachedEnd);
        // Full throttle without steering leaves a mark of at least 3 and a score of 0.
        assertTrue(GameState.racer.mark >= 3);
        assertEquals(54, rate(53, 54));
        assertEquals(0, GameState.zigZagScore);
    }

    @Test
    public void miniCircuitCountsTheLapsInTheTime() {
        start(25, 56);
        Play.rideUntil(57, 1300);
        // lap starts at 1, so a lap reading of 6 means 5 laps and expects 10 points; 7 or more
        // earn 15, fewer than 5 earn 5.
        int laps = GameState.racer.lap - 1;
        assertTrue(laps >= 2);
        assertEquals(laps >= 7 ? 15 : laps >= 5 ? 10 : 5, GameState.miniCircuitScore);
        Play.press(Play.FIRE);
        assertEquals(5, GameState.state);
    }
}
