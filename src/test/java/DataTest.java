/*
 * Checks the game's save record, its text lookup and its sprite data on a freshly booted game.
 * Each test boots a new game on an empty memory record store through Phone and stops it
 * afterwards; all state is read, set and called by reflection on the game's own classes. The
 * round-trip test fills static fields, writes record 1 and checks fixed byte offsets. It then
 * zeroes the fields and reloads them from that record. The other tests check texts by id, and that
 * frame sets and animation groups fit their images and frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The save record and the resource readers, on a booted game and the shipped data. */
public class DataTest {
    /**
     * Booted to the "Enable sound?" page (state 19) before each test and stopped after it, so no
     * test sees another's statics or record.
     */
    private Phone p;

    @Before
    public void boot() throws Exception {
        p = Phone.booted();
    }

    @After
    public void stop() throws Exception {
        p.stop();
    }

    /**
     * Reads a big-endian 32-bit int. Masking each byte with 0xFF stops sign extension, so bytes 00
     * 01 86 9F give 99999.
     */
    private static int int32(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
    }

    /** Pack into record 1 through saveRecord, then read it back through loadRecord. */
    @Test
    public void saveRecordRoundTrip() throws Exception {
        ((byte[][]) p.get("SaveData.templates"))[2][5] = 7;
        ((byte[][]) p.get("SaveData.defaults"))[2][4] = 2;
        ((int[]) p.get("SaveData.highScores"))[0] = 99999;
        ((int[]) p.get("SaveData.difficulties"))[0] = 2;
        // Paired by index with values; the last six expected bytes at 49..54 are these values in
        // order, and the score is checked at 55.
        String[] game = {"SaveData.loop", "SaveData.stage", "SaveData.mission", "Player2.form",
                "Player2.mode", "SaveData.lives", "SaveData.totalScore"};
        int[] values = {1, 3, 2, 1, 4, 5, 1234567};
        for (int i = 0; i < game.length; i++) {
            p.set(game[i], values[i]);
        }
        p.call("SaveData", "updateProgress");
        p.call("SaveData", "saveSettings", 1);
        p.call("SaveData", "saveIfReady");

        byte[] r = p.record();
        // Layout as checked here: 60 bytes, high scores as six 4-byte ints from 23 (23..46), game
        // state at 47..54, total score at 55..58, progress at 59.
        assertEquals(60, r.length);
        assertEquals(7, r[5]);
        assertEquals(2, r[22]);
        assertEquals(99999, int32(r, 23));
        assertArrayEquals(new byte[] {1, 2, 1, 3, 2, 1, 4, 5}, Arrays.copyOfRange(r, 47, 55));
        assertEquals(1234567, int32(r, 55));
        // 1 << 3 | 3 = 11, loop in the upper bits and stage in the low three; the same 11 must
        // come back as bestProgress.
        assertEquals(1 << 3 | 3, r[59]);

        // Fresh zeroed arrays replace the in-memory state, so the asserts below pass only if
        // loadRecords refills them from the record.
        p.set("SaveData.saveBuffer", new byte[60]);
        p.set("SaveData.templates", new byte[3][18]);
        p.set("SaveData.highScores", new int[6]);
        for (String f : game) {
            p.set(f, 0);
        }
        p.set("SaveData.bestProgress", 0);
        p.call("SaveData", "loadRecords");
        assertEquals(7, ((byte[][]) p.get("SaveData.templates"))[2][5]);
        assertEquals(2, ((byte[][]) p.get("SaveData.defaults"))[2][4]);
        assertEquals(99999, ((int[]) p.get("SaveData.highScores"))[0]);
        for (int i = 0; i < game.length; i++) {
            assertEquals(game[i], values[i], p.getInt(game[i]));
        }
        assertEquals(11, p.getInt("SaveData.bestProgress"));
        assertEquals(1, p.call("SaveData", "hasSave"));
    }

    /** getText: one line of texts.txt per id, "" (never null) for unused and unknown ids. */
    @Test
    public void textsById() throws Exception {
        Object canvas = p.get("GameCanvas.instance");
        assertEquals("Enable sound?", p.call(canvas, "getText", 126));
        assertEquals("Loading", p.call(canvas, "getText", 110));
        // Unused ids and out-of-range ids, including negative ones, must give "" rather than null
        // or an exception.
        for (int id : new int[] {0, 127, 1000, -1}) {
            assertEquals("", p.call(canvas, "getText", id));
        }
        // the texts on the way to the main menu
        int[] boot = {1, 2, 5, 7, 9, 17, 18, 92, 93, 94, 95, 96, 97, 110, 114, 115, 116, 117, 118, 119, 120, 121, 122};
        for (int id : boot) {
            String text = (String) p.call(canvas, "getText", id);
            // No carriage return may remain, so CRLF line endings in the file are stripped per
            // line.
            assertTrue("text " + id, text.length() > 0 && text.indexOf('\r') < 0);
        }
    }

    /** Frame sets and animation groups read at boot: frames inside their image, groups name existing frames. */
    @Test
    public void frameSetsAndGroupsFitTheirImages() throws Exception {
        String[] sets = {"BaseScreen.mainSprites", "BaseScreen.subSprites", "BaseScreen.lowerSprites",
                "BaseScreen.sprites", "BaseScreen.cursorSprites", "MainMenuScreen.sprites2"};
        // Minimum frame counts, paired by index with sets.
        int[] minimum = {95, 95, 95, 57, 4, 15};
        for (int s = 0; s < sets.length; s++) {
            Object[] frames = (Object[]) p.get(sets[s]);
            assertTrue(sets[s] + " has " + frames.length, frames.length >= minimum[s]);
            int height = 0;
            for (int i = 0; i < frames.length; i++) {
                Object f = frames[i];
                Image image = (Image) Phone.field(f.getClass(), "image").get(f);
                int x = (Short) Phone.field(f.getClass(), "anchorX").get(f);
                int y = (Short) Phone.field(f.getClass(), "anchorY").get(f);
                int w = (Short) Phone.field(f.getClass(), "width").get(f);
                int h = (Short) Phone.field(f.getClass(), "height").get(f);
                // Each frame's rectangle must lie wholly inside its source image.
                assertTrue(sets[s] + "[" + i + "]", x >= 0 && y >= 0 && w > 0 && h > 0
                        && x + w <= image.getWidth() && y + h <= image.getHeight());
                // Only the first three sets (s <= 2) are held to the 136 px limit.
                assertTrue(s > 2 || w <= 136); // glyphs: word wrap needs <= 136 px
                height = Math.max(height, h);
            }
            assertNotEquals(0, height);
        }
        Hashtable groups = (Hashtable) p.get("GameCanvas.instance.groups");
        checkGroup((int[][]) groups.get(0x2801), 2, ((Object[]) p.get("BaseScreen.sprites")).length);
        checkGroup((int[][]) groups.get(0x2802), 3, ((Object[]) p.get("MainMenuScreen.sprites2")).length);
    }

    /**
     * Each animation row holds its frame count at a[1], then four ints per frame from index 2. For
     * example, a[1] = 2 puts frame indexes at a[2] and a[6] and needs a[3] and a[7] above zero.
     */
    private static void checkGroup(int[][] anims, int count, int frames) {
        assertTrue(anims.length >= count);
        for (int[] a : anims) {
            assertTrue(a[1] > 0);
            for (int f = 0; f < a[1]; f++) {
                assertTrue(a[2 + f * 4] < frames);
                assertTrue(a[1] == 1 || a[3 + f * 4] > 0);
            }
        }
    }
}
