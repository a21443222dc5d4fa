import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Clearing stages: the stage-1 boss, the story after stage 5, the final stage and the ending. */
public class ClearTest {
    private Phone p;

    @Before
    public void toTheStageMap() throws Exception {
        p = Phone.atMainMenu();
        p.newGame();
    }

    @After
    public void stop() throws Exception {
        p.stop();
    }

    /**
     * Polls until the actor is in the table and its spareB step has reached the given one.
     */
    private void waitForActor(String table, int id, int spareB) {
        p.waitFor("actor " + id + " at step " + spareB, () -> {
            Object a = p.actor(table, id);
            return a != null && Phone.intOf(a, "spareB") >= spareB;
        });
    }

    /** Select completes the page being typed; the next page follows 2 s later. */
    private void skipUntil(BooleanSupplier condition) throws Exception {
        // Presses Select until the condition holds, failing after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean();) {
            assertTrue("still typing", System.currentTimeMillis() < end);
            p.press(Phone.FIRE);
        }
    }

    private static void setHp(Object actor, int hp) throws Exception {
        Phone.field(actor.getClass(), "hp").set(actor, hp);
    }

    private String text(int id) throws Exception {
        return ((String) p.call(p.get("GameCanvas.instance"), "getText", id)).toUpperCase();
    }

    private void expectPage(int textId) throws Exception {
        String first = ((String[]) p.get("BaseScreen.wrappedLines"))[0];
        assertNotNull(first);
        // Only the trimmed first wrapped line is checked, against the start of the text in upper
        // case.
        assertTrue(first + " in text " + textId, text(textId).startsWith(first.trim()));
    }

    /** The boss drops, its head (shortcut: 1 hp) is hit, all five parts fall, key 140 lands, walking into it
     * gives 5000 and the player walks out to the map of stage 2. */
    @Test
    public void stageOneBossKeyAndWalkOut() throws Exception {
        p.play();
        // Positions are fixed point with 8 fraction bits: 3830 << 8 is x 3830 px.
        p.set("Player2.mainPlayer.x", 3830 << 8); // past checkpoint 2, near the boss
        waitForActor("Actor2.enemies", 25, 4);
        assertEquals(2, p.getInt("SaveData.mission"));
        for (int id = 20; id <= 24; id++) {
            assertNotNull("part " + id, p.actor("Actor2.enemies", id));
        }
        Object head = p.actor("Actor2.enemies", 20);
        setHp(head, 1);
        // Keeps moving under the head and firing until the stage state leaves 1, failing after 8
        // s.
        for (long end = System.currentTimeMillis() + 8000; p.getInt("SaveData.state") == 1;) {
            assertTrue("the head is still alive", System.currentTimeMillis() < end);
            p.set("Player2.mainPlayer.x", Phone.intOf(head, "x"));
            p.press(Phone.UP); // fire upwards
        }
        assertEquals(2, p.getInt("SaveData.state"));
        // The defeat removes every part, the body 25 included.
        for (int id = 20; id <= 25; id++) {
            assertNull("part " + id, p.actor("Actor2.enemies", id));
        }
        waitForActor("ManagedSprite.pool", 140, 3);
        // Score is read just before touching the key, so the difference is the key's reward.
        int score = p.getInt("SaveData.totalScore");
        p.holdUntil(Phone.RIGHT, "the key", () -> p.getInt("SaveData.state") == 3);
        assertEquals(score + 5000, p.getInt("SaveData.totalScore"));
        p.waitScene("GameScreen", 2);
        assertEquals(1, p.getInt("SaveData.stage"));
        assertEquals(0, p.getInt("SaveData.mission"));
        assertEquals(1, p.record()[50]);
    }

    /** The stage-4 boss (shortcut: checkpoint 2, at its arena): a head of its chains (actor 51) that travels a
     * path backwards starts from the point next to the path's last one. */
    @Test
    public void stageFourBossTravelsItsPathBackwardsFromTheEnd() throws Exception {
        p.set("SaveData.stage", 3);
        p.set("SaveData.mission", 2);
        p.play();
        int[][] paths = (int[][]) p.get("CodeTables.curveTables");
        // Scans every 5 ms, for up to 45 s, for a head at step 4 or 5 going backwards
        // (pathDirection 1).
        for (long end = System.currentTimeMillis() + 45000;;) {
            assertTrue("no path travelled backwards", System.currentTimeMillis() < end);
            for (Object a : (Object[]) p.get("Actor2.enemies")) {
                if (a != null && Phone.intOf(a, "id") == 51 && (Phone.intOf(a, "spareB") == 4 || Phone.intOf(a, "spareB") == 5)
                        && Phone.intOf(a, "pathDirection") == 1) {
                    // Paths hold x,y pairs, so half the length is the point count; the target must
                    // be among the last four.
                    int points = paths[Phone.intOf(a, "pathIndex")].length / 2;
                    int target = Phone.intOf(a, "spareC");
                    assertTrue("point " + target + " of " + points, target >= points - 4);
                    return;
                }
            }
            Thread.sleep(5);
        }
    }

    /** Stage 5's worm (actor 62) wakes when the player is in its horizontal range, on the lower floor too. */
    @Test
    public void stageFiveWormWakesInItsRange() throws Exception {
        p.set("SaveData.stage", 4);
        p.set("SaveData.mission", 1);
        p.play();
        p.holdUntil(Phone.RIGHT, "the worm", () -> p.actor("Actor2.enemies", 62) != null);
        Object worm = p.actor("Actor2.enemies", 62);
        // The position is set again every 50 ms until the worm is engaged, failing after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !(Boolean) Phone.field(worm.getClass(), "engaged").get(worm);) {
            assertTrue("the worm sleeps", System.currentTimeMillis() < end);
            p.set("Player2.mainPlayer.x", 900 << 8);
            p.set("Player2.mainPlayer.y", 820 << 8); // on the floor at y 840, under the worm's ledge
            Thread.sleep(50);
        }
    }

    /** Stage 5 cleared in the first loop (shortcut: stage index 4 set, the key's beginStageClear called): texts 61
     * and 62, skipped with Select, then the second loop starts at stage 1. */
    @Test
    public void storyAfterStageFiveStartsTheSecondLoop() throws Exception {
        p.play();
        p.set("SaveData.stage", 4);
        // Calling beginStageClear directly skips playing stage 5 to its key.
        p.call(p.get("Player2.mainPlayer"), "beginStageClear");
        p.waitScene("GameScreen", 3);
        assertEquals(4, p.getInt("SaveData.bestProgress"));
        p.waitFor("typing", () -> ((String[]) p.get("BaseScreen.wrappedLines"))[0] != null);
        expectPage(61);
        skipUntil(() -> p.getInt("GameScreen.level") == 1);
        expectPage(62);
        skipUntil(() -> !p.scene().equals("GameScreen"));
        p.waitFor("the second loop", () -> p.scene().equals("MenuScene") && p.getInt("SaveData.state") == 1);
        assertEquals(1, p.getInt("SaveData.loop"));
        assertEquals(0, p.getInt("SaveData.stage"));
        assertEquals(0, p.getInt("SaveData.mission"));
        assertEquals(1, p.record()[49]);
        // The second loop puts the player at the first mission point of stage 1.
        assertEquals(p.stageOneMissions()[0], p.playerX());
    }

    /** The final stage (shortcut: stage index 5, weapon 6, second loop set on the map; Tile at 1 hp): Tile
     * beaten, the key in the corner ends it; ending roll (the figures meet, the drops rise), picture, final-score
     * page, main menu; progress 13 saved. */
    @Test
    public void finalStageEndingAndFinalScore() throws Exception {
        p.set("SaveData.stage", 5);
        p.set("Player2.mode", 6);
        p.set("SaveData.loop", 1);
        p.play();
        p.set("Player2.mainPlayer.x", 480 << 8); // past the bridge, near Tile
        p.holdUntil(Phone.RIGHT, "Tile wakes", () -> {
            Object tile = p.actor("Actor2.enemies", 66);
            return tile != null && Phone.intOf(tile, "spareB") >= 1;
        });
        // At step 2 the boss is collidable, so the shots fired below can hit it.
        waitForActor("Actor2.enemies", 66, 2);
        setHp(p.actor("Actor2.enemies", 66), 1);
        for (long end = System.currentTimeMillis() + 8000; p.getInt("SaveData.state") == 1;) {
            assertTrue("Tile is still alive", System.currentTimeMillis() < end);
            p.press(Phone.FIRE);
        }
        waitForActor("ManagedSprite.pool", 140, 3);
        p.set("Player2.mainPlayer.x", 20 << 8); // on the corner ledge, right of the key
        p.set("Player2.mainPlayer.y", 17 << 8);
        p.holdUntil(Phone.LEFT, "the key", () -> p.getInt("SaveData.state") == 3);
        // The game starts fresh, so the key's 5000 is the whole score.
        assertEquals(5000, p.getInt("SaveData.totalScore"));
        p.waitScene("GameScreen", 4);
        p.waitFor("typing", () -> ((String[]) p.get("BaseScreen.wrappedLines"))[0] != null);
        expectPage(63);
        p.waitFor("the figures meet, the single figure with the rising drops", () -> {
            if (p.getInt("GameScreen.stepPhase") != 2) {
                return false;
            }
            for (int[] drop : (int[][]) p.get("GameScreen.drops")) {
                if (drop[0] < 0 && drop[3] > 0) {
                    return true;
                }
            }
            return false;
        });
        p.set("GameScreen.level", 10); // shortcut: this text is the roll's last
        // screenState 5 is the final-score page; one more Select leaves for the main menu.
        skipUntil(() -> p.getInt("BaseScreen.screenState") == 5);
        p.press(Phone.FIRE);
        p.waitScene("MainMenuScreen", 0);
        assertEquals(5000, p.getInt("SaveData.lastScore"));
        byte[] r = p.record();
        // The record clears byte 47 and stores progress 13 in byte 59.
        assertEquals(0, r[47]);
        assertEquals(13, r[59]);
        p.press(Phone.FIRE);
        p.waitScene("MainMenuScreen", 1);
    }
}
