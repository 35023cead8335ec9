/*
 * Plays one whole fight with no keys pressed after the name is set, checking that * pauses it to
 * the menu and Play resumes it, that the loss writes the name and score into the first of eight
 * high-score lines and into the bc2006 record store, and that the music fades for the fight and
 * returns to the volume percent afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PlayTest {

    /**
     * Reads the private level field of the object held in the screen's musicVolume field.
     */
    private static int musicLevel() {
        return (Integer) Emulator.get(Emulator.get("musicVolume"), "level");
    }

    @Test
    public void aLostFightStoresTheNameAndScoreAndShowsHighScores() throws Exception {
        BoxingGameScreen screen = Emulator.menu();
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("name entry", () -> Emulator.flag("inGame") && Emulator.flag("enteringName"));
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.press(Canvas.KEY_NUM6);
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.waitFor("the name bc-", () -> "bc-".equals(Emulator.get("playerName")));
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("READY", () -> Emulator.flag("readyPhase"));
        Emulator.waitFor("the first opponent", () -> "Shaendal Zepit".equals(Emulator.get("opponentName")));
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("the fight", () -> Emulator.flag("fightPhase"));
        Emulator.waitFor("the music to fade out", () -> musicLevel() == 0);

        // * leaves the fight for the menu, and Play resumes it
        Emulator.waitFor("a landed punch", () -> Emulator.number("opponentHits") > 0, 20000);
        Emulator.press(Canvas.KEY_STAR);
        Emulator.waitFor("the menu", () -> Emulator.flag("inMenu"));
        int hits = Emulator.number("opponentHits");
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("the fight again", () -> Emulator.flag("inGame") && Emulator.flag("fightPhase"));
        // Pausing and resuming does not reset the hit count, so it can only stay or grow.
        assertTrue(Emulator.number("opponentHits") >= hits);

        // No key is pressed: every punch lands, stamina runs out and the count reaches 10
        Emulator.waitFor("the loss", () -> Emulator.flag("losePhase"), 180000);
        int landed = Emulator.number("opponentHits");
        assertEquals(50, landed);
        assertEquals(0, Emulator.number("playerStamina"));
        // The stored score is the live score plus 5 per landed hit, so with 50 hits it is 250
        // above the score read here; bc- is the name entered earlier.
        String record = "bc-" + (Emulator.number("score") + landed * 5);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("High Scores", () -> Emulator.flag("showingScores"));
        assertEquals(record, BoxingGameScreen.getSavedLines()[0]);
        assertEquals("---0", BoxingGameScreen.getSavedLines()[1]);

        RecordStore store = RecordStore.openRecordStore("bc2006", false);
        assertEquals(8, store.getNumRecords());
        // Record ids start at 1, so record 1 holds the top line.
        assertEquals(record, new String(store.getRecord(1)));
        store.closeRecordStore();

        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("the menu and the music back", () -> Emulator.flag("inMenu") && musicLevel() == screen.getPercent());
    }
}
