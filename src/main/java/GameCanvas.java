/*
 * Runs the game loop on a Java ME canvas. handleEvent sets up sound, frame rate and the first
 * scene at start-up, and forwards interrupt and resume to the current scene. tick advances game
 * logic in slices of at most 80 ms, and render passes painting to the current scene. Each scene's
 * update returns a scene id; when that id differs from the scene's menuType, tick calls onExit and
 * createScene builds and initialises the replacement. The class also owns a foreground tile map
 * and a half-speed background layer, which setMap sizes per stage and setViewport scrolls, plus
 * loaders that unpack big-endian resources into stat and spawn tables. Much of its state is static
 * and read directly by scenes and actors.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends BaseCanvas {

    /**
     * Sound channels requested from SoundPlayer: one for each tag in CodeTables, plus two.
     */
    private static final int channelCount = CodeTables.tagCount + 2;
    public SoundOutput sound;
    public TileMap mapLayer;
    public int mapX, mapY;
    /**
     * clipWidth and clipHeight stay 0 until setClip runs, and setMap passes them to
     * TileMap.configure, so setClip has to come first for the clip size to take effect.
     */
    private int pxMapX, pxMapY, clipWidth, clipHeight, clipX, idleFrames = 0, layerMode = 2;
    public static int tileSize = 16, offsetX = 0, offsetY = 0, cameraTurnStep = 0,
            baseTileSize = tileSize, cameraFacing, lastTicks = 0, prevTicks = -1;
    public static boolean cameraTurning = false, paused = false, showDebug = false, cheatEnabled = false;
    public BaseScreen currentScene = null;
    /**
     * Holds the scene id returned by the last update; it starts at 3, the id createScene maps to
     * the first loading screen.
     */
    public int nextSceneId = 3;
    public Graphics g = null;
    public static GameCanvas instance;
    public static String version = "1.1.64";
    /**
     * tickReady is true for a whole tick call when the accumulated time crossed 80 ms at least
     * once, and actors use it to advance slow counters at a steady rate; inTick is true only
     * during the first logic step of a tick.
     */
    public static boolean stopped = false, inTick, tickReady;
    public static int frameDelta, elapsedMs, accumMs;
    public static long totalMs;
    public int keyState;
    /**
     * Time carried into the next tick after the logic steps; it always ends between 0 and 80
     * inclusive.
     */
    public static int leftoverMs;
    public TileMap pxLayer;

    public GameCanvas(MIDlet m) {
        super(m);
        BaseScreen.gameCanvas = this;
    }

    /**
     * Event 0 is start-up, 1 interrupts the current scene, 2 resumes it and forces a repaint, and
     * 5 re-sends a selected soft-key command; every event type is then passed on to the base
     * class.
     */
    public void handleEvent(int type) {
        if (type == 0) {
            setFrameRate(20);
            setMaxDelta(150);
            this.sound = new SoundPlayer(this, channelCount);
            sound.setSoundEnabled(true);
            setRunning(true);
            // Assigned before createScene runs, so code executed during the first scene's init
            // already sees a non-null instance.
            GameCanvas.instance = this;

            currentScene = createScene(3);

            // Only the exact descriptor value "true" enables cheats; a missing property leaves
            // them off.
            String cheatProp = midlet.getAppProperty("Cheat-Enabled");
            if (cheatProp != null && cheatProp.equals("true")) {
                cheatEnabled = true;
            }
        } else if (type == 1) {
            currentScene.interrupt();
        } else if (type == 2) {
            currentScene.resume();
            requestRepaint();
        } else if (type == 5) {
            if (BaseScreen.selectedCommand >= 0) {
                BaseScreen.reissueCommand();
            }
        }
        super.handleEvent(type);
    }

    /**
     * Multiplies elapsedMs by a / 2^b and truncates: (85, 7) turns 80 ms into 6800 >> 7 = 53 ms,
     * and (140, 7) turns 80 ms into 11200 >> 7 = 87 ms.
     */
    public final void scaleElapsed(int a, int b) {
        elapsedMs = elapsedMs * a >> b;
    }

    public void tick() {
        if (stopped) {
            return;
        }
        tickReady = false;
        elapsedMs = elapsedTime();
        // game speed depends on the level setting while playing
        if (currentScene.menuType == 2) {
            // Time is scaled only in screen state 0 of scene type 2, by the difficulty of the
            // current mode: 0 runs at about 66% speed, 2 at about 109%, and any other value is
            // unchanged.
            if (currentScene.getScreenState() == 0 && SaveData.difficulties != null && SaveData.difficulties[SaveData.mode] == 0) {
                scaleElapsed(85, 7);
            } else if (currentScene.getScreenState() == 0 && SaveData.difficulties != null && SaveData.difficulties[SaveData.mode] == 2) {
                scaleElapsed(140, 7);
            }
        }
        accumMs += elapsedMs;
        totalMs += (long) elapsedMs;
        // remaining adds the carried leftover, while accumMs and totalMs take only the newly
        // elapsed time.
        int remaining = elapsedMs + leftoverMs;

        // Drains accumMs in 80 ms chunks; the remainder, which can be exactly 80, waits for the
        // next call. Example: 170 drops to 90 and then 10, and tickReady is set.
        for (; accumMs > 80; accumMs -= 80) {
            tickReady = true;
        }

        inTick = true;
        // run the logic in steps of at most 80 ms
        do {
            prevTicks = lastTicks;
            BaseScreen.frameCounter++;
            pollInput();
            int keys = readKeys();
            keyState = readKeyState();
            BaseScreen.updateKeys(keys);
            // Full redraws are requested in every case except play state 0 of scene type 2.
            if (needsFullRedraw() && (currentScene.menuType != 2 || currentScene.getScreenState() != 0)) {
                requestRepaint();
            }
            frameDelta = Math.min(remaining, 80);
            // idleWait counts down by each step's simulated time and can go below zero.
            if (Player2.mainPlayer != null && Player2.mainPlayer.idleWait > 0) {
                Player2.mainPlayer.idleWait -= frameDelta;
            }
            // An id different from menuType replaces the scene within this same step, and onExit
            // runs on the old scene before the new one is built.
            nextSceneId = currentScene.update();
            if (currentScene.menuType != nextSceneId) {
                currentScene.onExit();
                currentScene = createScene(nextSceneId);
            }
            remaining -= 80;
            inTick = false;
        } while (remaining > 80);

        if (remaining > 0) {
            leftoverMs = remaining;
        } else {
            leftoverMs = 0;
        }
        if (cheatEnabled && wasPressed((byte) 3)) {
            showDebug = !showDebug;
        }
    }

    /**
     * Keeps the clip offset and size; setMap later passes the width and height to
     * TileMap.configure.
     */
    public void setClip(int x, int y, int clipX, int clipWidth, int clipHeight, int width, int height) {
        this.clipX = clipX;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
    }

    /**
     * Prepares the layer chosen by pixelMode for a map of posX by posY 16-pixel tiles. The first
     * call creates a 240x216 layer and later calls release the existing one. The scroll limit is
     * the map size in pixels minus the view; for example, a 40-tile-wide map gives maxMapX = 640 -
     * 240 = 400.
     */
    public void setMap(int posX, int posY) {
        if (!pixelMode) {
            this.mapX = posX;
            this.mapY = posY;
            if (mapLayer == null) {
                layerWidth = 240;
                layerHeight = 216;
                System.out.println("tilelayerheight=" + layerHeight);
                mapLayer = TileMap.createDirect(layerWidth, layerHeight);
            } else {
                mapLayer.release();
            }
        } else {
            this.pxMapX = posX;
            this.pxMapY = posY;
            if (pxLayer == null) {
                pxLayerWidth = 240;
                pxLayerHeight = 216;
                System.out.println("pxtilelayerheight=" + layerHeight);
                pxLayer = TileMap.createBuffered(pxLayerWidth, pxLayerHeight);
            } else {
                pxLayer.release();
            }
        }
        if (!pixelMode) {
            BaseScreen.mapWidthTiles = posX;
            BaseScreen.mapHeightTiles = posY;
            maxMapX = posX * 16 - layerWidth;
            maxMapY = posY * 16 - layerHeight;
        } else {
            pxMaxX = pxMapX * 16 - pxLayerWidth;
            pxMaxY = pxMapY * 16 - pxLayerHeight;
        }
        // Stages 0 to 3 have a tileset image for both layers, stages 4 and 5 only for the
        // foreground, and any other stage configures nothing.
        switch (SaveData.stage + 1) {
            case 1:
                if (!pixelMode) {
                    mapLayer.configure(posX, posY, getImage(17408), clipWidth, clipHeight);
                } else {
                    pxLayer.configure(posX, posY, getImage(23553), clipWidth, clipHeight);
                }
                break;
            case 2:
                if (!pixelMode) {
                    mapLayer.configure(posX, posY, getImage(18432), clipWidth, clipHeight);
                } else {
                    pxLayer.configure(posX, posY, getImage(24577), clipWidth, clipHeight);
                }
                break;
            case 3:
                if (!pixelMode) {
                    mapLayer.configure(posX, posY, getImage(19456), clipWidth, clipHeight);
                } else {
                    pxLayer.configure(posX, posY, getImage(25601), clipWidth, clipHeight);
                }
                break;
            case 4:
                if (!pixelMode) {
                    mapLayer.configure(posX, posY, getImage(20480), clipWidth, clipHeight);
                } else {
                    pxLayer.configure(posX, posY, getImage(26625), clipWidth, clipHeight);
                }
                break;
            case 5:
                if (!pixelMode) {
                    mapLayer.configure(posX, posY, getImage(21504), clipWidth, clipHeight);
                }
                break;
            case 6:
                if (!pixelMode) {
                    mapLayer.configure(posX, posY, getImage(22528), clipWidth, clipHeight);
                }
                break;
        }
    }

    public static boolean pixelMode = false;

    /**
     * Writes to whichever layer pixelMode currently selects, so pixelMode has to be switched
     * before the background layer is filled.
     */
    public void paintTile(int col, int row, int tileIndex) {
        if (!pixelMode) {
            mapLayer.setTile(col, row, tileIndex);
        } else {
            pxLayer.setTile(col, row, tileIndex);
        }
    }

    public void applyOption(int x) {
        setOption(x);
    }

    /**
     * Converts camera units to layer pixels by 16/12 and clamps the result to the foreground
     * limit. On stages below 4 the background gets half of that offset, clamped to its own limit.
     * Example: camera x 300 gives 400 for the map and 200 for the background.
     */
    public void setViewport(int mapX, int mapY) {
        mapX = mapX * 16 / 12;
        mapY = mapY * 16 / 12;
        mapY += 0;
        mapX = Math.min(mapX, maxMapX);
        mapY = Math.min(mapY, maxMapY);
        this.mapLayer.setOffset(mapX, mapY);
        // the background layer scrolls at half speed
        if (SaveData.stage < 4) {
            mapX = Math.min(mapX >> 1, pxMaxX);
            mapY = Math.min(mapY >> 1, pxMaxY);
            this.pxLayer.setOffset(mapX, mapY);
        }

    }

    public void paintLayers(Graphics g) {
        // Both layers are drawn 40 pixels lower, under the top band. The background is painted
        // first so the map covers it, and the translation is undone so later drawing keeps its
        // coordinates.
        g.translate(0, 40);
        if (SaveData.stage < 4) {
            this.pxLayer.paint(g);
        }
        this.mapLayer.paint(g);
        g.translate(0, -40);
    }

    public void render(Graphics g) {
        if (GameCanvas.paused) {
            return;
        }
        // Kept so createScene can hand it to BaseScreen.graphics for newly built scenes.
        this.g = g;
        currentScene.paint(g);

        BaseScreen.drawMessage(g);
    }

    public static int layerWidth, layerHeight, maxMapX, pxMaxX, pxMaxY, maxMapY, pxLayerWidth, pxLayerHeight;

    // big-endian 32-bit value
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    /**
     * Reads a fixed table of 203 rows of 8 signed 16-bit big-endian values from resource n, 3248
     * bytes in row order; a shorter resource throws ArrayIndexOutOfBoundsException.
     */
    public short[][] loadStats(final int n) {
        final short[][] array = new short[203][];
        final byte[] d = this.loadBytes(n);
        int n2 = 0;
        for (int i = 0; i < array.length; i++) {
            array[i] = new short[8];
            for (int j = 0; j < 8; j++) {
                array[i][j] = (short) ((d[n2] & 0xFF) << 8 | (d[n2 + 1] & 0xFF));
                n2 += 2;
            }
        }
        return array;
    }

    /**
     * A leading int gives the group count. Each group then has an int record count followed by
     * seven ints per record, stored flat so that field k of record j sits at j*7+k. Example: a
     * group of 2 records takes 4 + 56 bytes.
     */
    public void loadSpriteData(final int n) {
        final byte[] d = this.loadBytes(n);
        int n2 = -4;
        n2 += 4;
        final int array = readInt(d, n2);
        Actor2.spawnData = new int[array][];
        Actor2.spawnCounts = new int[array];
        for (int i = 0; i < array; i++) {
            n2 += 4;
            final int array2 = readInt(d, n2);
            Actor2.spawnData[i] = new int[array2 * 7];
            Actor2.spawnCounts[i] = array2;
            for (int j = 0; j < array2; j++) {
                for (int k = 0; k < 7; k++) {
                    n2 += 4;
                    Actor2.spawnData[i][j * 7 + k] = readInt(d, n2);
                }
            }
        }
    }

    /**
     * Ids 0, 1 and 2 build the main menu (also setting cameraTurning), the game screen and
     * MenuScene; ids 3 to 5 build loading screens with different arguments. BaseScreen.graphics is
     * set before init runs. An id outside 0 to 5 leaves scene null, so the init call throws
     * NullPointerException.
     */
    private final BaseScreen createScene(int id) {
        BaseScreen scene = null;
        System.gc();
        switch (id) {
            case 0:
                GameCanvas.cameraTurning = true;
                scene = new MainMenuScreen();
                break;
            case 1:
                scene = new GameScreen();
                break;
            case 2:
                scene = new MenuScene();
                break;
            case 3:
                scene = new LoadingScreen(3, 0, 12);
                break;
            case 4:
                scene = new LoadingScreen(4, 2, 12);
                break;
            case 5:
                scene = new LoadingScreen(5, 0, 12);
                break;
        }
        BaseScreen.graphics = g;
        scene.init();

        return scene;
    }

    /**
     * Covers the full 240-pixel width down to 320 minus topOffset; the fill always starts at y 0.
     */
    public void fillBackground(Graphics g, int topOffset, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320 - topOffset);
    }
}
