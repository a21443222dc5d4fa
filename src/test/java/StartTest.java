import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Starting a game from the Play page. */
public class StartTest {
    private Phone p;

    @After
    public void stop() throws Exception {
        if (p != null) {
            p.stop();
        }
    }

    /** The first items of the Play page (text ids: 98 Continue, 99 New game, 100 Stage n). */
    private short[] items(int count) {
        return Arrays.copyOf((short[]) p.get("MainMenuScreen.menuItems"), count);
    }

    /** New game (the only item) → stage map of stage 1 → Select loads it, the player at its start. */
    @Test
    public void newGameShowsTheMapThenLoadsStageOne() throws Exception {
        p = Phone.atMainMenu();
        p.press(Phone.FIRE);
        p.waitScene("MainMenuScreen", 2);
        // With no saved game and no progress, New game is the only item.
        assertEquals(1, p.getInt("MainMenuScreen.menuItemTotal"));
        assertArrayEquals(new short[] {99}, items(1));
        p.press(Phone.FIRE);
        p.waitScene("GameScreen", 2);
        assertEquals(0, p.getInt("SaveData.stage"));
        assertEquals(0, p.getInt("SaveData.mission"));
        assertEquals(4, p.getInt("SaveData.lives"));
        assertEquals(0, p.getInt("SaveData.totalScore"));
        // the new game is saved: a game exists, stage 0, mission 0, 4 lives, score 0
        assertArrayEquals(new byte[] {1, 1, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0}, Arrays.copyOfRange(p.record(), 47, 59));
        p.play();
        assertEquals(2, p.getInt("GameCanvas.instance.currentScene.menuType"));
        // The default difficulty starts the clock at 180 s (Easy gives 270).
        assertEquals(180, p.getInt("SaveData.timeLeft"));
        int[] at = p.stageOneMissions();
        assertEquals(at[0], p.playerX());
        // Only x must match exactly; y may lie up to 16 below the start y.
        assertTrue("y " + p.playerY(), p.playerY() >= at[1] && p.playerY() < at[1] + 16);
    }

    /** A game saved at checkpoint 1 (record 1 of an earlier session) continues there. */
    @Test
    public void continueResumesTheSavedStageAndCheckpoint() throws Exception {
        p = Phone.atMainMenu();
        byte[] r = p.record();
        // The last four bytes hold the score, high byte first: 0x04D2 = 1234.
        byte[] game = {1, 1, 0, 0, 1, 0, 0, 3, 0, 0, 0x04, (byte) 0xD2}; // mission 1, 3 lives, score 1234
        System.arraycopy(game, 0, r, 47, game.length);
        RecordStore rs = p.store.openRecordStore("GNG", false);
        // Written straight into record 1 of the store, then read back at boot after the restart.
        rs.setRecord(1, r, 0, r.length);
        rs.closeRecordStore();
        p = p.restart();
        p.waitState(19);
        // This Fire answers the start question; the next one opens the Play page.
        p.press(Phone.FIRE);
        p.waitState(1);
        p.press(Phone.FIRE);
        p.waitScene("MainMenuScreen", 2);
        assertArrayEquals(new short[] {98, 99}, items(2));
        p.press(Phone.FIRE);
        p.waitScene("GameScreen", 2);
        assertEquals(0, p.getInt("SaveData.stage"));
        assertEquals(1, p.getInt("SaveData.mission"));
        assertEquals(3, p.getInt("SaveData.lives"));
        assertEquals(1234, p.getInt("SaveData.totalScore"));
        p.play();
        assertEquals(p.stageOneMissions()[4], p.playerX());
    }

    /** Progress 4 lists Stage 1..5; progress 13 adds the second loop's Stage 1..6 (its last: the final stage). */
    @Test
    public void stageSelectListsFollowTheProgress() throws Exception {
        p = Phone.atMainMenu();
        p.set("SaveData.bestProgress", 4);
        p.press(Phone.FIRE);
        p.waitScene("MainMenuScreen", 2);
        assertEquals(7, p.getInt("MainMenuScreen.menuItemTotal"));
        assertArrayEquals(new short[] {98, 99, 100, 100, 100, 100, 100}, items(7));
        // The cursor starts on Continue; four Rights pass New game, Stage 1 and Stage 2 to reach
        // Stage 3.
        for (int i = 0; i < 4; i++) {
            p.press(Phone.RIGHT);
        }
        p.press(Phone.FIRE); // Stage 3
        p.waitScene("GameScreen", 2);
        // Stage 3 is index 2: stages and loops count from 0.
        assertEquals(2, p.getInt("SaveData.stage"));
        assertEquals(0, p.getInt("SaveData.loop"));
        assertEquals(0, p.getInt("Player2.mode"));

        p = p.restart();
        p.waitState(19);
        p.press(Phone.FIRE);
        p.waitState(1);
        p.set("SaveData.bestProgress", 13);
        p.press(Phone.FIRE);
        p.waitScene("MainMenuScreen", 2);
        assertEquals(13, p.getInt("MainMenuScreen.menuItemTotal"));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 1, 2, 3, 4, 5, 6},
                Arrays.copyOfRange((byte[]) p.get("MainMenuScreen.itemCounts"), 2, 13));
        // Left from the first item wraps to the last, the second loop's Stage 6.
        p.press(Phone.LEFT);
        p.press(Phone.FIRE); // second loop, Stage 6; the game saved by the first pick: overwrite it
        p.waitScene("MainMenuScreen", 18);
        p.press(Phone.UP);
        p.press(Phone.FIRE);
        p.waitScene("GameScreen", 2);
        assertEquals(5, p.getInt("SaveData.stage"));
        assertEquals(1, p.getInt("SaveData.loop"));
        assertEquals(6, p.getInt("Player2.mode"));
    }
}
