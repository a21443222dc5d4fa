/*
 * Drives a running game through Phone, which presses keys, waits for states and reads or writes
 * game fields by name. The tests check the Options page (state 10), the Controls page (state 11)
 * and the save-changes question (state 12), and that choices are written to the stored record.
 * Each test starts its own Phone at the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Options, key configuration and their saving. */
public class SettingsTest {
    private Phone p;

    /**
     * Stops the phone even when a test fails, so that the next test starts clean.
     */
    @After
    public void stop() throws Exception {
        if (p != null) {
            p.stop();
        }
    }

    private byte[] options() {
        // Row 2 of the defaults holds the five options. Index 2 is sound (1 on, 3 as reset by
        // RSK), and index 4 is difficulty, with a default of 1.
        return ((byte[][]) p.get("SaveData.defaults"))[2];
    }

    private byte[] keys() {
        return ((byte[][]) p.get("SaveData.templates"))[2];
    }

    /**
     * From the main menu, 2 Right presses reach Options and 3 reach Controls.
     */
    private void open(int rightPresses, int state) throws Exception {
        for (int i = 0; i < rightPresses; i++) {
            p.press(Phone.RIGHT);
        }
        p.press(Phone.FIRE);
        p.waitState(state);
    }

    /** Leaves a changed page with Back and answers the save-changes question (Yes or No). */
    private void leave(boolean keep) throws Exception {
        p.press(Phone.LSK);
        p.waitState(12);
        // The cursor starts on Yes, so one Down selects No.
        assertEquals(0, p.getInt("BaseScreen.confirmCursor"));
        if (!keep) {
            p.press(Phone.DOWN);
        }
        p.press(Phone.FIRE);
        p.waitState(1);
    }

    /** Sound row On/Off; No restores, Yes keeps and saves; RSK restores defaults. */
    @Test
    public void optionsChangeConfirmAndRestoreDefaults() throws Exception {
        p = Phone.atMainMenu();
        open(2, 10);
        p.press(Phone.DOWN);
        // Key presses are handled asynchronously, so the test waits for the field to change.
        p.waitFor("the sound row", () -> p.getInt("GameCanvas.instance.currentScene.menuCursor") == 1);
        p.press(Phone.RIGHT);
        p.waitFor("sound on", () -> options()[2] == 1);
        leave(false);
        assertEquals(3, options()[2]);
        open(2, 10);
        // The page reopens with the cursor still on the sound row, so Right changes sound at once.
        p.press(Phone.RIGHT);
        p.waitFor("sound on", () -> options()[2] == 1);
        leave(true);
        assertEquals(1, options()[2]);
        // The options are stored from record byte 18, so sound is at byte 20.
        assertEquals(1, p.record()[18 + 2]);
        open(2, 10);
        // From row 1, Up twice wraps past row 0 to the difficulty row, row 4.
        p.press(Phone.UP);
        p.press(Phone.UP);
        p.press(Phone.RIGHT);
        p.waitFor("difficulty hard", () -> options()[4] == 2);
        p.press(Phone.RSK);
        p.waitFor("defaults", () -> Arrays.equals(new byte[] {0, 1, 3, 0, 1}, options()));
        leave(true);
        assertArrayEquals(new byte[] {0, 1, 3, 0, 1}, Arrays.copyOfRange(p.record(), 18, 23));
    }

    /** A new action for the Up key changes the action masks and is saved; RSK restores. */
    @Test
    public void controlsRemapTheActionMasks() throws Exception {
        p = Phone.atMainMenu();
        // Bit 1 is the Up key's id.
        int up = 1 << 1;
        assertNotEquals(0, p.getInt("BaseScreen.effectMaskF") & up);
        open(3, 11);
        p.press(Phone.RIGHT);
        // One Right moves Up's action from 10 to 11, which the key configuration treats as
        // down+fire.
        p.waitFor("Up = down+fire", () -> keys()[1] == 11);
        leave(true);
        assertEquals(0, p.getInt("BaseScreen.effectMaskF") & up);
        assertNotEquals(0, p.getInt("BaseScreen.effectMaskG") & up);
        // Key configuration entry 1 (Up) is stored at record byte 1.
        assertEquals(11, p.record()[1]);
        open(3, 11);
        p.press(Phone.RSK);
        p.waitFor("default keys", () -> keys()[1] == 10);
        leave(true);
        assertNotEquals(0, p.getInt("BaseScreen.effectMaskF") & up);
        assertEquals(0, p.getInt("BaseScreen.effectMaskG") & up);
    }

    /** Settings and high scores come back from record 1 after a restart. */
    @Test
    public void settingsAndHighScoresSurviveARestart() throws Exception {
        p = Phone.atMainMenu();
        assertEquals(60, p.record().length);
        p.set("SaveData.lastScore", 25000);
        // Inserts the score directly, with no game played, so the table becomes 30000, 25000,
        // 20000 and so on.
        p.call("SaveData", "insertHighScore");
        open(2, 10);
        p.press(Phone.UP);
        p.press(Phone.RIGHT);
        p.waitFor("difficulty hard", () -> options()[4] == 2);
        leave(true);
        // The restart reads everything back from the stored record.
        p = p.restart();
        p.waitState(19);
        assertEquals(2, options()[4]);
        assertArrayEquals(new int[] {30000, 25000, 20000, 10000, 7000, 6000}, (int[]) p.get("SaveData.highScores"));
    }
}
