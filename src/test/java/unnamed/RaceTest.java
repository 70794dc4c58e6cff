/*
 * Tests the race itself: level loading, the searches and compaction on record arrays sorted by a
 * descending key, riding on road, grass and trees, manual gears, rival laps, checkpoint order,
 * placing, the countdown and the error state for too many objects. row and quickRace drive the
 * set-up screens with key presses and are shared with QuickRaceTest; other tests set GameState and
 * GameRenderer fields directly and call the methods under test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {
    // Sets a row of the set-up screen to a value, with the keys
    static void row(int row, int value) {
        // Only moves down, so the set-up cursor must be at or above the row.
        while (GameState.setupRow < row) {
            Play.press(Play.DOWN);
        }
        // Five LEFT presses reach the first value, since LEFT stops there, on rows of at most six
        // values; then value RIGHT presses count up from it.
        for (int i = 0; i < 5; i++) {
            Play.press(Play.LEFT);
        }
        for (int i = 0; i < value; i++) {
            Play.press(Play.RIGHT);
        }
    }

    // A quick race through the set-up, the load, the instructions and the countdown
    static void quickRace(int mode, int track, int laps, int rivals, int weather, int gearbox) {
        Play.toMenu(true);
        Play.choose(10);
        row(0, mode);
        row(1, track);
        // The laps row is only set in mode 0 and the rivals row is skipped in mode 1, matching the
        // rows the set-up screen skips.
        if (mode == 0) {
            row(2, laps - 1);
        }
        if (mode != 1) {
            row(3, rivals - 1);
        }
        row(4, weather);
        // FIRE moves to the gearbox page, the next FIRE reaches state 8, and two more lead into
        // the countdown, which must end within 81 ticks in state 61.
        Play.press(Play.FIRE);
        row(5, gearbox);
        Play.press(Play.FIRE);
        assertEquals(8, GameState.state);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.tickUntil(61, 81);
    }

    @Test
    public void levelReadingFillsBlocksPlacementsObjectsAndWaypoints() {
        Play.toMenu(false);
        GameState.loadLevel("mapa0.lev");
        short[] places = GameRenderer.sortedTiles;
        // sortedTiles holds triples; no record's third value may exceed the previous record's.
        for (int i = 3; i < places.length; i += 3) {
            assertTrue(places[i - 1] >= places[i + 2]);
        }
        assertEquals(2, GameRenderer.getTileAt(80, 240));
        assertEquals(0, GameRenderer.getTileAt(80, 300));
        // Off the map, as at (5000, 5000), the same tile 170 is returned as at (8, 300).
        assertEquals(170, GameRenderer.getTileAt(8, 300));
        assertEquals(170, GameRenderer.getTileAt(5000, 5000));
        // 20 shorts, ten waypoints as x, y pairs.
        assertEquals(20, GameRenderer.pathData.length);
        assertEquals(240 / 32, GameRenderer.trackOutline[1]);
        assertArrayEquals(new short[] {80, 280, 0}, GameRenderer.startData);
    }

    @Test
    public void searchFindAndCompactWorkOnRecordsSortedDescending() {
        // Four records of three shorts, keyed by the third and sorted descending: 300, 200, 200,
        // 100.
        short[] records = {7, 0, 300, 8, 0, 200, 9, 0, 200, 5, 0, 100};
        // 350 gives offset 0, 250 gives 3, 200 gives 3, the first of the equal keys, and 50 gives
        // 9, the last record's offset.
        assertEquals(0, GameState.searchSorted(records, 2, 3, 350));
        assertEquals(3, GameState.searchSorted(records, 2, 3, 250));
        assertEquals(3, GameState.searchSorted(records, 2, 3, 200));
        assertEquals(9, GameState.searchSorted(records, 2, 3, 50));
        short[] visible = {1, 0, -1, 2, 5, 100, 3, 6, 300, 4, 7, -1};
        // Afterwards the records run by third value descending, and the two keyed -1 keep their
        // relative order at the end.
        GameState.compact(visible, 2, 3, 2, 12);
        assertArrayEquals(new short[] {3, 6, 300, 2, 5, 100, 1, 0, -1, 4, 7, -1}, visible);
        // findIndex reads these tile tables, so small ones are set here.
        GameRenderer.tileColumns = new short[] {2};
        GameRenderer.tileTable = new int[][] {{1, 2, 3, 4}};
        short[] blocks = {0, 0, 32, 0, 16, 0};
        // Offsets 0 and 3 are the first and second records of blocks; a miss gives -1.
        assertEquals(0, GameState.findIndex(blocks, 0, 8, 40));
        assertEquals(3, GameState.findIndex(blocks, 0, 20, 10));
        assertEquals(-1, GameState.findIndex(blocks, 0, 40, 40));
    }

    @Test
    public void ridingSpeedsUpOnTheRoadSlowsOnGrassAndStopsAtATree() {
        quickRace(0, 0, 1, 1, 0, 0);
        Rider racer = GameState.racer;
        Play.hold(Play.UP, true);
        Play.tick(20);
        // Twenty ticks of throttle reach speed 80 with the automatic gearbox.
        assertEquals(80, racer.speed);
        Play.hold(Play.DOWN, true);
        Play.tick(5);
        assertTrue(racer.speed < 80);
        Play.hold(Play.DOWN, false);
        // Moved to (8, 300), a speed of 150 must fall below 110 within ten ticks.
        racer.moveTo(8, 300, 0);
        racer.speed = 150;
        Play.tick(10);
        assertTrue(racer.speed < 110);
        racer.moveTo(208, 260, 0);
        Play.tick(40);
        // Ridden from (208, 260) for 40 ticks, the bike ends at rest no higher than y 224.
        assertEquals(0, racer.speed);
        assertTrue(racer.y >= 224);
        Play.hold(Play.UP, false);
    }

    @Test
    public void manualGearsCapTheSpeedOfEachGear() {
        quickRace(0, 0, 1, 1, 0, 1);
        Play.hold(Play.UP, true);
        Play.tick(20);
        assertEquals(1, GameState.racer.gear);
        // With the manual gearbox the speed stops at the cap of gear 1.
        assertEquals(TrophyTable.gearSpeeds[1], GameState.racer.speed);
        // Key '3' shifts up to gear 2; as a positive code it goes through press, since hold only
        // takes the negative codes.
        Play.press('3');
        Play.tick(8);
        assertEquals(2, GameState.racer.gear);
        assertTrue(GameState.racer.speed > TrophyTable.gearSpeeds[1]);
        Play.hold(Play.UP, false);
    }

    @Test
    public void rivalsFollowTheTrackAndCountTheirLaps() {
        quickRace(0, 1, 5, 3, 0, 0);
        // The player holds no keys for 1500 ticks, so every rival must lap at least once, stay on
        // tiles below 35 and lead the player, who is last.
        Play.tick(1500);
        for (int i = 0; i < GameState.rivalCount; i++) {
            assertTrue(GameState.rivals[i].lap >= 2);
            assertTrue(GameRenderer.getTileAt(GameState.rivals[i].x, GameState.rivals[i].y) < 35);
        }
        assertEquals(GameState.rivalCount + 1, GameState.racer.place);
    }

    @Test
    public void checkpointsCountALapOnlyInOrderAndWarnOtherwise() {
        // Square path of four waypoints; placing the rider at (0, 20) and then jumping to (200,
        // 200) skips waypoint 1 and raises the warning.
        Rider rider = new Rider(-1, 0);
        short[] path = {0, 0, 200, 0, 200, 200, 0, 200};
        rider.moveTo(0, 20, 0);
        rider.x = 200;
        rider.y = 200;
        assertFalse(rider.passCheckpoints(path));
        assertEquals(1, rider.wrongWay);
        int[][] route = {{200, 0}, {200, 200}, {0, 200}};
        // Visiting waypoints 1, 2 and 3 in order clears the warning without a lap; coming back to
        // waypoint 0 completes it.
        for (int i = 0; i < route.length; i++) {
            rider.x = route[i][0];
            rider.y = route[i][1];
            assertFalse(rider.passCheckpoints(path));
        }
        assertEquals(0, rider.wrongWay);
        rider.x = 0;
        rider.y = 0;
        assertTrue(rider.passCheckpoints(path));
    }

    @Test
    public void placesPutLapsBeforeCheckpointsAndFinishersByTheirTime() {
        // Square path and two rivals set by hand; the racer near the last waypoint still places
        // behind rival 0, which is a lap ahead.
        GameRenderer.pathData = new short[] {0, 0, 200, 0, 200, 200, 0, 200};
        GameState.rivalCount = 2;
        GameState.racer.moveTo(200, 180, 0);
        GameState.racer.checkpoint = 3;
        GameState.rivals[0] = new Rider(0, 1);
        GameState.rivals[0].moveTo(190, 0, 0);
        GameState.rivals[0].lap = 2;
        GameState.rivals[1] = new Rider(1, 2);
        GameState.rivals[1].moveTo(0, 200, 0);
        GameState.updatePlaces();
        assertEquals(1, GameState.rivals[0].place);
        assertEquals(2, GameState.racer.place);
        // Finished riders come first, by time: with equal times of 900 the racer ranks ahead of
        // rival 1, and also ahead of rival 0, which has not finished.
        GameState.rivals[1].done = true;
        GameState.rivals[1].finishTime = 900;
        GameState.racer.done = true;
        GameState.racer.finishTime = 900;
        GameState.updatePlaces();
        assertEquals(1, GameState.racer.place);
        assertEquals(2, GameState.rivals[1].place);
    }

    @Test
    public void countdownRunsThreeTwoOneGoAndRainFalls() {
        Play.toMenu(false);
        Play.choose(10);
        // Weather row set to 1 turns rain on, with 20 particles.
        row(4, 1);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(60, GameState.state);
        assertTrue(GameState.rainOn);
        assertEquals(20, GameRenderer.particleX.length);
        // State 60 holds for 77 more ticks and turns to 61 within two more, with raceTicks still
        // 0.
        Play.tick(77);
        assertEquals(60, GameState.state);
        Play.tick(2);
        assertEquals(61, GameState.state);
        assertEquals(0, GameState.raceTicks);
    }

    @Test
    public void tooManyObjectsInViewShowTheErrorThenTheMenu() {
        quickRace(0, 0, 1, 1, 0, 0);
        // Forty records with second value 80 and third value falling from 300 to 261, keeping the
        // descending order of the other record arrays.
        short[] crowd = new short[40 * 3];
        for (int i = 0; i < crowd.length; i += 3) {
            crowd[i] = 1;
            crowd[i + 1] = 80;
            crowd[i + 2] = (short) (300 - i / 3);
        }
        GameRenderer.objectRecords = crowd;
        GameRenderer.updateVisibleObjects();
        // One tick after so many objects come into view the game is in state 68, and FIRE leads to
        // the main menu.
        Play.tick(1);
        assertEquals(68, GameState.state);
        Play.press(Play.FIRE);
        assertEquals(5, GameState.state);
    }
}
