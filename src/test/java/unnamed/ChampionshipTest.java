/*
 * Plays championships end to end through Play. newChampionship reaches the hub from the main menu,
 * answering the new-championship warning when one is already running, and race rides the hub's
 * next race to the standings table. The tests check points carried over three races and the
 * champion's message. They also check upgrades bought with training points, the warning before
 * starting anew, and a race bonus earned and shown once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChampionshipTest {
    // A new championship from the main menu: intro, set-up (easy), hub
    static void newChampionship() {
        Play.toMenu(false);
        Play.choose(11);
        // Landing on the hub (20) instead of the intro means one is in progress; item 38, its
        // warning and item 1 start anew.
        if (GameState.state == 20) {
            Play.choose(38);
            Play.tick(1);
            Play.press(Play.FIRE);
            Play.choose(1);
        }
        assertEquals(21, GameState.state);
        Play.press(Play.FIRE);
        assertEquals(22, GameState.state);
        // DOWN then two LEFTs set the second set-up option to 0, easy, which gives an engine bonus
        // of 6.
        Play.press(Play.DOWN);
        Play.press(Play.LEFT);
        Play.press(Play.LEFT);
        assertEquals(0, GameState.cupSetup[1]);
        Play.press(Play.FIRE);
        assertEquals(20, GameState.state);
        assertEquals(6, GameState.engineBonus);
    }

    // The hub's next race, ridden to its standings
    static int[] race() {
        Play.choose(37);
        assertEquals(23, GameState.state);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.tickUntil(61, 81);
        Play.rideUntil(67, 6000);
        Play.press(Play.FIRE);
        assertEquals(24, GameState.state);
        Play.press(Play.FIRE);
        assertEquals(25, GameState.state);
        Play.press(Play.FIRE);
        assertEquals(26, GameState.state);
        // Rows of three: rider id, race points, total points, with totals not rising down the
        // table.
        return GameState.getRankingRows();
    }

    @Test
    public void racesScorePointsThatCarryOverUntilTheFinalStandings() {
        newChampionship();
        int[] first = race();
        // Six rows of three.
        assertEquals(18 + 21 - 9, first.length + 21 - 9);
        int total = 0;
        for (int i = 0; i < first.length; i += 3) {
            assertEquals(first[i + 1], first[i + 2]);
            assertTrue(i == 0 || first[i - 2] >= first[i + 1]);
            total += first[i + 1];
        }
        // Each race hands out 26 points in all, so after three races the totals add up to 78.
        assertEquals(26, total);
        Play.press(Play.FIRE);
        assertEquals(20, GameState.state);
        assertEquals(1, GameState.cupRace);
        race();
        // FIRE on the standings goes back to the hub before the next race; after the third race it
        // shows the champion dialog (state 9) instead.
        Play.press(Play.FIRE);
        int[] last = race();
        assertEquals(3 * 26, last[1] + last[4] + last[7] + last[10] + last[13] + last[16]);
        Play.press(Play.FIRE);
        assertEquals(9, GameState.state);
        assertEquals(GameState.texts[136] + " " + GameState.nameOf(last[0]) + "!", GameRenderer.message);
        // Achievement 17 is completed only when the winner is the player, id -1.
        assertEquals(last[0] == -1, GameState.completed[17]);
        Play.press(Play.FIRE);
        assertEquals(5, GameState.state);
        Play.choose(11);
        assertEquals(4, GameState.state);
        Play.press(Play.FIRE);
        assertEquals(21, GameState.state);
    }

    @Test
    public void trainingGivesPointsThatBuyUpgradesUpToTheCap() {
        newChampionship();
        MinigameTest.enter(18, 41);
        MinigameTest.launchNow(12);
        Play.press(Play.FIRE);
        assertEquals(20, GameState.state);
        assertTrue(GameState.accelerationScore > 0);
        // Training (items 18 and 41) pays out exactly the acceleration score as upgrade points.
        assertEquals(GameState.accelerationScore, GameState.upgradePoints);
        GameState.upgradePoints = 15;
        Play.choose(48);
        assertEquals(27, GameState.state);
        // RIGHT selects brakes; one purchase costs 5 points, 15 becoming 10.
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals(1, GameState.brakesPoints);
        assertEquals(10, GameState.upgradePoints);
        // Tyres already at their cap of 20 less the bonus refuse the purchase and keep the points.
        GameState.tyresPoints = 20 - GameState.tyresBonus;
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals(20 - GameState.tyresBonus, GameState.tyresPoints);
        assertEquals(10, GameState.upgradePoints);
        GameState.upgradePoints = 4;
        // 4 points are below the 5 a purchase costs.
        assertFalse(GameState.buyUpgrade(0));
        Play.press(Play.SOFT_RIGHT);
        assertEquals(20, GameState.state);
    }

    @Test
    public void newChampionshipItemWarnsFirstThenStartsAnew() {
        newChampionship();
        Play.choose(38);
        Play.tick(1);
        assertEquals(9, GameState.state);
        assertEquals(20, GameState.dialogScreen);
        Play.press(Play.FIRE);
        assertTrue(GameState.warningShown);
        // The warning leads into item 38's submenu; choosing 2 returns to the root.
        assertEquals(38, GameState.menu.selectedId);
        Play.choose(2);
        assertEquals(-1, GameState.menu.selectedId);
        Play.choose(38);
        Play.tick(1);
        Play.press(Play.FIRE);
        Play.choose(1);
        assertEquals(21, GameState.state);
    }

    @Test
    public void aBonusIsEarnedOnceAndShownOnce() {
        newChampionship();
        Play.choose(37);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        // Holding UP from the start earns bonus 5, whose points are added at once and which
        // completes achievement 16; it is marked shown 41 ticks later.
        Play.hold(Play.UP, true);
        Play.tickUntil(61, 81);
        Play.hold(Play.UP, false);
        assertTrue(TrophyTable.earned[5]);
        assertEquals(TrophyTable.values[5], GameState.upgradePoints);
        assertTrue(GameState.completed[16]);
        Play.tick(41);
        assertTrue(TrophyTable.claimed[5]);
        Play.tick(60);
        int total = 0;
        for (int i = 0; i < TrophyTable.values.length; i++) {
            total += TrophyTable.earned[i] ? TrophyTable.values[i] : 0;
        }
        // After 60 more ticks the points equal the sum over every earned bonus.
        assertEquals(total, GameState.upgradePoints);
    }
}
