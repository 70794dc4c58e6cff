/*
 * Exercises the quick race from the menu: the set-up screens and the rows each mode skips, a race
 * to the flag with its results table and ranking records, an elimination race, a time trial and
 * the pause list. Each race starts through RaceTest.quickRace and is ridden with Play.steer or
 * held keys, and the assertions read GameState's static fields directly after each step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickRaceTest {
    @Test
    public void setupSkipsTheRowsTheModeRulesOutAndKeepsValuesInRange() {
        Play.toMenu(false);
        Play.choose(10);
        assertEquals(30, GameState.state);
        RaceTest.row(0, 0);
        // LEFT at the first value keeps it at 0.
        Play.press(Play.LEFT);
        assertEquals(0, GameState.selectedIndices[0]);
        RaceTest.row(0, 1);
        // Mode 1 skips rows 2 and 3, so two DOWN presses go from row 0 to row 1 to row 4.
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        assertEquals(4, GameState.setupRow);
        // From row 4 the first UP reaches row 1, the second row 0, and the third leaves it there.
        Play.press(Play.UP);
        Play.press(Play.UP);
        Play.press(Play.UP);
        RaceTest.row(0, 2);
        // Mode 2 skips only row 2, so two DOWN presses reach row 3.
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        assertEquals(3, GameState.setupRow);
        // Nine RIGHT presses stop at the last option of row 3.
        RaceTest.row(3, 9);
        assertEquals(GameState.options[3].length - 1, GameState.selectedIndices[3]);
        Play.press(Play.FIRE);
        // On the second page the cursor starts on row 5, so DOWN reaches row 6.
        assertEquals(31, GameState.state);
        Play.press(Play.DOWN);
        assertEquals(6, GameState.setupRow);
        // Two SOFT_RIGHT presses back out to the main menu state.
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(5, GameState.state);
    }

    @Test
    public void aRaceEndsAtTheFlagWithEveryRidersTimeInOrderAndKeepsTheRecords() {
        // One lap against two rivals with sound on, so the finish tune can be checked; 3000
        // steering ticks are allowed to reach state 67.
        RaceTest.quickRace(0, 0, 1, 2, 0, 0);
        Play.rideUntil(67, 3000);
        assertEquals(2, GameState.racer.lap);
        // Tune 2 plays for a win, tune 3 for any other place.
        assertEquals(GameState.racer.place == 1 ? 2 : 3, SoundPlayer.currentMidi);
        Play.press(Play.FIRE);
        assertEquals(14, GameState.state);
        // One row per rider, the player and two rivals; each row holds a rider id, -1 for the
        // player, and a finish time, and times never decrease down the table.
        assertEquals(3, GameState.results.length);
        assertEquals(-1, GameState.results[GameState.racer.place - 1][0]);
        assertEquals(GameState.racer.finishTime, GameState.results[GameState.racer.place - 1][1]);
        for (int i = 1; i < 3; i++) {
            assertTrue(GameState.results[i - 1][1] <= GameState.results[i][1]);
        }
        Play.press(Play.FIRE);
        Play.choose(15);
        assertEquals(32, GameState.state);
        // The first three values copy the winner's id and time, with 10 between them.
        assertEquals(9, GameState.rankingRows.length);
        assertEquals(GameState.results[0][0], GameState.rankingRows[0]);
        assertEquals(10, GameState.rankingRows[1]);
        assertEquals(GameState.results[0][1], GameState.rankingRows[2]);
        Play.press(Play.FIRE);
        Play.choose(10);
        // With the laps row changed to 2, the ranking shown for this set-up has no rows.
        RaceTest.row(2, 2);
        Play.press(Play.SOFT_RIGHT);
        Play.choose(15);
        assertEquals(0, GameState.rankingRows.length);
    }

    // The rivals out of the elimination race
    private static int out(Rider[] rivals) {
        // Counts only the first three rivals, the number set up for the elimination race.
        int out = 0;
        for (int i = 0; i < 3; i++) {
            out += rivals[i].eliminated ? 1 : 0;
        }
        return out;
    }

    @Test
    public void eliminationPutsTheLastRiderOutEachLapUntilThePlayerIsOut() {
        RaceTest.quickRace(2, 0, 1, 3, 0, 0);
        Rider[] rivals = GameState.rivals;
        int out = 0;
        // Runs until the first rival is out, checking on every tick that the number out equals the
        // leader's lap minus one.
        for (int i = 0; i < 8000 && out < 1; i++) {
            Play.steer();
            out = out(rivals);
            int leader = Math.max(GameState.racer.lap, Math.max(rivals[0].lap, Math.max(rivals[1].lap, rivals[2].lap)));
            assertEquals(leader - 1, out);
        }
        // Index of the rival eliminated first, found while only one is out.
        int first = rivals[0].eliminated ? 0 : rivals[1].eliminated ? 1 : 2;
        Play.hold(Play.UP, false);
        Play.hold(Play.LEFT, false);
        Play.hold(Play.RIGHT, false);
        // Throttle and steering are released and the race runs on until state 67, by which time
        // the player must be out.
        Play.tickUntil(67, 8000);
        assertTrue(GameState.racer.eliminated);
        assertEquals(3, SoundPlayer.currentMidi);
        Play.press(Play.FIRE);
        assertEquals(14, GameState.state);
        assertTrue(GameState.fullTable);
        // With one rival out, running is 2: slots 0 and 1 hold the remaining rivals in place
        // order, slot 2 the player as -1, slot 3 the first rival eliminated.
        int running = 3 - out(rivals);
        assertEquals(-1, GameState.finishOrder[running]);
        assertEquals(first, GameState.finishOrder[3]);
        for (int i = 0; i < running; i++) {
            assertEquals(i + 1, rivals[GameState.finishOrder[i]].place);
        }
    }

    @Test
    public void timeTrialShowsLapRecordsAndEndsWhenTheTimeIsUp() {
        RaceTest.quickRace(1, 2, 1, 1, 0, 0);
        // Mode 1 sets up no rivals and skips rows 2 and 3.
        assertEquals(0, GameState.rivalCount);
        for (int i = 0; i < 3000 && GameState.racer.lap == 1; i++) {
            Play.steer();
        }
        // At the end of the first lap the timer trails raceTicks by one.
        assertEquals(GameState.raceTicks - 1, GameState.racer.timer);
        String[] lines = GameState.buildLapRecords();
        assertEquals(GameState.nameOf(-1), lines[0]);
        assertEquals(GameRenderer.formatRaceTime(GameState.bestLap), lines[2]);
        // A limit one past the current count makes the time run out within the next two ticks.
        TrophyTable.timeLimit = GameState.raceTicks + 1;
        Play.tick(2);
        assertTrue(GameState.finished);
        Play.tickUntil(67, 41);
        Play.press(Play.FIRE);
        assertEquals(14, GameState.state);
    }

    @Test
    public void pauseListContinuesRestartsAndQuitsAfterAsking() {
        RaceTest.quickRace(2, 0, 1, 1, 0, 0);
        Play.hold(Play.UP, true);
        Play.tick(30);
        // SOFT_LEFT pauses in state 62, and raceTicks does not move over 10 paused ticks.
        Play.press(Play.SOFT_LEFT);
        assertEquals(62, GameState.state);
        int ticks = GameState.raceTicks;
        Play.tick(10);
        assertEquals(ticks, GameState.raceTicks);
        Play.press(Play.FIRE);
        assertEquals(61, GameState.state);
        Play.press(Play.SOFT_LEFT);
        // The second item asks first in state 63, and SOFT_RIGHT declines back to the list.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(63, GameState.state);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(62, GameState.state);
        // Confirming the second item restarts the race in state 60 with the racer back at y 280.
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(60, GameState.state);
        assertEquals(280, GameState.racer.y);
        Play.hold(Play.UP, false);
        // The countdown must end, within 80 ticks, before the list is opened again.
        Play.tickUntil(61, 80);
        Play.press(Play.SOFT_LEFT);
        // The third item asks in state 64, and FIRE there quits to the main menu.
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(64, GameState.state);
        Play.press(Play.FIRE);
        assertEquals(5, GameState.state);
    }
}
