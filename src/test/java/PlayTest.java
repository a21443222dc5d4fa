import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Playing stage 1; each test starts in play at the stage start. */
public class PlayTest {
    private Phone p;

    @Before
    public void startStageOne() throws Exception {
        p = Phone.atMainMenu();
        p.newGame();
        p.play();
    }

    @After
    public void stop() throws Exception {
        p.stop();
    }

    /** Right walks, 0 jumps and lands, Fire throws a lance; a zombie of zone 0 comes up and dies: +score. */
    @Test
    public void walkJumpAndFireKillAZombie() throws Exception {
        int x0 = p.playerX(), floor = p.playerY();
        assertNotNull("a zombie of zone 0", p.actor("Actor2.enemies", 5));
        p.hold(Phone.RIGHT, 500);
        assertTrue("walked from " + x0 + " to " + p.playerX(), p.playerX() > x0 + 20);
        p.press('0');
        p.waitFor("airborne", () -> p.playerY() < floor - 8);
        // Landed once bit value 4 of stateFlags is clear and y is back within 2 px of the starting
        // floor.
        p.waitFor("landed", () -> (p.getInt("Player2.mainPlayer.stateFlags") & 4) == 0 && p.playerY() >= floor - 2);
        assertNull(p.actor("Effects.slots", 84));
        p.holdUntil(Phone.FIRE, "a lance", () -> p.actor("Effects.slots", 84) != null);
        // Both x values are raw fixed point, so this checks only that the lance is to the right of
        // the player.
        assertTrue(Phone.intOf(p.actor("Effects.slots", 84), "x") > p.getInt("Player2.mainPlayer.x"));
        // Keep firing for up to 8 s until the first kill scores; one zombie is worth 100.
        for (long end = System.currentTimeMillis() + 8000; p.getInt("SaveData.totalScore") == 0;) {
            assertTrue("no kill", System.currentTimeMillis() < end);
            p.press(Phone.FIRE);
        }
        assertEquals(100, p.getInt("SaveData.totalScore"));
    }

    /** Magic and items: the lance magic's last bolt (effect 92) falls onto the player and locks on at its
     * centre height; a rising item (ManagedSprite 142) at rest leaves the sprite pool once it is left of the camera's limit. */
    @Test
    public void magicBoltLocksOnAndItemsOutOfViewLeave() throws Exception {
        Object player = p.get("Player2.mainPlayer");
        // 108 px above the player, with the arguments Player2.tryMagic passes.
        p.call("Effects", "spawn", 92, player, p.playerX(), p.playerY() - 108, 4, 0); // as Player2.tryMagic
        p.waitFor("the bolt locked on", () -> {
            Object bolt = p.actor("Effects.slots", 92);
            return bolt != null && Phone.intOf(bolt, "spareB") == 2;
        });
        short[][] stats = (short[][]) p.get("Actor.stats");
        // Once locked on, the bolt sits offset px from prevY, half the difference of the two
        // stats[.][2] values: 32 and 16 give 8 px, which is 2048 in fixed point.
        int offset = (stats[Phone.intOf(player, "id")][2] - stats[92][2]) / 2;
        assertEquals(offset << 8, Phone.intOf(p.actor("Effects.slots", 92), "y") - Phone.intOf(player, "prevY"));

        int slot = (Integer) p.call("ManagedSprite", "spawnSprite", 6, 142, p.playerX() - 60, p.playerY(), 8, 0, 0x900000);
        Object item = ((Object[]) p.get("ManagedSprite.pool"))[slot];
        p.waitFor("the item at rest", () -> Phone.intOf(item, "spareB") == 1);
        // 40 px left of cameraMinX, in fixed point.
        Phone.field(item.getClass(), "x").set(item, (p.getInt("BaseScreen.viewState.cameraMinX") - 40) << 8); // left behind
        // The slot may be reused by another sprite, so identity is checked rather than null.
        p.waitFor("the item out of view to leave", () -> ((Object[]) p.get("ManagedSprite.pool"))[slot] != item);
    }

    /** Checkpoint 1 advances the mission and resets the clock; time out kills; retry there. */
    @Test
    public void checkpointThenTimeOutRetriesFromIt() throws Exception {
        int[] cp = p.stageOneMissions();
        // 120 px before checkpoint 1; a clock of 50 makes the reset to 180 visible.
        p.set("Player2.mainPlayer.x", (cp[2] - 120) << 8);
        p.set("SaveData.timeLeft", 50);
        p.holdUntil(Phone.RIGHT, "checkpoint 1", () -> p.getInt("SaveData.mission") == 1);
        assertTrue(p.playerX() >= cp[2]);
        assertEquals(180, p.getInt("SaveData.timeLeft"));
        p.set("SaveData.timeLeft", 2);
        p.waitFor("time out", () -> p.getInt("Player2.mainPlayer.hp") == 0);
        assertEquals(4, p.getInt("SaveData.state"));
        p.waitScene("GameScreen", 2);
        // The death costs one of the four lives; mission 1 is kept.
        assertEquals(3, p.getInt("SaveData.lives"));
        assertEquals(1, p.getInt("SaveData.mission"));
        p.play();
        // The retry starts at mission 1's start x, cp[4].
        assertEquals(cp[4], p.playerX());
        assertEquals(180, p.getInt("SaveData.timeLeft"));
        assertEquals(3, p.getInt("SaveData.lives"));
    }

    /** No lives left: game over with a new high score, the countdown, Select continues with new lives. */
    @Test
    public void gameOverEntersTheHighScoreAndContinues() throws Exception {
        p.set("SaveData.lives", 0);
        p.set("SaveData.totalScore", 12345);
        // No lives and one tick left: the time-out ends the game (GameScreen state 0).
        p.set("SaveData.timeLeft", 1);
        p.waitScene("GameScreen", 0);
        assertTrue((Boolean) p.get("SaveData.newHighScore"));
        assertEquals(12345, p.getInt("SaveData.lastScore"));
        // 12345 ranks third, and 5000 drops off the end.
        int[] table = {30000, 20000, 12345, 10000, 7000, 6000};
        assertArrayEquals(table, (int[]) p.get("SaveData.highScores"));
        byte[] r = p.record();
        for (int i = 0; i < 6; i++) {
            // Score i is a big-endian int at byte 23 + 4 * i.
            int saved = (r[23 + 4 * i] & 0xFF) << 24 | (r[24 + 4 * i] & 0xFF) << 16 | (r[25 + 4 * i] & 0xFF) << 8 | r[26 + 4 * i] & 0xFF;
            assertEquals(table[i], saved);
        }
        p.press(Phone.FIRE);
        p.waitScene("GameScreen", 1);
        // A count below 9 means the countdown is running before Select is pressed.
        p.waitFor("the countdown", () -> p.getInt("GameScreen.count") < 9);
        p.press(Phone.FIRE);
        p.waitScene("GameScreen", 2);
        assertEquals(4, p.getInt("SaveData.lives"));
        assertEquals(0, p.getInt("SaveData.totalScore"));
        p.play();
        // A continue restarts at mission 0's start x.
        assertEquals(p.stageOneMissions()[0], p.playerX());
    }

    /** Pause stops the clock; pause menu, Options and back; Quit asks, No stays, Yes saves and
     * leaves; New game then asks before overwriting that save. */
    @Test
    public void pauseMenuQuitAndOverwriteTheSave() throws Exception {
        p.set("SaveData.totalScore", 1234);
        p.press(Phone.LSK);
        p.waitScene("MenuScene", 1);
        assertTrue((Boolean) p.get("SpriteAnimator.paused"));
        int time = p.getInt("SaveData.timeLeft"), x = p.playerX();
        // Right held over several logic steps while paused must move neither the clock nor the
        // player.
        p.hold(Phone.RIGHT, 1300);
        assertEquals(time, p.getInt("SaveData.timeLeft"));
        assertEquals(x, p.playerX());
        p.press(Phone.FIRE);
        p.waitScene("MenuScene", 0);
        p.press(Phone.LSK);
        p.waitScene("MenuScene", 1);
        p.press(Phone.RSK);
        p.waitScene("MenuScene", 2);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        p.waitScene("MenuScene", 4); // Options
        p.press(Phone.LSK);
        p.waitScene("MenuScene", 2);
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        p.waitScene("MenuScene", 3); // "Quit to the main menu?", on No
        assertEquals(1, p.getInt("BaseScreen.confirmCursor"));
        p.press(Phone.FIRE);
        p.waitScene("MenuScene", 2);
        p.press(Phone.FIRE);
        p.waitScene("MenuScene", 3);
        p.press(Phone.UP);
        p.press(Phone.FIRE);
        p.waitScene("MainMenuScreen", 1);
        // Bytes 47 to 58 after quitting: lives 4 at byte 54 and the score 1234 = 0x04D2 in bytes
        // 55 to 58.
        assertArrayEquals(new byte[] {1, 1, 0, 0, 0, 0, 0, 4, 0, 0, 0x04, (byte) 0xD2}, Arrays.copyOfRange(p.record(), 47, 59));

        p.press(Phone.FIRE);
        p.waitScene("MainMenuScreen", 2);
        // With a save present, New game is the second item.
        p.press(Phone.RIGHT);
        p.press(Phone.FIRE); // New game over the saved one
        p.waitScene("MainMenuScreen", 18);
        assertEquals(1, p.getInt("BaseScreen.confirmCursor"));
        p.press(Phone.UP);
        p.press(Phone.FIRE);
        p.waitScene("GameScreen", 2);
        assertEquals(0, p.getInt("SaveData.totalScore"));
        // Confirming the overwrite writes the record at once with the score cleared.
        assertArrayEquals(new byte[] {1, 1, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0}, Arrays.copyOfRange(p.record(), 47, 59));
    }
}
