/*
 * Shared static state and helper routines used by every screen of a 240 by 320 pixel game. They
 * cover key edge detection, command slots that start and stop sounds through remapped ids, a
 * follow camera bounded by per-stage rule tables, HUD and option-menu drawing, run-length tile map
 * decoding with floor lookups, a staged level loader with a two-level sprite cache, and text
 * wrapping with a scrolling list. Nearly all state is static and so shared by every screen
 * instance. Only the menu type, page mode and the menu and list cursors belong to one instance.
 * Each frame updateKeys runs first, then input handlers query isKeyPressed or isKeyHeld, change
 * SaveData tables and return result codes. Most drawing is incremental: a part is repainted only
 * when the canvas asks for a full redraw or a cached value such as score, lives, weapon or power
 * has changed.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen {
    /**
     * Height in pixels of the message bar at the foot of the 320-pixel screen; drawMessage fills
     * it and the centring sums in drawMenu and drawConfirm subtract it.
     */
    public static int bottomBarHeight;
    /**
     * A value of 0 selects the full-screen layout with the animated background; any other value
     * shifts the page header down by 40 pixels and changes the hint texts.
     */
    public int menuType;
    /**
     * Every constructor call shifts lastMenuType into this field, so it holds the type of the
     * screen built before the newest one.
     */
    public static int previousMenuType;
    public static int lastMenuType;
    /**
     * Mixed into the random seed by nextRandom; its parity also gates pendingAction in
     * updateCamera.
     */
    public static int frameCounter;
    public static GameCanvas gameCanvas;
    public static Graphics graphics;
    /**
     * Holds the camera position, its bounds, the vertical offset and the index of the next camera
     * rule; updateCamera reads and changes all of these.
     */
    public static SaveData viewState;
    public static int tickCount;
    public static boolean dirty;
    public static int randomSeed;
    public static Random random;
    /**
     * Four slots, of which setMessage and drawMessage use indices 0 (left text) and 1 (right
     * text).
     */
    private static String[] messageLines;
    /**
     * Set by setMessage when text or colour changes and cleared by drawMessage once it has
     * painted, so the bar is not repainted every frame.
     */
    private static boolean messageDirty;
    private static int messageColor;
    private static int actionCounter;
    /**
     * The static initializer numbers these constants 0 to 12 in declaration order.
     */
    public static final int actionId1;
    public static final int actionId2;
    public static final int actionId3;
    public static final int actionId4;
    public static final int actionId5;
    public static final int actionId6;
    public static final int actionId7;
    public static final int actionId8;
    public static final int actionId9;
    public static final int actionId10;
    public static final int actionId11;
    public static final int actionId12;
    public static final int actionId13;
    /**
     * Number of whole rows that fit in listHeight; set by layoutList and used to page through the
     * 17-entry settings list.
     */
    public static int listVisibleRows;
    public static int rowHeight;
    public static int listTop;
    public static int listHeight;
    public static SpriteFrame[] sprites;
    public static SpriteFrame[] cursorSprites;
    /**
     * Bitmask of keys held in the current frame, as given to updateKeys.
     */
    public static int keyDown;
    /**
     * Bits that went from up to down between the last two updateKeys calls.
     */
    private static int keyPressed;
    /**
     * Set by resetKeys so that the next updateKeys takes the current key state as its baseline and
     * reports no presses for keys that were already held.
     */
    private static boolean keyInitialized;
    /**
     * The nine effect masks are rebuilt together by computeEffectMasks from the settings list
     * values.
     */
    public static int effectMaskA;
    public static int effectMaskB;
    public static int effectMaskC;
    public static int effectMaskD;
    public static int effectMaskE;
    public static int effectMaskF;
    public static int effectMaskG;
    public static int effectMaskH;
    public static int effectMaskI;
    /**
     * Holds 0 or 1. It is flipped by the menu entry at cursor 3 and loaded from entry 3 of the
     * working defaults by commitSelection.
     */
    public static int optionToggle;
    public static int pendingAction;
    /**
     * Id last passed to selectCommand; -1 means none, so the next selectCommand call always takes
     * effect.
     */
    public static int selectedCommand;
    /**
     * Two remapped ids; resetSoftKeys replays the first non-negative one into slot 0.
     */
    public static int[] softKeyTargets;
    public static Image[] images;
    public static Image[] imagesB;
    /**
     * keyCodes and keyValues are parallel arrays searched first by lookupRemap; mappedKeys and
     * mappedValues are searched second.
     */
    public static int[] keyValues;
    public static int[] mappedValues;
    public static int[] keyCodes;
    public static int[] mappedKeys;
    private Image[] cachedImages;
    /**
     * Alternates between 0 and 1 on the HUD timer; it drives the clock blink, the weapon flash and
     * the blinking sprite on the status label.
     */
    private static int blinkPhase;
    /**
     * Set to 0 when the options menu is left and to 1 when the list page is left;
     * handleConfirmInput uses it to choose which table to restore and which apply step to run.
     */
    public int pageMode;
    private int menuCursor;
    private int listCursor;
    private int listScroll;
    /**
     * Holds 0 or 1 for the two choices of the confirmation prompt, shared by every screen.
     */
    public static int confirmCursor;
    public static int loadCounterA;
    public static int loadCounterB;
    public static int loadCounterC;
    public static int loadCounterD;
    public static int loadCounterE;
    public static int loadCounterF;
    public static byte[] stepTable;
    public static int lastIndex;
    /**
     * Highest index below the last slot of stepTable that holds a positive value, as left by
     * buildStepTable.
     */
    public static int lastPositiveIndex;
    private static int screenState;
    private static int previousScreenState;
    private static boolean pauseFlag;
    public static int count;
    /**
     * While set and the tick is ready, updateCamera nudges the camera by a small alternating
     * offset each call.
     */
    public static boolean moveHeld;
    private static int moveToggle;
    /**
     * Map size in 12-pixel tiles, used by isInBounds to reject actors outside the map.
     */
    public static int mapWidthTiles;
    public static int mapHeightTiles;
    private static Image[] stripImages;
    private static int[][] stripRects;
    /**
     * Pixels cut from the right of the power gauge fill, indexed by 15 minus power, so full power
     * 15 cuts 0 and power 0 cuts 96.
     */
    public static int[] thresholds;
    private static int blinkTimer;
    /**
     * Score value last drawn on the top bar; -1 forces the first draw.
     */
    private static int lastLevel;
    /**
     * Height of the top bar computed by loadLayout: 4 pixels above the clock animation and 4 below
     * it.
     */
    public static int hudHeight;
    private static int statusY;
    /**
     * clockSlotWidth is four digit widths, enough for an m:ss string; clockWidth and clockX place
     * the clock animation flush with the right edge.
     */
    private static int clockSlotWidth;
    private static int clockWidth;
    private static int clockX;
    /**
     * lastLives, lastHealth and lastWeapon remember what drawBottomPanel last painted; -1 means
     * nothing yet, which forces a repaint.
     */
    private static int lastLives;
    private static int lastHealth;
    private static int lastWeapon;
    /**
     * True while the weapon icon is drawn in its flashing form, so drawBottomPanel knows to
     * restore the plain icon once power falls below 15.
     */
    private static boolean weaponFlashing;
    /**
     * Size of bottom-panel animation 0; -1 until drawBottomPanel first measures it.
     */
    private static int cachedWidth;
    private static int cachedHeight;
    private static int lastFlag;
    /**
     * Height and vertical offset of the 16-pixel-wide icon rectangle that the weapon flash fills.
     */
    private static int iconHeight;
    private static int iconOffsetY;
    /**
     * Size in pixels of one digit sprite, used by drawDigits to advance and by the top bar to
     * erase.
     */
    public static int charWidth;
    public static int charHeight;
    public static int mapCols;
    public static int mapRows;
    public static int tileCount;
    /**
     * Column-major tile indices: the tile at column c and row r sits at c * mapRows + r.
     */
    public static short[] tileMap;
    /**
     * Eight entries per tile type. Entries 0 to 5 pack twelve 4-bit column heights and entry 7
     * holds flag bits.
     */
    public static short[] tileData;
    /**
     * Row 0 lists the text id of each options entry, and a negative id hides that entry from the
     * cursor. Row 1 + i lists the value texts of entry i, indexed by SaveData.defaults[2][1 + i],
     * and negative ids there are skipped when cycling.
     */
    public static final int[][] menuItemIds;
    /**
     * The first 17 ids label the list rows. Ids from index 17 on name the values 0 to 11 that each
     * row can take, so index 17 + 11 is the last entry.
     */
    private static final int[] textIds;
    /**
     * flashLevel sweeps the green channel of the menu background between 0 and 119, and flashStep
     * gives the direction.
     */
    private static int flashTimer;
    private static int flashStep;
    private static int flashLevel;
    /**
     * Four slots of remapped ids. Slot 0 holds the selected command, slot 1 ordinary key sounds
     * and slot 2 the four special codes; a negative value marks a slot as empty.
     */
    public static int[] commandSlots;
    /**
     * Slot whose id was last played on channel 0, or -1 when none is playing.
     */
    private static int activeSlot;
    public static final int[] commonActorIds;
    /**
     * Three rows per stage, one per mission. advanceLoadStage loads the rows from the current
     * mission through the end of the stage.
     */
    public static final int[][] stageActorIds;
    /**
     * Step counter for advanceLoadStage. It is not reset there, so a new load must set it back to
     * 0 first.
     */
    public static int loadStage;
    /**
     * Both tables map the base frame id from Actor.frameMap to an Object pair of SpriteFrame array
     * and Integer frame flags. cacheByKey keeps entries across levels, while tempCache is emptied
     * by clearTempCache.
     */
    private static Hashtable cacheByKey;
    private static Hashtable tempCache;
    /**
     * Frame flags for each actor id, created lazily by loadSprites with -1 meaning not yet known;
     * drawSpriteFrame masks its draw flags with this value.
     */
    private static int[] cachedSlotIds;
    /**
     * The three font sprite sets that setFontSet selects as sets 1, 2 and 3.
     */
    public static SpriteFrame[] mainSprites;
    public static SpriteFrame[] subSprites;
    public static SpriteFrame[] lowerSprites;
    public static int fontHeight;
    /**
     * Holds up to 32 wrapped lines. A null first entry means the prompt text must be wrapped
     * again, and setScreenState and handleConfirmInput use it to trigger that.
     */
    public static final String[] wrappedLines;
    public static int wrappedLineCount;
    /**
     * Wrap width last passed to buildMessageLines; drawScrollList centres text within it and
     * drawScrollBar places the bar to its right.
     */
    private static int textWidthLimit;
    private static int visibleLineCount;
    /**
     * Index of the first visible line in drawScrollList. atScrollEnd records whether the last draw
     * reached the final line, which stops scrollBy from going further.
     */
    public static int scrollOffset;
    public static boolean atScrollEnd;
    public static boolean cutsceneActive;
    /**
     * Accumulates elapsed time so handleScrollKeys steps at most once per 50 units.
     */
    private static int keyRepeatAccumulator;
    
    /**
     * Stores the type and shifts the shared history: after screens of types 0 and then 1 are
     * built, previousMenuType is 0 and lastMenuType is 1.
     */
    public BaseScreen(final int menuType) {
        super();
        this.cachedImages = null;
        this.pageMode = 0;
        this.menuCursor = 0;
        this.listCursor = 0;
        this.listScroll = 0;
        this.menuType = menuType;
        BaseScreen.previousMenuType = BaseScreen.lastMenuType;
        BaseScreen.lastMenuType = menuType;
    }
    
    /**
     * Writes 1 to 6 into the six slots, then scans indices 0 to 4 only, because the loop stops one
     * short of the end. With every value positive, lastPositiveIndex ends at 4.
     */
    public void buildStepTable() {
        BaseScreen.stepTable[0] = 1;
        BaseScreen.stepTable[1] = 2;
        BaseScreen.stepTable[2] = 3;
        BaseScreen.stepTable[3] = 4;
        BaseScreen.stepTable[4] = 5;
        BaseScreen.stepTable[5] = 6;
        for (int i = 0; i < BaseScreen.stepTable.length - 1; ++i) {
            if (BaseScreen.stepTable[i] > 0) {
                BaseScreen.lastPositiveIndex = i;
            }
        }
    }
    
    /**
     * Repeating the current state does nothing. A real change records the old state, asks the
     * canvas to repaint and notifies it, then clears wrappedLines[0] so the next confirmation
     * prompt wraps its text again.
     */
    public void setScreenState(final int screenState) {
        if (screenState == BaseScreen.screenState) {
            return;
        }
        BaseScreen.previousScreenState = BaseScreen.screenState;
        BaseScreen.screenState = screenState;
        ((BaseCanvas)BaseScreen.gameCanvas).requestRepaint();
        ((BaseCanvas)BaseScreen.gameCanvas).onStateChanged();
        BaseScreen.wrappedLines[0] = null;
    }
    
    public int getPreviousScreenState() {
        return BaseScreen.previousScreenState;
    }
    
    public int getScreenState() {
        return BaseScreen.screenState;
    }
    
    public final void setPauseFlag(final boolean pauseFlag) {
        BaseScreen.pauseFlag = pauseFlag;
    }
    
    public final boolean getPauseFlag() {
        return BaseScreen.pauseFlag;
    }
    
    /**
     * Uses font set 1 for row height, two font heights per row. It leaves a margin of arrow sprite
     * 55's height plus 8 at top and bottom. Example: n = 200, arrow height 6, font height 10 gives
     * a 14-pixel margin, listHeight 200 - 28 = 172, rowHeight 20 and 8 visible rows.
     */
    public final void layoutList(final int listTop, final int n) {
        setFontSet(1);
        BaseScreen.listTop = listTop;
        BaseScreen.rowHeight = fontHeight << 1;
        BaseScreen.listTop += BaseScreen.sprites[55].height + 8;
        BaseScreen.listHeight = n - (BaseScreen.sprites[55].height + 8 << 1);
        BaseScreen.listVisibleRows = BaseScreen.listHeight / BaseScreen.rowHeight;
    }
    
    public abstract void init();
    
    public abstract void onExit();
    
    public abstract void interrupt();
    
    public abstract void resume();
    
    public abstract void paint(final Graphics p0);
    
    public abstract int update();
    
    /**
     * Registers each entry that is not -1 with the sound system under id i + n. It passes -1 as
     * the third argument when the matching flag is set and 1 otherwise. It returns the new ids in
     * a parallel array, keeping -1 holes: base 100 with input {5, -1, 7} yields {100, -1, 102}.
     */
    public static int[] remapIndices(final int[] array, final int[] array2, final boolean[] array3, final int n) {
        final int[] array4 = new int[array.length];
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == -1) {
                array4[i] = -1;
            }
            else {
                GameCanvas.instance.sound.register(i + n, array[i], array3[i] ? -1 : 1, array2[i]);
                array4[i] = i + n;
            }
        }
        return array4;
    }
    
    /**
     * Masks each channel to 8 bits before shifting, so 256 wraps to 0. Example: packRgb(250, 153,
     * 0) is 0xFA9900.
     */
    public static int packRgb(final int n, final int n2, final int n3) {
        return (n & 0xFF) << 16 | (n2 & 0xFF) << 8 | (n3 & 0xFF);
    }
    
    /**
     * Draws text 110 centred above a ten-row gradient bar whose fill width is n * 192 / n2. n2
     * must be nonzero, or the division throws. Example: n = 3, n2 = 4 fills 144 of the 192 pixels.
     */
    public static final void drawProgressBar(final Graphics graphics, final int n, final int n2) {
        final int[] array = { packRgb(250, 153, 0), packRgb(243, 138, 0), packRgb(233, 126, 0), packRgb(217, 108, 0), packRgb(202, 86, 0), packRgb(191, 71, 0), packRgb(172, 53, 0), packRgb(158, 36, 1), packRgb(148, 16, 0), packRgb(136, 0, 0) };
        setFontSet(1);
        // Top of the bar: two font heights plus 24 pixels above the screen bottom.
        final int n3 = 320 - (fontHeight << 1) - 24;
        final String h = ((BaseCanvas)BaseScreen.gameCanvas).getText(110);
        final int n4 = 240 - ((BaseCanvas)BaseScreen.gameCanvas).stringWidth(h) >> 1;
        final int n5 = n3 - fontHeight - 4;
        ((BaseCanvas)BaseScreen.gameCanvas).drawString(graphics, h, n4, n5, 0);
        final int length = array.length;
        graphics.setColor(254, 254, 254);
        // A white frame 196 wide, a dark inner fill, then darker two-pixel bands along the top and
        // bottom edges; the gradient rows are drawn over these.
        graphics.fillRect(22, n3 - 2, 196, length + 4);
        graphics.setColor(16, 24, 108);
        graphics.fillRect(23, n3 - 1, 194, length + 2);
        graphics.setColor(10, 18, 68);
        graphics.fillRect(23, n3 - 1, 194, 2);
        graphics.fillRect(23, n3 + length - 1, 194, 2);
        final int v = n * 192 / n2;
        for (int i = 0; i < length; ++i) {
            graphics.setColor(array[i]);
            graphics.fillRect(24, n3 + i, v, 1);
        }
        ((BaseCanvas)BaseScreen.gameCanvas).requestRepaint();
    }
    
    public static final void resetKeys() {
        BaseScreen.keyDown = 0;
        BaseScreen.keyPressed = 0;
        BaseScreen.keyInitialized = true;
    }
    
    /**
     * A pressed bit is one set now and clear in the previous call, computed as new AND (new XOR
     * old). Example: old 0110 and new 0011 give XOR 0101, and AND with new leaves 0001. After
     * resetKeys the first call copies the state into keyDown first, so it reports no presses.
     */
    public static final void updateKeys(final int keyDown) {
        if (BaseScreen.keyInitialized) {
            BaseScreen.keyDown = keyDown;
            BaseScreen.keyInitialized = false;
        }
        BaseScreen.keyPressed = (keyDown & (keyDown ^ BaseScreen.keyDown));
        BaseScreen.keyDown = keyDown;
        if (BaseScreen.keyInitialized) {
            resetKeys();
        }
    }
    
    public static final boolean isKeyHeld(final int n) {
        return (BaseScreen.keyDown & n) != 0x0;
    }
    
    public static final boolean isKeyPressed(final int n) {
        return (BaseScreen.keyPressed & n) != 0x0;
    }
    
    public static final void clearSelection() {
    }
    
    /**
     * Selecting the same id twice does nothing. Otherwise the remapped id goes into slot 0 and is
     * played. An unmapped id stores -1 there, which assignSlot ignores.
     */
    public static final void selectCommand(final int n) {
        if (BaseScreen.selectedCommand == n) {
            return;
        }
        BaseScreen.selectedCommand = n;
        assignSlot(0, BaseScreen.commandSlots[0] = lookupRemap(BaseScreen.selectedCommand, true));
    }
    
    /**
     * Forgets the selection so the next selectCommand always applies, and stops slot 0's sound if
     * that slot is the active one.
     */
    public static final void clearCommand() {
        BaseScreen.selectedCommand = -1;
        releaseSlot(0);
    }
    
    /**
     * Replays whatever id slot 0 still holds; a negative slot means nothing to replay.
     */
    public static final void reissueCommand() {
        if (BaseScreen.commandSlots[0] < 0) {
            return;
        }
        assignSlot(0, BaseScreen.commandSlots[0]);
    }
    
    public static final void resetSlotZero() {
        BaseScreen.commandSlots[0] = -1;
    }
    
    /**
     * Only the second argument is looked up; its remapped id becomes the fallback target used by
     * resetSoftKeys.
     */
    public static final void setSoftKeyTarget(final int n, final int n2) {
        BaseScreen.softKeyTargets[1] = lookupRemap(n2, true);
    }
    
    /**
     * Clears the selection, then replays target 0 if set, else target 1, into slot 0.
     */
    public static final void resetSoftKeys() {
        BaseScreen.selectedCommand = -1;
        if (BaseScreen.softKeyTargets[0] >= 0) {
            assignSlot(0, BaseScreen.softKeyTargets[0]);
        }
        else if (BaseScreen.softKeyTargets[1] >= 0) {
            assignSlot(0, BaseScreen.softKeyTargets[1]);
        }
    }
    
    /**
     * Unmapped codes are ignored. Codes 36864, 36865, 36867 and 36868 go to slot 2, with slot 3
     * cleared first on stages 0 and 1. Every other code goes to slot 1.
     */
    public static final void pressKey(final int n, final int n2) {
        final int lookupRemap = lookupRemap(n, true);
        if (lookupRemap < 0) {
            return;
        }
        if (n == 36868 || n == 36864 || n == 36867 || n == 36865) {
            if (SaveData.stage == 0) {
                clearSlot(3, -1);
            }
            else if (SaveData.stage == 1) {
                clearSlot(3, -1);
            }
            assignSlot(2, lookupRemap);
        }
        else {
            assignSlot(1, lookupRemap);
        }
    }
    
    public static final void handleKeyRelease(final int n, final int n2) {
    }
    
    public static final void releaseAll() {
    }
    
    /**
     * Releases a slot only if it still holds this code's id, so a newer sound that replaced it is
     * left alone. The same four special codes always target slot 2, matching pressKey.
     */
    public static final void clearSlot(final int n, final int n2) {
        final int lookupRemap = lookupRemap(n2, true);
        if (lookupRemap < 0) {
            return;
        }
        final int n3 = (n2 != 36868 && n2 != 36864 && n2 != 36865 && n2 != 36867) ? n : 2;
        if (BaseScreen.commandSlots[n3] == lookupRemap) {
            releaseSlot(n3);
        }
    }
    
    /**
     * Reseeds from the previous result plus frameCounter on every call, so two calls in the same
     * frame still differ. The unsigned shift keeps the top 32 - n bits: n = 24 returns 0 to 255.
     */
    public static final int nextRandom(final int n) {
        BaseScreen.random.setSeed(BaseScreen.randomSeed + BaseScreen.frameCounter);
        return (BaseScreen.randomSeed = BaseScreen.random.nextInt()) >>> n;
    }
    
    /**
     * Compares with equals and null checks, so passing equal strings and the same colour again
     * does not mark the bar dirty and does not cause a repaint.
     */
    public static final void setMessage(final String s, final String s2, final int messageColor) {
        final boolean b = BaseScreen.messageColor != messageColor;
        final boolean b2 = (BaseScreen.messageLines[0] == null && s != null) || (BaseScreen.messageLines[0] != null && !BaseScreen.messageLines[0].equals(s));
        final boolean b3 = (BaseScreen.messageLines[1] == null && s2 != null) || (BaseScreen.messageLines[1] != null && !BaseScreen.messageLines[1].equals(s2));
        if (!b2 && !b3 && !b) {
            return;
        }
        BaseScreen.messageDirty = true;
        BaseScreen.messageColor = messageColor;
        BaseScreen.messageLines[0] = s;
        BaseScreen.messageLines[1] = s2;
    }
    
    /**
     * Repaints only when the message changed or the canvas needs a full redraw. It fills the bar
     * with the message colour, draws the left text at x = 2 and the right text against x = 238,
     * both on the bottom edge, in white and font set 1.
     */
    public static final void drawMessage(final Graphics graphics) {
        if (BaseScreen.messageDirty || ((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw()) {
            graphics.setColor(BaseScreen.messageColor);
            graphics.fillRect(0, 320 - BaseScreen.bottomBarHeight, 240, BaseScreen.bottomBarHeight);
            BaseScreen.messageDirty = false;
            setFontSet(1);
            graphics.setColor(-1);
            if (BaseScreen.messageLines[0] != null) {
                ((BaseCanvas)BaseScreen.gameCanvas).drawString(graphics, BaseScreen.messageLines[0], 2, 320, 36);
            }
            if (BaseScreen.messageLines[1] != null) {
                ((BaseCanvas)BaseScreen.gameCanvas).drawString(graphics, BaseScreen.messageLines[1], 238, 320, 40);
            }
        }
    }
    
    /**
     * Horizontal follow is exact and adds a lead toward the facing side. Vertical follow eases in.
     * A table of stage rules then updates the bounds, and both axes are clamped to them. Nothing
     * happens while the animator is paused.
     */
    public static final void updateCamera() {
        if (SpriteAnimator.paused) {
            return;
        }
        if (Player2.mainPlayer != null) {
            // Horizontal gap between the camera and its target, 102 pixels left of the player plus
            // one tile.
            int n = Actor.toPixels(Player2.mainPlayer.x) - 102 + GameCanvas.tileSize - BaseScreen.viewState.cameraX;
            // A change of facing restarts the lead's ease-in from step 0.
            if (GameCanvas.cameraFacing != Player2.mainPlayer.rotation) {
                GameCanvas.cameraFacing = Player2.mainPlayer.rotation;
                GameCanvas.cameraTurning = true;
                GameCanvas.cameraTurnStep = 0;
            }
            int n2 = 0;
            // The lead grows 6, 12, 17, 21, 24, 26 over six calls after a turn and then stays at
            // 26.
            if (GameCanvas.cameraTurning) {
                switch (GameCanvas.cameraTurnStep) {
                    case 0: {
                        n2 = 6;
                        break;
                    }
                    case 1: {
                        n2 = 12;
                        break;
                    }
                    case 2: {
                        n2 = 17;
                        break;
                    }
                    case 3: {
                        n2 = 21;
                        break;
                    }
                    case 4: {
                        n2 = 24;
                        break;
                    }
                    case 5: {
                        n2 = 26;
                        GameCanvas.cameraTurning = false;
                        break;
                    }
                }
                ++GameCanvas.cameraTurnStep;
            }
            else {
                n2 = 26;
            }
            // Facing value 8 puts the lead on the negative side.
            final int n3 = (8 == Player2.mainPlayer.rotation) ? (-n2) : n2;
            // Adding the gap plus lead sets cameraX to target + lead in one step. Example: player
            // at pixel 300, tile size 12, lead 26 gives 300 - 102 + 12 + 26 = 236.
            BaseScreen.viewState.cameraX += n + n3;
            int targetY;
            // The target drops to follow the player downward at any time, but moves up toward the
            // player only while state bit 0x8 is set; otherwise it stays put.
            if ((Player2.mainPlayer.stateFlags & 0x8) != 0x0 || BaseScreen.viewState.cameraY < Actor.toPixels(Player2.mainPlayer.y) - BaseScreen.viewState.cameraOffsetY) {
                targetY = Actor.toPixels(Player2.mainPlayer.y) - BaseScreen.viewState.cameraOffsetY;
            }
            else {
                targetY = BaseScreen.viewState.cameraY;
            }
            if (BaseScreen.viewState.cameraYLocked == 0 && Player2.mainPlayer.hp > 0) {
                // Closes 75% of the vertical gap per call, for example 40 pixels becomes a
                // 30-pixel move. It is skipped while the axis is locked or the player has no hp
                // left.
                BaseScreen.viewState.cameraY += (targetY - BaseScreen.viewState.cameraY) * 75 / 100;
            }
            // Rules are 8-int records in the stage's table, of which 7 are read: a type, a
            // threshold and five bound values. The loop applies each rule whose condition holds
            // and advances cameraRule, so several can fire in one frame. It stops at the first
            // unmet rule or at any unknown type.
            while (BaseScreen.viewState.cameraRule < CodeTables.offsetMap[SaveData.stage].length >> 3) {
                final int[] array = new int[7];
                System.arraycopy(CodeTables.offsetMap[SaveData.stage], BaseScreen.viewState.cameraRule << 3, array, 0, 7);
                int n4 = 0;
                switch (array[0]) {
                    case 0: {
                        if (BaseScreen.viewState.cameraX >= array[1]) {
                            ++n4;
                        }
                        break;
                    }
                    case 1: {
                        if (BaseScreen.viewState.cameraY <= array[1]) {
                            ++n4;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (BaseScreen.viewState.cameraY >= array[1]) {
                            ++n4;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        // Type 4 packs an x threshold in the high 16 bits and a y threshold in the
                        // low 16 bits; both must hold.
                        if (BaseScreen.viewState.cameraX >= array[1] >> 16 && BaseScreen.viewState.cameraY <= (array[1] & 0xFFFF)) {
                            ++n4;
                            break;
                        }
                        break;
                    }
                }
                if (n4 == 0) {
                    break;
                }
                BaseScreen.viewState.cameraMinX = array[2];
                // The right bound is extended by one tile plus the full 26-pixel lead, then capped
                // at (mapX - 17) * 12.
                BaseScreen.viewState.cameraMaxX = array[3] + GameCanvas.tileSize + 26;
                BaseScreen.viewState.cameraMaxX = Math.min(BaseScreen.viewState.cameraMaxX, (BaseScreen.gameCanvas.mapX - 17) * 12);
                BaseScreen.viewState.cameraMinY = array[4];
                BaseScreen.viewState.cameraMaxY = array[5];
                BaseScreen.viewState.cameraOffsetY = array[6];
                ++BaseScreen.viewState.cameraRule;
            }
            // On stages below 4 the left bound ratchets forward to stay 36 tiles behind the
            // camera, aligned to the 12-pixel grid. Example: cameraX 1000 gives (83 - 36) * 12 =
            // 564.
            if (BaseScreen.viewState.cameraMinX < BaseScreen.viewState.cameraX - 432 && SaveData.stage < 4) {
                BaseScreen.viewState.cameraMinX = (BaseScreen.viewState.cameraX / 12 - 36) * 12;
            }
            if (BaseScreen.viewState.cameraX < BaseScreen.viewState.cameraMinX) {
                BaseScreen.viewState.cameraX = BaseScreen.viewState.cameraMinX;
            }
            if (BaseScreen.viewState.cameraX > BaseScreen.viewState.cameraMaxX) {
                BaseScreen.viewState.cameraX = BaseScreen.viewState.cameraMaxX;
            }
            if (BaseScreen.viewState.cameraY < BaseScreen.viewState.cameraMinY) {
                BaseScreen.viewState.cameraY = BaseScreen.viewState.cameraMinY;
            }
            if (BaseScreen.viewState.cameraY > BaseScreen.viewState.cameraMaxY) {
                BaseScreen.viewState.cameraY = BaseScreen.viewState.cameraMaxY;
            }
        }
        // The offsets alternate between (+1, +2) and (-1, -1), so over two ticks x returns to
        // where it was while y drifts down by 1. While paused the toggle does not flip, so the
        // same offset repeats.
        if (BaseScreen.moveHeld && GameCanvas.tickReady) {
            final int[] array2 = { 1, -1, 2, -1 };
            BaseScreen.viewState.cameraX += array2[0 + BaseScreen.moveToggle];
            BaseScreen.viewState.cameraY += array2[2 + BaseScreen.moveToggle];
            if (!SpriteAnimator.paused) {
                BaseScreen.moveToggle ^= 1;
                if (Player2.mainPlayer != null && (Player2.mainPlayer.stateFlags & 0x8) != 0x0 && (BaseScreen.frameCounter & 0x1) == 0x0) {
                    BaseScreen.pendingAction = 1;
                }
            }
        }
    }
    
    /**
     * The actor's x and y are its centre, and half the width and height from Actor.stats give the
     * top-left corner. That corner must lie within the map's pixel area, inclusive of the far
     * edge.
     */
    public static final boolean isInBounds(final Actor actor) {
        final int n = Actor.toPixels(actor.x) - (Actor.stats[actor.id][1] >> 1);
        final int n2 = Actor.toPixels(actor.y) - (Actor.stats[actor.id][2] >> 1);
        return n >= 0 && n <= BaseScreen.mapWidthTiles * 12 && n2 >= 0 && n2 <= BaseScreen.mapHeightTiles * 12;
    }
    
    /**
     * The blink phase flips each time accumulated frameDelta passes 100, and flag bit 1 in flags2
     * holds it at 0. The top bar is drawn first, the bottom panel starts at 40 plus the layer
     * height, and the status label is centred in the band starting at 40.
     */
    public static final void drawHud(final Graphics graphics) {
        if (!SpriteAnimator.paused && GameCanvas.tickReady) {
            BaseScreen.blinkTimer += GameCanvas.frameDelta;
            if (BaseScreen.blinkTimer > 100) {
                BaseScreen.blinkTimer -= 100;
                BaseScreen.blinkPhase ^= 1;
            }
        }
        if ((Player2.mainPlayer.flags2 & 0x1) != 0x0) {
            BaseScreen.blinkPhase = 0;
        }
        final int layerHeight = GameCanvas.layerHeight;
        drawTopBar(graphics, BaseScreen.hudHeight);
        drawBottomPanel(graphics, 40 + layerHeight);
        drawStatusLabel(graphics, 40, layerHeight);
    }
    
    /**
     * Must run before drawHud, because drawTopBar needs clockX, statusY and hudHeight. statusY
     * puts the digit row one pixel below sprite 23.
     */
    public static void loadLayout() {
        BaseScreen.clockSlotWidth = BaseScreen.charWidth * 4;
        final int[] array = new int[4];
        BaseScreen.gameCanvas.getAnimationBounds(BaseScreen.sprites, 1, 0, 0, 0, array);
        BaseScreen.clockWidth = array[2];
        BaseScreen.clockX = 240 - BaseScreen.clockWidth;
        BaseScreen.statusY = 4 + BaseScreen.sprites[23].height + 1;
        BaseScreen.hudHeight = 4 + array[3] + 2 + 2;
    }
    
    /**
     * On a full redraw the bar gets a black fill and two edge lines, unless autoStart is on, in
     * which case the sprites are drawn over whatever is there. The score redraws only when it
     * changed. Its old digits are erased in black, using the previous score's width, before the
     * new ones are drawn.
     */
    private static void drawTopBar(final Graphics graphics, final int n) {
        if (((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw() && !MenuScene.autoStart) {
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, 240, n);
            graphics.setColor(-7697920);
            graphics.drawLine(0, n - 1, 240, n - 1);
            graphics.setColor(-1843335);
            graphics.drawLine(0, n - 2, 240, n - 2);
        }
        if (((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw() || MenuScene.autoStart) {
            final SpriteFrame spriteFrame = BaseScreen.sprites[23];
            spriteFrame.draw(graphics, 2 - spriteFrame.originX, 4, 0);
            BaseScreen.sprites[22].draw(graphics, 120, 4, 0);
            spriteFrame.draw(graphics, 120, 4, 0);
            BaseScreen.gameCanvas.drawAnimation(graphics, BaseScreen.sprites, 1, 240, 4, 0);
        }
        setFontSet(1);
        if (BaseScreen.lastLevel != SaveData.totalScore || ((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw() || MenuScene.autoStart) {
            if (!MenuScene.autoStart) {
                graphics.setColor(-16777216);
                final int n2 = BaseScreen.charWidth * Integer.toString(BaseScreen.lastLevel).length();
                graphics.fillRect(2, BaseScreen.statusY, n2, BaseScreen.charHeight);
            }
            drawDigits(graphics, Integer.toString(SaveData.totalScore), 2, BaseScreen.statusY, 0, 0);
            // When the score beats the best high score, a centred copy is also drawn. The erased
            // width covers the longer of the two numbers.
            if (SaveData.totalScore > SaveData.highScores[0]) {
                if (!MenuScene.autoStart) {
                    final int max = Math.max(Integer.toString(SaveData.totalScore).length(), Integer.toString(SaveData.highScores[0]).length());
                    final int n3 = BaseScreen.charWidth * max;
                    final int n4 = 240 - n3 >> 1;
                    graphics.setColor(-16777216);
                    graphics.fillRect(n4, BaseScreen.statusY, n3, BaseScreen.charHeight);
                }
                drawDigits(graphics, Integer.toString(SaveData.totalScore), 0, BaseScreen.statusY, 0, 1);
            }
            BaseScreen.lastLevel = SaveData.totalScore;
        }
        // Seconds become m:ss, for example 125 gives "2:05". The slot is erased on each partial
        // redraw, and under 30 seconds the blink phase switches the digits between the two digit
        // sprite styles.
        final StringBuffer sb = new StringBuffer();
        sb.append(SaveData.timeLeft / 60);
        sb.append(':');
        sb.append(SaveData.timeLeft % 60 / 10);
        sb.append(SaveData.timeLeft % 60 % 10);
        final String s = sb.toString();
        final int n5 = BaseScreen.clockX + (BaseScreen.clockWidth - BaseScreen.clockSlotWidth >> 1);
        if (!((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw() && !MenuScene.autoStart) {
            graphics.setColor(-16777216);
            graphics.fillRect(n5, BaseScreen.statusY, BaseScreen.clockSlotWidth, BaseScreen.charHeight);
        }
        drawDigits(graphics, s, n5, BaseScreen.statusY, (SaveData.timeLeft < 30) ? BaseScreen.blinkPhase : 0, 0);
    }
    
    /**
     * The panel runs from y = n down to the message bar. Animation 0's bounds are measured once
     * and cached, and the panel contents are centred with them. Lives, weapon icon, weapon flash
     * and power gauge each repaint only when their cached value changes or a full redraw is due.
     */
    private static void drawBottomPanel(final Graphics graphics, final int n) {
        final int n2 = 320 - (n + BaseScreen.bottomBarHeight);
        if (BaseScreen.cachedWidth < 0 || BaseScreen.cachedHeight < 0) {
            final int[] array = new int[4];
            BaseScreen.gameCanvas.getAnimationBounds(BaseScreen.sprites, 0, 0, 0, 0, array);
            BaseScreen.cachedWidth = array[2];
            BaseScreen.cachedHeight = array[3];
        }
        final int n3 = 240 - BaseScreen.cachedWidth >> 1;
        final int n4 = n + (n2 - BaseScreen.cachedHeight >> 1);
        if (((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw()) {
            graphics.setColor(-16777216);
            graphics.fillRect(0, n, 240, n2);
            graphics.setColor(-7697920);
            graphics.drawLine(0, n + 1, 240, n + 1);
            graphics.drawLine(0, 320 - BaseScreen.bottomBarHeight - 2, 240, 320 - BaseScreen.bottomBarHeight - 2);
            graphics.setColor(-1843335);
            graphics.drawLine(0, n, 240, n);
            graphics.drawLine(0, 320 - BaseScreen.bottomBarHeight - 1, 240, 320 - BaseScreen.bottomBarHeight - 1);
            BaseScreen.gameCanvas.drawAnimation(graphics, BaseScreen.sprites, 0, n3, n4, 0);
        }
        if (((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw() || BaseScreen.lastLives != SaveData.lives) {
            // The old run of icons is erased from the right edge before redrawing. The loop draws
            // an icon at 240 - i * (width + 2) for each i from the lives count down to 0.
            final SpriteFrame spriteFrame = BaseScreen.sprites[19];
            final int n5 = n4 + spriteFrame.originY;
            final int lastLives = BaseScreen.lastLives;
            if (!((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw() && lastLives != -1) {
                final int n6 = lastLives * (spriteFrame.width + 2);
                final short height = spriteFrame.height;
                graphics.setColor(-16777216);
                graphics.fillRect(240 - n6, n5, n6, height);
            }
            for (int i = SaveData.lives; i >= 0; --i) {
                spriteFrame.draw(graphics, 240 - i * (spriteFrame.width + 2), n4, 0);
            }
            BaseScreen.lastLives = SaveData.lives;
        }
        final int power = Player2.mainPlayer.power;
        // The weapon icon is repainted on a mode change only while power is below 15, because at
        // 15 the flash branch below paints it every frame.
        if (((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw() || (BaseScreen.lastWeapon != Player2.mode && power < 15)) {
            if (BaseScreen.lastWeapon != -1) {
                final SpriteFrame spriteFrame2 = BaseScreen.sprites[4 + BaseScreen.lastWeapon];
                graphics.setColor(-16777216);
                graphics.fillRect(n3 + spriteFrame2.originX, n4 + spriteFrame2.originY, spriteFrame2.width, spriteFrame2.height);
            }
            BaseScreen.sprites[4 + Player2.mode].draw(graphics, n3, n4, 0);
            BaseScreen.lastWeapon = Player2.mode;
        }
        // Runs once after power falls below 15 from a flash. It blanks the flash rectangle and
        // restores the plain icon.
        if (BaseScreen.weaponFlashing && power < 15) {
            BaseScreen.weaponFlashing = false;
            graphics.setColor(-16777216);
            graphics.fillRect(n3 + 5, n4 + BaseScreen.iconOffsetY, 16, BaseScreen.iconHeight);
            BaseScreen.sprites[4 + Player2.mode].draw(graphics, n3, n4, 0);
        }
        // At power 15 and mode below 6, the icon rectangle is filled white or dark red by blink
        // phase and overdrawn with the alternate icon, sprites 11 + mode.
        if (power >= 15 && Player2.mode < 6) {
            BaseScreen.weaponFlashing = true;
            final int n7 = 1 + BaseScreen.blinkPhase;
            if ((Player2.mainPlayer.flags2 & 0x8) != 0x0) {}
            if ((BaseScreen.blinkPhase & 0x1) != 0x0) {
                graphics.setColor(16777215);
            }
            else {
                graphics.setColor(8912896);
            }
            graphics.fillRect(n3 + 5, n4 + BaseScreen.iconOffsetY, 16, BaseScreen.iconHeight);
            BaseScreen.sprites[11 + Player2.mode].draw(graphics, n3, n4, 0);
        }
        // Sprite 17 is the empty gauge. In form 1 (mode other than 6), fill sprite 18 is clipped
        // to the gauge width minus thresholds[15 - power]. Power must stay within 0 to 15 for that
        // index to exist. Example: power 10 trims thresholds[5] = 19 pixels.
        if (((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw() || BaseScreen.lastHealth != Player2.mainPlayer.power) {
            BaseScreen.lastHealth = Player2.mainPlayer.power;
            final SpriteFrame spriteFrame3 = BaseScreen.sprites[17];
            spriteFrame3.draw(graphics, n3, n4, 0);
            if (Player2.form == 1 && Player2.mode != 6) {
                final int n8 = BaseScreen.thresholds[15 - power];
                BaseScreen.gameCanvas.pushClip(graphics, n3 + spriteFrame3.originX, n4 + spriteFrame3.originY, spriteFrame3.width - n8, spriteFrame3.height);
                BaseScreen.sprites[18].draw(graphics, n3, n4, 0);
                BaseScreen.gameCanvas.popClip(graphics);
            }
        }
    }
    
    /**
     * Uses font set 3 and starts the text so one line is centred in the n2-tall band. Only
     * SaveData.state values 0, 2, 3 and 4 draw anything. State 2 shows two lines and a blinking
     * sprite, and state 3 shows a line and text 112 in digit sprites.
     */
    private static void drawStatusLabel(final Graphics graphics, final int n, final int n2) {
        setFontSet(3);
        int n3 = n + (n2 - BaseScreen.fontHeight >> 1);
        switch (SaveData.state) {
            case 0: {
                drawAlignedText(graphics, ((BaseCanvas)BaseScreen.gameCanvas).getText(85), 0, n3, 1);
                break;
            }
            case 2: {
                drawAlignedText(graphics, ((BaseCanvas)BaseScreen.gameCanvas).getText(81), 0, n3, 1);
                drawAlignedText(graphics, ((BaseCanvas)BaseScreen.gameCanvas).getText(82), 0, n3 += BaseScreen.fontHeight, 1);
                n3 += BaseScreen.fontHeight << 1;
                if (BaseScreen.blinkPhase == 0) {
                    BaseScreen.sprites[31].draw(graphics, 120, n3, 0);
                    break;
                }
                break;
            }
            case 3: {
                drawAlignedText(graphics, ((BaseCanvas)BaseScreen.gameCanvas).getText(83), 0, n3, 1);
                n3 += BaseScreen.fontHeight * 3 >> 1;
                drawDigits(graphics, ((BaseCanvas)BaseScreen.gameCanvas).getText(112), 120, n3, 0, 1);
                break;
            }
            case 4: {
                drawAlignedText(graphics, ((BaseCanvas)BaseScreen.gameCanvas).getText(86), 0, n3, 1);
                break;
            }
        }
    }
    
    /**
     * Maps each byte to sprite (byte - '0') + 33 for style 0, or + 44 for any other style, so ':'
     * becomes sprite 43 in style 0. Alignment 1 ignores n and centres the string on the 240-pixel
     * width.
     */
    private static final void drawDigits(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4) {
        final byte[] bytes = s.getBytes();
        int n5 = n;
        if (n4 == 1) {
            n5 = 240 - BaseScreen.charWidth * bytes.length >> 1;
        }
        for (int i = 0; i < bytes.length; ++i) {
            int n6 = bytes[i] - 48;
            if (n3 == 0) {
                n6 += 33;
            }
            else {
                n6 += 44;
            }
            BaseScreen.sprites[n6].draw(graphics, n5, n2, 0);
            n5 += BaseScreen.charWidth;
        }
    }
    
    /**
     * The header holds little-endian 16-bit values: columns at bytes 4 and 5, rows at 6 and 7,
     * tile count at 12 and 13, and encoded map length at 14 and 15. Map bytes start at 16. Cells
     * fill across columns, then move to the next row.
     */
    public static final void loadMap(final byte[] array) {
        BaseScreen.mapCols = ((array[5] & 0xFF) << 8 | (array[4] & 0xFF));
        BaseScreen.mapRows = ((array[7] & 0xFF) << 8 | (array[6] & 0xFF));
        BaseScreen.tileCount = ((array[13] & 0xFF) << 8 | (array[12] & 0xFF));
        final int n = (array[15] & 0xFF) << 8 | (array[14] & 0xFF);
        BaseScreen.tileMap = new short[BaseScreen.mapCols * BaseScreen.mapRows];
        BaseScreen.tileData = new short[BaseScreen.tileCount << 3];
        int n2 = 0;
        int n3 = 0;
        int n4 = -1;
        // Run-length encoded: a high nibble of 0xF repeats the previous tile
        for (int i = 0; i < n; ++i) {
            final int n5 = array[16 + i] & 0xFF;
            // A run's count takes 12 bits from the low nibble and the next byte, and the run
            // repeats the last literal. Example: 05 F0 03 writes tile 5 once and then three more
            // times. Literal tiles can therefore only be 0 to 239, and a run before any literal
            // writes -1.
            if (n5 >> 4 == 15) {
                final int n6 = (n5 & 0xF) << 8 | (array[16 + ++i] & 0xFF);
                for (int j = 0; j < n6; ++j) {
                    BaseScreen.tileMap[n3 * BaseScreen.mapRows + n2] = (short)n4;
                    if (++n3 >= BaseScreen.mapCols) {
                        n3 = 0;
                        ++n2;
                    }
                }
            }
            else {
                BaseScreen.tileMap[n3 * BaseScreen.mapRows + n2] = (short)n5;
                n4 = n5;
                if (++n3 >= BaseScreen.mapCols) {
                    n3 = 0;
                    ++n2;
                }
            }
        }
        // Eight bytes of data per tile follow the map
        for (int k = 0; k < BaseScreen.tileCount; ++k) {
            for (int l = 0; l < 8; ++l) {
                // The byte-to-short cast keeps the sign, so flag bytes of 0x80 and above turn
                // negative; the 0x80 test in getFloorOffset still works on them.
                BaseScreen.tileData[(k << 3) + l] = (short)array[16 + n + k * 8 + l];
            }
        }
    }
    
    /**
     * Pixel coordinates map to 12-pixel tiles. Points off the map return 0. The remainder test
     * also catches small negatives that truncate to tile 0, for example x = -5 gives tile 0 with
     * remainder -5.
     */
    public static final int getTileFlags(final int n, final int n2) {
        final int n3 = n / 12;
        final int n4 = n2 / 12;
        if (n3 < 0 || n3 >= BaseScreen.mapCols || n4 < 0 || n4 >= BaseScreen.mapRows) {
            return 0;
        }
        final int n5 = n % 12;
        final int n6 = n2 % 12;
        if (n5 < 0 || n6 < 0) {
            return 0;
        }
        // Entry 7 of the tile's eight data entries holds its flags.
        return BaseScreen.tileData[(BaseScreen.tileMap[n3 * BaseScreen.mapRows + n4] & 0xFF) << 3 | 0x7];
    }
    
    /**
     * Looks for a surface height in the same column, scanning from two tile rows above the point
     * to one row below. It returns 36 when the point is off the map or no usable height is found.
     * Filter n3 = 0 accepts only tiles without flag 0x80, n3 = 1 only tiles with it, and any other
     * value accepts every tile.
     */
    public static final int getFloorOffset(final int n, final int n2, final int n3) {
        final int n4 = n / 12;
        final int n5 = n2 / 12;
        if (n4 < 0 || n4 >= BaseScreen.mapCols || n5 < 0 || n5 - 2 >= BaseScreen.mapRows) {
            return 36;
        }
        final int n6 = n % 12;
        final int n7 = n2 % 12;
        if (n6 < 0 || n7 < 0) {
            return 36;
        }
        int n8 = 36;
        // Scans the tiles around the point for the height stored in this column
        for (int i = -2; i < 2; ++i) {
            final int n9 = n5 + i;
            // Converts the point's y within its own tile into a y relative to the scanned row,
            // adding 12 for each row the scan is above.
            final int n10 = n7 - 12 * i;
            if (n9 >= 0) {
                if (n9 < BaseScreen.mapRows) {
                    final int n11 = BaseScreen.tileMap[n4 * BaseScreen.mapRows + n9] & 0xFF;
                    final int n12 = BaseScreen.tileData[(n11 << 3) + 7];
                    if ((n3 != 0 || (n12 & 0x80) == 0x0) && (n3 != 1 || (n12 & 0x80) != 0x0)) {
                        int n13;
                        // Two 4-bit heights share a byte: even columns use the low nibble and odd
                        // columns the high one, and 15 marks an empty column. Example: pixel
                        // column 3 is odd, so its height is the high nibble of entry 1.
                        if ((n6 & 0x1) == 0x0) {
                            n13 = (BaseScreen.tileData[(n11 << 3) + n6 / 2] & 0xF);
                        }
                        else {
                            n13 = (BaseScreen.tileData[(n11 << 3) + n6 / 2] >> 4 & 0xF);
                        }
                        // Example: y = 30 gives row 2 and offset 6. A height of 8 found in that
                        // row gives -(6 - 8) = 2. A hit in the top scanned row is stored but the
                        // scan goes on, so a hit in a lower row replaces it.
                        if (n13 != 15) {
                            n8 = -(n10 - n13);
                            if (i != -2) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return n8;
    }
    
    /**
     * Order matters: camera reset first, then every object is dropped including the main player,
     * then the view state re-initialises.
     */
    public static final void resetLevel() {
        BaseScreen.viewState.resetCamera();
        resetWorld(true);
        BaseScreen.viewState.init();
    }
    
    /**
     * The start camera comes from widthMap, four values per mission, minus the 102 by 84 pixel
     * offset. Only stages 0 to 5 load geometry bytes and a package here, and loadMap then decodes
     * the geometry.
     */
    public final void loadLevelData() {
        final String[] array = { "s0" + (SaveData.stage + 0) + "_map.dat", "s0" + (SaveData.stage + 0) + "_geo.dat" };
        BaseScreen.viewState.cameraX = CodeTables.widthMap[SaveData.stage][(SaveData.mission << 2) + 0] - 102;
        BaseScreen.viewState.cameraY = CodeTables.widthMap[SaveData.stage][(SaveData.mission << 2) + 1] - 84;
        final byte[][] array2 = new byte[array.length][];
        switch (SaveData.stage) {
            case 0: {
                array2[1] = BaseScreen.gameCanvas.loadBytes(23552);
                BaseScreen.gameCanvas.loadPackage(23555);
                break;
            }
            case 1: {
                array2[1] = BaseScreen.gameCanvas.loadBytes(24576);
                BaseScreen.gameCanvas.loadPackage(24579);
                break;
            }
            case 2: {
                array2[1] = BaseScreen.gameCanvas.loadBytes(25600);
                BaseScreen.gameCanvas.loadPackage(25603);
                break;
            }
            case 3: {
                array2[1] = BaseScreen.gameCanvas.loadBytes(26624);
                BaseScreen.gameCanvas.loadPackage(26627);
                break;
            }
            case 4: {
                array2[1] = BaseScreen.gameCanvas.loadBytes(27648);
                BaseScreen.gameCanvas.loadPackage(27649);
                break;
            }
            case 5: {
                array2[1] = BaseScreen.gameCanvas.loadBytes(28672);
                BaseScreen.gameCanvas.loadPackage(28673);
                break;
            }
        }
        loadMap(array2[1]);
    }
    
    /**
     * For stages 0 to 3, pixelMode is on only for the duration of the package load. Other stages
     * load nothing here.
     */
    public final void loadSpecialLevel() {
        switch (SaveData.stage) {
            case 0: {
                GameCanvas.pixelMode = true;
                BaseScreen.gameCanvas.loadPackage(23554);
                GameCanvas.pixelMode = false;
                break;
            }
            case 1: {
                GameCanvas.pixelMode = true;
                BaseScreen.gameCanvas.loadPackage(24578);
                GameCanvas.pixelMode = false;
                break;
            }
            case 2: {
                GameCanvas.pixelMode = true;
                BaseScreen.gameCanvas.loadPackage(25602);
                GameCanvas.pixelMode = false;
                break;
            }
            case 3: {
                GameCanvas.pixelMode = true;
                BaseScreen.gameCanvas.loadPackage(26626);
                GameCanvas.pixelMode = false;
                break;
            }
        }
    }
    
    /**
     * Each layer is set to null after release, so a second call skips it.
     */
    public final void releaseResources() {
        if (BaseScreen.gameCanvas.mapLayer != null) {
            BaseScreen.gameCanvas.mapLayer.release();
            BaseScreen.gameCanvas.mapLayer = null;
        }
        if (BaseScreen.gameCanvas.pxLayer != null) {
            BaseScreen.gameCanvas.pxLayer.release();
            BaseScreen.gameCanvas.pxLayer = null;
        }
    }
    
    /**
     * A type 0 screen animates its background every call. The rest of the menu is painted only on
     * a full redraw. The value text for entry i comes from row 1 + i of menuItemIds at the index
     * held in the working defaults.
     */
    public final void drawMenu(final Graphics graphics, final int n) {
        if (this.menuType == 0) {
            this.drawBackground(graphics);
        }
        if (!((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw()) {
            return;
        }
        this.drawPageHeader(graphics, 1, (this.menuType == 0) ? 0 : 40);
        setFontSet(1);
        final int n2 = BaseScreen.fontHeight << 1;
        // Screens of a nonzero type show one entry fewer, dropping the last one.
        final int n3 = (this.menuType == 0) ? 0 : -1;
        int n4;
        if (this.menuType == 0) {
            // Centres the entry block between n and the message bar. Hidden entries still count
            // toward its height. Example: 4 entries, font height 10 and row pitch 20 give a
            // 70-pixel block; with n = 50 and a 20-pixel bar, (320 - 20 - 50 - 70) / 2 = 90, so
            // drawing starts at 140.
            n4 = n + (320 - BaseScreen.bottomBarHeight - n - (BaseScreen.fontHeight + (BaseScreen.menuItemIds[0].length - 1) * n2) >> 1);
        }
        else {
            n4 = n + (216 - n2 * (BaseScreen.menuItemIds[0].length + n3) >> 1);
        }
        // The cursor and label column are centred using the width of a sample line, text 10 plus "
        // : " plus text 16, so every row shares one left edge.
        final int n5 = 240 - (BaseScreen.sprites[20].width + 16 + ((BaseCanvas)BaseScreen.gameCanvas).stringWidth(new StringBuffer(String.valueOf(((BaseCanvas)BaseScreen.gameCanvas).getText(10))).append(" : ").append(((BaseCanvas)BaseScreen.gameCanvas).getText(16)).toString())) >> 1;
        final int n6 = n5 + (BaseScreen.sprites[20].width + 16);
        for (int i = 0; i < BaseScreen.menuItemIds[0].length + n3; ++i) {
            if (BaseScreen.menuItemIds[0][i] >= 0) {
                if (this.menuCursor == i) {
                    BaseScreen.sprites[20].draw(graphics, n5, n4 + 1, 0);
                }
                drawAlignedText(graphics, String.valueOf(String.valueOf(((BaseCanvas)BaseScreen.gameCanvas).getText(BaseScreen.menuItemIds[0][i]))) + " : " + ((BaseCanvas)BaseScreen.gameCanvas).getText(BaseScreen.menuItemIds[1 + i][SaveData.defaults[2][1 + i]]), n6, n4, 0);
                n4 += n2;
            }
        }
        if (this.menuType == 0) {
            setMessage(((BaseCanvas)BaseScreen.gameCanvas).getText(7), ((BaseCanvas)BaseScreen.gameCanvas).getText(2), -16777216);
        }
        else {
            setMessage(((BaseCanvas)BaseScreen.gameCanvas).getText(5), ((BaseCanvas)BaseScreen.gameCanvas).getText(2), -16777216);
        }
    }
    
    /**
     * Returns 0 while editing, 1 when leaving with the working defaults equal to the saved row, 2
     * when leaving with changes that need confirming, and 3 from the cursor 5 path. Up and down
     * wrap over entries 0 to 3, or 0 to 2 for a nonzero type, and skip hidden entries.
     */
    public final int handleMenuInput() {
        if (isKeyPressed(262146)) {
            pressKey(36866, 0);
            final int n = (this.menuType == 0) ? 0 : -1;
            do {
                if (this.menuCursor > 0) {
                    --this.menuCursor;
                }
                else {
                    // Example: on a type 0 screen, moving up from entry 3 lands on entry 2, which
                    // is hidden, so the loop goes on to entry 1.
                    this.menuCursor = 3 + n;
                }
            } while (BaseScreen.menuItemIds[0][this.menuCursor] < 0);
        }
        else if (isKeyPressed(16777280)) {
            pressKey(36866, 0);
            final int n2 = (this.menuType == 0) ? 0 : -1;
            do {
                if (this.menuCursor < 3 + n2) {
                    ++this.menuCursor;
                }
                else {
                    this.menuCursor = 0;
                }
            } while (BaseScreen.menuItemIds[0][this.menuCursor] < 0);
        }
        else if (isKeyPressed(1048580)) {
            // Cycles the current entry's value down with wrap-around, skipping values whose text
            // id is negative. Example: entry 1 uses {-1, 18, -1, 17}, so its value alternates
            // between 1 and 3.
            final int n3 = 1 + this.menuCursor;
            do {
                if (SaveData.defaults[2][n3] > 0) {
                    final byte[] array = SaveData.defaults[2];
                    final int n4 = n3;
                    --array[n4];
                }
                else {
                    SaveData.defaults[2][n3] = (byte)(BaseScreen.menuItemIds[n3].length - 1);
                }
            } while (BaseScreen.menuItemIds[n3][SaveData.defaults[2][n3]] < 0);
            if (this.menuCursor == 1 || this.menuCursor == 2) {
                clearSelection();
            }
            else if (this.menuCursor == 3) {
                // Entry 3 flips optionToggle and leaves pendingAction at 0 or 2 to match.
                optionToggle ^= 1;
                BaseScreen.pendingAction = optionToggle << 1;
            }
            pressKey(36866, 0);
        }
        else if (isKeyPressed(6291744)) {
            final int n5 = 1 + this.menuCursor;
            do {
                if (SaveData.defaults[2][n5] < BaseScreen.menuItemIds[n5].length - 1) {
                    final byte[] array2 = SaveData.defaults[2];
                    final int n6 = n5;
                    ++array2[n6];
                }
                else {
                    SaveData.defaults[2][n5] = 0;
                }
            } while (BaseScreen.menuItemIds[n5][SaveData.defaults[2][n5]] < 0);
            if (this.menuCursor == 1 || this.menuCursor == 2) {
                clearSelection();
            }
            else if (this.menuCursor == 3) {
                optionToggle ^= 1;
                BaseScreen.pendingAction = optionToggle << 1;
            }
            else if (this.menuCursor == 5) {
                pressKey(36870, 0);
                this.pageMode = 0;
                for (int i = 1; i < SaveData.defaults[0].length; ++i) {
                    if (SaveData.defaults[2][i] != SaveData.defaults[1][i]) {
                        return 2;
                    }
                }
                commitSelection();
                return 3;
            }
            pressKey(36866, 0);
        }
        else {
            if (isKeyPressed(134250512)) {
                pressKey(36870, 0);
                this.pageMode = 0;
                // Compares the working row 2 with the saved row 1 from index 1 on; any difference
                // asks for confirmation instead of applying.
                for (int j = 1; j < SaveData.defaults[0].length; ++j) {
                    if (SaveData.defaults[2][j] != SaveData.defaults[1][j]) {
                        return 2;
                    }
                }
                commitSelection();
                return 1;
            }
            if (isKeyPressed(536870912)) {
                // Copies row 0 over the working row and applies it at once.
                System.arraycopy(SaveData.defaults[0], 0, SaveData.defaults[2], 0, SaveData.defaults[0].length);
                commitSelection();
                pressKey(36870, 0);
            }
        }
        return 0;
    }
    
    /**
     * n must be 0 to 5 so that a side sprite is chosen. The title is centred at y = 12 + n2 with
     * font set 3, and the sprite is drawn at x = 19 and again at x = 221 with flag 2.
     */
    public final void drawPageHeader(final Graphics graphics, final int n, final int n2) {
        SpriteFrame spriteFrame = null;
        int n3 = -1;
        switch (n) {
            case 0: {
                n3 = 87;
                spriteFrame = BaseScreen.cursorSprites[0];
                break;
            }
            case 1: {
                n3 = 93;
                spriteFrame = BaseScreen.cursorSprites[1];
                break;
            }
            case 2: {
                n3 = 94;
                spriteFrame = BaseScreen.cursorSprites[2];
                break;
            }
            case 3: {
                n3 = 92;
                spriteFrame = BaseScreen.cursorSprites[3];
                break;
            }
            case 4: {
                n3 = 95;
                spriteFrame = BaseScreen.cursorSprites[3];
                break;
            }
            case 5: {
                n3 = 96;
                spriteFrame = BaseScreen.cursorSprites[2];
                break;
            }
        }
        setFontSet(3);
        final int n4 = 12 + n2;
        drawAlignedText(graphics, ((BaseCanvas)BaseScreen.gameCanvas).getText(n3), 0, n4, 1);
        final int n5 = 19;
        final int n6 = n4 - (BaseScreen.fontHeight >> 1);
        spriteFrame.draw(graphics, n5, n6, 0);
        spriteFrame.draw(graphics, 221, n6, 2);
    }
    
    /**
     * Draws listVisibleRows rows starting at listScroll. Each row shows a label from
     * textIds[0..16] and a value name from textIds[17 + value]. Arrows appear above when scrolled
     * and below when rows remain past the window.
     */
    public final void drawList(final Graphics graphics) {
        if (this.menuType == 0) {
            this.drawBackground(graphics);
        }
        if (!((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw()) {
            return;
        }
        this.drawPageHeader(graphics, 2, (this.menuType == 0) ? 0 : 40);
        setFontSet(1);
        // The width of a sample row, text 35 plus " : " plus text 54, centres the marker and text
        // column for all rows.
        final int b = ((BaseCanvas)BaseScreen.gameCanvas).stringWidth(String.valueOf(String.valueOf(((BaseCanvas)BaseScreen.gameCanvas).getText(35))) + " : " + ((BaseCanvas)BaseScreen.gameCanvas).getText(54));
        int listTop = BaseScreen.listTop + BaseScreen.fontHeight;
        for (int i = 0; i < BaseScreen.listVisibleRows; ++i) {
            final String s = String.valueOf(String.valueOf(((BaseCanvas)BaseScreen.gameCanvas).getText(BaseScreen.textIds[this.listScroll + i]))) + " : " + ((BaseCanvas)BaseScreen.gameCanvas).getText(BaseScreen.textIds[17 + SaveData.templates[2][1 + this.listScroll + i]]);
            final int n = 240 - (b + BaseScreen.sprites[20].width + 28) >> 1;
            if (this.listCursor == this.listScroll + i) {
                BaseScreen.sprites[20].draw(graphics, n, listTop + 1, 0);
            }
            final int n2 = n + (BaseScreen.sprites[20].width + 16);
            ((BaseCanvas)BaseScreen.gameCanvas).drawString(graphics, s, n2, listTop, 0);
            listTop += BaseScreen.rowHeight;
        }
        if (this.listScroll > 0) {
            BaseScreen.sprites[56].draw(graphics, 120, BaseScreen.listTop - 4, 0);
        }
        if (this.listScroll < 17 - BaseScreen.listVisibleRows) {
            BaseScreen.sprites[55].draw(graphics, 120, BaseScreen.listTop + BaseScreen.listHeight + 4, 0);
        }
        if (this.menuType == 0) {
            setMessage(((BaseCanvas)BaseScreen.gameCanvas).getText(7), ((BaseCanvas)BaseScreen.gameCanvas).getText(2), -16777216);
        }
        else {
            setMessage(((BaseCanvas)BaseScreen.gameCanvas).getText(5), ((BaseCanvas)BaseScreen.gameCanvas).getText(2), -16777216);
        }
    }
    
    /**
     * Left and right cycle the current row's value through 0 to 11 with wrap-around. Up and down
     * move the cursor over rows 0 to 16 and scroll when it sits on a window edge. Leaving returns
     * 1 and rebuilds the effect masks if the working row matches the saved row, else 2.
     */
    public final int handleListInput() {
        if (isKeyPressed(1048580)) {
            pressKey(36866, 0);
            if (SaveData.templates[2][1 + this.listCursor] > 0) {
                final byte[] array = SaveData.templates[2];
                final int n = 1 + this.listCursor;
                --array[n];
            }
            else {
                SaveData.templates[2][1 + this.listCursor] = 11;
            }
        }
        else if (isKeyPressed(6291744)) {
            pressKey(36866, 0);
            if (SaveData.templates[2][1 + this.listCursor] < 11) {
                final byte[] array2 = SaveData.templates[2];
                final int n2 = 1 + this.listCursor;
                ++array2[n2];
            }
            else {
                SaveData.templates[2][1 + this.listCursor] = 0;
            }
        }
        else if (isKeyPressed(262146)) {
            pressKey(36866, 0);
            if (this.listCursor - this.listScroll <= 0 && this.listScroll > 0) {
                --this.listScroll;
            }
            if (this.listCursor > 0) {
                --this.listCursor;
            }
        }
        else if (isKeyPressed(16777280)) {
            pressKey(36866, 0);
            // Example: with 8 visible rows, the cursor at 7 and scroll 0, moving down makes the
            // scroll 1 and the cursor 8.
            if (this.listCursor - this.listScroll >= BaseScreen.listVisibleRows - 1 && this.listScroll < 17 - BaseScreen.listVisibleRows) {
                ++this.listScroll;
            }
            if (this.listCursor < 16) {
                ++this.listCursor;
            }
        }
        else {
            if (isKeyPressed(134250512)) {
                pressKey(36870, 0);
                this.pageMode = 1;
                for (int i = 1; i < SaveData.templates[0].length; ++i) {
                    if (SaveData.templates[2][i] != SaveData.templates[1][i]) {
                        return 2;
                    }
                }
                computeEffectMasks();
                return 1;
            }
            if (isKeyPressed(536870912)) {
                pressKey(36870, 0);
                // Row 0 is copied over the working row, but the masks are not rebuilt until the
                // list is left.
                System.arraycopy(SaveData.templates[0], 0, SaveData.templates[2], 0, SaveData.templates[0].length);
            }
        }
        return 0;
    }
    
    /**
     * n2 = -1 omits the header. The prompt text n3 is wrapped once at width 202 and reused until
     * wrappedLines[0] is cleared. Two choices, texts 56 and 57, follow it, with markers on both
     * sides of the selected one; n4 is the bar message.
     */
    public final void drawConfirm(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        if (this.menuType == 0) {
            this.drawBackground(graphics);
        }
        if (!((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw()) {
            return;
        }
        if (n2 != -1) {
            this.drawPageHeader(graphics, n2, (this.menuType == 0) ? 0 : 40);
        }
        setFontSet(3);
        if (BaseScreen.wrappedLines[0] == null) {
            BaseScreen.wrappedLineCount = wrapText(((BaseCanvas)BaseScreen.gameCanvas).getText(n3), BaseScreen.wrappedLines, 202);
        }
        // Line pitch and gap come from font set 3, which was selected just above, while n7 comes
        // from font set 1. The font is switched before each measurement.
        final int n5 = BaseScreen.fontHeight + 2;
        final int n6 = BaseScreen.fontHeight;
        final int[] array = { 56, 57 };
        setFontSet(1);
        final int n7 = BaseScreen.fontHeight * 3 >> 1;
        int n8;
        if (this.menuType == 0) {
            final int n9 = (BaseScreen.wrappedLineCount - 1) * n5 + BaseScreen.fontHeight;
            final int n10 = n7 * (array.length - 1) + BaseScreen.fontHeight;
            // On type 0 screens the block of text, gap and choices is centred between n and the
            // message bar; other types start at n.
            n8 = n + (320 - BaseScreen.bottomBarHeight - n - (n9 + n6 + n10) >> 1);
        }
        else {
            n8 = n;
        }
        setFontSet(3);
        int n11 = this.drawWrappedLines(graphics, n8, n5) + n6;
        setFontSet(1);
        for (int i = 0; i < array.length; ++i) {
            final String s = ((BaseCanvas)BaseScreen.gameCanvas).getText(array[i]);
            final int b = ((BaseCanvas)BaseScreen.gameCanvas).stringWidth(s);
            final int n12 = 240 - b >> 1;
            if (BaseScreen.confirmCursor == i) {
                BaseScreen.sprites[20].draw(graphics, n12 - BaseScreen.sprites[20].width - 8, n11 + 1, 0);
                BaseScreen.sprites[21].draw(graphics, n12 + b + 8, n11 + 1, 0);
            }
            ((BaseCanvas)BaseScreen.gameCanvas).drawString(graphics, s, n12, n11, 0);
            n11 += n7;
        }
        setMessage(((BaseCanvas)BaseScreen.gameCanvas).getText(n4), (String)null, -16777216);
    }
    
    /**
     * n identifies the prompt. The toggle key flips between the two choices. It returns 0 with no
     * decision, 1 for the first choice of prompts 33 and 18, and 2 otherwise. Prompt 15 always
     * returns 1 and shuts the canvas down when the first choice is confirmed.
     */
    public final int handleConfirmInput(final int n) {
        int n2 = 0;
        if (isKeyPressed(17039426)) {
            pressKey(36866, 0);
            BaseScreen.confirmCursor ^= 1;
        }
        else if (isKeyPressed(2097408)) {
            switch (n) {
                case 33: {
                    pressKey(36870, 0);
                    n2 = ((BaseScreen.confirmCursor != 0) ? 2 : 1);
                    break;
                }
                case 18: {
                    pressKey(36870, 0);
                    n2 = ((BaseScreen.confirmCursor != 0) ? 2 : 1);
                    break;
                }
                case 15: {
                    pressKey(36870, 0);
                    n2 = 1;
                    if (BaseScreen.confirmCursor == 0) {
                        BaseScreen.gameCanvas.shutdown(3);
                        break;
                    }
                    break;
                }
                case 6:
                // Prompts 6 and 12: choice 0 packs and saves the defaults. Choice 1 restores the
                // working row of the page named by pageMode from its saved row 1. Both then apply
                // the result to the runtime state.
                case 12: {
                    if (BaseScreen.confirmCursor == 0) {
                        SaveData.packDefaults();
                        SaveData.saveIfReady();
                    }
                    else if (this.pageMode == 0) {
                        System.arraycopy(SaveData.defaults[1], 0, SaveData.defaults[2], 0, SaveData.defaults[0].length);
                    }
                    else {
                        System.arraycopy(SaveData.templates[1], 0, SaveData.templates[2], 0, SaveData.templates[0].length);
                    }
                    clearSlot(1, 36866);
                    pressKey(36870, 0);
                    if (this.pageMode == 0) {
                        commitSelection();
                    }
                    else {
                        computeEffectMasks();
                    }
                    n2 = 1;
                    break;
                }
            }
        }
        else if (isKeyPressed(134250512)) {
            pressKey(36870, 0);
            n2 = ((n == 15) ? 1 : 2);
        }
        // After any decision the cursor resets to 1 for prompt 15 and to 0 for the others, and the
        // wrap cache is cleared so the next prompt rewraps.
        if (n2 != 0) {
            BaseScreen.confirmCursor = ((n == 15) ? 1 : 0);
            BaseScreen.wrappedLines[0] = null;
        }
        return n2;
    }
    
    /**
     * Copies working entries into the live settings: entry 1 to magicMode and entry 3 to
     * optionToggle. Entry 4 goes to difficulties[0] only when the last screen constructed has type
     * 0.
     */
    public static final void commitSelection() {
        SaveData.magicMode = SaveData.defaults[2][1];
        clearSelection();
        optionToggle = SaveData.defaults[2][3];
        if (BaseScreen.lastMenuType != 0) {
            return;
        }
        SaveData.difficulties[0] = SaveData.defaults[2][4];
    }
    
    /**
     * Every mask is cleared, and effectMaskB starts from a fixed base bit. For each list row i,
     * the value in templates[2][i + 1] picks which mask receives bit array[i]: values 10 and 11
     * set it in two masks, and 0 sets none. Example: row 0 with value 4 ORs 2 into effectMaskE.
     */
    public static final void computeEffectMasks() {
        final int n = 0;
        final int n2 = 0;
        final int n3 = 0;
        final int n4 = 0;
        final int n5 = 0;
        final int n6 = 0;
        final int n7 = 0;
        final int n8 = 0;
        final int n9 = 0;
        final int n10 = 536870912;
        BaseScreen.effectMaskF = n;
        BaseScreen.effectMaskD = n2;
        BaseScreen.effectMaskE = n3;
        BaseScreen.effectMaskG = n4;
        BaseScreen.effectMaskA = n5;
        BaseScreen.effectMaskB = n6;
        BaseScreen.effectMaskC = n7;
        BaseScreen.effectMaskH = n8;
        BaseScreen.effectMaskI = n9;
        BaseScreen.effectMaskB = n10;
        final int[] array = { 2, 64, 4, 32, 256, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 1024, 65536, 8 };
        for (int i = 0; i < SaveData.templates[0].length - 1; ++i) {
            switch (SaveData.templates[2][i + 1]) {
                case 4: {
                    final int n11 = BaseScreen.effectMaskE;
                    final int[] array2 = array;
                    final int n12 = i;
                    BaseScreen.effectMaskE = (n11 | array2[n12]);
                    break;
                }
                case 5: {
                    final int n13 = BaseScreen.effectMaskC;
                    final int[] array3 = array;
                    final int n14 = i;
                    BaseScreen.effectMaskC = (n13 | array3[n14]);
                    break;
                }
                case 3: {
                    final int n15 = BaseScreen.effectMaskD;
                    final int[] array4 = array;
                    final int n16 = i;
                    BaseScreen.effectMaskD = (n15 | array4[n16]);
                    break;
                }
                case 1: {
                    final int n17 = BaseScreen.effectMaskF;
                    final int[] array5 = array;
                    final int n18 = i;
                    BaseScreen.effectMaskF = (n17 | array5[n18]);
                    break;
                }
                case 2: {
                    final int n19 = BaseScreen.effectMaskG;
                    final int[] array6 = array;
                    final int n20 = i;
                    BaseScreen.effectMaskG = (n19 | array6[n20]);
                    break;
                }
                case 8: {
                    final int n21 = BaseScreen.effectMaskH;
                    final int[] array7 = array;
                    final int n22 = i;
                    BaseScreen.effectMaskH = (n21 | array7[n22]);
                    break;
                }
                case 7: {
                    final int n23 = BaseScreen.effectMaskB;
                    final int[] array8 = array;
                    final int n24 = i;
                    BaseScreen.effectMaskB = (n23 | array8[n24]);
                    break;
                }
                case 6: {
                    final int n25 = BaseScreen.effectMaskA;
                    final int[] array9 = array;
                    final int n26 = i;
                    BaseScreen.effectMaskA = (n25 | array9[n26]);
                    break;
                }
                case 9: {
                    final int n27 = BaseScreen.effectMaskI;
                    final int[] array10 = array;
                    final int n28 = i;
                    BaseScreen.effectMaskI = (n27 | array10[n28]);
                    break;
                }
                case 10: {
                    final int n29 = BaseScreen.effectMaskF;
                    final int[] array11 = array;
                    final int n30 = i;
                    BaseScreen.effectMaskF = (n29 | array11[n30]);
                    final int n31 = BaseScreen.effectMaskA;
                    final int[] array12 = array;
                    final int n32 = i;
                    BaseScreen.effectMaskA = (n31 | array12[n32]);
                    break;
                }
                case 11: {
                    final int n33 = BaseScreen.effectMaskG;
                    final int[] array13 = array;
                    final int n34 = i;
                    BaseScreen.effectMaskG = (n33 | array13[n34]);
                    final int n35 = BaseScreen.effectMaskA;
                    final int[] array14 = array;
                    final int n36 = i;
                    BaseScreen.effectMaskA = (n35 | array14[n36]);
                    break;
                }
            }
        }
    }
    
    /**
     * Does nothing until MainMenuScreen.sprites2 exists. The timer steps flashLevel by 4 and
     * reverses at 0 and 119. The colour is red 0xAB, green flashLevel and blue 0x22, so level 119
     * gives 0xAB7722. On partial redraws the fill and sprite are clipped to the sprite's
     * rectangle.
     */
    public final void drawBackground(final Graphics graphics) {
        if (MainMenuScreen.sprites2 != null) {
            final SpriteFrame spriteFrame = MainMenuScreen.sprites2[0];
            BaseScreen.flashTimer -= GameCanvas.frameDelta;
            if (BaseScreen.flashTimer < 0) {
                BaseScreen.flashTimer = 0;
                BaseScreen.flashLevel += BaseScreen.flashStep * 4;
                if (BaseScreen.flashLevel >= 119) {
                    BaseScreen.flashStep = -BaseScreen.flashStep;
                    BaseScreen.flashLevel = 119;
                }
                if (BaseScreen.flashLevel <= 0) {
                    BaseScreen.flashStep = -BaseScreen.flashStep;
                    BaseScreen.flashLevel = 0;
                }
            }
            graphics.setColor(((BaseScreen.flashLevel << 8 | 0xAB0000) | 0x22));
            final int n = 120 + spriteFrame.originX;
            if (!((BaseCanvas)BaseScreen.gameCanvas).needsFullRedraw()) {
                BaseScreen.gameCanvas.pushClip(graphics, n + spriteFrame.clipX, spriteFrame.clipY, spriteFrame.uOffset, spriteFrame.vOffset);
                graphics.fillRect(n + spriteFrame.clipX, spriteFrame.clipY, spriteFrame.uOffset, spriteFrame.vOffset);
                spriteFrame.draw(graphics, 120, 0, 0);
                BaseScreen.gameCanvas.popClip(graphics);
            }
            else {
                graphics.fillRect(n + spriteFrame.clipX, spriteFrame.clipY, spriteFrame.uOffset, spriteFrame.vOffset);
                spriteFrame.draw(graphics, 120, 0, 0);
            }
        }
    }
    
    public static final void initSlots() {
        // All four slots start at 0.
        BaseScreen.commandSlots = new int[4];
    }
    
    /**
     * Clears slot 3 and the selection and stops every sound with -1; the result is always true.
     */
    public static final boolean clearAllSlots(final int n) {
        BaseScreen.commandSlots[3] = (BaseScreen.selectedCommand = -1);
        GameCanvas.instance.sound.stop(-1);
        return true;
    }
    
    /**
     * Negative ids are ignored. When setting entry 2 of the working defaults is not 3, the id
     * plays on channel 0 and this slot becomes the active one. When it is 3, only slots 0 and 3
     * record the id, and nothing plays.
     */
    public static final void assignSlot(final int n, final int n2) {
        if (n2 < 0) {
            return;
        }
        if (SaveData.defaults[2][2] != 3) {
            GameCanvas.instance.sound.play(0, n2);
            BaseScreen.commandSlots[BaseScreen.activeSlot = n] = n2;
        }
        else if (n == 3 || n == 0) {
            BaseScreen.commandSlots[n] = n2;
        }
    }
    
    /**
     * Stops channel 0 when this slot is the active one. With setting value 1, releasing slot 0
     * also stops it unless slot 2 is active.
     */
    public static final void releaseSlot(final int n) {
        if (n == BaseScreen.activeSlot || (SaveData.defaults[2][2] == 1 && n == 0 && BaseScreen.activeSlot != 2)) {
            GameCanvas.instance.sound.stop(0);
            BaseScreen.activeSlot = -1;
        }
    }
    
    public static final void clearNothing() {
    }
    
    /**
     * Registers the ids through remapIndices and keeps the key array so lookupRemap can match
     * codes against it.
     */
    public static final void setRemap(final int[] array, final int[] array2, final boolean[] array3, final int n) {
        BaseScreen.mappedValues = remapIndices(array, array2, array3, n);
        BaseScreen.mappedKeys = array;
    }
    
    /**
     * Unregisters ids CodeTables.tagLimit + i, which match what setRemap registered when given
     * tagLimit as its base. Both arrays are then dropped, so a second call does nothing.
     */
    public static final void releaseRemap() {
        if (BaseScreen.mappedValues != null) {
            for (int i = 0; i < BaseScreen.mappedValues.length; ++i) {
                if (BaseScreen.mappedValues[i] != -1) {
                    GameCanvas.instance.sound.unregister(CodeTables.tagLimit + i);
                    BaseScreen.mappedValues[i] = -1;
                }
            }
            BaseScreen.mappedKeys = (BaseScreen.mappedValues = null);
        }
    }
    
    /**
     * Resets the main player, then every enemy, effect and pooled sprite from the last index down;
     * null arrays and entries are skipped.
     */
    public static final void clearAllObjects() {
        releaseObject(Player2.mainPlayer);
        if (Actor2.enemies != null) {
            for (int i = Actor2.enemies.length - 1; i >= 0; --i) {
                releaseObject(Actor2.enemies[i]);
            }
        }
        if (Effects.slots != null) {
            for (int j = Effects.slots.length - 1; j >= 0; --j) {
                releaseObject(Effects.slots[j]);
            }
        }
        if (ManagedSprite.pool != null) {
            for (int k = ManagedSprite.pool.length - 1; k >= 0; --k) {
                releaseObject(ManagedSprite.pool[k]);
            }
        }
    }
    
    public static final void releaseObject(final Actor actor) {
        if (actor == null) {
            return;
        }
        actor.resetState();
    }
    
    /**
     * Searches keyCodes first, then mappedKeys. With b false the first match only sets b, so the
     * next match is returned, and that carry-over spans both tables. keyCodes is used whenever
     * keyValues is set, so both must be set together. Returns -1 when nothing matches or no mapped
     * table exists.
     */
    public static final int lookupRemap(final int n, boolean b) {
        if (BaseScreen.keyValues != null) {
            for (int i = 0; i < BaseScreen.keyCodes.length; ++i) {
                if (n == BaseScreen.keyCodes[i]) {
                    if (b) {
                        return BaseScreen.keyValues[i];
                    }
                    b = true;
                }
            }
        }
        if (BaseScreen.mappedValues == null) {
            return -1;
        }
        for (int j = 0; j < BaseScreen.mappedKeys.length; ++j) {
            if (n == BaseScreen.mappedKeys[j]) {
                if (b) {
                    return BaseScreen.mappedValues[j];
                }
                b = true;
            }
        }
        return -1;
    }
    
    /**
     * b = true also drops the main player. Pools, spawn lists, counters, the cutscene flag and the
     * boss-defeat flags are reset every time.
     */
    public static void resetWorld(final boolean b) {
        clearAllObjects();
        if (b) {
            Player2.mainPlayer = null;
        }
        Player2.projectile = null;
        Actor2.enemies = null;
        Effects.slots = null;
        ManagedSprite.pool = null;
        Actor2.spawned = null;
        Effects.playerShots = 0;
        Serpent.spawnCount = 0;
        BaseScreen.cutsceneActive = false;
        Tile.beaten[0] = false;
        for (int i = 0; i < 3; ++i) {
            PairedLauncher.defeated[i] = 0;
        }
    }
    
    /**
     * Releases the layers and both caches, drops spawn tables, the world and tile arrays, then
     * asks for garbage collection so the next level loads into freed memory.
     */
    public void shutdownLevel(final boolean b) {
        releaseResources();
        clearTempCache();
        ((BaseCanvas)BaseScreen.gameCanvas).releaseCache();
        Actor2.spawnData = null;
        Actor2.spawnCounts = null;
        resetWorld(b);
        BaseScreen.tileData = (BaseScreen.tileMap = null);
        System.gc();
    }
    
    /**
     * Performs one step per call and asks for a repaint, so a progress screen can draw between
     * steps. The steps are: clear the world and caches, zero the load counters, init the object
     * pools, load stage actor sprites into the temp cache, then set up the two animations. It
     * returns true once step 4 is done.
     */
    public static boolean advanceLoadStage() {
        ((BaseCanvas)BaseScreen.gameCanvas).requestRepaint();
        switch (BaseScreen.loadStage) {
            case 0: {
                resetWorld(false);
                clearTempCache();
                ((BaseCanvas)BaseScreen.gameCanvas).releaseCache();
                break;
            }
            case 1: {
                BaseScreen.loadCounterF = 0;
                BaseScreen.loadCounterE = 0;
                BaseScreen.loadCounterD = 0;
                BaseScreen.loadCounterB = 0;
                BaseScreen.loadCounterA = 0;
                break;
            }
            case 2: {
                ChaserEnemy.liveCount = 0;
                Player2.init();
                Effects.init();
                Actor2.init();
                ManagedSprite.init();
                break;
            }
            case 3: {
                // Walks rows from the stage's last row down to stage * 3 + mission. Example: stage
                // 1, mission 0 loads rows 5, 4 and 3. The min keeps the last stage within the
                // 16-row table.
                for (int i = Math.min(BaseScreen.stageActorIds.length, (SaveData.stage + 1) * 3) - 1; i >= SaveData.stage * 3 + SaveData.mission; --i) {
                    final int[] array = BaseScreen.stageActorIds[i];
                    for (int j = array.length - 1; j >= 0; --j) {
                        loadSprites(array[j], false);
                    }
                }
                break;
            }
            case 4: {
                BaseScreen.gameCanvas.setAnimation(0, 10241, 0);
                BaseScreen.gameCanvas.setAnimation(1, 10241, 1);
                BaseScreen.gameCanvas.finishLoading(null);
                break;
            }
        }
        if (++BaseScreen.loadStage >= 5) {
            return true;
        }
        return false;
    }
    
    /**
     * The key is the actor's base frame id, so actors that share it share one entry; the
     * persistent cache is checked before the temp one.
     */
    private static Object[] getCachedEntry(final int n) {
        final int n2 = Actor.frameMap[n << 1];
        final Integer n3 = new Integer(n2);
        Object value = BaseScreen.cacheByKey.get(n3);
        if (value == null) {
            value = BaseScreen.tempCache.get(n3);
        }
        return (Object[])value;
    }
    
    /**
     * Also records the actor's frame flags from the cached pair if it has none yet, because
     * another actor with the same base id may have loaded the entry. cachedSlotIds must already
     * exist, as it is created by loadSprites.
     */
    public static SpriteFrame[] getCachedSprites(final int n) {
        SpriteFrame[] array = (SpriteFrame[])null;
        final Object[] cachedEntry = getCachedEntry(n);
        if (cachedEntry != null) {
            array = (SpriteFrame[])cachedEntry[0];
            if (BaseScreen.cachedSlotIds[n] < 0) {
                BaseScreen.cachedSlotIds[n] = (Integer)cachedEntry[1];
            }
        }
        return array;
    }
    
    /**
     * Returns the newly loaded frames only on a cache miss. It returns null when the entry is
     * already cached or the actor has no frames (negative base id). b = true stores into the
     * persistent cache, otherwise into the temp cache.
     */
    public static SpriteFrame[] loadSprites(final int n, final boolean b) {
        final int n2 = Actor.frameMap[n << 1];
        final int n3 = Actor.frameMap[(n << 1) + 1];
        if (BaseScreen.cachedSlotIds == null) {
            BaseScreen.cachedSlotIds = new int[Actor.frameMap.length >> 1];
            for (int i = BaseScreen.cachedSlotIds.length - 1; i >= 0; --i) {
                BaseScreen.cachedSlotIds[i] = -1;
            }
        }
        if (n2 < 0) {
            return null;
        }
        if (getCachedEntry(n) == null) {
            Hashtable cacheByKey = BaseScreen.cacheByKey;
            if (!b) {
                cacheByKey = BaseScreen.tempCache;
            }
            final Integer n4 = new Integer(n2);
            SpriteFrame[] array;
            // Actors 179 and 198 build their sprites from separate byte resources; every other
            // actor loads by base id.
            if (n == 179 || n == 198) {
                byte[] bytes;
                if (n == 179) {
                    bytes = BaseScreen.gameCanvas.loadBytes(13327);
                }
                else {
                    bytes = BaseScreen.gameCanvas.loadBytes(13328);
                }
                array = BaseScreen.gameCanvas.loadSpriteSet(n2, bytes);
            }
            else {
                array = BaseScreen.gameCanvas.loadSprites(n2);
            }
            final Object[] array2 = new Object[2];
            array2[0] = array;
            // The canvas reports frame flags for the set just loaded, so this must follow the load
            // call.
            BaseScreen.cachedSlotIds[n] = ((BaseCanvas)BaseScreen.gameCanvas).getFrameFlags();
            array2[1] = new Integer(BaseScreen.cachedSlotIds[n]);
            cacheByKey.put(n4, array2);
            BaseScreen.gameCanvas.loadGroup(n3);
            ((BaseCanvas)BaseScreen.gameCanvas).markGroup(n3, b);
            return array;
        }
        return null;
    }
    
    public static void clearTempCache() {
        BaseScreen.tempCache.clear();
    }
    
    /**
     * Frame flags are masked by the actor's own flags. Flag 2 shifts x by the actor width and flag
     * 1 shifts y by its height. Positions are scaled from 12 to 16 units by toPixel and raised 12
     * pixels.
     */
    public static void drawSpriteFrame(final Graphics graphics, final int n, final SpriteFrame[] array, final int n2, final int n3, final int n4, final int n5) {
        final int n6 = Actor.frameMap[(n << 1) + 1];
        final short n7 = Actor.stats[n][1];
        final short n8 = Actor.stats[n][2];
        if (array == null) {
            return;
        }
        final int n9 = n5 & BaseScreen.cachedSlotIds[n];
        int n10 = n3;
        int n11 = n4;
        if ((n9 & 0x2) != 0x0) {
            n10 += n7;
        }
        if ((n9 & 0x1) != 0x0) {
            n11 += n8;
        }
        BaseScreen.gameCanvas.drawFrame(graphics, array, n6, n2, toPixel(n10), toPixel(n11) - 12, n9);
    }
    
    /**
     * Saves the clip, narrows it to the n6 by n7 box at (n3, n4) after scaling, and restores it
     * after drawing. With flag 2 the x shift here plus the width added by drawSpriteFrame puts the
     * sprite at n3 + n6, against the box's right edge.
     */
    public static void drawClippedSprite(final Graphics graphics, final int n, final SpriteFrame[] array, final int n2, int n3, final int n4, final int n5, final int n6, final int n7) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int n8 = n3;
        final int n9 = n4;
        if (n5 == 2) {
            n3 += n6 - Actor.stats[n][1];
        }
        graphics.clipRect(toPixel(n8), toPixel(n9) - 12, toPixel(n6), toPixel(n7));
        drawSpriteFrame(graphics, n, array, n2, n3, n4, n5);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Integer scale by 16/12, truncating: 12 gives 16, 9 gives 12 and 10 gives 13.
     */
    public static int toPixel(final int n) {
        return n * 16 / 12;
    }
    
    /**
     * Mode 1 centres on the 240-pixel width, ignoring n. Mode 2 computes (240 - (n + width)) / 2,
     * for example n = 20 and width 100 give 60. Any other mode draws at n.
     */
    public static void drawAlignedText(final Graphics graphics, final String s, int n, final int n2, final int n3) {
        final int b = ((BaseCanvas)BaseScreen.gameCanvas).stringWidth(s);
        if (n3 == 1) {
            n = 240 - b >> 1;
        }
        else if (n3 == 2) {
            n = 240 - (n + b) >> 1;
        }
        ((BaseCanvas)BaseScreen.gameCanvas).drawString(graphics, s, n, n2, 0);
    }
    
    /**
     * Set 1 and any unlisted value select the main font, and -1 clears the font. fontHeight is
     * refreshed on every call, so code that reads fontHeight must select the font first.
     */
    public static void setFontSet(final int n) {
        switch (n) {
            default: {
                ((BaseCanvas)BaseScreen.gameCanvas).setFont(BaseScreen.mainSprites);
                break;
            }
            case 2: {
                ((BaseCanvas)BaseScreen.gameCanvas).setFont(BaseScreen.subSprites);
                break;
            }
            case 3: {
                ((BaseCanvas)BaseScreen.gameCanvas).setFont(BaseScreen.lowerSprites);
                break;
            }
            case -1: {
                ((BaseCanvas)BaseScreen.gameCanvas).setFont((SpriteFrame[])null);
                break;
            }
        }
        BaseScreen.fontHeight = ((BaseCanvas)BaseScreen.gameCanvas).getFontHeight();
    }
    
    /**
     * Only sets 1 to 3 are cleared; other values do nothing.
     */
    public static void clearSpriteSet(final int n) {
        switch (n) {
            default: {
                break;
            }
            case 1: {
                BaseScreen.mainSprites = null;
                break;
            }
            case 2: {
                BaseScreen.subSprites = null;
                break;
            }
            case 3: {
                BaseScreen.lowerSprites = null;
                break;
            }
        }
    }
    
    /**
     * Each line is centred on the 240-pixel width; the result is the y just past the last line.
     */
    public int drawWrappedLines(final Graphics graphics, final int n, final int n2) {
        int n3 = n;
        for (int i = 0; i < BaseScreen.wrappedLineCount; ++i) {
            final String s = BaseScreen.wrappedLines[i];
            ((BaseCanvas)BaseScreen.gameCanvas).drawString(graphics, s, 240 - ((BaseCanvas)BaseScreen.gameCanvas).stringWidth(s) >> 1, n3, 0);
            n3 += n2;
        }
        return n3;
    }
    
    public static int wrapText(final String s, final String[] array, final int n) {
        return wrapTextOffset(s, array, n, 0);
    }
    
    /**
     * Greedy wrap starting at slot n2. Character widths add up until they pass n, or a newline is
     * taken in. On overflow the break goes after the last space at or before the overflow index,
     * or after the last '.' before it. With neither after the line start, it breaks mid-word.
     * Lines are trimmed, and the result is the count written. An empty string writes nothing.
     */
    public static int wrapTextOffset(final String s, final String[] array, final int n, final int n2) {
        int n3 = n2;
        final int length = s.length();
        int k;
        for (int i = 0; i < length; i = k) {
            int n4 = 0;
            int j = i;
            int n5 = 0;
            while (j < length) {
                final char char1 = s.charAt(j);
                n4 += ((BaseCanvas)BaseScreen.gameCanvas).charWidth(char1);
                if (n4 > n) {
                    n5 = 1;
                    break;
                }
                ++j;
                if (char1 == '\n') {
                    break;
                }
            }
            k = i;
            if (n5 != 0) {
                // Example: width limit 35 with 10-pixel characters on "AB CD" overflows at 'C'
                // (index 3). The space at index 2 gives k = 3, so the lines are "AB" and "CD".
                k = Math.max(s.lastIndexOf(32, j), s.lastIndexOf(46, j - 1)) + 1;
            }
            if (k <= i) {
                k = j;
            }
            array[n3++] = s.substring(i, k).trim();
        }
        return n3 - n2;
    }
    
    /**
     * Byte codes: 0 and above are text ids, upper-cased and wrapped at width n. -1 adds an empty
     * line, -2 adds text 119 followed by the build identifier, -4 adds text 120, and other
     * negatives add nothing. Scrolling is reset, and the result is the total line count.
     */
    public int buildMessageLines(final byte[] array, final String[] array2, final int n, final int n2) {
        BaseScreen.textWidthLimit = n;
        int n3 = 0;
        String s = "";
        for (int i = 0; i < array.length; ++i) {
            final byte b = array[i];
            if (b >= 0) {
                n3 += wrapTextOffset(((BaseCanvas)BaseScreen.gameCanvas).getText(array[i]).toUpperCase(), array2, n, n3);
            }
            else if (b == -1) {
                array2[n3++] = "";
            }
            else if (b == -2) {
                array2[n3++] = new StringBuffer(String.valueOf(((BaseCanvas)BaseScreen.gameCanvas).getText(119))).append(" ").append(GameCanvas.version).toString();
            }
            else if (b == -4) {
                array2[n3++] = ((BaseCanvas)BaseScreen.gameCanvas).getText(120);
            }
        }
        BaseScreen.scrollOffset = 0;
        BaseScreen.atScrollEnd = false;
        return n3;
    }
    
    public void resetScroll() {
        // Assigning 0 and comparing it with 0 leaves atScrollEnd false.
        BaseScreen.atScrollEnd = (BaseScreen.scrollOffset = 0) != 0;
    }
    
    /**
     * Steps at most once per 50 accumulated time units. Keys 6 or 24 advance the offset and keys 1
     * or 18 move it back, and both may act in the same step.
     */
    public void handleScrollKeys(final int n) {
        BaseScreen.keyRepeatAccumulator += BaseScreen.gameCanvas.elapsedTime();
        if (BaseScreen.keyRepeatAccumulator >= 50) {
            BaseScreen.keyRepeatAccumulator = 0;
            if (((BaseCanvas)BaseScreen.gameCanvas).isKeyDown((byte)6) || ((BaseCanvas)BaseScreen.gameCanvas).isKeyDown((byte)24)) {
                this.scrollBy(false, n);
            }
            if (((BaseCanvas)BaseScreen.gameCanvas).isKeyDown((byte)1) || ((BaseCanvas)BaseScreen.gameCanvas).isKeyDown((byte)18)) {
                this.scrollBy(true, n);
            }
        }
    }
    
    /**
     * Moving back stops at 0. Moving forward stops at line n - 1 or once the last draw showed the
     * final line. A repaint is requested only when the offset changes.
     */
    private void scrollBy(final boolean b, final int n) {
        if (b) {
            if (BaseScreen.scrollOffset > 0) {
                --BaseScreen.scrollOffset;
                ((BaseCanvas)BaseScreen.gameCanvas).requestRepaint();
            }
        }
        else if (BaseScreen.scrollOffset < n - 1 && !BaseScreen.atScrollEnd) {
            ++BaseScreen.scrollOffset;
            ((BaseCanvas)BaseScreen.gameCanvas).requestRepaint();
        }
    }
    
    /**
     * Clips to the band from y = n2 of height n3 and draws from scrollOffset until the band is
     * full. When the lines fit and a bar is wanted, the bar is skipped and the text moves right by
     * half the bar width. With b2, empty lines take half a line.
     */
    public void drawScrollList(final Graphics graphics, final int n, final int n2, final int n3, final String[] array, final int n4, final int n5, final boolean b, final int n6, final int n7, final boolean b2) {
        if (array == null) {
            return;
        }
        graphics.setClip(0, n2, 240, n3);
        int n8 = 0;
        if (n3 / BaseScreen.fontHeight >= n4 - 1 && b) {
            n8 = n7 + 1 >> 1;
        }
        int n9 = n2;
        int n10 = 0;
        int i = BaseScreen.scrollOffset;
        while (i < n4) {
            if (n9 >= n2 + n3) {
                break;
            }
            if (array[i] != null) {
                if (b2 && array[i].equals("")) {
                    n9 += BaseScreen.fontHeight >> 1;
                }
                else {
                    int n11 = i;
                    if (n10 < BaseScreen.visibleLineCount) {
                        n11 = n10;
                    }
                    int n12 = 0x10 | (((n5 & 0x2) == 0x0 && (n5 & 0x4) == 0x0) ? 1 : 4);
                    int n13 = n + n8 + 1;
                    // Flag 8 centres text within textWidthLimit minus the bar width, and flag 4
                    // right-aligns it at the x position.
                    if ((n5 & 0x8) != 0x0) {
                        n13 += (BaseScreen.textWidthLimit - n7) / 2;
                    }
                    else if ((n5 & 0x4) != 0x0) {
                        n13 -= ((BaseCanvas)BaseScreen.gameCanvas).stringWidth(array[n11]);
                    }
                    ((BaseCanvas)BaseScreen.gameCanvas).drawString(graphics, array[n11], n13, n9, n12);
                    n9 += BaseScreen.fontHeight;
                }
            }
            ++i;
        }
        // The end flag is set only when the loop reached the last line, not when the band filled
        // first; scrollBy reads it.
        if (i == n4) {
            BaseScreen.atScrollEnd = true;
        }
        else {
            BaseScreen.atScrollEnd = false;
        }
        BaseScreen.gameCanvas.popClip(graphics);
        if (n4 > 0 && n8 == 0 && b) {
            this.drawScrollBar(graphics, n, n2, n3, n4, i, n6, n7);
        }
    }
    
    private void drawScrollBar(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        final int n8 = n3 - 3;
        final int n9 = n2;
        final int n10 = n9 + n8 - 1;
        final int n11 = n + BaseScreen.textWidthLimit + 4 + n6;
        final int n12 = n11 + n7;
        graphics.setColor(85);
        graphics.drawLine(n11, n9, n11, n10);
        graphics.drawLine(n12, n9, n12, n10);
        graphics.setColor(9079296);
        graphics.drawLine(n11 - 1, n9 - 1, n12 + 1, n9 - 1);
        graphics.drawLine(n11 - 1, n9 - 1, n11 - 1, n9 + 2);
        graphics.drawLine(n12 + 1, n9 - 1, n12 + 1, n9 + 2);
        graphics.drawLine(n11 - 1, n10 + 1, n12 + 1, n10 + 1);
        graphics.drawLine(n11 - 1, n10 + 1, n11 - 1, n10 - 2);
        graphics.drawLine(n12 + 1, n10 + 1, n12 + 1, n10 - 2);
        graphics.setColor(14933881);
        graphics.drawLine(n11 - 2, n9 - 2, n12 + 2, n9 - 2);
        graphics.drawLine(n11 - 2, n9 - 1, n11 - 2, n9 + 1);
        graphics.drawLine(n12 + 2, n9 - 1, n12 + 2, n9 + 1);
        graphics.drawLine(n11 - 2, n10 + 2, n12 + 2, n10 + 2);
        graphics.drawLine(n11 - 2, n10 + 2, n11 - 2, n10 - 1);
        graphics.drawLine(n12 + 2, n10 + 2, n12 + 2, n10 - 1);
        graphics.setColor(16777130);
        graphics.drawLine(n11 - 1, n9 - 3, n12 + 1, n9 - 3);
        graphics.drawLine(n11 - 1, n10 + 3, n12 + 1, n10 + 3);
        graphics.setColor(4473924);
        graphics.fillRect(n + BaseScreen.textWidthLimit + 4 + n6 + 1, n9, n7 - 1, n8);
        final int n13 = n2 + BaseScreen.scrollOffset * n8 / n4;
        int n14 = n2 + Math.max(2, n5 * n8 / n4);
        if (n14 - n13 <= 1) {
            n14 = n13 + 2;
        }
        graphics.setColor(85);
        graphics.fillRect(n11 + 1, n13, n7 - 1, n14 - n13);
        graphics.setColor(4543914);
        graphics.fillRect(n11 + 1, n13 + 1, n7 - 1, n14 - n13 - 2);
    }
    
    static {
        bottomBarHeight = 0;
        previousMenuType = 0;
        lastMenuType = 0;
        BaseScreen.frameCounter = 0;
        BaseScreen.messageLines = new String[4];
        BaseScreen.messageColor = -16777216;
        BaseScreen.actionCounter = 0;
        // Numbered 0 to 12 in order.
        actionId1 = BaseScreen.actionCounter++;
        actionId2 = BaseScreen.actionCounter++;
        actionId3 = BaseScreen.actionCounter++;
        actionId4 = BaseScreen.actionCounter++;
        actionId5 = BaseScreen.actionCounter++;
        actionId6 = BaseScreen.actionCounter++;
        actionId7 = BaseScreen.actionCounter++;
        actionId8 = BaseScreen.actionCounter++;
        actionId9 = BaseScreen.actionCounter++;
        actionId10 = BaseScreen.actionCounter++;
        actionId11 = BaseScreen.actionCounter++;
        actionId12 = BaseScreen.actionCounter++;
        actionId13 = BaseScreen.actionCounter++;
        BaseScreen.sprites = null;
        BaseScreen.cursorSprites = null;
        BaseScreen.keyDown = 0;
        BaseScreen.keyPressed = 0;
        BaseScreen.keyInitialized = false;
        BaseScreen.optionToggle = 1;
        BaseScreen.pendingAction = 0;
        BaseScreen.selectedCommand = -1;
        BaseScreen.softKeyTargets = new int[] { -1, -1 };
        BaseScreen.images = null;
        BaseScreen.imagesB = null;
        BaseScreen.keyValues = null;
        BaseScreen.mappedValues = null;
        BaseScreen.blinkPhase = 0;
        BaseScreen.confirmCursor = 0;
        BaseScreen.loadCounterA = 0;
        BaseScreen.loadCounterB = 0;
        BaseScreen.loadCounterC = 0;
        BaseScreen.loadCounterD = 0;
        BaseScreen.loadCounterE = 0;
        BaseScreen.loadCounterF = 0;
        BaseScreen.stepTable = new byte[6];
        BaseScreen.pauseFlag = false;
        BaseScreen.count = 0;
        BaseScreen.moveHeld = false;
        BaseScreen.moveToggle = 0;
        BaseScreen.stripImages = new Image[2];
        BaseScreen.stripRects = new int[2][2];
        // Sixteen cuts, one for each power value from 15 down to 0.
        BaseScreen.thresholds = new int[] { 0, 2, 6, 10, 14, 19, 24, 30, 36, 43, 49, 55, 61, 75, 82, 96 };
        BaseScreen.blinkTimer = 0;
        // The -1 values force the first HUD draw of score, lives, power and weapon.
        BaseScreen.lastLevel = -1;
        BaseScreen.lastLives = -1;
        BaseScreen.lastHealth = -1;
        BaseScreen.lastWeapon = -1;
        BaseScreen.weaponFlashing = false;
        BaseScreen.cachedWidth = -1;
        BaseScreen.cachedHeight = -1;
        BaseScreen.lastFlag = -1;
        BaseScreen.iconHeight = 14;
        BaseScreen.iconOffsetY = 6;
        // In row 0 the -1 hides entry 2. Rows 1 to 4 give the choices of each entry, and row 2's
        // -1 values are skipped when cycling.
        menuItemIds = new int[][] { { 10, 11, -1, 13 }, { 14, 15, 16 }, { -1, 18, -1, 17 }, { 21, 22 }, { 23, 24, 25 } };
        textIds = new int[] { 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 41, 40, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54 };
        BaseScreen.flashTimer = 0;
        // The background starts at full green and dims first.
        BaseScreen.flashStep = -1;
        BaseScreen.flashLevel = 119;
        BaseScreen.activeSlot = -1;
        commonActorIds = new int[] { 120, 121, 122, 123, 129, 140, 84, 85, 86, 87, 91, 88, 89, 90, 127, 124, 92, 93, 94, 95, 96, 19, 131 };
        stageActorIds = new int[][] { { 5, 152, 170, 153, 6, 17, 7 }, { 10, 99, 151, 8, 7, 165, 39 }, { 154, 25, 22 }, { 14, 31, 12, 182, 11, 166, 167, 159, 160, 13, 181 }, { 168, 164, 16 }, { 28, 169, 168 }, { 37, 171, 35, 175, 38, 176 }, { 12, 174, 172, 180, 173 }, { 179, 32 }, { 54, 41, 43 }, { 45, 44, 46, 196 }, { 198, 53, 49, 51 }, { 55, 109, 57, 58, 56, 47 }, { 74, 61, 40, 190, 192, 65, 64, 200 }, { 199, 77 }, { 193, 194, 66, 115 } };
        cacheByKey = new Hashtable();
        tempCache = new Hashtable();
        // Thirty-two lines is the most a wrap into this array can write.
        wrappedLines = new String[32];
        BaseScreen.wrappedLineCount = 0;
        BaseScreen.visibleLineCount = 0;
    }
}
