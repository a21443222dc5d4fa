/**
 * Keeps game-wide progress in static fields: stage, loop, lives, score, a six-entry high score
 * table and the level timer. It packs them into a 60-byte buffer stored as record 1 through
 * BaseScreen.gameCanvas. loadRecords sets saveReady, so it must run before saveIfReady writes
 * anything. Integers use a big-endian four-byte format through write and readInt. Score, lives and
 * the time limit depend on the current difficulty.
 */
public final class SaveData {
    public static int state = 0, stage = 0, loadedStage = -1, bestProgress, mode, loop, mission,
            timeLeft = 0, lastScore = 0, totalScore = 0, lives = 2, magicMode = 0;
    public static long time = 0L;
    public static int[] difficulties = { 1, 1 }, highScores = { 30000, 20000, 10000, 7000, 6000, 5000 };

    public static boolean fromMainMenu = false, showFinalScore = false, newHighScore = false, recordLoaded = false,
            saveReady = false;

    /**
     * Layout: bytes 0-17 templates[2], 18-22 defaults[2], 23-46 high scores, 47-58 the settings
     * block, 59 bestProgress.
     */
    public static byte[] saveBuffer = new byte[60];

    public static byte[][] defaults = {
            { 0, 1, 3, 0, 1 },
            { 0, 1, 3, 0, 1 },
            { 0, 1, 3, 0, 1 }
    },

            templates = {
                    { 0, 10, 11, 3, 4, 6, 8, 10, 9, 3, 6, 4, 0, 11, 7, 0, 5, 0 },
                    { 0, 10, 11, 3, 4, 6, 8, 10, 9, 3, 6, 4, 0, 11, 7, 0, 5, 0 },
                    { 0, 10, 11, 3, 4, 6, 8, 10, 9, 3, 6, 4, 0, 11, 7, 0, 5, 0 },
            };

    public int cameraRule = 0, cameraX = 0, cameraY = 0, cameraMinX = 0, cameraMaxX = 0, cameraMinY = 0, cameraMaxY = 0,
            cameraOffsetY = 0, cameraYLocked = 0;

    public final void init() {
        // time marks the start of the current second for isTimeUp.
        time = GameCanvas.totalMs;
        updateTimeLimit();
        state = 0;
    }

    public static final void updateTimeLimit() {
        // 270, 180 or 120 seconds by difficulty; e.g. difficulty 1 on stage 4 with mission 0 gives
        // 210.
        timeLeft = (new int[]{ 270, 180, 120 })[difficulties[mode]];
        if (stage == 4 && mission < 2) {
            timeLeft += 30;
        }
    }

    public static final boolean isTimeUp() {
        if (Player2.mainPlayer != null && (Player2.mainPlayer.flags2 & 1) == 0) {
            // one less each second
            if (time <= GameCanvas.totalMs - 1000L) {
                time = GameCanvas.totalMs;
                int n = timeLeft;
                if (n > 0) {
                    timeLeft = n - 1;
                }
            }
            if (timeLeft <= 0) {
                return true;
            }
        }
        return false;
    }

    public static final void addScore(int n) {
        // Score is capped at 9999999.
        if (totalScore + n > 9999999) {
            totalScore = 9999999;
        } else {
            totalScore += n;
        }
    }

    public static final void addScaledScore(int n) {
        if (difficulties[mode] == 0) {
            // Difficulty 0 scales by 104/128 and 2 by 152/128, e.g. 1000 becomes 812 or 1187.
            n = (n * 104) >> 7;
        } else if (difficulties[mode] == 2) {
            n = (n * 152) >> 7;
        }
        addScore(n);
    }

    public static final void resetLives() {
        int[] startLives = { 8, 4, 2 };
        // 8, 4 or 2 lives by difficulty; addLife caps at 8.
        lives = startLives[difficulties[mode]];
    }

    public static final void addLife(int n) {
        if (lives + n > 8) {
            lives = 8;
        } else {
            lives += n;
        }
    }

    public final void resetCamera() {
        cameraRule = 0;
        cameraYLocked = 0;
    }

    public static final void insertHighScore() {
        newHighScore = false;
        if (lastScore <= 0)
            return;
        for (int i = 0; i < highScores.length; i++) {
            if (lastScore > highScores[i]) {
                // Shifts the lower entries down one, dropping the last; e.g. 8000 into the initial
                // table lands at index 3, giving 10000, 8000, 7000, 6000. Only the first beaten
                // entry is replaced.
                if (highScores.length - (i + 1) >= 2) {
                    System.arraycopy(highScores, i, highScores, i + 1, highScores.length - (i + 1));
                    highScores[i] = lastScore;
                    newHighScore = true;
                } else if (highScores.length - (i + 1) == 1) {
                    highScores[i + 1] = highScores[i];
                    highScores[i] = lastScore;
                    newHighScore = true;
                } else {
                    highScores[i] = lastScore;
                    newHighScore = true;
                }
            }
            if (newHighScore)
                return;
        }
    }

    public static final void updateProgress() {
        // Loop goes above the low three bits, e.g. loop 1 stage 2 gives 10; the value only rises.
        if (bestProgress < (loop << 3 | stage)) {
            bestProgress = loop << 3 | stage;
        }
        saveBuffer[59] = (byte) bestProgress;
    }

    public static final void packHighScores() {
        byte[] temp = new byte[highScores.length * 4];
        int offset = 0;
        for (int i = 0; i < highScores.length; i++) {
            // offset grows by 4 before each call because write takes the end position, so entry i
            // fills bytes 4i to 4i+3.
            write(temp, offset += 4, highScores[i]);
        }
        System.arraycopy(temp, 0, saveBuffer, 23, temp.length);
    }

    public static final void saveIfReady() {
        // Once a save fails, saveFailed stays true and no further saves are tried. Without a
        // loaded record, the first save writes an empty settings block.
        if (saveReady && !saveFailed) {
            packDefaults();
            packHighScores();
            if (!recordLoaded) {
                saveSettings(0);
                recordLoaded = true;
            }
            saveFailed = !BaseScreen.gameCanvas.saveRecord(1, saveBuffer);
        }
    }

    public static final void packDefaults() {
        System.arraycopy(templates[2], 0, saveBuffer, 0, templates[2].length);
        System.arraycopy(defaults[2], 0, saveBuffer, templates[2].length, defaults[2].length);
    }

    public static final void loadRecords() {
        byte[] temp = BaseScreen.gameCanvas.loadRecord(1);
        if (temp != null) {
            recordLoaded = true;
            System.arraycopy(temp, 0, saveBuffer, 0, temp.length);
            System.arraycopy(saveBuffer, 0, templates[2], 0, 18);
            System.arraycopy(saveBuffer, 18, defaults[2], 0, 5);
            unpackHighScores();
            loadSettings();
        } else {
            recordLoaded = false;
        }
        // Byte 2 of defaults[2] is forced to 3 whether or not a record loaded.
        defaults[2][2] = 3;
        System.out.println("initialload!");
        saveReady = true;
    }

    public static final void unpackHighScores() {
        byte[] temp = new byte[24];
        System.arraycopy(saveBuffer, 23, temp, 0, 24);
        int offset = 0;
        if (recordLoaded) {
            for (int i = 0; i < highScores.length; i++) {
                highScores[i] = readInt(temp, offset += 4);
            }
        }
    }

    public static final void saveSettings(int state) {
        int offset = 0;
        byte[] temp = new byte[12];
        // A state of 0 writes only that byte and leaves the other eleven zero; otherwise seven
        // single bytes follow and the score fills bytes 8 to 11.
        temp[offset++] = (byte) state;
        if (state != 0) {
            temp[offset++] = (byte) difficulties[0];
            temp[offset++] = (byte) loop;
            temp[offset++] = (byte) stage;
            temp[offset++] = (byte) mission;
            temp[offset++] = (byte) Player2.form;
            temp[offset++] = (byte) Player2.mode;
            temp[offset++] = (byte) lives;
            write(temp, offset += 4, totalScore);
        }
        System.arraycopy(temp, 0, saveBuffer, 47, temp.length);
    }

    public final synchronized void saveGame() {
        saveSettings(1);
        BaseScreen.gameCanvas.currentScene.setPauseFlag(true);
    }

    public static final void loadSettings() {
        int offset = 0;
        byte[] temp = new byte[13];
        System.arraycopy(saveBuffer, 47, temp, 0, temp.length);
        // Fields load only when a record was read and its state byte is 1; offset is 8 here, so
        // offset + 4 reads the score from bytes 8 to 11.
        if (recordLoaded && temp[offset++] == 1) {
            difficulties[0] = temp[offset++];
            loop = temp[offset++];
            stage = temp[offset++];
            mission = temp[offset++];
            Player2.form = temp[offset++];
            Player2.mode = temp[offset++];
            lives = temp[offset++];
            totalScore = readInt(temp, offset + 4);
        }
        // temp[12] is saveBuffer[59], so bestProgress loads even without saved settings.
        bestProgress = temp[12];
    }

    public static final int hasSave() {
        return saveBuffer[47] != 0 ? 1 : 0;
    }

    /**
     * pos is the index just past the four bytes, high byte first; readInt masks each byte with 255
     * to undo sign extension.
     */
    private static final void write(byte[] temp, int pos, int value) {
        temp[pos - 4] = (byte) ((value >> 24) & 255);
        temp[pos - 3] = (byte) ((value >> 16) & 255);
        temp[pos - 2] = (byte) ((value >> 8) & 255);
        temp[pos - 1] = (byte) ((value >> 0) & 255);
    }

    private static final int readInt(byte[] temp, int pos) {
        return (((int) (temp[pos - 4] & 255) << 24) | ((int) (temp[pos - 3] & 255) << 16)) |
                (((int) (temp[pos - 2] & 255) << 8) | ((int) (temp[pos - 1] & 255) << 0));
    }

    public static final String getURL() {
        return "http";
    }

    public static final int getExtra(int index) {
        return 0;
    }

    public static boolean saveFailed = false;
}
