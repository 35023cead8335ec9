/*
 * Selects Quit, reached by one press of 2 from Play, and checks that the game loop thread ends,
 * the screen reports stopped, each of the four sound players and the music player is closed, and
 * the host no longer holds this MIDlet as current.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuitTest {

    @Test
    public void quitClosesThePlayersStopsTheLoopAndEndsTheMIDlet() {
        BoxingGameScreen screen = Emulator.menu();
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.waitFor("Quit highlighted", () -> Emulator.number("menuIndex") == 5);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("the loop to end", () -> !screen.getThread().isAlive());
        assertTrue(screen.isStopped());
        for (String player : new String[] {"punchSound", "missSound", "blockSound", "fallSound", "musicPlayer"}) {
            assertTrue(player, (Boolean) Emulator.get(Emulator.get(player), "closed"));
        }
        Emulator.waitFor("the MIDlet destroyed", () -> Emulator.currentMIDlet() != Emulator.midlet);
    }
}
