/*
 * Starts the game fresh and checks that the intro holds an early FIRE until its phase reaches 55,
 * then opens the menu with the music started, and that a sound of another kind gets a player
 * separate from the music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class IntroTest {

    @Test
    public void introAcceptsFireFromPhase55AndOpensTheMenuWithMusic() {
        BoxingGameScreen screen = Emulator.start();
        assertTrue(screen.isIntro());
        assertEquals(80, BoxingGameScreen.getPercent());

        // An early FIRE waits for phase 55
        screen.keyPressed(Canvas.KEY_NUM5);
        screen.keyReleased(Canvas.KEY_NUM5);
        assertTrue(screen.getPhase() < 55);
        assertTrue(screen.isIntro());

        Emulator.waitFor("the menu", screen::isMenu);
        assertTrue(screen.getPhase() >= 55);
        assertFalse(screen.isIntro());
        // started is a private field of the player that Manager returns, set by its start and
        // cleared by stop or close.
        Emulator.waitFor("the music", () -> (Boolean) Emulator.get(Emulator.get("musicPlayer"), "started"));

        // A sound of a type the engine does not name gets a player of its own
        Player other = screen.loadSound("silence.amr", false);
        assertNotNull(other);
        assertNotSame(Emulator.get("musicPlayer"), other);
    }
}
