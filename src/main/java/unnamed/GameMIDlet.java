/*
 * Starts the game once: the first startApp builds the GameState canvas and starts its loop thread,
 * each later startApp shows it again, and pauseApp puts it into its paused state.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: creates the game's canvas and shows it
public final class GameMIDlet extends MIDlet {
    private GameState game;

    protected void startApp() {
        if (game == null) {
            game = new GameState(this);
            game.start();
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
        game.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
