/*
 * Spreads loading across many update calls, running one numbered step per call and repainting a
 * progress bar over the menu background. init sets step to −1, and each update runs the current
 * step and then increments it. Once step reaches stepCount, update finishes loading and returns
 * nextScreen; until then it returns menuType, so this screen stays active. menuType 3 loads the
 * full menu at start-up, 5 restores the menu, and 4 loads the current stage.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends BaseScreen {

    private int nextScreen;
    private int step;
    private int stepCount;

    public LoadingScreen(int type, int nextScreen, int stepCount) {
	super(type);
	this.nextScreen = nextScreen;
	this.stepCount = stepCount;
	setMessage((String) null, (String) null, 0xff000000);
    }


    public void paint(Graphics g) {
	gameCanvas.fillBackground(g, 0, 0);
	if (MainMenuScreen.backgroundImage != null) {
	    int i;
	    int j;
	    int k;
	    i = MainMenuScreen.backgroundImage.getHeight();
	    j = i >> 1;
	    // Centres the image horizontally on 240 pixels, and vertically on 320 raised by half its
	    // height. For example, a height of 100 gives y = 110 − 50 = 60.
	    k = 240 - MainMenuScreen.backgroundImage.getWidth() >> 1;
	    j = (320 - i >> 1) - j;
	    g.drawImage(MainMenuScreen.backgroundImage, k, j, 0);
	}
	drawProgressBar(g, Math.min(step, stepCount), stepCount);
    }

    public final void interrupt() {
    }

    public final void resume() {
    }

    public void onExit() {
    }

    public void init() {
	step = -1;
    }

    public int update() {
	// The test comes before the step runs, so a stepCount of 12 runs steps −1 through 11 over 13
	// calls before switching screens.
	if (step >= stepCount) {
	    ((BaseCanvas) gameCanvas).finishLoading((DataInputStream) null);
	    return nextScreen;
	}
	switch (menuType) {
	default:
	    break;

	case 3: // '\003'
	case 5: // '\005'
	    runMenuStep();
	    break;

	case 4: // '\004'
	    runStageStep();
	    break;
	}
	step++;
	return menuType;
    }

    /**
     * Runs one loading step for menuType 3 or 5.
     */
    private void runMenuStep() {
	// Steps with no case, such as 10, only advance the counter.
	switch (step) {
	default:
	    break;

	case -1:
	    if (menuType == 3) {
		buildStepTable();
		mainSprites = ((BaseCanvas) gameCanvas).loadSprites(0x2808);
		setFontSet(1);
		bottomBarHeight = fontHeight + 4;
		((BaseCanvas) gameCanvas).loadAudio(0x281a);
	    } else if (menuType == 5) {
		// For menuType 5, step −1 tears down the running level before menu assets are touched.
		shutdownLevel(true);
	    }
	    break;

	case 0: // '\0'
	    if (menuType == 3) {
		MainMenuScreen.backgroundImage = gameCanvas.getImage(0x280d);
		lowerSprites = ((BaseCanvas) gameCanvas).loadSpriteSet(0x2807, ((BaseCanvas) gameCanvas).loadBytes(0x2815));
	    }
	    // Unlike most steps, this load runs for both menu types.
	    subSprites = ((BaseCanvas) gameCanvas).loadSpriteSet(0x2807, ((BaseCanvas) gameCanvas).loadBytes(0x2816));
	    break;

	case 1: // '\001'
	    if (menuType == 3) {
		randomSeed = (int) System.currentTimeMillis();
		random = new Random(randomSeed);
	    }
	    break;

	case 2: // '\002'
	    if (menuType == 3) {
		initSlots();
		viewState = new SaveData();
	    }
	    break;

	case 3: // '\003'
	    if (menuType == 3) {
		sprites = ((BaseCanvas) gameCanvas).loadSprites(0x280b);
		gameCanvas.loadGroup(0x2801);
		gameCanvas.markGroup(0x2801, true);
		charWidth = sprites[52].width;
		charHeight = sprites[52].height;
		cursorSprites = GameCanvas.instance.loadSprites(0x280a);
	    }
	    break;

	case 4: // '\004'
	    if (menuType == 3) {
		SaveData.loadRecords();
		// When no saved record exists, this stores one right away.
		if (!SaveData.recordLoaded) {
		    SaveData.saveIfReady();
		}
		BaseScreen.commitSelection();
		BaseScreen.computeEffectMasks();
	    }
	    break;

	case 5: // '\005'
	    gameCanvas.loadGroup(0x2802);
	    MainMenuScreen.sprites2 = ((BaseCanvas) gameCanvas).loadSprites(0x280c);
	    if (menuType == 3) {
		Actor.stats = gameCanvas.loadStats(0x2804);
		Actor.sinTable = ((BaseCanvas) gameCanvas).loadBytes(0x2806);
		Actor.angleTable = ((BaseCanvas) gameCanvas).loadBytes(0x2805);
		Actor.loadTables(((BaseCanvas) gameCanvas).loadBytes(0x2803));
	    }
	    break;

	case 6: // '\006'
	    if (menuType == 3) {
		keyValues = BaseScreen.remapIndices(CodeTables.tagIds, CodeTables.bitCounts, CodeTables.enabledFlags, 0);
		keyCodes = CodeTables.tagIds;
	    }
	    break;

	case 7: // '\007'
	    String s[];
	    // A 256-line scratch buffer holds each text wrapped to 214 pixels. Only the filled lines
	    // are copied into arrays of exact size.
	    s = new String[256];
	    MainMenuScreen.helpLineCount = buildMessageLines(MainMenuScreen.helpTextIds, s, 214, 5);
	    MainMenuScreen.helpLines = new String[MainMenuScreen.helpLineCount];
	    System.arraycopy(s, 0, MainMenuScreen.helpLines, 0, MainMenuScreen.helpLineCount);
	    MainMenuScreen.aboutLineCount = buildMessageLines(MainMenuScreen.aboutTextIds, s, 214, 5);
	    MainMenuScreen.aboutLines = new String[MainMenuScreen.aboutLineCount];
	    System.arraycopy(s, 0, MainMenuScreen.aboutLines, 0, MainMenuScreen.aboutLineCount);
	    s = (String[]) null;
	    break;

	case 8: // '\b'
	    if (menuType == 3) {
		Player2.create();
		Player2.init();
	    }
	    break;

	case 9: // '\t'
	    if (menuType == 3) {
		int k = commonActorIds.length - 1;
		// Loads every common actor sprite set, from the last index down to 0.
		do {
		    if (k < 0) {
			break;
		    }
		    loadSprites(commonActorIds[k], true);
		    k--;
		} while (true);
	    }
	    break;

	case 11: // '\013'
	    if (menuType != 3) {
		SaveData.saveIfReady();
		setPauseFlag(false);
	    }
	    break;
	}
    }

    /**
     * Runs one loading step of a stage (menuType 4).
     */
    private void runStageStep() {
	// Step −1 matches no case, so it only repaints.
	switch (step) {
	case 0: // '\0'
	    shutdownLevel(true);
	    releaseRemap();
	    BaseScreen.resetLevel();
	    BaseScreen.loadStage = 1;
	    break;

	case 1: // '\001'
	    loadLevelData();
	    BaseScreen.moveHeld = false;
	    break;

	case 2: // '\002'
	    loadSpecialLevel();
	    break;

	case 3: // '\003'
	    // Stages outside 0 to 5 load no stage sprite data.
	    switch (SaveData.stage) {
	    case 0: // '\0'
		gameCanvas.loadSpriteData(0x409);
		break;
	    case 1: // '\001'
		gameCanvas.loadSpriteData(0x80a);
		break;
	    case 2: // '\002'
		gameCanvas.loadSpriteData(0xc09);
		break;
	    case 3: // '\003'
		gameCanvas.loadSpriteData(0x1008);
		break;
	    case 4: // '\004'
		gameCanvas.loadSpriteData(0x1408);
		break;
	    case 5: // '\005'
		gameCanvas.loadSpriteData(0x1803);
		break;
	    }
	    break;

	case 4: // '\004'
	case 5: // '\005'
	case 6: // '\006'
	case 7: // '\007'
	case 8: // '\b'
	    // Steps 4 to 8 each advance the loading stage, five calls in all.
	    BaseScreen.advanceLoadStage();
	    break;

	case 9: // '\t'
	    BaseScreen.clearAllSlots(0);
	    BaseScreen.setRemap(CodeTables.rangeStarts[SaveData.stage], CodeTables.rangeWidths[SaveData.stage], CodeTables.validFlags[SaveData.stage], CodeTables.tagLimit);
	    // pairTable holds two entries for each stage.
	    BaseScreen.setSoftKeyTarget(CodeTables.pairTable[SaveData.stage * 2], CodeTables.pairTable[SaveData.stage * 2 + 1]);
	    break;

	case 10: // '\n'
	    SaveData.loadedStage = SaveData.stage;
	    break;

	case 11: // '\013'
	    if (getPauseFlag()) {
		SaveData.saveIfReady();
		setPauseFlag(false);
	    }
	    break;
	}
	// Repaints after every step so the progress bar moves.
	gameCanvas.requestRepaint();
    }

    public static boolean loaded = false;
}
