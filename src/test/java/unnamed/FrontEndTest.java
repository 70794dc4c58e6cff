/*
 * Exercises the front end through Play: start-up into the menu with sound, the menu cursor's
 * bounds and scrolling, and the options' volume and sound-off. It also covers the two help pages,
 * the exit question, and pausing when the canvas is hidden or the MIDlet is paused. State and
 * music are expected to come back on a key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class FrontEndTest {
    @Test
    public void startShowsSplashLogoSoundQuestionAndLoadsToTheMenuWithMusic() {
        Play.toMenu(true);
        assertTrue(GameState.soundEnabled);
        assertEquals(GameState.barMax, GameState.barValue);
        assertEquals(GameRenderer.listFont, GameRenderer.fonts[3]);
        assertEquals(-1, GameState.menu.selectedId);
        // Music 0 plays in the menu when sound was chosen at start-up.
        assertEquals(0, SoundPlayer.currentMidi);
        // The AMR type has its players too: asking for one is no crash
        SoundPlayer.loadSound(0, 6);
    }

    @Test
    public void menuMovesWithinItsBoundsScrollsAndOpensSubmenus() {
        Play.toMenu(false);
        Play.press(Play.UP);
        assertEquals(0, GameState.menu.cursor);
        for (int i = 0; i < 10; i++) {
            Play.press(Play.DOWN);
        }
        assertEquals(GameState.menu.size() - 1, GameState.menu.cursor);
        // Menu.move keeps the cursor on screen with scrollIndex = cursor - maxVisibleRows + 1:
        // with 6 items and 4 rows, cursor 5 gives scroll 2.
        assertEquals(GameState.menu.size() - GameRenderer.maxVisibleRows, GameRenderer.scrollIndex);
        Play.choose(17);
        assertEquals(17, GameState.menu.selectedId);
        // Inside submenu 17 each item's parent is 17; soft-right goes back to the root with the
        // cursor found on 17 again.
        assertEquals(17, GameState.menu.currentItem().parentTextId());
        Play.press(Play.SOFT_RIGHT);
        assertEquals(-1, GameState.menu.selectedId);
        assertEquals(17, GameState.menu.currentItem().textId);
    }

    @Test
    public void optionsTurnSoundOffAndVolumeStepsBetweenZeroAndHundred() {
        Play.toMenu(true);
        Play.choose(26);
        assertEquals("OPTIONS", GameState.texts[GameState.menu.currentItem().parentTextId()]);
        Play.press(Play.RIGHT);
        // Volume stops at 100, six LEFTs stop at 0, and one RIGHT gives 20, so it moves in steps
        // of 20.
        assertEquals(100, GameState.volume);
        for (int i = 0; i < 6; i++) {
            Play.press(Play.LEFT);
        }
        assertEquals(0, GameState.volume);
        Play.press(Play.RIGHT);
        assertEquals(20, GameState.volume);
        Play.press(Play.FIRE);
        // FIRE on this item turns sound off, which stops the music (-1).
        assertFalse(GameState.soundEnabled);
        assertEquals(9, GameState.menu.currentItem().textId);
        assertEquals(-1, SoundPlayer.currentMidi);
    }

    @Test
    public void helpHasTwoPagesThatScroll() {
        Play.toMenu(false);
        Play.choose(27);
        assertEquals(11, GameState.state);
        Play.press(Play.FIRE);
        assertEquals(12, GameState.state);
        Play.press(Play.DOWN);
        int scrolled = GameRenderer.modesHelpScroll;
        assertTrue(scrolled > 0);
        for (int i = 0; i < 40; i++) {
            Play.press(Play.DOWN);
        }
        // Forty DOWNs scroll less than 40 * 5, so scrolling ends at the page's end; forty UPs
        // bring it back to 0.
        assertTrue(GameRenderer.modesHelpScroll < 40 * 5);
        for (int i = 0; i < 40; i++) {
            Play.press(Play.UP);
        }
        assertEquals(0, GameRenderer.modesHelpScroll);
        Play.press(Play.FIRE);
        assertEquals(11, GameState.state);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(5, GameState.state);
    }

    @Test
    public void exitAsksFirstNoReturnsToTheMenuYesEnds() {
        Play.toMenu(false);
        Play.choose(29);
        assertEquals(6, GameState.state);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(5, GameState.state);
        Play.choose(29);
        // Set first so that the change made by answering yes can be seen.
        GameState.running = true;
        Play.press(Play.FIRE);
        assertFalse(GameState.running);
    }

    @Test
    public void hiddenGamePausesUntilAKeyAndGoesOnWhereItWasWithItsMusic() throws Exception {
        Play.toMenu(true);
        Play.choose(27);
        // Hiding pauses (state 7) and stops the music; a key returns to help (11) with music 0.
        Play.game.hideNotify();
        assertEquals(7, GameState.state);
        assertEquals(-1, SoundPlayer.currentMidi);
        Play.game.keyPressed(Play.FIRE);
        assertEquals(11, GameState.state);
        assertEquals(0, SoundPlayer.currentMidi);
        // A minimized window: MicroEmulator calls pauseApp, and startApp on the return, not hideNotify first
        GameMIDlet midlet = new GameMIDlet();
        // Reflection puts the test's canvas into a new MIDlet's private field, so pauseApp and
        // startApp through MicroEmulator's MIDlet access act on it.
        Field game = GameMIDlet.class.getDeclaredField("game");
        game.setAccessible(true);
        game.set(midlet, Play.game);
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertEquals(7, GameState.state);
        assertEquals(-1, SoundPlayer.currentMidi);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Play.game.keyPressed(Play.FIRE);
        assertEquals(11, GameState.state);
        assertEquals(0, SoundPlayer.currentMidi);
    }
}
