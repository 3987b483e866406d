import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless host and lets a test press
 * keys and read or set the canvas's static fields. The emulator loads the game through its own
 * class loader, so every lookup goes through the running MIDlet's classes.
 */
public final class GameHarness {

    public static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    private static ClassLoader loader;

    private GameHarness() {
    }

    /** Starts the game (once) and returns when its canvas runs. */
    public static synchronized void start() throws Exception {
        if (loader != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "MVC2008"});
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        waitUntil("CricketCanvas", "stage", 3, 20000);
    }

    public static Class type(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    /**
     * Presses and releases a key (a key code such as '5' or one of the constants above). The
     * canvas gets the key straight from the test thread, as the host would hand it on. A menu tick
     * reads the keys and clears them a moment later, so a press that lands in between is lost:
     * in the menus a press that changed nothing is pressed once more (a second press of a key
     * that does nothing does nothing either).
     */
    public static void key(int code) throws Exception {
        int stage = i("stage");
        boolean menu = stage == 3 || stage == 5 || stage == 9 || stage == 10 || stage == 11;
        String before = menuState();
        for (int tries = 0; tries < 3; tries++) {
            press(code);
            if (!menu || !before.equals(menuState())) {
                return;
            }
        }
    }

    private static void press(int code) throws Exception {
        Object canvas = javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        Method press = canvas.getClass().getMethod("keyPressed", new Class[] {Integer.TYPE});
        Method release = canvas.getClass().getMethod("keyReleased", new Class[] {Integer.TYPE});
        press.setAccessible(true);
        release.setAccessible(true);
        press.invoke(canvas, new Object[] {new Integer(code)});
        Thread.sleep(90);
        // A menu tick takes the key and clears it; on a busy machine it may come late.
        int stage = i("stage");
        for (int t = 0; t < 50 && i("keyState") != 0 && stage != 8; t++) {
            Thread.sleep(20);
        }
        release.invoke(canvas, new Object[] {new Integer(code)});
        Thread.sleep(90);
    }

    /** Everything a menu key can change. */
    private static String menuState() throws Exception {
        String[] menu = {"currentScreen", "selection", "itemRecord", "scrollOffset", "swapping"};
        StringBuffer state = new StringBuffer();
        state.append(get("CricketCanvas", "stage")).append(get("CricketCanvas", "gameState"))
                .append(get("CricketCanvas", "gameMode")).append(get("AudioPlayer", "musicEnabled"));
        for (int k = 0; k < menu.length; k++) {
            state.append(',').append(get("CommentaryData", menu[k]));
        }
        state.append(java.util.Arrays.toString((int[]) get("CommentaryData", "values")));
        state.append(java.util.Arrays.toString((int[]) get("CommentaryData", "params")));
        state.append(java.util.Arrays.deepToString((int[][]) get("CricketCanvas", "battingOrder")));
        return state.toString();
    }

    public static Object get(String cls, String field) throws Exception {
        Field f = type(cls).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    public static int i(String field) throws Exception {
        return ((Integer) get("CricketCanvas", field)).intValue();
    }

    public static void set(String cls, String field, Object value) throws Exception {
        Field f = type(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Calls a static method of the game whose parameters are all int (or none). */
    public static Object call(String cls, String method, int[] args) throws Exception {
        Class[] types = new Class[args.length];
        Object[] values = new Object[args.length];
        for (int k = 0; k < args.length; k++) {
            types[k] = Integer.TYPE;
            values[k] = new Integer(args[k]);
        }
        Method m = type(cls).getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(null, values);
    }

    /** Waits until an int field holds the value; fails the test after the timeout. */
    public static void waitUntil(String cls, String field, int value, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (((Integer) get(cls, field)).intValue() != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(cls + "." + field + " never became " + value + " (is "
                        + get(cls, field) + ")");
            }
            Thread.sleep(20);
        }
    }
}
