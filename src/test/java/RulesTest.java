/*
 * Checks game rules by calling static game code directly, with no running game: how key codes
 * become key ids, the action masks built from a key configuration, how a score enters the
 * six-entry high-score table, and how the actor lists stay linked. The tests change shared static
 * fields (SaveData.templates, SaveData.highScores, Actor2.enemies and the Actor tables). The first
 * two of these are put back in finally blocks so that other tests see the originals.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Rules computed without a running game: key ids, action masks, the high-score table, the actor lists. */
public class RulesTest {

    @Test
    public void keyCodesMapToKeyIds() {
        // Digit keys give 16 plus the digit whatever the game action, so KEY_NUM5 with FIRE gives
        // 21. Both left soft-key codes, -6 and -21, give 27, and both right ones, -7 and -22, give
        // 29. Unmapped codes give -1.
        int[][] cases = { // key code, game action, key id
                {Canvas.KEY_NUM0, 0, 16}, {Canvas.KEY_NUM5, Canvas.FIRE, 21}, {Canvas.KEY_NUM2, Canvas.UP, 18},
                {Canvas.KEY_NUM9, 0, 25}, {Canvas.KEY_STAR, 0, 10}, {Canvas.KEY_POUND, 0, 3},
                {-6, 0, 27}, {-21, 0, 27}, {-7, 0, 29}, {-22, 0, 29}, {-8, 0, 4},
                {-1, Canvas.UP, 1}, {-2, Canvas.DOWN, 6}, {-3, Canvas.LEFT, 2}, {-4, Canvas.RIGHT, 5},
                {-5, Canvas.FIRE, 8}, {-10, Canvas.GAME_A, -1}, {-50, 0, -1}};
        for (int[] c : cases) {
            assertEquals("key " + c[0], c[2], BaseCanvas.keyId(c[0], c[1]));
        }
    }

    @Test
    public void keyConfigurationGivesTheActionMasks() {
        byte[] saved = SaveData.templates[2];
        try {
            // Row 0 is cloned so that the edits below change only row 2 and leave the default row
            // as it was.
            SaveData.templates[2] = SaveData.templates[0].clone();
            BaseScreen.computeEffectMasks();
            // keypad order Up, Down, Left, Right, Fire, 1..9, *, 0, #
            assertEquals(0x40002, BaseScreen.effectMaskF); // up: Up, 2 (up+fire)
            // Each mask bit index is a key id from keyId. For example 0x1000040 sets bit 6 (Down)
            // and bit 24 (key 8).
            assertEquals(0x1000040, BaseScreen.effectMaskG); // down: Down, 8 (down+fire)
            assertEquals(0x100004, BaseScreen.effectMaskD); // left: Left, 4
            assertEquals(0x400020, BaseScreen.effectMaskE); // right: Right, 6
            assertEquals(0x1240142, BaseScreen.effectMaskA); // fire: Up, Down, Fire, 2, 5, 8
            assertEquals(0x22000000, BaseScreen.effectMaskB); // magic: 9 and always RSK
            assertEquals(0x10000, BaseScreen.effectMaskC); // jump: 0
            assertEquals(0x20000, BaseScreen.effectMaskH); // jump left: 1
            assertEquals(0x80000, BaseScreen.effectMaskI); // jump right: 3
            // Row indices follow the keypad order, with Up at 1. So 12 is key 7, 15 is * and 1 is
            // Up.
            SaveData.templates[2][12] = 1; // 7: up
            SaveData.templates[2][15] = 2; // *: down
            SaveData.templates[2][1] = 0; // Up: nothing
            BaseScreen.computeEffectMasks();
            // Key 7 now adds bit 23, and the Up bit 1 is gone, leaving bits 18 and 23.
            assertEquals(0x840000, BaseScreen.effectMaskF);
            assertEquals(0x1000440, BaseScreen.effectMaskG);
            // Up was an up+fire key, so clearing it also takes bit 1 out of the fire mask.
            assertEquals(0x1240140, BaseScreen.effectMaskA);
        } finally {
            SaveData.templates[2] = saved;
        }
    }

    /**
     * Resets the table before every call so that each case starts from the same six scores. It
     * expects newHighScore only when the score beats the lowest entry, 5000.
     */
    private static int[] insert(int score) {
        SaveData.highScores = new int[] {30000, 20000, 10000, 7000, 6000, 5000};
        SaveData.lastScore = score;
        SaveData.insertHighScore();
        assertEquals(score > 5000, SaveData.newHighScore);
        return SaveData.highScores;
    }

    @Test
    public void highScoreInsertKeepsSixSortedScores() {
        assertArrayEquals(new int[] {40000, 30000, 20000, 10000, 7000, 6000}, insert(40000));
        // A tie with 20000 keeps both entries, and the lowest score drops off the end.
        assertArrayEquals(new int[] {30000, 20000, 20000, 10000, 7000, 6000}, insert(20000));
        assertArrayEquals(new int[] {30000, 20000, 10000, 7000, 6500, 6000}, insert(6500));
        assertArrayEquals(new int[] {30000, 20000, 10000, 7000, 6000, 5500}, insert(5500));
        // A score equal to the lowest one does not enter the table.
        assertArrayEquals(new int[] {30000, 20000, 10000, 7000, 6000, 5000}, insert(5000));
        assertArrayEquals(new int[] {30000, 20000, 10000, 7000, 6000, 5000}, insert(0));
    }

    private static Actor2[] threeInDepthOrder() {
        Actor.stats = new short[1][8];
        Actor.dataA = new byte[1];
        Actor.dataB = new byte[][] {{1}};
        // Sets up static Actor tables just large enough for three Actor2 objects to be built.
        Actor2[] a = {new Actor2(0, 0, null), new Actor2(0, 0, null), new Actor2(0, 0, null)};
        for (int i = 0; i < 3; i++) {
            a[i].depth = i;
        }
        // With depths 0, 1 and 2, the list becomes a0, a1, a2 and insertSorted returns a0 as the
        // head.
        assertSame(a[0], a[2].insertSorted(a[1].insertSorted(a[0])));
        return a;
    }

    /** The draw list (MenuScene.paint) stays linked both ways when its middle actor is reset or unlinked. */
    @Test
    public void drawListClosesOverARemovedActor() {
        Actor2[] a = threeInDepthOrder();
        a[1].reset();
        assertSame(a[2], a[0].nextInList);
        assertSame(a[0], a[2].prevInList);
        // Builds a fresh list, because the reset above has already changed the links.
        a = threeInDepthOrder();
        a[1].unlink();
        assertSame(a[2], a[0].nextInList);
        assertSame(a[0], a[2].prevInList);
        assertNull(a[1].prevInList);
    }

    /** A chain (Serpent, Boss) spawned while every enemy slot is taken stops short. */
    @Test
    public void chainStopsWhenTheEnemySlotsAreFull() {
        Actor2 head = threeInDepthOrder()[0];
        Actor2[] saved = Actor2.enemies;
        try {
            // Every one of the 128 slots holds an actor, so there is no free slot for the chain to
            // use.
            Actor2.enemies = new Actor2[128];
            Arrays.fill(Actor2.enemies, head);
            head.resetChain();
            head.spawnChain(9, 13, new int[13]);
            assertNull(head.linkedTo);
        } finally {
            Actor2.enemies = saved;
        }
    }
}
