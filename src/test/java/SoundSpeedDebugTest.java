import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

/** What the sound, difficulty and cheat settings do in play. */
public class SoundSpeedDebugTest {
    private Phone p;

    @After
    public void stop() throws Exception {
        if (p != null) {
            p.stop();
        }
    }

    /** Records the calls from the game to its SoundPlayer (GameCanvas.sound) and passes them on. */
    private List<String> spyOnSound() throws Exception {
        Object player = p.get("GameCanvas.instance.sound");
        // The proxy uses the game's own class loader, so its interface is the SoundOutput type the
        // game field expects.
        Class<?> callback = p.gameClass("SoundOutput");
        // Copy-on-write, because the game thread adds calls while the test reads and streams the
        // list.
        List<String> calls = new CopyOnWriteArrayList<>();
        p.set("GameCanvas.instance.sound", Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[] {callback},
                (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object a : args == null ? new Object[0] : args) {
                        call.append(' ').append(a);
                    }
                    calls.add(call.toString());
                    // Each call is passed on to the real player, so sound still works as before.
                    return MethodHandles.lookup().unreflect(method).bindTo(player).invokeWithArguments(args);
                }));
        return calls;
    }

    /** With sound on, the menu and map sounds and the stage music (on the channel it was loaded into) reach
     * SoundPlayer.play; with sound off nothing does, though the sounds are still loaded. */
    @Test
    public void soundOnPlaysOffStaysSilent() throws Exception {
        p = Phone.booted();
        List<String> calls = spyOnSound();
        p.press(Phone.LEFT); // On
        p.press(Phone.FIRE);
        p.waitState(1);
        assertEquals(1, ((byte[][]) p.get("SaveData.defaults"))[2][2]);
        p.newGame();
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("play")));
        calls.clear();
        p.play();
        // The music is the register call carrying 41984; its first argument, the channel, must
        // come back as the second argument of play.
        String music = calls.stream().filter(c -> c.startsWith("register") && c.contains(" 41984 ")).findFirst().orElse("none");
        assertTrue(calls.toString(), calls.contains("play 0 " + music.split(" ")[1]));

        p = p.restart();
        p.waitState(19);
        calls = spyOnSound();
        // Fire alone on the start question answers Off.
        p.press(Phone.FIRE); // Off
        p.waitState(1);
        p.newGame();
        p.play();
        p.press(Phone.LSK); // pause and resume: the select sound
        p.press(Phone.LSK);
        p.waitScene("MenuScene", 0);
        // With sound off the music is still loaded; only play is skipped.
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("register") && c.contains(" 41984 ")));
        assertFalse(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("play")));
    }

    private int walk(int ms) throws Exception {
        // Positions are kept times 256 (8 fraction bits); the pause lets the new x take effect
        // before it is read.
        p.set("Player2.mainPlayer.x", p.stageOneMissions()[0] << 8);
        Thread.sleep(200);
        int x = p.getInt("Player2.mainPlayer.x");
        p.hold(Phone.RIGHT, ms);
        return p.getInt("Player2.mainPlayer.x") - x;
    }

    /** On Easy (set in Options: shortcut) the game runs at 85/128 and the clock starts at 270 s; Hard runs at
     * 140/128: the same hold of Right walks about 1.6 times as far. */
    @Test
    public void gameSpeedFollowsTheDifficulty() throws Exception {
        p = Phone.atMainMenu();
        ((byte[][]) p.get("SaveData.defaults"))[2][4] = 0;
        p.newGame();
        p.play();
        assertEquals(0, ((int[]) p.get("SaveData.difficulties"))[0]);
        // Easy starts the clock at 270 s and the default difficulty at 180, so above 260 shows
        // Easy took effect.
        assertTrue(p.getInt("SaveData.timeLeft") > 260);
        int easy = walk(1500);
        ((int[]) p.get("SaveData.difficulties"))[0] = 2;
        int hard = walk(1500);
        // 140/85 is about 1.65; the bounds 1.25 and 2 leave room for timing.
        assertTrue("easy " + easy + ", hard " + hard, hard > easy * 5 / 4 && hard < easy * 2);
    }

    /** '#' does nothing without the cheat; with it (shortcut for the JAD's Cheat-Enabled) '#' toggles
     * showDebug, under which an enemy's touch does not cost the armour. */
    @Test
    public void poundTogglesDebugOnlyWithTheCheat() throws Exception {
        p = Phone.atMainMenu();
        p.newGame();
        p.play();
        p.press('#');
        assertFalse((Boolean) p.get("GameCanvas.showDebug"));
        p.set("GameCanvas.cheatEnabled", true);
        p.press('#');
        p.waitFor("debug on", () -> (Boolean) p.get("GameCanvas.showDebug"));
        Object enemy = p.actor("Actor2.enemies", 7);
        for (int i = 0; i < 8; i++) {
            p.set("Player2.mainPlayer.x", Phone.intOf(enemy, "x"));
            Thread.sleep(100);
        }
        assertEquals(0, p.getInt("Player2.form"));
        p.press('#');
        p.waitFor("debug off", () -> !(Boolean) p.get("GameCanvas.showDebug"));
        // Up to 20 tries of 100 ms for the touch to land.
        for (int i = 0; i < 20 && p.getInt("Player2.form") == 0; i++) {
            p.set("Player2.mainPlayer.x", Phone.intOf(enemy, "x"));
            Thread.sleep(100);
        }
        assertEquals(2, p.getInt("Player2.form")); // hit: the armour is gone
    }
}
