/*
 * In-game scene of type 2 that runs play and the pause menu as a state machine on the screen
 * state. State 0 is play, 1 and 7 are paused, 2 is the pause menu, 3 is the quit confirmation, 4
 * and 5 edit working copies of SaveData tables, and 6 confirms leaving them. update returns
 * menuType to stay, 1 or 4 when the player's run ends, and 5 once quitting is confirmed;
 * GameCanvas then swaps scenes. Play paints the tile layers, then every active actor in the order
 * built by insertSorted, then the HUD. Paused states show that frozen playfield behind a line
 * pattern, and tickCount and dirty blink an icon.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScene extends BaseScreen {

    /**
     * Text ids of the pause menu rows in display order; updateMenu dispatches on these same
     * values, so reordering the array moves rows without changing what they do.
     */
    private static final int[] menuItems = {4, 93, 94, 58};
    /**
     * Only element 0 is used, as the selected pause menu row.
     */
    private int[] menuCursor2;
    /**
     * autoStart is set by init when the loaded hudHeight exceeds 40; repaintRequested makes the
     * next paint draw the paused view once.
     */
    public static boolean autoStart, repaintRequested = false;
    /**
     * Shared by all instances: blinkPhase2 moves by blinkStep after every 120 ms of frame time,
     * and blinkStep flips sign at the limits.
     */
    private static int blinkTimer2 = 120, blinkPhase2 = 0, blinkStep = 1;

    public MenuScene() {
        super(2);
    }

    /**
     * Resets the level and every actor pool, records the stage being loaded, and loads the layout.
     * A hudHeight above 40 sets autoStart; anything else is raised to 40.
     */
    public final void init() {
        setScreenState(0);
        menuCursor2 = new int[2];
        BaseScreen.resetLevel();
        SaveData.loadedStage = SaveData.stage;
        BaseScreen.loadCounterF = BaseScreen.loadCounterE = BaseScreen.loadCounterD = BaseScreen.loadCounterB = BaseScreen.loadCounterA = 0;
        ChaserEnemy.liveCount = 0;
        Player2.init();
        Effects.init();
        Actor2.init();
        ManagedSprite.init();
        BaseScreen.moveHeld = false;
        gameCanvas.setAnimation(0, 10241, 0);
        gameCanvas.setAnimation(1, 10241, 1);
        BaseScreen.loadLayout();
        if (40 < BaseScreen.hudHeight) {
            autoStart = true;
        } else {
            BaseScreen.hudHeight = 40;
        }
        resetSoftKeys();
        gameCanvas.requestRepaint();
    }

    /**
     * GameCanvas calls this on event 1. It drops any pending command, frees slot 3, moves play
     * into pause with sprite animation frozen, and flags a one-off paused redraw.
     */
    public final void interrupt() {
        BaseScreen.clearCommand();
        releaseSlot(3);
        if (getScreenState() == 0) {
            setScreenState(1);
            SpriteAnimator.paused = true;
        }
        repaintRequested = true;
        gameCanvas.requestRepaint();
    }

    public final void resume() {
    }

    public void setScreenState(int screenState) {
        super.setScreenState(screenState);
        if (screenState == 5) {
            // iconHalf is the cursor sprite height plus half of sprite 55's height, and it shrinks
            // both list bounds passed to layoutList.
            int iconHalf = BaseScreen.cursorSprites[0].height + (BaseScreen.sprites[55].height >> 1);
            layoutList(40 + iconHalf, 216 - iconHalf);
        }
    }

    /**
     * Unfreezes sprite animation that pausing may have stopped, and saves settings before
     * GameCanvas builds the next scene.
     */
    public final void onExit() {
        releaseSlot(0);
        releaseSlot(3);
        SpriteAnimator.paused = false;
        SaveData.saveSettings(1);
        System.gc();
    }

    public final void paint(Graphics g) {
        // Set by interrupt, so the paused view is drawn before the state's own painting.
        if (repaintRequested) {
            repaintRequested = false;
            renderPaused(g);
        }
        switch (getScreenState()) {
            case 0:
                renderPlayfield(g);
                break;
            case 1:
                renderPaused(g);
                break;
            case 2:
                renderMenu(g);
                break;
            case 3:
                // States 3 to 6 clip to the 240x216 area below the 40-pixel band and request
                // another repaint on every paint, so the pulsing background keeps animating.
                gameCanvas.pushClip(g, 0, 40, 240, 216);
                drawBackground2(g);
                gameCanvas.requestRepaint();
                setFontSet(1);
                // Centres a six-line box: with fontHeight 16, (216 - 96) >> 1 = 60, plus 40 gives
                // y 100.
                drawConfirm(g, (216 - BaseScreen.fontHeight * 6 >> 1) + 40, 0, 60, 5);
                gameCanvas.popClip(g);
                break;
            case 4:
                gameCanvas.pushClip(g, 0, 40, 240, 216);
                drawBackground2(g);
                gameCanvas.requestRepaint();
                drawMenu(g, 40);
                gameCanvas.popClip(g);
                break;
            case 5:
                gameCanvas.pushClip(g, 0, 40, 240, 216);
                drawBackground2(g);
                gameCanvas.requestRepaint();
                setFontSet(1);
                drawList(g);
                gameCanvas.popClip(g);
                break;
            case 6:
                gameCanvas.pushClip(g, 0, 40, 240, 216);
                drawBackground2(g);
                gameCanvas.requestRepaint();
                setFontSet(1);
                drawConfirm(g, (216 - BaseScreen.fontHeight * 6 >> 1) + 40, pageMode == 0 ? 1 : 2, 55, 5);
                gameCanvas.popClip(g);
                break;
        }
    }

    public final int update() {
        switch (getScreenState()) {
            case 0:
                return updatePlay();
            case 1:
            case 7:
                return updatePaused();
            case 2:
                return updateMenu();
            case 3:
                return updateConfirm();
            case 4:
                // The handlers return 1 to go back to the pause menu and 2 to open confirmation
                // state 6; any other result stays here.
                switch (handleMenuInput()) {
                    case 1:
                        setScreenState(2);
                        break;
                    case 2:
                        setScreenState(6);
                        break;
                }
                break;
            case 5:
                switch (handleListInput()) {
                    case 1:
                        setScreenState(2);
                        break;
                    case 2:
                        setScreenState(6);
                        break;
                }
                break;
            case 6:
                switch (handleConfirmInput(6)) {
                    case 1:
                        setScreenState(2);
                        break;
                    case 2:
                        // pageMode 0 reopens state 4 and pageMode 1 reopens state 5, the page that
                        // led to the confirmation.
                        setScreenState(4 + pageMode);
                        break;
                }
                break;
        }
        return menuType;
    }

    public final void renderPlayfield(Graphics g) {
        BaseScreen.updateCamera();
        // The clamp uses half of the player's stats column 1 and a right bound of cameraMaxX +
        // 204. Example: with cameraMinX 100 and a value of 20, any x left of toFixed(110) is set
        // to toFixed(110).
        int halfW = Actor.stats[Player2.mainPlayer.id][1] >> 1, halfH = Actor.stats[Player2.mainPlayer.id][2] >> 1;
        // keep the player inside the horizontal view bounds
        if (Player2.mainPlayer.x < Actor.toFixed(BaseScreen.viewState.cameraMinX + halfW)) {
            Player2.mainPlayer.x = Actor.toFixed(BaseScreen.viewState.cameraMinX + halfW);
        } else if (Player2.mainPlayer.x > Actor.toFixed(BaseScreen.viewState.cameraMaxX + 204 - halfW)) {
            Player2.mainPlayer.x = Actor.toFixed(BaseScreen.viewState.cameraMaxX + 204 - halfW);
        }
        // While moveHeld is set, the viewport is offset by (-1, -2) camera units before the 16/12
        // scaling.
        if (BaseScreen.moveHeld) {
            gameCanvas.setViewport(BaseScreen.viewState.cameraX - 1, BaseScreen.viewState.cameraY - 2);
        } else {
            gameCanvas.setViewport(BaseScreen.viewState.cameraX, BaseScreen.viewState.cameraY);
        }
        gameCanvas.pushClip(g, 0, 40, 240, GameCanvas.layerHeight);
        gameCanvas.paintLayers(g);
        // build the draw list from every active actor, then draw it in order
        Actor actor = Player2.mainPlayer;
        // The list is rebuilt each frame starting from the player alone; each insertSorted result
        // becomes the head for the next insertion, and drawing walks nextInList from that head.
        actor.nextInList = null;
        if (Player2.projectile != null) {
            actor = Player2.projectile.insertSorted(actor);
        }
        for (int idx = 0; idx < Actor2.enemies.length; idx++) {
            if (Actor2.enemies[idx] != null) {
                actor = Actor2.enemies[idx].insertSorted(actor);
            }
        }
        for (int idx = 0; idx < ManagedSprite.pool.length; idx++) {
            if (ManagedSprite.pool[idx] != null) {
                actor = ManagedSprite.pool[idx].insertSorted(actor);
            }
        }
        for (int idx = 0; idx < Effects.slots.length; idx++) {
            if (Effects.slots[idx] != null) {
                actor = Effects.slots[idx].insertSorted(actor);
            }
        }
        for (; actor != null; actor = actor.nextInList) {
            actor.stateFlags &= ~0x800;
            actor.paint(g);
        }
        gameCanvas.popClip(g);
        BaseScreen.drawHud(g);
        // Soft-key labels follow player state: flags2 bit 1 clears both, form 1 outside mode 6
        // shows two labels, and every other case shows only the first.
        if ((Player2.mainPlayer.flags2 & 1) != 0) {
            setMessage((String) null, (String) null, -16777216);
        } else if (Player2.form == 1 && Player2.mode != 6) {
            setMessage(gameCanvas.getText(84), gameCanvas.getText(50), -16777216);
        } else {
            setMessage(gameCanvas.getText(84), (String) null, -16777216);
        }
    }

    /**
     * Checks run in order: the pause key (only when SaveData.state is nonzero), the time limit,
     * the end of the run reported by Player2.tick, and then effects, enemies and sprites advance
     * unless flags2 bit 0x800 freezes them.
     */
    public final int updatePlay() {
        if (SaveData.state != 0 && isKeyPressed(134250512)) {
            dirty = true;
            // The pause blink starts with the icon visible and a 500 ms countdown.
            tickCount = 500;
            setScreenState(1);
            SpriteAnimator.paused = true;
            BaseScreen.clearCommand();
            releaseSlot(1);
            releaseSlot(3);
            pressKey(36870, 0);
            return menuType;
        }
        // Running out of time sets state 4 and kills the player within the same step.
        if (SaveData.isTimeUp()) {
            SaveData.state = 4;
            Player2.mainPlayer.kill();
        }
        if (Player2.tick() != 0) {
            releaseSlot(1);
            if (Player2.mainPlayer.hp > 0) {
                SaveData.updateProgress();
                // A surviving player on stage lastPositiveIndex in loop 1 and mode 6 moves to
                // stage 5, mission 0, saves, and switches to scene 4; every other ending returns
                // scene 1.
                if (SaveData.stage == BaseScreen.lastPositiveIndex && SaveData.loop == 1 && Player2.mode == 6) {
                    SaveData.stage = 5;
                    SaveData.mission = 0;
                    SaveData.saveSettings(1);
                    return 4;
                }
            }
            return 1;
        }
        if ((Player2.mainPlayer.flags2 & 0x800) == 0) {
            Effects.update();
            Actor2.updateEnemies();
            ManagedSprite.updateAll();
        }
        return menuType;
    }

    private final void renderPaused(Graphics g) {
        renderPlayfield(g);
        g.setColor(0);
        // darken the playfield with vertical lines
        for (int x = 2; x < 240; x += 2) {
            g.drawLine(x, 0, x, 320);
        }
        // The icon at (120, 148) is drawn only in the visible half of the blink.
        if (dirty) {
            BaseScreen.sprites[32].draw(g, 120, 148, 0);
        }
        setMessage(gameCanvas.getText(4), gameCanvas.getText(87), -16777216);
    }

    /**
     * Returns immediately without a main player. Otherwise it caps power at 14 when magicMode is 0
     * and flips dirty each time 500 ms of frame time has passed. One key goes back to play and
     * replays the stored command if the player is alive; the other opens the pause menu on its
     * first row.
     */
    private final int updatePaused() {
        if (Player2.mainPlayer == null) {
            return menuType;
        }
        if (Player2.mainPlayer.power >= 15 && SaveData.magicMode == 0) {
            Player2.mainPlayer.power = 14;
        }
        BaseScreen.tickCount -= GameCanvas.frameDelta;
        if (BaseScreen.tickCount < 0) {
            BaseScreen.tickCount = 500;
            BaseScreen.dirty = !BaseScreen.dirty;
        }
        if (isKeyPressed(136347920)) {
            if (SaveData.defaults[2][2] == 2 || Player2.mainPlayer.hp == 0) {
                pressKey(36870, 0);
            }
            setScreenState(0);
            SpriteAnimator.paused = false;
            if (Player2.mainPlayer.hp != 0) {
                BaseScreen.reissueCommand();
                BaseScreen.releaseAll();
            }
        } else if (isKeyPressed(536870912)) {
            pressKey(36870, 0);
            setScreenState(2);
            menuCursor2[0] = 0;
        }
        return menuType;
    }

    // background whose colour slowly pulses back and forth
    private static void drawBackground2(Graphics g) {
        blinkTimer2 -= GameCanvas.frameDelta;
        if (blinkTimer2 < 0) {
            blinkTimer2 = 120;
            blinkPhase2 += blinkStep;
            // The phase climbs from 0 to 128 and back, one step per reset of the 120 ms timer, so
            // a full cycle takes 256 steps.
            if (blinkPhase2 >= 128 || blinkPhase2 <= 0) {
                blinkStep = -blinkStep;
            }
        }
        // Bits 8 to 15 are zero in the base value, so the OR puts exactly the phase into that byte
        // and only that channel rises and falls.
        int color = 0xff940010 | blinkPhase2 << 8;
        gameCanvas.fillGradient(g, 0, 40, 240, 216, 0, color);
    }

    /**
     * Every row starts at the x that centres the widest label, rows are two font heights apart,
     * and the cursor sits 16 pixels left of the text. Example with fontHeight 12: rowHeight is 24,
     * the block is 96, and the first y is 60 + 40 + 6 = 106.
     */
    private final void renderMenu(Graphics g) {
        gameCanvas.pushClip(g, 0, 40, 240, 216);
        drawBackground2(g);
        drawPageHeader(g, 0, 40);
        setFontSet(1);
        int maxWidth = -1;
        for (int i = 0; i < menuItems.length; i++) {
            int w = gameCanvas.stringWidth(gameCanvas.getText(menuItems[i]));
            if (w > maxWidth) {
                maxWidth = w;
            }
        }
        int rowHeight = BaseScreen.fontHeight << 1;
        int y = (216 - rowHeight * menuItems.length >> 1) + 40 + (BaseScreen.fontHeight >> 1);
        short cursorWidth = BaseScreen.sprites[20].width;
        for (int j = 0; j < menuItems.length; j++) {
            int x = 240 - maxWidth >> 1;
            if (menuCursor2[0] == j) {
                BaseScreen.sprites[20].draw(g, x - (cursorWidth + 16), y + 1, 0);
            }
            BaseScreen.drawAlignedText(g, gameCanvas.getText(menuItems[j]), x, y, 0);
            y += rowHeight;
        }
        gameCanvas.popClip(g);
        setMessage(gameCanvas.getText(5), (String) null, -16777216);
    }

    /**
     * The previous and next keys wrap the cursor across the four rows. Confirm dispatches on the
     * row's text id: 4 returns to state 1, 93 and 94 copy row 2 of a SaveData table over row 1 (as
     * many entries as row 0 holds) before opening state 4 or 5, and 58 opens the quit confirmation
     * with the cursor on 1. The back key also returns to state 1.
     */
    private final int updateMenu() {
        if (isKeyPressed(262146)) {
            pressKey(36866, 0);
            if (menuCursor2[0] > 0) {
                menuCursor2[0]--;
            } else {
                menuCursor2[0] = menuItems.length - 1;
            }
        } else if (isKeyPressed(16777280)) {
            pressKey(36866, 0);
            if (menuCursor2[0] < menuItems.length - 1) {
                menuCursor2[0]++;
            } else {
                menuCursor2[0] = 0;
            }
        } else if (isKeyPressed(2097408)) {
            pressKey(36870, 0);
            int code = menuItems[menuCursor2[0]];
            if (code == 4) {
                pressKey(36870, 0);
                setScreenState(1);
            } else if (code == 93) {
                System.arraycopy(SaveData.defaults[2], 0, SaveData.defaults[1], 0, SaveData.defaults[0].length);
                setScreenState(4);
            } else if (code == 94) {
                System.arraycopy(SaveData.templates[2], 0, SaveData.templates[1], 0, SaveData.templates[0].length);
                setScreenState(5);
            } else if (code == 58) {
                BaseScreen.confirmCursor = 1;
                setScreenState(3);
            }
        } else if (isKeyPressed(134250512)) {
            pressKey(36870, 0);
            setScreenState(1);
        }
        return menuType;
    }

    /**
     * confirmCursor toggles between 0 and 1. Accepting 0 unfreezes animation, frees slot 3 and
     * returns scene 5; accepting 1 or pressing back goes to the pause menu. wrappedLines[0] is
     * cleared on every exit path.
     */
    private final int updateConfirm() {
        if (isKeyPressed(17039426)) {
            pressKey(36866, 0);
            BaseScreen.confirmCursor ^= 1;
        } else if (isKeyPressed(2097408)) {
            pressKey(36870, 0);
            if (BaseScreen.confirmCursor == 0) {
                BaseScreen.wrappedLines[0] = null;
                SpriteAnimator.paused = false;
                releaseSlot(3);
                return 5;
            }
            BaseScreen.wrappedLines[0] = null;
            setScreenState(2);
        } else if (isKeyPressed(134250512)) {
            BaseScreen.wrappedLines[0] = null;
            setScreenState(2);
        }
        return menuType;
    }
}
