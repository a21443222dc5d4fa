/*
 * Boots the game in a headless emulator and drives its start-up and main menu through key presses,
 * as a player would. Each test waits on the screen state and the menu cursor, which it reads by
 * reflection. Every test creates its own Phone at the point it needs (fresh start, sound page or
 * main menu), and the After method stops it. Each wait gives up after ten seconds, or sooner if
 * the emulator logs a throwable.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Boot and the main menu, driven through the phone's keys. */
public class MenuTest {
    private Phone p;

    @After
    public void stop() throws Exception {
        // p stays null if a test fails before creating its Phone, so there is nothing to stop.
        if (p != null) {
            p.stop();
        }
    }

    /**
     * The highlighted item is element 0 of the current scene's cursor array.
     */
    private int item() {
        return ((int[]) p.get("GameCanvas.instance.currentScene.cursor"))[0];
    }

    private void expectItem(int index) {
        // Keys are handled on the game's own thread, so the cursor is polled rather than read
        // right after the press.
        p.waitFor("menu item " + index, () -> item() == index);
    }

    /**
     * Scans all 320 rows of the 240-wide buffer for one row where x = 22 and x = 217 are both
     * 0xFEFEFE, with the alpha byte masked off.
     */
    private boolean progressBarPainted() {
        int[] screen = p.screen();
        for (int y = 0; y < 320; y++) {
            if ((screen[y * 240 + 22] & 0xFFFFFF) == 0xFEFEFE && (screen[y * 240 + 217] & 0xFFFFFF) == 0xFEFEFE) {
                return true;
            }
        }
        return false;
    }

    /** The page below the flashing header and above the soft-key bar. */
    private static int[] text(int[] screen) {
        // Rows 40 to 299, that is indexes 9600 up to 72000.
        return Arrays.copyOfRange(screen, 40 * 240, 300 * 240);
    }

    /** Trial path, loading bar, splash, "Enable sound?" (sound off until answered), main menu. */
    @Test
    public void bootsThroughTrialLoadingSplashAndSoundPage() throws Exception {
        // A bare start rather than booted, because this test must watch the loading screen go by.
        p = Phone.start();
        assertEquals(Boolean.TRUE, p.call(p.midlet, "isTrial"));
        p.waitFor("the loading screen's progress bar", () -> progressBarPainted()
                && p.get("GameCanvas.instance.currentScene").getClass().getName().equals("LoadingScreen"));
        p.waitState(13);
        assertEquals("MainMenuScreen", p.get("GameCanvas.instance.currentScene").getClass().getName());
        p.waitState(19);
        byte[][] options = (byte[][]) p.get("SaveData.defaults");
        // The sound option reads 3 while the page is open and 1 once item 0 is chosen, with the
        // cursor starting on item 1.
        assertEquals(3, options[2][2]);
        assertEquals(1, item());
        p.press(Phone.LEFT);
        expectItem(0);
        p.press(Phone.FIRE);
        p.waitState(1);
        assertEquals(1, options[2][2]);
    }

    /** Left/Right (and 4/6) browse the seven items, wrapping at both ends. */
    @Test
    public void mainMenuBrowsesWithLeftAndRight() throws Exception {
        p = Phone.atMainMenu();
        assertEquals(0, item());
        p.press(Phone.RIGHT);
        expectItem(1);
        p.press('4');
        expectItem(0);
        p.press(Phone.LEFT);
        // Left from item 0 wraps to 6 and '6' from 6 wraps back to 0, so the items run from 0 to
        // 6.
        expectItem(6);
        p.press('6');
        expectItem(0);
    }

    /** The high-score page lists six ranked scores, all visible; Back returns. */
    @Test
    public void highScoresShowSixRows() throws Exception {
        p = Phone.atMainMenu();
        p.press(Phone.RIGHT);
        p.press(Phone.FIRE);
        p.waitState(3);
        // Each rank is followed by a blank entry, giving 12 entries for six rows.
        assertArrayEquals(new String[] {"1ST", "", "2ND", "", "3RD", "", "4TH", "", "5TH", "", "6TH", ""},
                (String[]) p.get("MainMenuScreen.rankLabels"));
        assertArrayEquals(new String[] {"30000", "", "20000", "", "10000", "", "7000", "", "6000", "", "5000", ""},
                (String[]) p.get("MainMenuScreen.rankValues"));
        p.waitFor("all rows painted", () -> (Boolean) p.get("BaseScreen.atScrollEnd"));
        p.press(Phone.LSK);
        p.waitState(1);
    }

    /** About shows the version, Help scrolls with Down; Back returns to the menu. */
    @Test
    public void helpAndAboutOpenAndScroll() throws Exception {
        p = Phone.atMainMenu();
        // Two Lefts from item 0 go 0 → 6 → 5, which opens About (state 17).
        p.press(Phone.LEFT);
        p.press(Phone.LEFT);
        p.press(Phone.FIRE);
        p.waitState(17);
        String[] about = (String[]) p.get("MainMenuScreen.aboutLines");
        assertEquals(p.call(p.get("GameCanvas.instance"), "getText", 119) + " 1.1.64", about[1]);
        p.press(Phone.LSK);
        p.waitState(1);
        p.press(Phone.LEFT);
        p.press(Phone.LEFT);
        p.press(Phone.LEFT);
        p.press(Phone.FIRE);
        p.waitState(16);
        assertEquals(0, p.getInt("BaseScreen.scrollOffset"));
        int[] top = text(p.screen());
        // An unchanged page after 500 ms shows that the help text does not scroll by itself.
        Thread.sleep(500);
        assertArrayEquals(top, text(p.screen()));
        p.hold(Phone.DOWN, 300);
        p.waitFor("the help page scrolled", () -> p.getInt("BaseScreen.scrollOffset") > 0);
        p.waitFor("the scrolled text painted", () -> !Arrays.equals(top, text(p.screen())));
        p.press(Phone.LSK);
        p.waitState(1);
    }

    /** Back on the sound page asks to exit, No returns; Yes on the menu ends the MIDlet. */
    @Test
    public void exitConfirmNoReturnsYesEndsTheMidlet() throws Exception {
        p = Phone.booted();
        // Left soft key on the sound page opens the exit prompt (state 15) on No (cursor 1). Fire
        // on No returns to state 19, and a second Fire leaves sound off and reaches the menu.
        p.press(Phone.LSK);
        p.waitState(15);
        assertEquals(1, p.getInt("BaseScreen.confirmCursor"));
        p.press(Phone.FIRE);
        p.waitState(19);
        p.press(Phone.FIRE);
        p.waitState(1);
        p.press(Phone.LSK);
        p.waitState(15);
        p.press(Phone.UP);
        p.waitFor("Yes", () -> p.getInt("BaseScreen.confirmCursor") == 0);
        p.press(Phone.FIRE);
        // A null MIDlet context means notifyDestroyed ran, and the loop thread and closed flag are
        // then checked as well.
        p.waitFor("notifyDestroyed", () -> MIDletBridge.getMIDletContext(p.midlet) == null);
        p.waitFor("the loop to stop", () -> !((Thread) p.get("GameCanvas.instance.thread")).isAlive());
        assertFalse(p.midlet == MIDletBridge.getCurrentMIDlet());
        assertTrue((Boolean) p.get("GameCanvas.instance.closed"));
    }
}
