/*
 * Drives a full-screen game canvas: a thread started on first show runs a loop that drains queued
 * show and hide events, ticks the subclass, renders it into a 240x320 back buffer and copies that
 * buffer to the screen once per frame period. Key callbacks set bit masks that pollInput snapshots
 * once per frame for the game to read. Resources are jar entries addressed by a packed id and
 * parsed into tile maps, sprite frame sets, animation groups played in five slots, and line-based
 * texts drawn with a bitmap or the default font. Small byte records are kept in a record store.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The canvas under every screen: the loop thread, keys, the back buffer,
 * resources read from the jar, frame sets, animation groups, bitmap fonts
 * and the record store.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {

    protected MIDlet midlet;
    public SoundPlayer soundPlayer;
    public boolean soundOn, altSoundActive, altSoundOn;
    /**
     * Type code 0..3 of each loaded resource, set by loadBytes from its first two bytes and
     * indexed by entry number only, so entries of different packages share a slot.
     */
    public byte[] resourceTypes = new byte[1024];
    /**
     * Summed dx and dy of the frames entered by the last updateAnimation call; shared by all slots
     * and zeroed on each call.
     */
    public int stepX, stepY;

    private Image buffer;
    private Graphics bufferGraphics;
    private Thread thread;
    /**
     * Written from the system's callback threads and read by the loop thread.
     */
    private volatile boolean closed, hidden;
    /**
     * repaintPending starts true so the first rendered frame is flagged as a full redraw.
     */
    private boolean running, fullRedraw, repaintPending = true;
    /**
     * framePeriod and maxDelta are in milliseconds; elapsed is the clamped time step of the
     * current tick.
     */
    private int framePeriod = 50, maxDelta = 1000, elapsed;
    private long lastTime;
    /**
     * Event codes queued by showNotify and hideNotify and dispatched in order on the loop thread.
     */
    private final Vector events = new Vector();

    /**
     * Bit masks indexed by keyId: held is keys down now, latched and edge collect presses since
     * the last poll, current and currentEdge are the snapshot the game reads.
     */
    private int held, latched, edge, current, currentEdge;

    private final Hashtable images = new Hashtable();
    private final Hashtable groups = new Hashtable();
    /**
     * Groups stored here are put back into the cache by releaseCache.
     */
    private final Hashtable keptGroups = new Hashtable();
    /**
     * Flip flags of the last parsed frame set; each parseFrames call overwrites it.
     */
    private int frameFlags = 3;

    /**
     * Five animation slots: the playing animation array, its frame index, time spent in that
     * frame, and whether a non-looping animation has ended.
     */
    private final int[][] slotAnim = new int[5][];
    private final int[] slotFrame = new int[5], slotTime = new int[5];
    private final boolean[] slotDone = new boolean[5];

    private String[] texts;
    private SpriteFrame[] font;
    private SpriteFrame[] heightFont;
    private int fontHeight;
    /**
     * Saved clip rectangles for pushClip, at most eight deep; run resets clipDepth every frame.
     */
    private final int[][] clipStack = new int[8][];
    private int clipDepth;

    public BaseCanvas(MIDlet m) {
        midlet = m;
        setFullScreenMode(true);
        // The back buffer is fixed at 240x320 whatever the screen size; run and popClip use the
        // same bounds.
        buffer = Image.createImage(240, 320);
        bufferGraphics = buffer.getGraphics();
    }

    // ---- life cycle and loop ----

    public void showNotify() {
        // The first show starts the loop thread; later shows only resume after a hide.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        } else if (hidden) {
            hidden = false;
            events.addElement(new Integer(2));
            events.addElement(new Integer(5));
            // Restarting the clock keeps the hidden time out of the next tick's elapsed time.
            lastTime = System.currentTimeMillis();
        }
    }

    public void hideNotify() {
        // Only the first hide after a show posts event 1, so repeated calls queue no duplicates.
        if (!hidden) {
            hidden = true;
            events.addElement(new Integer(1));
        }
    }

    public synchronized void shutdown(int code) {
        // A second call returns at once, so the sound player is shut down only once; the loop ends
        // at its next check of closed.
        if (closed) {
            return;
        }
        closed = true;
        if (soundPlayer != null) {
            soundPlayer.shutdown();
        }
        // Only code 3 tells the MIDlet it is destroyed; other codes just end the loop and sound.
        if (code == 3) {
            midlet.notifyDestroyed();
        }
    }

    public void handleEvent(int type) {
        // Event 1, posted by hideNotify, calls stop(0) on the sound player when there is one.
        if (type == 1 && soundPlayer != null) {
            soundPlayer.stop(0);
        }
    }

    public abstract void tick();

    public abstract void render(Graphics g);

    public abstract void setClip(int x, int y, int clipX, int tileW, int tileH, int width, int height);

    public abstract void setMap(int cols, int rows);

    public abstract void paintTile(int col, int row, int tile);

    public void applyOption(int option) {
    }

    public void setOption(int option) {
    }

    public void run() {
        // Event 0 is delivered once, before any queued event or frame.
        handleEvent(0);
        lastTime = System.currentTimeMillis();
        while (!closed) {
            while (!events.isEmpty()) {
                Integer e = (Integer) events.elementAt(0);
                events.removeElementAt(0);
                handleEvent(e.intValue());
            }
            long now = System.currentTimeMillis();
            // While paused or hidden the clock is kept current and the thread checks every 50 ms,
            // so resuming gives no large time step.
            if (!running || hidden) {
                lastTime = now;
                sleep(50);
                continue;
            }
            // Clamped to 0..maxDelta: with the default, a 1500 ms stall gives 1000, and a clock
            // that goes back gives 0.
            elapsed = (int) Math.max(0, Math.min(now - lastTime, maxDelta));
            lastTime = now;
            tick();
            // tick may call shutdown; breaking here skips rendering after that.
            if (closed) {
                break;
            }
            if (soundPlayer != null) {
                soundPlayer.run();
            }
            // The pending flag is consumed once per frame, so needsFullRedraw is true only for the
            // frame after requestRepaint.
            fullRedraw = repaintPending;
            repaintPending = false;
            Graphics g = bufferGraphics;
            // Undoes any translation and clip left by the previous render, so each frame starts at
            // the buffer origin with the whole buffer drawable.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, 240, 320);
            clipDepth = 0;
            render(g);
            repaint();
            // Waits for the pending paint, so the buffer is copied to the screen before the next
            // render writes to it.
            serviceRepaints();
            // Sleeps what is left of the frame period, at least 1 ms: a 30 ms frame at the default
            // 50 ms sleeps 20, a 70 ms frame sleeps 1.
            sleep(Math.max(1, framePeriod - (int) (System.currentTimeMillis() - now)));
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void setFrameRate(int fps) {
        // fps must be positive; 20 gives 50 ms, 30 gives 33 ms by integer division.
        framePeriod = 1000 / fps;
    }

    public void setMaxDelta(int ms) {
        maxDelta = ms;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int elapsedTime() {
        return elapsed;
    }

    // ---- input ----

    static int keyId(int keyCode, int gameAction) {
        // Number keys map to ids 16..25, e.g. key 5 to 21; the star key, pound key and the listed
        // negative codes map to fixed ids. Every id stays below 30, so 1 << id fits an int.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 16 + keyCode - KEY_NUM0;
        }
        switch (keyCode) {
        case KEY_STAR:
            return 10;
        case KEY_POUND:
            return 3;
        case -6:
        case -21:
            return 27;
        case -7:
        case -22:
            return 29;
        case -8:
            return 4;
        }
        // Other keys fall back to their game action, used as the id itself; anything else gives
        // -1, which keyBit turns into no bit.
        switch (gameAction) {
        case UP:
        case DOWN:
        case LEFT:
        case RIGHT:
        case FIRE:
            return gameAction;
        }
        return -1;
    }

    private int keyBit(int keyCode) {
        int action = 0;
        try {
            // getGameAction throws for a code that is not a key; the action then stays 0.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        int id = keyId(keyCode, action);
        return id < 0 ? 0 : 1 << id;
    }

    protected synchronized void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        // latched keeps the press visible to the next poll even if the key is released before it.
        held |= bit;
        latched |= bit;
        edge |= bit;
    }

    protected synchronized void keyReleased(int keyCode) {
        // Release clears only held; latched and edge are cleared by pollInput.
        held &= ~keyBit(keyCode);
    }

    public synchronized void pollInput() {
        // Snapshot taken once per frame and synchronized with the key callbacks: a key pressed and
        // released between two polls still shows as down in current, and as an edge in
        // currentEdge, for one frame.
        current = held | latched;
        currentEdge = edge;
        latched = 0;
        edge = 0;
    }

    public int readKeys() {
        return current;
    }

    public int readKeyState() {
        return currentEdge;
    }

    /**
     * id is a keyId value, e.g. 21 for key 5.
     */
    public boolean isKeyDown(byte id) {
        return (current & 1 << id) != 0;
    }

    public boolean wasPressed(byte id) {
        return (currentEdge & 1 << id) != 0;
    }

    // ---- redraw ----

    public void requestRepaint() {
        repaintPending = true;
    }

    public boolean needsFullRedraw() {
        return fullRedraw;
    }

    public void onStateChanged() {
    }

    // ---- resources: id = package << 10 | entry, one jar entry per id ----

    public byte[] loadBytes(int id) {
        // id 2053 (2 << 10 | 5) reads /res/2/5.
        byte[] data = readFile("/res/" + (id >> 10) + "/" + (id & 1023));
        // Only data longer than 4 bytes is classified; the first two bytes choose type 1, 3 or 2,
        // anything else 0.
        if (data != null && data.length > 4) {
            resourceTypes[id & 1023] = (byte) (data[0] == 'M' && data[1] == 'T' ? 0
                    : data[0] == 'R' && data[1] == 'I' ? 1
                    : data[0] == '#' && data[1] == '!' ? 3
                    : data[0] == 'I' && data[1] == 'D' || (data[0] & 0xFF) == 0xFF ? 2 : 0);
        }
        return data;
    }

    private byte[] readFile(String name) {
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads in 4 KB chunks until read returns 0 or -1.
            for (int n; (n = in.read(b)) > 0;) {
                out.write(b, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Big-endian unsigned 16-bit value: bytes 0x01 0x2C give 300.
     */
    private static int u16(byte[] d, int o) {
        return (d[o] & 0xFF) << 8 | d[o + 1] & 0xFF;
    }

    public Image getImage(int id) {
        Integer key = new Integer(id);
        Image img = (Image) images.get(key);
        // Decoded images are cached by id until releaseCache; a missing resource returns null and
        // is not cached.
        if (img == null) {
            byte[] data = loadBytes(id);
            if (data == null) {
                return null;
            }
            img = Image.createImage(data, 0, data.length);
            images.put(key, img);
        }
        return img;
    }

    public void loadPackage(int id) {
        byte[] d = loadBytes(id);
        // Header: columns, rows, tile width, tile height; the subclass gets the map size in
        // pixels, e.g. 3 x 2 tiles of 16 x 16 give 48 x 32.
        int cols = u16(d, 0), rows = u16(d, 2);
        setClip(0, 0, 0, u16(d, 4), u16(d, 6), cols * u16(d, 4), rows * u16(d, 6));
        setMap(cols, rows);
        // Tile values follow row by row from byte 8, two bytes each, so tile (1, 1) of a 3-column
        // map is at 8 + (1*3 + 1)*2 = 16; zero tiles are not painted.
        for (int r = 0, o = 8; r < rows; r++) {
            for (int c = 0; c < cols; c++, o += 2) {
                int v = u16(d, o);
                if (v != 0) {
                    paintTile(c, r, v);
                }
            }
        }
    }

    public void finishLoading(DataInputStream in) {
        // Only asks for garbage collection; the stream is not read.
        System.gc();
    }

    public void releaseCache() {
        // Clears both caches, then restores the groups kept with markGroup so they need no reload.
        images.clear();
        groups.clear();
        for (java.util.Enumeration e = keptGroups.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            groups.put(key, keptGroups.get(key));
        }
    }

    public void loadAudio(int id) {
    }

    public void syncSettings(boolean store) {
    }

    public boolean saveRecord(int recId, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("GNG", true);
            // Record ids start at 1; missing lower records are filled with copies of data first,
            // e.g. an empty store and recId 3 add three records, then record 3 is overwritten.
            while (rs.getNumRecords() < recId) {
                rs.addRecord(data, 0, data.length);
            }
            rs.setRecord(recId, data, 0, data.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            // On failure the store is closed if it was opened, and false is returned.
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception closed) {
                }
            }
            return false;
        }
    }

    public byte[] loadRecord(int recId) {
        try {
            RecordStore rs = RecordStore.openRecordStore("GNG", true);
            // A record id beyond the store's count gives null instead of an exception.
            byte[] data = rs.getNumRecords() >= recId ? rs.getRecord(recId) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- frame sets: u16 image id, u16 flip flags, u16 count, count x 10 s16 ----

    public SpriteFrame[] loadSprites(int id) {
        byte[] d = loadBytes(id);
        // The table's first u16 is the id of the image its frames draw from.
        return parseFrames(d, getImage(u16(d, 0)));
    }

    public SpriteFrame[] loadSpriteSet(int id, byte[] table) {
        // Frames come from the given table, the image from the first u16 of resource id.
        return parseFrames(table, getImage(u16(loadBytes(id), 0)));
    }

    private SpriteFrame[] parseFrames(byte[] d, Image img) {
        // Frame i's ten values start at byte 6 + 20*i.
        frameFlags = u16(d, 2);
        SpriteFrame[] frames = new SpriteFrame[u16(d, 4)];
        short[] v = new short[10];
        for (int i = 0, o = 6; i < frames.length; i++) {
            for (int k = 0; k < 10; k++, o += 2) {
                // The cast to short makes each value signed, so 0xFFFF reads as -1.
                v[k] = (short) u16(d, o);
            }
            frames[i] = new SpriteFrame(img);
            frames[i].load(v);
        }
        return frames;
    }

    public int getFrameFlags() {
        return frameFlags;
    }

    // ---- groups: u8 count, per animation u8 loop, u8 n, n x (u8 frame, u16 ms, s8 dx, s8 dy) ----

    public void loadGroup(int id) {
        Integer key = new Integer(id);
        // A group is parsed once and then served from the cache until releaseCache drops it.
        if (groups.get(key) != null) {
            return;
        }
        byte[] d = loadBytes(id);
        // Each animation becomes an int array: loop flag, frame count n, then four ints per frame
        // (frame index, duration in ms, dx, dy), so n = 2 gives length 10.
        int[][] anims = new int[d[0] & 0xFF][];
        for (int a = 0, o = 1; a < anims.length; a++) {
            int n = d[o + 1] & 0xFF;
            int[] anim = anims[a] = new int[2 + n * 4];
            anim[0] = d[o];
            anim[1] = n;
            o += 2;
            for (int f = 0; f < n; f++, o += 5) {
                anim[2 + f * 4] = d[o] & 0xFF;
                anim[3 + f * 4] = u16(d, o + 1);
                // dx and dy keep the byte's sign, -128..127 pixels per frame step.
                anim[4 + f * 4] = d[o + 3];
                anim[5 + f * 4] = d[o + 4];
            }
        }
        groups.put(key, anims);
    }

    public void markGroup(int id, boolean keep) {
        Integer key = new Integer(id);
        // Only a loaded group can be kept; keep false, or an unloaded group, removes the id from
        // the kept set.
        if (keep && groups.get(key) != null) {
            keptGroups.put(key, groups.get(key));
        } else {
            keptGroups.remove(key);
        }
    }

    public void setAnimation(int slot, int group, int anim) {
        loadGroup(group);
        // slot must be 0..4; the slot restarts at frame 0 with no time spent.
        slotAnim[slot] = ((int[][]) groups.get(new Integer(group)))[anim];
        slotFrame[slot] = 0;
        slotTime[slot] = 0;
        slotDone[slot] = false;
    }

    public boolean updateAnimation(int slot, int dt) {
        int[] anim = slotAnim[slot];
        stepX = 0;
        stepY = 0;
        // An unset or empty slot reports false and no movement.
        if (anim == null || anim[1] == 0) {
            return false;
        }
        slotTime[slot] += dt;
        int f = slotFrame[slot];
        // Advances as many frames as the time covers and carries the remainder; a duration of 0
        // holds the frame forever. With two looping 100 ms frames, dt 250 steps to frame 1, wraps
        // to 0 and leaves 50 ms.
        while (!slotDone[slot] && anim[3 + f * 4] > 0 && slotTime[slot] >= anim[3 + f * 4]) {
            slotTime[slot] -= anim[3 + f * 4];
            if (f + 1 < anim[1]) {
                f++;
            } else if (anim[0] != 0) {
                f = 0;
            } else {
                slotDone[slot] = true;
                break;
            }
            // Movement is summed for each frame entered, so stepX and stepY hold only the slot
            // just updated.
            stepX += anim[4 + f * 4];
            stepY += anim[5 + f * 4];
        }
        slotFrame[slot] = f;
        return !slotDone[slot];
    }

    private SpriteFrame slotFrame(SpriteFrame[] frames, int slot) {
        int[] anim = slotAnim[slot];
        if (anim == null || anim[1] == 0) {
            return null;
        }
        // A frame index beyond the given frames gives null, so nothing is drawn.
        int i = anim[2 + slotFrame[slot] * 4];
        return i < frames.length ? frames[i] : null;
    }

    public void drawAnimation(Graphics g, SpriteFrame[] frames, int slot, int x, int y, int flags) {
        SpriteFrame f = slotFrame(frames, slot);
        if (f != null) {
            f.draw(g, x, y, flags);
        }
    }

    public void getAnimationBounds(SpriteFrame[] frames, int slot, int x, int y, int flags, int[] out) {
        SpriteFrame f = slotFrame(frames, slot);
        // Without a frame the box is empty at the given point.
        if (f == null) {
            out[0] = x;
            out[1] = y;
            out[2] = 0;
            out[3] = 0;
            return;
        }
        // Bit 2 of flags mirrors horizontally and bit 1 vertically: originX -4, width 16 at x 100
        // gives 96 unmirrored and 88 mirrored.
        out[0] = x + ((flags & 2) == 0 ? f.originX : -(f.originX + f.width));
        out[1] = y + ((flags & 1) == 0 ? f.originY : -(f.originY + f.height));
        out[2] = f.width;
        out[3] = f.height;
    }

    public void drawFrame(Graphics g, SpriteFrame[] frames, int group, int frame, int x, int y, int flags) {
        if (frame >= 0 && frame < frames.length) {
            frames[frame].draw(g, x, y, flags);
        }
    }

    // ---- texts and bitmap fonts: glyph frame i is character 32 + i ----

    public String getText(int id) {
        if (texts == null) {
            // The array is created before reading, so a failed read is not retried and every id
            // then gives an empty string.
            texts = new String[128];
            byte[] d = readFile("/res/texts.txt");
            try {
                String all = new String(d, "UTF-8");
                // Each line of texts.txt is one id, up to 128; a trailing newline leaves start at
                // the end and yields one last empty line.
                for (int i = 0, start = 0; i < texts.length && start <= all.length(); i++) {
                    int end = all.indexOf('\n', start);
                    if (end < 0) {
                        end = all.length();
                    }
                    texts[i] = all.substring(start, end);
                    start = end + 1;
                }
            } catch (Exception e) {
            }
        }
        // Ids out of range or past the last line give an empty string, never null.
        return id >= 0 && id < texts.length && texts[id] != null ? texts[id] : "";
    }

    public void setFont(SpriteFrame[] font) {
        this.font = font;
    }

    public int getFontHeight() {
        if (font == null) {
            return Font.getDefaultFont().getHeight();
        }
        // The height is cached for the font array last measured: the tallest glyph, at least 1.
        if (font != heightFont) {
            heightFont = font;
            fontHeight = 1;
            for (int i = 0; i < font.length; i++) {
                fontHeight = Math.max(fontHeight, font[i].height);
            }
        }
        return fontHeight;
    }

    public int charWidth(char c) {
        if (font == null) {
            return Font.getDefaultFont().charWidth(c);
        }
        // 'A' (65) uses frame 33; characters without a glyph count as 0 wide.
        int i = c - 32;
        return i >= 0 && i < font.length ? font[i].width : 0;
    }

    public int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        // Only HCENTER, RIGHT and BOTTOM shift the position; any other anchor draws from the
        // top-left.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(s) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(s);
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= getFontHeight();
        }
        if (font == null) {
            g.setFont(Font.getDefaultFont());
            // Drawn top-left because the anchor was already applied above.
            g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i) - 32;
            // Characters without a glyph are skipped and do not advance x.
            if (c >= 0 && c < font.length) {
                font[c].draw(g, x, y, 0);
                x += font[c].width;
            }
        }
    }

    // ---- drawing helpers ----

    public void pushClip(Graphics g, int x, int y, int w, int h) {
        // Beyond eight levels the old clip is not saved, though the new one is still set.
        if (clipDepth < clipStack.length) {
            clipStack[clipDepth++] = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        }
        g.setClip(x, y, w, h);
    }

    public void popClip(Graphics g) {
        if (clipDepth > 0) {
            int[] c = clipStack[--clipDepth];
            g.setClip(c[0], c[1], c[2], c[3]);
        } else {
            g.setClip(0, 0, 240, 320);
        }
    }

    public void fillGradient(Graphics g, int x, int y, int w, int h, int top, int bottom) {
        for (int i = 0; i < h; i++) {
            // Each row blends the two 0xRRGGBB colours linearly: red 0xFF0000 to blue 0x0000FF
            // over h = 4 gives row 1 red 191 and blue 63; the last row stops one step short of
            // bottom, and h of 0 draws nothing.
            int r = ((top >> 16 & 0xFF) * (h - i) + (bottom >> 16 & 0xFF) * i) / h;
            int gr = ((top >> 8 & 0xFF) * (h - i) + (bottom >> 8 & 0xFF) * i) / h;
            int b = ((top & 0xFF) * (h - i) + (bottom & 0xFF) * i) / h;
            g.setColor(r, gr, b);
            g.fillRect(x, y + i, w, 1);
        }
    }

    public static void drawRegion(Image src, int sx, int sy, int w, int h, Graphics g, int dx, int dy) {
        // Copies the w x h area at (sx, sy) of src to (dx, dy) by clipping to the target and
        // offsetting the whole image, then restores the previous clip.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(dx, dy, w, h);
        g.drawImage(src, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }
}
