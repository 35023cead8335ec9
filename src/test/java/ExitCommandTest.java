import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class ExitCommandTest {

    @Test
    public void exitStopsTheGameAndEndsTheMIDlet() {
        BoxingGameScreen screen = Emulator.menu();
        // The full-screen canvas gets the soft keys as keys, so the command arrives as the host
        // delivers one: commandAction with a Command of type EXIT
        Emulator.midlet.commandAction(new Command("Exit", Command.EXIT, 0), screen);
        assertTrue(screen.isStopped());
        Emulator.waitFor("the loop to end", () -> !screen.getThread().isAlive());
        Emulator.waitFor("the MIDlet destroyed", () -> Emulator.currentMIDlet() != Emulator.midlet);
    }
}
