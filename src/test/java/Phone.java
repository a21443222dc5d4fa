import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.log.Logger;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The game as the phone runs it: MicroEmulator's Common set up as Headless.main does (memory record
 * store, the resizable device at 240x320, J2SEDevice, no display), the MIDlet loaded by
 * MicroEmulator's own MIDlet class loader (fresh statics for every start) and started through
 * startApp. State is read by reflection on the game's classes ("BaseScreen.screenState",
 * "GameCanvas.instance.currentScene.menuType").
 */
final class Phone {
    /**
     * Key codes of the emulated device; digits are passed as their char codes, '0' to '9'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    private static Throwable failure;

    static {
        // Must be set before AWT initialises, since the J2SE device draws with AWT and there is no
        // display.
        System.setProperty("java.awt.headless", "true");
        // The first throwable the emulator logs is kept, so waitFor fails at once with it as the
        // cause instead of running out its 10 s.
        Logger.addAppender(e -> {
            if (e.getThrowable() != null && failure == null) {
                failure = e.getThrowable();
            }
        });
    }

    final RecordStoreManager store;
    final MIDlet midlet;

    private Phone(RecordStoreManager store) throws Exception {
        this.store = store;
        // A failure logged by the previous game must not fail this one.
        failure = null;
        Common emulator = (Common) field(Headless.class, "emulator").get(new Headless());
        emulator.initParams(new ArrayList<String>(Arrays.asList("--quiet", "--rms", "memory",
                "--resizableDevice", "240", "320",
                "--appclasspath", new File("target/classes").getAbsolutePath(), "GhoulsNGhostsMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // This store is also kept in the field, so restart hands the same records to the next
        // game.
        emulator.setRecordStoreManager(store);
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        // Game state is read only after GameCanvas.instance exists; until then get yields null
        // through the null link.
        waitFor("the canvas", () -> get("GameCanvas.instance") != null);
    }

    /** A fresh game on a fresh, empty record store. */
    static Phone start() throws Exception {
        return new Phone(new MemoryRecordStoreManager());
    }

    /** Booted to the "Enable sound?" page (MainMenuScreen state 19). */
    static Phone booted() throws Exception {
        Phone p = start();
        p.waitState(19);
        return p;
    }

    /** Booted, sound left off, on the main menu (state 1). */
    static Phone atMainMenu() throws Exception {
        Phone p = booted();
        p.press(FIRE);
        p.waitState(1);
        return p;
    }

    /** Ends this game and starts a new one on the same record store. */
    Phone restart() throws Exception {
        stop();
        return new Phone(store);
    }

    void stop() throws Exception {
        // After the game has called notifyDestroyed the context is gone, and destroyApp is
        // skipped.
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
        waitFor("the loop to stop", () -> !((Thread) get("GameCanvas.instance.thread")).isAlive());
    }

    /** Presses and releases a key (MIDP key code), held across one 80 ms logic step. */
    void press(int keyCode) throws InterruptedException {
        hold(keyCode, 120);
    }

    /**
     * The 120 ms after the release lets the game see it before the next key arrives.
     */
    void hold(int keyCode, long ms) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(ms);
        display.keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** The current scene: LoadingScreen, MainMenuScreen, GameScreen (stage map, game over, story, ending) or MenuScene (play). */
    String scene() {
        return get("GameCanvas.instance.currentScene").getClass().getName();
    }

    void waitScene(String scene, int state) {
        waitFor(scene + " state " + state, () -> scene().equals(scene) && getInt("BaseScreen.screenState") == state);
    }

    /** Main menu → Play → the first item (New game while nothing is saved) → the stage map (GameScreen state 2). */
    void newGame() throws InterruptedException {
        press(FIRE);
        waitScene("MainMenuScreen", 2);
        press(FIRE);
        waitScene("GameScreen", 2);
    }

    /** Stage map → Select → the stage loads; returns once the player may move (SaveData.state 1). */
    void play() throws InterruptedException {
        press(FIRE);
        waitFor("play", () -> scene().equals("MenuScene") && getInt("SaveData.state") == 1);
    }

    /** Stage 1's missions (CodeTables.widthMap[0]): for each, the start x and y, the checkpoint's x and lowest y. */
    int[] stageOneMissions() {
        // Four ints per mission: [0] start x, [1] start y, [2] checkpoint x, [3] lowest y; mission
        // 1 starts at [4].
        return (int[]) ((Object[]) get("CodeTables.widthMap"))[0];
    }

    /** The player's position in pixels. */
    int playerX() {
        // Positions are fixed point with 8 fraction bits: 25600 >> 8 = 100 px.
        return getInt("Player2.mainPlayer.x") >> 8;
    }

    int playerY() {
        return getInt("Player2.mainPlayer.y") >> 8;
    }

    /** Holds a key down until the condition holds. */
    void holdUntil(int keyCode, String what, BooleanSupplier condition) {
        // Released in finally, so a timeout does not leave the key down for the next step.
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        try {
            waitFor(what, condition);
        } finally {
            display.keyReleased(keyCode);
        }
    }

    /** The first object with this actor id in a table ("Actor2.enemies", "ManagedSprite.pool", "Effects.slots"), or null. */
    Object actor(String table, int id) {
        for (Object a : (Object[]) get(table)) {
            if (a != null && intOf(a, "id") == id) {
                return a;
            }
        }
        return null;
    }

    /** An int field of a game object (an actor). */
    static int intOf(Object o, String name) {
        try {
            // Any Number field will do: byte, short or int.
            return ((Number) field(o.getClass(), name).get(o)).intValue();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(name, e);
        }
    }

    void waitState(int state) {
        waitFor("screen state " + state, () -> getInt("BaseScreen.screenState") == state);
    }

    void waitFor(String what, BooleanSupplier condition) {
        // Polls every 10 ms for up to 10 s; a logged failure ends the wait at once.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean();) {
            if (failure != null || System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen state "
                        + get("BaseScreen.screenState") + ")", failure);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A static field followed by instance fields, e.g. "GameCanvas.instance.currentScene". */
    Object get(String path) {
        // The first name is a game class and the rest are fields: static while the current value
        // is a Class, instance otherwise. A null link ends the walk and yields null.
        String[] names = path.split("\\.");
        Object o = gameClass(names[0]);
        for (int i = 1; i < names.length && o != null; i++) {
            try {
                o = o instanceof Class ? field((Class<?>) o, names[i]).get(null) : field(o.getClass(), names[i]).get(o);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(path, e);
            }
        }
        return o;
    }

    int getInt(String path) {
        return ((Number) get(path)).intValue();
    }

    void set(String path, Object value) throws Exception {
        // The last name is the field to set; a Class owner means a static field.
        int dot = path.lastIndexOf('.');
        Object owner = get(path.substring(0, dot));
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        field(c, path.substring(dot + 1)).set(owner instanceof Class ? null : owner, value);
    }

    /** Calls a method of a game class (static) or of a game object, chosen by name and argument count. */
    Object call(Object target, String name, Object... args) throws Exception {
        // A String target names a game class and selects its static methods; anything else is the
        // receiver.
        Class<?> c = target instanceof String ? gameClass((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // The first method found with this name and argument count wins, searching up from
                // the class; getDeclaredMethods has no set order, so the names used must not be
                // overloaded at the same count.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    // a method handle: Method.invoke would define an accessor class in the MIDlet class loader
                    m.setAccessible(true);
                    MethodHandle h = MethodHandles.lookup().unreflect(m);
                    try {
                        return (target instanceof String ? h : h.bindTo(target)).invokeWithArguments(args);
                    } catch (Throwable t) {
                        throw new AssertionError(name, t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    Class<?> gameClass(String name) {
        try {
            // The MIDlet's own loader, so these are the running game's classes and statics; true
            // runs their static initialisers.
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Record 1 of the game's record store "GNG", or null. */
    byte[] record() throws Exception {
        // Created if absent, so a fresh store reads as null rather than throwing; RMS record ids
        // start at 1.
        RecordStore rs = store.openRecordStore("GNG", true);
        try {
            return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
        } finally {
            rs.closeRecordStore();
        }
    }

    /** The canvas's back buffer, 240 x 320 ARGB. */
    int[] screen() {
        // Pixel (x, y) is at index y * 240 + x.
        int[] rgb = new int[240 * 320];
        ((Image) get("GameCanvas.instance.buffer")).getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }
}
