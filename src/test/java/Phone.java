import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

import static org.junit.Assert.fail;

/**
 * Runs the real MIDlet Darts in MicroEmulator without a display, once for all tests,
 * and reaches its objects through the emulator's class loader.
 */
public final class Phone {

    // key codes as BaseCanvas maps them: the number keys, then the soft keys
    public static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5';
    /**
     * The number keys are given as their characters, which are their key codes.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    // the game's address of more games, given as a JAD property
    public static final String GMG_URL = "http://localhost/more-games";

    /**
     * Synchronized because the emulator's threads append while tests read.
     */
    public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> screens = Collections.synchronizedList(new ArrayList<String>());

    /**
     * One emulator per JVM; the tests share the MIDlet and its state.
     */
    private static boolean started = false;

    public static synchronized Object start() throws Exception {
        if (!started) {
            started = true;
            Logger.addAppender(event -> log.add(event.getMessage()));
            // The JAD gives only the address property, so Play More Games shows.
            File jad = File.createTempFile("darts", ".jad");
            jad.deleteOnExit();
            FileWriter writer = new FileWriter(jad);
            writer.write("Sprite-GMG-URL: " + GMG_URL + "\n");
            writer.close();
            Headless.main(new String[] {"--propertiesjad", jad.getPath(), "Darts"});
            awaitMenu();
        }
        return midlet();
    }

    // starts the MIDlet again, as a user does after it has ended
    public static void restart() throws Exception {
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        call(instance.get(null), "initMIDlet", Boolean.TRUE);
        awaitMenu();
    }

    // notes each screen shown until the menu is up
    private static void awaitMenu() throws Exception {
        screens.clear();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object midlet = midlet();
            // While starting, the current MIDlet may be null or another class, and reads then give
            // no screen.
            Object display = midlet != null && midlet.getClass().getName().equals("Darts") ? get(midlet, "display") : null;
            Object screen = display != null ? call(display, "getCurrent") : null;
            String name = screen != null ? screen.getClass().getName() : "";
            // Only changes are recorded, so the failure message lists the screens in order.
            if (screens.isEmpty() || !screens.get(screens.size() - 1).equals(name)) {
                screens.add(name);
            }
            if (name.equals("DartsMenu")) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the menu never showed; screens: " + screens);
    }

    // the menu shown on its main page, cursor on the first entry
    public static Object mainMenu() throws Exception {
        // Clears menu fields a test may have left set, so every caller starts from entry 0 of the
        // main page.
        Object menu = menu();
        set(menu, "state", 0);
        set(menu, "dialogMode", 0);
        set(menu, "mainCursor", 0);
        call(midlet(), "showMenu");
        showing("DartsMenu");
        return menu;
    }

    // waits until the display shows a screen of the class named
    public static void showing(String name) throws Exception {
        waitFor(name + " to show", () -> current().getClass().getName().equals(name));
    }

    public static Object midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    public static Class<?> type(String name) throws Exception {
        // Classes must come from the MIDlet's loader: the same name loaded by the test's loader is
        // another class.
        return midlet().getClass().getClassLoader().loadClass(name);
    }

    public static Object game() throws Exception {
        return get(midlet(), "dartGame");
    }

    public static Object menu() throws Exception {
        return get(midlet(), "menu");
    }

    public static Object scorer() throws Exception {
        return get(midlet(), "scorer");
    }

    public static Object current() throws Exception {
        return call(get(midlet(), "display"), "getCurrent");
    }

    // presses and releases a key on the screen shown
    public static void press(int key) throws Exception {
        Object screen = current();
        // Both events are sent, as canvases that act on release or track held keys need both.
        call(screen, "keyPressed", key);
        call(screen, "keyReleased", key);
    }

    // a dart at the marker of a region of the board
    public static Object dart(int sector, int multiplier) throws Exception {
        // The multiplier is passed boxed as a Short: reflection won't narrow an Integer to the
        // short parameter.
        return call(type("DartBoardLookup"), "positionOf", sector, (short)multiplier);
    }

    public static boolean logged(String text) {
        synchronized (log) {
            for (String line : log) {
                if (line != null && line.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // a condition read from the MIDlet's objects; a failed read counts as not yet
    public interface Condition {
        boolean holds() throws Exception;
    }

    private static boolean holds(Condition condition) {
        try {
            // A read may fail while the MIDlet loads or changes screen, and is then tried again.
            return condition.holds();
        } catch (Exception e) {
            return false;
        }
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!holds(condition)) {
            // Polls every 20 ms for at most 20 s.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static Object get(Object target, String name) throws Exception {
        Field field = field(target, name);
        // A Class target means a static field.
        return field.get(target instanceof Class ? null : target);
    }

    public static int getInt(Object target, String name) throws Exception {
        return ((Number)get(target, name)).intValue();
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    // calls a method of the object (or a static one of a class) by name and number of arguments
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target instanceof Class ? (Class<?>)target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // The first method with the name and argument count wins, so overloads of equal
                // count can't be told apart.
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        for (Class<?> c = target instanceof Class ? (Class<?>)target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                // Walks up the superclasses, so fields of a parent class are found too.
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
