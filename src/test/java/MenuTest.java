/*
 * Drives the main menu of one running game with keys: 8 moves the highlight down, 2 up, and 5
 * opens the highlighted item and also closes the screen it opened. Each screen is checked through
 * its private flag and what it shows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu and the screens it opens, in one running game; each test starts and ends on the menu
 * with Play highlighted.
 */
public class MenuTest {

    @BeforeClass
    public static void startGame() {
        Emulator.menu();
    }

    /**
     * Runs after each test; a test that leaves menuIndex off 0 would make the next test's press
     * counts open the wrong item, so it fails here instead.
     */
    @After
    public void backOnTheMenu() {
        Emulator.waitFor("the menu", () -> Emulator.flag("inMenu"));
        assertEquals(0, Emulator.number("menuIndex"));
    }

    /**
     * Presses 8 index times from Play, so index is the item's position counting Play as 0, then
     * waits for that screen's flag to turn true.
     */
    private static void open(int index, String screen) {
        Emulator.press(Canvas.KEY_NUM8, index);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor(screen, () -> Emulator.flag(screen));
    }

    private static void close(String screen) {
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("leaving " + screen, () -> !Emulator.flag(screen));
        // Presses 2 as many times as the current index to return to Play; at index 0 the loop
        // presses nothing.
        Emulator.press(Canvas.KEY_NUM2, Emulator.number("menuIndex"));
    }

    @Test
    public void menuMovesDownAndUpAndOpensTheHighlightedItem() {
        Emulator.press(Canvas.KEY_NUM8, 3);
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.waitFor("Game Controls highlighted", () -> Emulator.number("menuIndex") == 2);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("Game Controls", () -> Emulator.flag("showingControls"));
        close("showingControls");
    }

    @Test
    public void menuWrapsAroundBothWays() {
        // Up from Play wraps to the last item at index 5, and down from there wraps back to 0.
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.waitFor("Quit highlighted", () -> Emulator.number("menuIndex") == 5);
        Emulator.press(Canvas.KEY_NUM8);
        Emulator.waitFor("Play highlighted", () -> Emulator.number("menuIndex") == 0);
    }

    @Test
    public void highScoresShowEightEmptyLinesFromAnEmptyStore() {
        open(1, "showingScores");
        String[] empty = new String[8];
        Arrays.fill(empty, "---0");
        assertArrayEquals(empty, BoxingGameScreen.getSavedLines());
        close("showingScores");
    }

    @Test
    public void gameControlsShowTheKeyTable() {
        open(2, "showingControls");
        Emulator.waitFor("the key table", () -> Emulator.screen.getMenuVector().equals(Arrays.asList(GameData.controlsHelp)));
        close("showingControls");
    }

    @Test
    public void soundsMoveTheVolumeOnEveryPlayerAndClampIt() {
        open(3, "showingSound");
        Object punchVolume = Emulator.get("punchVolume");
        // From the starting 80, three presses of 6 give 83, so each press moves the percent by
        // one, and the punch player's own level follows.
        Emulator.press(Canvas.KEY_NUM6, 3);
        Emulator.waitFor("volume 83", () -> BoxingGameScreen.getPercent() == 83
                && (Integer) Emulator.get(punchVolume, "level") == 83);
        // 83 plus 18 would be 101, so reaching 100 shows the top clamp; the 101 presses of 4 below
        // would pass 0 from 100, showing the bottom clamp.
        Emulator.press(Canvas.KEY_NUM6, 18);
        Emulator.waitFor("volume 100", () -> BoxingGameScreen.getPercent() == 100);
        Emulator.press(Canvas.KEY_NUM4, 101);
        Emulator.waitFor("volume 0", () -> BoxingGameScreen.getPercent() == 0
                && (Integer) Emulator.get(Emulator.get("musicVolume"), "level") == 0);
        close("showingSound");
    }

    @Test
    public void creditsScrollOverTheTitle() {
        open(4, "showingCredits");
        int offset = BoxingGameScreen.getScrollOffset();
        Emulator.waitFor("the credits to scroll", () -> BoxingGameScreen.getScrollOffset() > offset + 5);
        Emulator.waitFor("the credits lines", () -> Emulator.screen.getMenuVector().equals(Arrays.asList(GameData.creditsLines)));
        close("showingCredits");
    }
}
