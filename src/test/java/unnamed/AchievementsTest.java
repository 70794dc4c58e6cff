/*
 * Drives the game with Play's key presses to check the achievements list and its detail screen. It
 * also checks that winning a quick race completes an achievement and that GameState's counters
 * match a recount.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AchievementsTest {
    @Test
    public void listAndDetailMoveWithTheKeysAndGoBackToTheMenu() {
        Play.toMenu(false);
        // Item 21 opens the list (state 13); UP at the top stays at 0, and 20 DOWNs stop on the
        // last of 18 entries, index 17.
        Play.choose(21);
        assertEquals(13, GameState.state);
        Play.press(Play.UP);
        assertEquals(0, MenuScreen.selectedIndex);
        for (int i = 0; i < 20; i++) {
            Play.press(Play.DOWN);
        }
        assertEquals(17, MenuScreen.selectedIndex);
        Play.press(Play.FIRE);
        assertEquals(16, GameState.state);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(13, GameState.state);
        // The second soft-right leaves the list for the menu (state 5) with the selection back at
        // 0.
        Play.press(Play.SOFT_RIGHT);
        assertEquals(5, GameState.state);
        assertEquals(0, MenuScreen.selectedIndex);
    }

    @Test
    public void winningAQuickRaceCompletesItsAchievementAndCountsItsPoints() {
        int total = 0;
        for (int i = 0; i < 18; i++) {
            total += GameState.values[i];
        }
        // The 18 achievement values add up to 5000.
        assertEquals(5000, total);
        RaceTest.quickRace(0, 0, 1, 1, 0, 0);
        assertFalse(GameState.completed[0]);
        assertFalse(GameState.revealed[17]);
        Play.rideUntil(67, 3000);
        assertEquals(1, GameState.racer.place);
        assertTrue(GameState.completed[0]);
        // After the win, text 200 is expected to hold the first achievement's name.
        assertEquals(GameState.names[0], GameState.texts[200]);
        int earned = 0;
        int points = 0;
        for (int i = 0; i < 18; i++) {
            earned += GameState.completed[i] ? 1 : 0;
            points += GameState.completed[i] ? GameState.values[i] : 0;
        }
        // Both counters must equal the recount over the completed flags.
        assertEquals(earned, GameState.trophiesEarned);
        assertEquals(points, GameState.pointsEarned);
    }
}
