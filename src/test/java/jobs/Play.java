package jobs;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import harness.MidletHarness;

/**
 * Starts the game from GPMain, through the splash, and reads or sets the running game's fields by
 * dotted paths from the main menu canvas ("state.hero.gaugeCurrent").
 */
final class Play {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_YES = -6, SOFT_NO = -7;

    private Play() {
    }

    /** Starts GPMain and waits until the splash has handed over to MainMenuCanvas. */
    static MidletHarness start() {
        // This is a 240x320 resizable device, the same arguments StartTest passes.
        MidletHarness h = MidletHarness.start("TorraTor.GPMain", "--resizableDevice", "240", "320");
        h.waitForCurrent("unnamed.MainMenuCanvas", MidletHarness.TIMEOUT_MS);
        return h;
    }

    /** Starts the game and answers the music prompt with No, then waits for the main menu. */
    static MidletHarness toMainMenu() {
        MidletHarness h = start();
        waitScene(h, 9, MidletHarness.TIMEOUT_MS);
        // Answering No leaves musicOn false for every test that starts here.
        h.tapKey(SOFT_NO);
        waitScene(h, 2, 30000);
        return h;
    }

    /** Reaches the main menu, stores the save as record 1 and loads it with Continue. */
    static MidletHarness continueFrom(Save save) {
        MidletHarness h = toMainMenu();
        try {
            byte[] record = save.bytes();
            // This is the store the game's Continue reads (MenuJobsTest.STORE).
            RecordStore store = RecordStore.openRecordStore("WinOrLoseNormal", true);
            // MIDP record ids start at 1, and the game loads id 1, so the store must be empty
            // before this call.
            assertEquals(1, store.addRecord(record, 0, record.length));
            store.closeRecordStore();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Item 1 of the main menu is Continue.
        h.tapKey(DOWN);
        h.tapKey(SELECT);
        h.waitUntil("the field", 30000, () -> getInt(h, "state.state") == 1);
        return h;
    }

    static void waitScene(final MidletHarness h, final int scene, long timeoutMs) {
        h.waitUntil("sceneId " + scene, timeoutMs, () -> ((Number) get(h, "sceneId")).intValue() == scene);
    }

    /** Reads a field path from the main menu canvas. */
    static Object get(MidletHarness h, String path) {
        // Paths start at the current displayable, so they resolve only while MainMenuCanvas is
        // shown.
        Object o = h.current();
        for (String name : path.split("\\.")) {
            o = MidletHarness.field(o, name);
        }
        return o;
    }

    static int getInt(MidletHarness h, String path) {
        return ((Number) get(h, path)).intValue();
    }

    /** Sets the last field of a path from the main menu canvas. */
    static void set(MidletHarness h, String path, Object value) {
        int dot = path.lastIndexOf('.');
        // For "state.inventory.money", this sets field money on the object at "state.inventory". A
        // path without a dot gives index -1 and a field of the canvas itself.
        setField(dot < 0 ? h.current() : get(h, path.substring(0, dot)), path.substring(dot + 1), value);
    }

    /** Sets a field (declared in target's class or any superclass) by name. */
    static void setField(Object target, String name, Object value) {
        try {
            // Field.set unboxes an Integer into an int field. A mismatched type throws
            // IllegalArgumentException, which is not caught here.
            findField(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field findField(Class<?> c, String name) {
        // The first declaration found, from the subclass up, wins.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Calls a public static no-argument boolean method of a game class. */
    static boolean callStatic(MidletHarness h, String className, String method) {
        try {
            return (Boolean) h.gameClass(className).getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void assertScene(MidletHarness h, int scene) {
        assertEquals(scene, getInt(h, "sceneId"));
    }
}
