import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How a punch that lands, is blocked or misses changes stamina, hit counts and score. The fight is
 * left with * so that the game thread does not move it while each strike is set up and resolved
 * through the game's own attack code.
 */
public class FightRulesTest {

    @BeforeClass
    public static void pauseAFight() {
        Emulator.menu();
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("READY", () -> Emulator.flag("readyPhase"));
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("the fight", () -> Emulator.flag("fightPhase"));
        Emulator.press(Canvas.KEY_STAR);
        Emulator.waitFor("the menu", () -> Emulator.flag("inMenu"));
        // The tick that took * still ends with one step of the fight: wait for the next ones
        Emulator.press(Canvas.KEY_NUM8);
        Emulator.press(Canvas.KEY_NUM2);
    }

    /** The opponent's attack 4 strikes at index 20 while the player's glove is in gloveAttack. */
    private static void opponentStrikes(int gloveAttack, int gloveFrame) {
        Emulator.call("startGlovePunch", gloveAttack, gloveFrame);
        Emulator.call("startOpponentPunch", 4, 20);
        Emulator.call("updateOpponentFrames");
    }

    /** The player's straight left (key 1, attack 7) strikes at index 35 while the opponent is in opponentAttack. */
    private static void playerStrikes(int opponentAttack, int opponentFrame) {
        Emulator.call("startOpponentPunch", opponentAttack, opponentFrame);
        Emulator.call("startGlovePunch", 7, 35);
        Emulator.call("updatePlayerFrames");
    }

    @Test
    public void opponentPunchLandsOnAnIdleGloveIsBlockedByTheGuardAndMissesAnAvoid() {
        int stamina = Emulator.number("playerStamina");
        int hits = Emulator.number("opponentHits");
        int score = Emulator.number("score");

        opponentStrikes(0, 0);
        assertEquals(stamina - 1, Emulator.number("playerStamina"));
        assertEquals(hits + 1, Emulator.number("opponentHits"));
        assertEquals(score, Emulator.number("score"));
        assertEquals(12, Emulator.number("playerAttack"));

        opponentStrikes(1, 5);
        assertEquals(score + 5, Emulator.number("score"));
        opponentStrikes(2, 9);
        assertEquals(score + 15, Emulator.number("score"));
        assertEquals(stamina - 1, Emulator.number("playerStamina"));
        assertEquals(hits + 1, Emulator.number("opponentHits"));
    }

    @Test
    public void playerPunchLandsOnAnIdleOpponentButNotOnItsGuardOrAnotherMove() {
        int score = Emulator.number("score");
        int hits = Emulator.number("playerHits");

        playerStrikes(1, 5);
        playerStrikes(3, 13);
        assertEquals(score, Emulator.number("score"));
        assertEquals(hits, Emulator.number("playerHits"));

        int stamina = Emulator.number("opponentStamina");
        playerStrikes(0, 0);
        assertEquals(score + 15, Emulator.number("score"));
        assertEquals(hits + 1, Emulator.number("playerHits"));
        assertEquals(stamina - 1, Emulator.number("opponentStamina"));
        assertEquals(11, Emulator.number("opponentAttack"));

        // The last point of stamina knocks the opponent down for 100 more
        while (Emulator.number("opponentStamina") > 0) {
            playerStrikes(0, 0);
        }
        assertTrue(Emulator.flag("opponentDown"));
        assertEquals(1, Emulator.number("opponentKnockdowns"));
        assertEquals(score + 15 * stamina + 100, Emulator.number("score"));
    }
}
