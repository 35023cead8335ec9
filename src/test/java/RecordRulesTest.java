/*
 * Calls the engine's static record helpers directly on named stores of their own, after starting
 * the game so the emulator's memory record store is in place. insert returns a copy after each
 * save, so arrays already checked are not changed by later inserts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welbeno.gjme.GameEngineCanvas;

/**
 * The high-score list as the game keeps it: eight lines of three initials and a score, in the
 * game's own savedLines, loaded from and saved to a record store.
 */
public class RecordRulesTest {

    @BeforeClass
    public static void startGame() {
        Emulator.menu();
    }

    private static String[] insert(String store, String initials, int score) {
        String[] lines = GameEngineCanvas.getSavedLines();
        GameEngineCanvas.insertRecord(store, lines, initials, score);
        GameEngineCanvas.saveRecords(store, lines, true);
        return lines.clone();
    }

    @Test
    public void insertRecordKeepsScoresInOrderTiesBehindAndDropsTheLastOfAFullList() {
        insert("order", "aaa", 50);
        insert("order", "bbb", 70);
        // ccc ties aaa at 50 and goes behind it: a new equal score does not pass an older one.
        assertArrayEquals(new String[] {"bbb70", "aaa50", "ccc50", "---0", "---0", "---0", "---0", "---0"},
                insert("order", "ccc", 50));

        for (int i = 1; i <= 5; i++) {
            insert("order", "d" + i + "d", 10 * i);
        }
        // With the five d lines the list holds eight; eee at 90 goes first and the lowest, d1d at
        // 10, falls off the end.
        assertArrayEquals(new String[] {"eee90", "bbb70", "aaa50", "ccc50", "d5d50", "d4d40", "d3d30", "d2d20"},
                insert("order", "eee", 90));
        // fff at 5 is below every line of a full list, so it is not placed and the last line stays
        // d2d20.
        assertEquals("d2d20", insert("order", "fff", 5)[7]);
    }

    @Test
    public void loadRecordsFillsAnEmptyStoreWithTheDefaultAndReadsBackWhatWasSaved() {
        String[] lines = new String[8];
        GameEngineCanvas.loadRecords("empty", lines, false, "---0");
        assertArrayEquals(new String[] {"---0", "---0", "---0", "---0", "---0", "---0", "---0", "---0"}, lines);

        String[] saved = {"abc9", "xyz8", "q1w7", "---0", "---0", "---0", "---0", "---0"};
        GameEngineCanvas.saveRecords("saved", saved, true);
        GameEngineCanvas.loadRecords("saved", lines, false, "---0");
        assertArrayEquals(saved, lines);

        // Without createIfNecessary a store that is there is replaced, and one that is not stays away
        saved[0] = "new5";
        GameEngineCanvas.saveRecords("saved", saved, false);
        GameEngineCanvas.saveRecords("absent", saved, false);
        GameEngineCanvas.loadRecords("saved", lines, false, "---0");
        assertArrayEquals(saved, lines);
        GameEngineCanvas.loadRecords("absent", lines, false, "---0");
        assertEquals("---0", lines[0]);
    }

    @Test
    public void mixCharsPutsOneLetterAtOnePosition() {
        // The first string's letter at the third argument replaces the second string's letter at
        // the fourth: B from index 1 lands at index 2, and index 3, past the end, changes nothing.
        assertEquals("xyB", GameEngineCanvas.mixChars("ABC", "xyz", 1, 2));
        assertEquals("Ayz", GameEngineCanvas.mixChars("ABC", "xyz", 0, 0));
        assertEquals("xyz", GameEngineCanvas.mixChars("ABC", "xyz", 2, 3));
    }
}
