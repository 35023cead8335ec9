/*
 * Starts a game up to name entry and checks through playerName that keys 2 and 8 change the letter
 * at the cursor and 4 and 6 move the cursor.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NameEntryTest {

    private static void expectName(String name) {
        Emulator.waitFor("the name " + name, () -> name.equals(Emulator.get("playerName")));
    }

    @Test
    public void lettersAndPositionsWrapBothWays() {
        Emulator.menu();
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("name entry", () -> Emulator.flag("inGame") && Emulator.flag("enteringName"));
        Emulator.press(Canvas.KEY_NUM8);
        expectName("0--");
        Emulator.press(Canvas.KEY_NUM2);
        expectName("a--");
        // 4 from the first position wraps to the third; the 6 below wraps from the third back to
        // the first.
        Emulator.press(Canvas.KEY_NUM4);
        Emulator.press(Canvas.KEY_NUM2);
        expectName("a-b");
        Emulator.press(Canvas.KEY_NUM6);
        Emulator.press(Canvas.KEY_NUM2);
        expectName("c-b");
    }
}
