import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host, as the phone would, and reaches into the
 * running game. One emulator serves the whole test run; its record store lives in memory, so it
 * lasts across restarts of the MIDlet within the run.
 */
final class Phone {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static Tank midlet;
    static Tank.GameCanvas game;

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private Phone() {
    }

    /** Starts a new run of the MIDlet and returns as soon as its canvas is shown. */
    static void start() {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        if (old == null) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                public void write(int b) {
                    out.write(b);
                    synchronized (printed) {
                        printed.write(b);
                    }
                }
            }, true));
            Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Tank"}));
            host.setDaemon(true);
            host.start();
        } else {
            // The run before may have been destroyed without stopping its loop.
            if (old instanceof Tank) {
                ((Tank) old).quit();
            } else {
                midlet.destroyApp(true);
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        until("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof Tank && MIDletBridge.getCurrentMIDlet() != old);
        midlet = (Tank) MIDletBridge.getCurrentMIDlet();
        until("its canvas is shown", () -> display().getCurrent() instanceof Tank.GameCanvas);
        game = (Tank.GameCanvas) display().getCurrent();
    }

    /** A running MIDlet on its title screen. */
    static void title() {
        if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
            start();
        }
        until("the title screen", () -> state()[4] < 0 || state()[4] >= 3);
        display().setCurrent(game);
        keys()[3] = 0;
        state()[4] = 3;
        state()[6] = 1;
        tick();
    }

    /** A running MIDlet on its main menu, cursor on the first entry. */
    static void menu() {
        title();
        state()[4] = 4;
        state()[8] = 0;
        state()[6] = 1;
        tick();
    }

    /**
     * Builds a level through the game's own stage 6 with kind 0, 5 lives and score 0, then parks
     * the loop before any play frame has run. The player stands at 112,224 facing up.
     */
    static void level(int level) {
        menu();
        int[] s = state();
        s[30] = level;
        s[13] = 0;
        s[14] = 0;
        s[31] = 5;
        s[32] = 0;
        s[4] = 6;
        until("the level is built", () -> s[4] == 7);
        park();
    }

    /** Stops updates: stage -1 matches no case, so each frame only reads keys and counts. */
    static void park() {
        state()[4] = -1;
        tick();
        tick();
    }

    /** Lets the loop play the level from where the test left it. */
    static void play() {
        state()[11] = 0;
        state()[4] = 7;
    }

    /** No enemy tanks left to spawn. */
    static void noEnemies() {
        for (int[] kind : (int[][]) get("waveState")) {
            kind[0] = 0;
        }
    }

    static int[] state() {
        return (int[]) get("state");
    }

    static int[] keys() {
        return (int[]) get("keys");
    }

    static int[] ints(String name) {
        return (int[]) get(name);
    }

    static Display display() {
        return Display.getDisplay(midlet);
    }

    static Object get(String name) {
        try {
            Field f = Tank.GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls one of the canvas's own methods by name. */
    static Object call(String name, Object... args) {
        for (Method m : Tank.GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(game, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Adds a unit through the game's pool and returns its slot. */
    static int spawn(int x, int y, int kind, int dir, int hp) {
        call("spawnUnit", x, y, kind, dir, hp);
        return ints("listHeads")[1];
    }

    /** Puts an upward player shot in slot 0, inside a 16 pixel unit at x, y. */
    static void shootAt(int x, int y) {
        ints("bulletX")[0] = x + 7;
        ints("bulletY")[0] = y + 7;
        ints("bulletState")[0] = 0;
    }

    /** Live unit slots, oldest first. */
    static List<Integer> live() {
        List<Integer> ids = new ArrayList<>();
        int[] prev = ints("prevUnit");
        for (int i = ints("listHeads")[2]; i != -1; i = prev[i]) {
            ids.add(i);
        }
        return ids;
    }

    /** Live units of one type. */
    static List<Integer> live(int type) {
        List<Integer> ids = live();
        ids.removeIf(i -> ints("unitType")[i] != type);
        return ids;
    }

    static int key(int gameAction) {
        return game.getKeyCode(gameAction);
    }

    static int fire() {
        return key(Canvas.FIRE);
    }

    /** Holds the keys down until the loop has read them in a frame, then lets them go. */
    static void press(int... codes) {
        for (int c : codes) {
            game.keyPressed(c);
        }
        tick();
        tick();
        for (int c : codes) {
            game.keyReleased(c);
        }
        tick();
    }

    /** Waits for the loop to start its next frame; keys for that frame are read by then. */
    static void tick() {
        int[] s = state();
        int frame = s[10];
        until("the next frame", () -> s[10] != frame);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** How much has been printed so far; pass it to printedSince. */
    static int mark() {
        synchronized (printed) {
            return printed.size();
        }
    }

    static String printedSince(int mark) {
        synchronized (printed) {
            return new String(printed.toByteArray(), mark, printed.size() - mark);
        }
    }
}
