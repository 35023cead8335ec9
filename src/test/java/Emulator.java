import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real BC2006 MIDlet in MicroEmulator's headless host, one per test JVM, presses its
 * keys and reads the game's state while it runs on its own thread.
 */
final class Emulator {
    static BC2006 midlet;
    static BoxingGameScreen screen;

    /** Starts the MIDlet as the host does and returns its screen while the intro runs. */
    static BoxingGameScreen start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "BC2006"});
        waitFor("the game screen", () -> currentMIDlet() instanceof BC2006
                && Display.getDisplay(currentMIDlet()).getCurrent() instanceof BoxingGameScreen);
        midlet = (BC2006) currentMIDlet();
        screen = (BoxingGameScreen) Display.getDisplay(midlet).getCurrent();
        return screen;
    }

    /** Starts the MIDlet and leaves the intro with FIRE for the main menu. */
    static BoxingGameScreen menu() {
        start();
        press(Canvas.KEY_NUM5);
        waitFor("the menu", () -> screen.isMenu());
        return screen;
    }

    static MIDlet currentMIDlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Presses and releases a key, then waits until the game has taken it. */
    static void press(int key) {
        int slot = key == Canvas.KEY_STAR ? 10 : key - Canvas.KEY_NUM0;
        screen.keyPressed(key);
        screen.keyReleased(key);
        waitFor("key " + slot + " taken", () -> !screen.getConsumedKeys()[slot]);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 5000);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A private field of the game screen. */
    static Object get(String name) {
        return get(screen, name);
    }

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static boolean flag(String name) {
        return (Boolean) get(name);
    }

    static int number(String name) {
        return (Integer) get(name);
    }

    /** Calls a private method of the game screen that takes ints. */
    static void call(String name, int... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = int.class;
                values[i] = args[i];
            }
            Method method = BoxingGameScreen.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(screen, values);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
