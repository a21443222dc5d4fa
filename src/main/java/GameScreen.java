/*
 * Runs the screen shown between levels. init reads the save data and the main player's health,
 * then picks one of several scenes: a game-over score followed by a continue countdown, a
 * scrolling stage map with a marker for the current mission, a typed story text, or, for stage 5,
 * an animated scene with rolling text that ends on a still picture. paint and update dispatch on
 * the screen state to a matching drawX/updateX pair that share the static fields. The update
 * methods spend GameCanvas.frameDelta from timers and change state. They return menuType to stay
 * on this screen, or 4, 5 or previousMenuType to leave. The typing and roll scenes share the
 * text-reveal fields through drawLines, resetTyping and finishTypingOnKey.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {

   private static final int SCENE_STATE_COUNTDOWN = 1;
   private static final int SCENE_STATE_MAP = 2;
   private static final int SCENE_STATE_TYPING = 3;
   private static final int SCENE_STATE_ROLL = 4;
   private static final int SCENE_STATE_ENDING = 5;
   private static SpriteFrame[] backgroundLayers;
   private static SpriteFrame[] sceneSprites;
   private static SpriteFrame[] headerTiles;
   private static SpriteFrame[] footerSprites;
   /**
    * Reused by every scene: frameDelta budget in game over (5000) and countdown (1000 per digit),
    * tick count on the stage map, and the pause between text pages (2000).
    */
   private static int timer;
   /**
    * Countdown digit, from 9 down to 0; it picks sceneSprites[4 + count].
    */
   private static int count;
   /**
    * Roll scene phase: 0 while the two figures play their first animations, 1 while they close in,
    * 2 while drops rise.
    */
   private static int stepPhase;
   /**
    * Horizontal distance of each roll figure from x 120; it starts at 65 and shrinks to 0 in phase
    * 1.
    */
   private static int spread;
   /**
    * Movement summed from gameCanvas.stepX/stepY after each animation update; the 1 pair belongs
    * to the left figure and the 2 pair to the right one.
    */
   private static int offsetX1;
   private static int offsetY1;
   private static int offsetX2;
   private static int offsetY2;
   /**
    * Text number offset from 61. It is 0 or 1 in the typing scene, where it also picks the band
    * colour and header frame, and 2 to 10 in the roll scene.
    */
   private static int level = 0;
   /**
    * Index of the first wrapped line on the current page; it grows by linesPerPage after each page
    * pause.
    */
   private static int visibleStart = 0;
   private static int linesPerPage = 0;
   /**
    * Wrapped line being revealed; drawLines shows lines visibleStart..lineIndex-1 whole.
    */
   private static int lineIndex = 0;
   /**
    * Number of characters of line lineIndex revealed so far; one more is added per ready tick.
    */
   private static int charIndex = 0;
   /**
    * True while characters are being revealed, false during the pause after a page.
    */
   private static boolean typing;
   /**
    * Set when a page pause ends and every wrapped line has been shown; the update method then
    * loads the next text or finishes.
    */
   private static boolean lineDone;
   /**
    * Eight drops for roll phase 2, each {delay, angle, x, y}. The delay counts down per step,
    * reaching 0 spawns the drop, and a negative value means it is moving.
    */
   private static int[][] drops = new int[8][4];
   /**
    * On the stage map, true means the map is no longer drawn and the next unpaused update leaves
    * the screen; initStageMap clears it.
    */
   private static boolean started;
   private static boolean paused;
   /**
    * Width of background layer 0, taken from the third bounds entry; layer 1 is drawn starting at
    * this x.
    */
   private static int layerWidth;
   /**
    * Scroll extent: both layer widths plus 100. For example, widths 300 and 200 give 600.
    */
   private static int totalWidth;
   /**
    * frameDelta summed after scrollDelay runs out; drawStageMap scrolls by scrollPos * 8 / 80
    * pixels.
    */
   private static int scrollPos;
   /**
    * frameDelta that must pass before the map starts scrolling and counting ticks.
    */
   private static int scrollDelay;
   // Per stage: marker x offsets (columns 0-2) and y offsets (columns 3-5), indexed by mission
   private static final int[][] layerPositions = new int[][]{{24, 84, 128, 2, 2, 2}, {154, 220, 256, 8, 16, 16}, {280, 330, 382, 16, 50, 52}, {418, 474, 496, 50, 46, -24}, {514, 558, 606, -24, 20, 34}, {618, 618, 618, 56, 56, 56}};


   /**
    * Prepares the stage map. It loads the map group, measures both background layers to size the
    * scroll, resets the scroll, timer and blink, and clears started and paused so drawStageMap
    * draws and updateStageMap can run.
    */
   private void initStageMap() {
      int[] dims = new int[4];
      gameCanvas.loadGroup(7168);
      backgroundLayers = gameCanvas.loadSprites(7175);
      gameCanvas.setAnimation(2, 7168, 2);
      gameCanvas.setAnimation(0, 7168, 0);
      gameCanvas.getAnimationBounds(backgroundLayers, 0, 0, 0, 0, dims);
      layerWidth = dims[2];
      gameCanvas.setAnimation(1, 7168, 1);
      gameCanvas.getAnimationBounds(backgroundLayers, 1, 0, 0, 0, dims);
      totalWidth = layerWidth + dims[2] + 100;
      scrollDelay = 1000;
      scrollPos = 0;
      timer = 0;
      // Half-period of the text blink, which updateStageMap drives through dirty.
      tickCount = 500;
      dirty = true;
      int[] spareBounds = null;
      started = false;
      paused = false;
      pressKey(36868, 11);
   }

   public GameScreen() {
      super(1);
   }

   /**
    * Called on entry. Each branch sets the screen state and the fields its scene reads before the
    * first paint.
    */
   public final void init() {
      // Coming from the main menu: show the map. Its update clears fromMainMenu and returns 4 once
      // the map ends.
      if(SaveData.fromMainMenu) {
         this.setScreenState(SCENE_STATE_MAP);
         started = true;
         this.initStageMap();
         return;
      } else if(Player2.mainPlayer.hp > 0) {
         SaveData.packHighScores();
         if(SaveData.stage >= lastPositiveIndex) {
            shutdownLevel(true);
            // Story text scene. Example: fontHeight 14 gives 128 / 16 = 8 lines per page in the
            // 128-pixel text box.
            if(SaveData.stage == lastPositiveIndex) {
               gameCanvas.loadGroup('\u2c00');
               headerTiles = gameCanvas.loadSprites('\u2c02');
               this.setScreenState(SCENE_STATE_TYPING);
               level = 0;
               resetTyping();
               timer = 2000;
               setFontSet(1);
               wrappedLineCount = wrapText(gameCanvas.getText(61).toUpperCase(), wrappedLines, 136);
               linesPerPage = 128 / (fontHeight + 2);
               selectCommand(52224);
            } else if(SaveData.stage == 5) {
               SaveData.saveSettings(0);
               SaveData.packHighScores();
               gameCanvas.loadGroup('\u2c01');
               footerSprites = gameCanvas.loadSprites('\u2c03');
               gameCanvas.setAnimation(0, '\u2c01', 0);
               gameCanvas.setAnimation(2, '\u2c01', 1);
               gameCanvas.setAnimation(1, '\u2c01', 4);
               gameCanvas.setAnimation(3, '\u2c01', 2);
               gameCanvas.setAnimation(4, '\u2c01', 3);
               stepPhase = 0;
               spread = 65;
               offsetX1 = 0;
               offsetY1 = 0;
               offsetX2 = 0;
               offsetY2 = 0;
               this.setScreenState(SCENE_STATE_ROLL);
               level = 2;
               resetTyping();
               timer = 2000;
               setFontSet(1);
               wrappedLineCount = wrapText(gameCanvas.getText(61 + level).toUpperCase(), wrappedLines, 216);
               linesPerPage = (141 - fontHeight * 3) / (fontHeight + 2);

               // Staggered delays 0, 4, ..., 28 so the drops spawn one after another.
               for(int i = 0; i < drops.length; ++i) {
                  drops[i][0] = i << 2;
               }

               selectCommand(52224);
            }
         } else {
            shutdownLevel(false);
            SaveData.mission = 0;
            if(SaveData.stage < 5) {
               ++SaveData.stage;
            }

            SaveData.fromMainMenu = false;
            SaveData.saveSettings(1);
            SaveData.saveIfReady();
            this.setScreenState(SCENE_STATE_MAP);
            started = true;
            this.initStageMap();
         }
      } else if(SaveData.lives > 0) {
         Player2.form = 0;
         if(SaveData.stage == 5) {
            Player2.mode = 6;
         }

         --SaveData.lives;
         SaveData.saveSettings(1);
         this.setScreenState(SCENE_STATE_MAP);
         started = true;
         clearCommand();
         this.initStageMap();
      } else {
         Player2.form = 0;
         if(SaveData.stage == 5) {
            Player2.mode = 6;
         }

         loadCounterC = 0;
         SaveData.lastScore = SaveData.totalScore;
         SaveData.insertHighScore();
         SaveData.packHighScores();
         SaveData.resetLives();
         // Only SaveData.mode 0 clears the total score before saving.
         if(SaveData.mode == 0) {
            SaveData.totalScore = 0;
            SaveData.saveSettings(1);
         } else {
            SaveData.saveSettings(0);
         }

         SaveData.saveIfReady();
         this.setScreenState(0);
         timer = 5000;
         gameCanvas.loadGroup('\u2800');
         sceneSprites = gameCanvas.loadSprites('\u2809');
         gameCanvas.setAnimation(0, '\u2800', 0);
         pressKey(36867, 11);
         clearCommand();
      }

      gameCanvas.requestRepaint();
   }

   public final void interrupt() {
      // Only the stage map has a pause; other scenes keep running.
      if(this.getScreenState() == SCENE_STATE_MAP) {
         paused = true;
      }

   }

   public final void resume() {
      switch(this.getScreenState()) {
      case 0:
      case SCENE_STATE_COUNTDOWN:
      case SCENE_STATE_MAP:
      case SCENE_STATE_TYPING:
      case SCENE_STATE_ROLL:
      case SCENE_STATE_ENDING:
      default:
      }
   }

   /**
    * Drops the sprite arrays used by the map, typing and roll scenes when the screen is left.
    */
   public final void onExit() {
      backgroundLayers = null;
      headerTiles = null;
      footerSprites = null;
   }

   public final void paint(Graphics g) {
      switch(this.getScreenState()) {
      case 0:
         this.drawGameOver(g);
         break;
      case SCENE_STATE_COUNTDOWN:
         this.drawCountdown(g);
         break;
      case SCENE_STATE_MAP:
         this.drawStageMap(g);
         break;
      case SCENE_STATE_TYPING:
         this.drawTyping(g);
         break;
      case SCENE_STATE_ROLL:
         this.drawRoll(g);
         break;
      case SCENE_STATE_ENDING:
         this.drawEnding(g);
         break;
      }

   }

   /**
    * Each scene's update returns menuType while it stays; an unknown state does the same.
    */
   public final int update() {
      switch(this.getScreenState()) {
      case 0:
         return this.updateGameOver();
      case SCENE_STATE_COUNTDOWN:
         return this.updateCountdown();
      case SCENE_STATE_MAP:
         return this.updateStageMap();
      case SCENE_STATE_TYPING:
         return this.updateTyping();
      case SCENE_STATE_ROLL:
         return this.updateRoll();
      case SCENE_STATE_ENDING:
         return this.updateEnding();
      default:
         return menuType;
      }
   }

   /**
    * Drawn only on full redraws, because the picture never changes. With fontHeight 14, y is 153,
    * or 97 when a new high score needs two more lines below the score.
    */
   private final void drawGameOver(Graphics g) {
      if(gameCanvas.needsFullRedraw()) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         setFontSet(3);
         int y = 160 - (fontHeight >> 1);
         if(SaveData.newHighScore) {
            y -= fontHeight << 2;
         }

         sceneSprites[14].draw(g, 120, y, 0);
         StringBuffer buffer = (new StringBuffer(gameCanvas.getText(106))).append(" ").append(SaveData.lastScore);
         int textY = y + (fontHeight << 2);
         drawAlignedText(g, buffer.toString(), 0, textY, 1);
         if(SaveData.newHighScore) {
            textY = textY + (fontHeight << 1);
            drawAlignedText(g, gameCanvas.getText(107), 0, textY, 1);
            textY += fontHeight;
            drawAlignedText(g, gameCanvas.getText(108), 0, textY, 1);
         }

         setMessage((String)null, (String)null, -16777216);
      }
   }

   /**
    * After the timer runs out or a key in the mask is pressed, it starts the countdown at 9 with
    * 1000 per digit.
    */
   private final int updateGameOver() {
      timer -= GameCanvas.frameDelta;
      if(timer < 0 || isKeyPressed(2130192)) {
         pressKey(36865, 11);
         this.setScreenState(SCENE_STATE_COUNTDOWN);
         timer = 1000;
         count = 9;
      }

      return menuType;
   }

   /**
    * On partial redraws it repaints only a band nine font heights tall around the centre, which
    * holds the title, digit and animation.
    */
   private final void drawCountdown(Graphics g) {
      int clipY = 160 - fontHeight * 4;
      int clipHeight = fontHeight * 9;
      if(!gameCanvas.needsFullRedraw()) {
         gameCanvas.pushClip(g, 0, clipY, 240, clipHeight);
      }

      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      setFontSet(3);
      sceneSprites[15].draw(g, 120, 160 - (fontHeight << 1), 0);
      sceneSprites[0].draw(g, 120, 160, 0);
      sceneSprites[4 + count].draw(g, 120, 160, 0);
      // The digit animation plays until updateAnimation reports it finished; each new digit
      // re-arms it through dirty.
      if(dirty) {
         dirty = gameCanvas.updateAnimation(0, GameCanvas.frameDelta);
         gameCanvas.drawAnimation(g, sceneSprites, 0, 120, 160, 0);
      }

      gameCanvas.popClip(g);
      setMessage(gameCanvas.getText(7), gameCanvas.getText(98), -16777216);
   }

   /**
    * Each time the timer empties, the next digit is shown and its animation restarts. Going below
    * 0 leaves with 5, the same result as the second key pair, while the first key pair continues
    * on the stage map.
    */
   private final int updateCountdown() {
      timer -= GameCanvas.frameDelta;
      if(timer <= 0) {
         dirty = true;
         gameCanvas.setAnimation(0, '\u2800', 0);
         timer = 1000;
         --count;
         if(count < 0) {
            count = 0;
            setPauseFlag(true);
            return 5;
         }
      }

      if(!isKeyPressed(2097408) && !isKeyPressed(536870912)) {
         if(isKeyPressed(32784) || isKeyPressed(134217728)) {
            setPauseFlag(true);
            clearSlot(2, 36865);
            return 5;
         }
      } else {
         viewState.init();
         this.setScreenState(SCENE_STATE_MAP);
         started = true;
         clearSlot(2, 36865);
         this.initStageMap();
      }

      return menuType;
   }

   /**
    * Draws the map only while started is false; after that only the background fill remains until
    * the screen leaves.
    */
   private final void drawStageMap(Graphics g) {
      gameCanvas.fillBackground(g, bottomBarHeight, 0);
      if(!started) {
         int layerY = 320 - bottomBarHeight - 16;
         // Example: scrollPos 800 scrolls 80 pixels. The cap totalWidth + 25 - 240 stops once the
         // right end of the layers reaches the screen edge.
         int scroll = Math.min((scrollPos << 3) / 80, totalWidth + 25 - 240);
         gameCanvas.drawAnimation(g, backgroundLayers, 0, 0 - scroll + 25, layerY, 0);
         gameCanvas.drawAnimation(g, backgroundLayers, 1, layerWidth - scroll + 25, layerY, 0);
         gameCanvas.updateAnimation(2, GameCanvas.frameDelta);
         // The marker x comes from layerPositions[stage][mission], and it is lifted by
         // [stage][mission + 3]; mission must stay within 0..2.
         gameCanvas.drawAnimation(g, backgroundLayers, 2, layerPositions[SaveData.stage][SaveData.mission + 0] - scroll - (0), layerY - layerPositions[SaveData.stage][SaveData.mission + 3], 0);
         // The title blinks with dirty and is hidden while paused.
         if(dirty && !paused) {
            setFontSet(3);
            drawAlignedText(g, gameCanvas.getText(113), 0, 160 - fontHeight * 6, 1);
         }

         if(paused) {
            g.setColor(0);

            // Vertical lines every second pixel darken the map behind the pause sprite.
            for(int x = 2; x < 240; x += 2) {
               g.drawLine(x, 0, x, 320 - bottomBarHeight);
            }

            if(dirty) {
               sprites[32].draw(g, 120, 160, 0);
            }
         }

         setMessage(gameCanvas.getText(paused?4:84), null, -16777216);
      }
   }

   /**
    * One key toggles pause, and another only resumes. Unpaused, the map ends on a key press or
    * after more than 60 ticks, and the next update leaves with 4, or with previousMenuType if the
    * player is dead.
    */
   private final int updateStageMap() {
      if(isKeyPressed(134217728)) {
         paused = !paused;
      } else if(paused && isKeyPressed(32784)) {
         paused = false;
      } else if(!paused) {
         if(started) {
            if(SaveData.fromMainMenu) {
               SaveData.fromMainMenu = false;
               return 4;
            }

            return Player2.mainPlayer.hp > 0?4:previousMenuType;
         }

         // The timer stays at 0 until the first ready tick after scrollDelay, so any scroll
         // gathered before that tick is dropped.
         if(timer == 0) {
            scrollPos = 0;
         }

         if(isKeyPressed(2097408) || isKeyPressed(32784) || timer > 60) {
            timer = 60;
            clearSlot(1, 36868);
            started = true;
         }

         scrollDelay -= GameCanvas.frameDelta;
         if(scrollDelay < 0) {
            scrollDelay = 0;
            if(GameCanvas.tickReady) {
               ++timer;
            }

            scrollPos += GameCanvas.frameDelta;
         }
      }

      // Flips dirty every 500 to blink the map title; this runs even while paused.
      tickCount -= GameCanvas.frameDelta;
      if(tickCount < 0) {
         tickCount = 500;
         dirty = !dirty;
      }

      return menuType;
   }

   /**
    * Draws the story page between two black bars, with gradients fading from the band colour. On
    * partial redraws only the text box plus a 4-pixel margin is repainted.
    */
   private final void drawTyping(Graphics g) {
      setFontSet(1);
      int top = 0;
      int bottom = 288 - bottomBarHeight;
      int bandHeight = 256 - bottomBarHeight;
      int textX = 4;
      int textY = 32 + fontHeight;
      int textWidth = 136;
      int textHeight = 128;
      int margin = 4;
      int doubleMargin = margin << 1;
      if(!gameCanvas.needsFullRedraw()) {
         gameCanvas.pushClip(g, Math.max(textX - margin, 0), Math.max(textY - margin, 0), textWidth + doubleMargin, textHeight + doubleMargin);
      }

      gameCanvas.fillBackground(g, bottomBarHeight, 0);
      g.setColor(0);
      g.fillRect(0, top, 240, 32);
      g.fillRect(0, bottom, 240, 32);
      int bandColor = level == 0 ? 4456512 : 64;

      gameCanvas.fillGradient(g, 0, 32, 240, bandHeight >> 2, bandColor, 0);
      gameCanvas.fillGradient(g, 0, bottom - (bandHeight >> 2), 240, bandHeight >> 2, 0, bandColor);
      g.setColor(-7697920);
      g.drawLine(0, 32, 240, 32);
      g.drawLine(0, bottom + 1, 240, bottom + 1);
      g.setColor(-1843335);
      g.drawLine(0, 31, 240, 31);
      g.drawLine(0, bottom, 240, bottom);
      if(level == 0) {
         gameCanvas.drawFrame(g, headerTiles, '\u2c00', 0, 240, 32, 0);
      } else {
         gameCanvas.drawFrame(g, headerTiles, '\u2c00', 1, 240, 32, 0);
      }

      gameCanvas.drawFrame(g, headerTiles, '\u2c00', 2, 20, bottom - (bandHeight >> 2), 0);
      this.drawLines(g, textX, textY, false);
      gameCanvas.popClip(g);
      // The continue prompt shows until the last line of the current page is being typed.
      if(lineIndex < Math.min(wrappedLineCount, visibleStart + linesPerPage) - 1) {
         setMessage(gameCanvas.getText(8), null, -16777216);
      } else {
         setMessage((String)null, (String)null, -16777216);
      }

   }

   /**
    * Reveals one character per ready tick. When a line is complete it moves to the next; at the
    * page end it waits 2000, then starts the next page. Example: with 20 lines and 8 per page,
    * pages start at 0, 8 and 16, and after the third pause lineDone is set.
    */
   private final int updateTyping() {
      if(typing) {
         if(GameCanvas.tickReady) {
            ++charIndex;
         }

         if(charIndex > wrappedLines[lineIndex].length()) {
            charIndex = 0;
            ++lineIndex;
            if(lineIndex >= Math.min(wrappedLineCount, visibleStart + linesPerPage)) {
               lineIndex = Math.min(wrappedLineCount, visibleStart + linesPerPage);
               typing = false;
            }
         }
      } else {
         timer -= GameCanvas.frameDelta;
         if(timer < 0) {
            timer = 2000;
            visibleStart += linesPerPage;
            lineDone = lineIndex >= wrappedLineCount;
            typing = !lineDone;
         }
      }

      if(lineDone) {
         wrappedLines[0] = null;
         this.resetTyping();
         timer = 2000;
         // After the second text (level 1) the game restarts at stage 0 with loop set to 1 and
         // returns 4.
         if(level != 0) {
            SaveData.loop = 1;
            SaveData.mission = 0;
            SaveData.stage = 0;
            SaveData.saveSettings(1);
            setPauseFlag(true);
            SaveData.saveIfReady();
            return 4;
         }

         // If loop is already set, only the first text plays before returning 4.
         if(SaveData.loop != 0) {
            SaveData.mission = 0;
            SaveData.saveSettings(1);
            setPauseFlag(true);
            return 4;
         }

         // Otherwise the second text (62) plays; typing stays reset because lineDone was cleared
         // above.
         ++level;
         wrappedLineCount = wrapText(gameCanvas.getText(61 + level).toUpperCase(), wrappedLines, 136);
         gameCanvas.requestRepaint();
      }

      // A skip key shows the rest of the page at once.
      this.finishTypingOnKey();
      return menuType;
   }

   /**
    * Draws the roll scene: a tiled ground row, the two figures or the rising drops depending on
    * stepPhase, then the bars, title and centred rolling text on top. On partial redraws it clips
    * to the band above the ground.
    */
   private final void drawRoll(Graphics g) {
      setFontSet(1);
      int top = 0;
      int bottom = 301 - bottomBarHeight;
      int tileX = 0;
      int tileCount = 240 / footerSprites[14].width;
      int groundY = 213 + (footerSprites[14].height >> 1);
      if(!gameCanvas.needsFullRedraw()) {
         gameCanvas.pushClip(g, 0, 20, 240, groundY - 19);
      }

      gameCanvas.fillBackground(g, bottomBarHeight, 0);
      gameCanvas.fillGradient(g, 0, groundY + footerSprites[14].height, 240, bottom - (groundY + footerSprites[14].height) - 1, 4464912, 0);

      // Draws tileCount + 1 tiles so the last partial tile still covers the right edge.
      for(int i = 0; i <= tileCount; ++i) {
         footerSprites[14].draw(g, tileX, groundY, 0);
         tileX += footerSprites[14].width;
      }

      // Both figures animate, and their offsets gather the step of each animation. When animation
      // 1 ends, the offsets reset and the closing phase starts at once.
      if(stepPhase == 0) {
         gameCanvas.updateAnimation(0, GameCanvas.frameDelta);
         offsetX1 += gameCanvas.stepX;
         offsetY1 += gameCanvas.stepY;
         // 1 once the second walking animation no longer runs
         int finished = gameCanvas.updateAnimation(1, GameCanvas.frameDelta) ? 0 : 1;
         offsetX2 += gameCanvas.stepX;
         offsetY2 += gameCanvas.stepY;
         gameCanvas.drawAnimation(g, footerSprites, 0, 120 - spread + offsetX1, groundY + offsetY1, 0);
         gameCanvas.drawAnimation(g, footerSprites, 1, 120 + spread + offsetX2, groundY + offsetY2, 0);
         if(finished != 0) {
            offsetX1 = 0;
            offsetY1 = 0;
            offsetX2 = 0;
            offsetY2 = 0;
            tickCount = 0;
            stepPhase = 1;
         }
      } else if(stepPhase == 1) {
         // Every 50 the figures move one pixel closer; starting from 65, they meet after 65 steps,
         // and then the drops are re-staggered.
         tickCount -= GameCanvas.frameDelta;
         if(tickCount < 0) {
            --spread;
            tickCount = 50;
            if(spread <= 0) {
               spread = 0;
               stepPhase = 2;

               for(int i = 0; i < drops.length; ++i) {
                  drops[i][0] = i << 2;
               }
            }

            gameCanvas.updateAnimation(2, GameCanvas.frameDelta);
            offsetX1 += gameCanvas.stepX;
            offsetY1 += gameCanvas.stepY;
            gameCanvas.updateAnimation(3, GameCanvas.frameDelta);
            offsetX2 += gameCanvas.stepX;
            offsetY2 += gameCanvas.stepY;
         }

         gameCanvas.drawAnimation(g, footerSprites, 2, 120 - spread + offsetX1, groundY + offsetY1, 0);
         gameCanvas.drawAnimation(g, footerSprites, 3, 120 + spread + offsetX2, groundY + offsetY2, 0);
      } else if(stepPhase == 2) {
         // Every 80 each drop's delay counts down. At 0 a drop appears at x 120 near the top of
         // the bounds of animation 4, and after that it sways by the sine of an angle that grows
         // by 32 per step while rising 6 pixels.
         gameCanvas.updateAnimation(4, GameCanvas.frameDelta);
         gameCanvas.drawAnimation(g, footerSprites, 4, 120, groundY, 0);
         tickCount -= GameCanvas.frameDelta;
         if(tickCount < 0) {
            tickCount += 80;
            int[] bounds = new int[4];
            gameCanvas.getAnimationBounds(footerSprites, 4, 0, 0, 0, bounds);

            for(int i = 0; i < drops.length; ++i) {
               --drops[i][0];
               if(drops[i][0] == 0) {
                  drops[i][2] = 120;
                  drops[i][3] = groundY + bounds[1] + bounds[3] - 16;
                  drops[i][1] = 0;
               } else if(drops[i][0] < 0) {
                  if(i == drops.length - 1) {
                     ++charIndex;
                  }

                  drops[i][2] += Actor.toPixels(Actor.sinFixed(drops[i][1] += 32) * 4);
                  drops[i][3] -= 6;
               }
            }
         }

         // Drops are drawn while they stay below y 0; after that they are re-queued with their
         // first delay so the drops repeat.
         for(int i = 0; i < drops.length; ++i) {
            if(drops[i][0] < 0 && drops[i][3] > 0) {
               footerSprites[13].draw(g, drops[i][2], drops[i][3], 0);
            } else if(drops[i][0] < 0) {
               drops[i][0] = i << 2;
               drops[i][1] = 0;
               drops[i][2] = 0;
               drops[i][3] = 0;
            }
         }
      }

      // The bars are painted last so they cover anything drawn past the scene edges.
      g.setColor(0);
      g.fillRect(0, top, 240, 19);
      g.fillRect(0, bottom, 240, 19);
      g.setColor(-7697920);
      g.drawLine(0, 19, 240, 19);
      g.drawLine(0, bottom + 1, 240, bottom + 1);
      g.setColor(-1843335);
      g.drawLine(0, 18, 240, 18);
      g.drawLine(0, bottom, 240, bottom);
      int textY = 19 + fontHeight;
      setFontSet(3);
      drawAlignedText(g, gameCanvas.getText(73), 0, textY, 1);
      setFontSet(1);
      this.drawLines(g, 12, textY + (fontHeight << 1), true);
      gameCanvas.popClip(g);
      if(lineIndex < Math.min(wrappedLineCount, visibleStart + linesPerPage) - 1) {
         setMessage(gameCanvas.getText(8), null, -16777216);
      } else {
         setMessage((String)null, (String)null, -16777216);
      }

   }

   /**
    * Same text reveal as updateTyping, with wider lines. Each finished text loads the next, 63 up
    * to 71, and after level 10 it switches to the ending picture.
    */
   private final int updateRoll() {
      if(typing) {
         if(GameCanvas.tickReady) {
            ++charIndex;
         }

         if(charIndex > wrappedLines[lineIndex].length()) {
            charIndex = 0;
            ++lineIndex;
            if(lineIndex >= Math.min(wrappedLineCount, visibleStart + linesPerPage)) {
               lineIndex = Math.min(wrappedLineCount, visibleStart + linesPerPage);
               typing = false;
            }
         }
      } else {
         timer -= GameCanvas.frameDelta;
         if(timer < 0) {
            timer = 2000;
            visibleStart += linesPerPage;
            lineDone = lineIndex >= wrappedLineCount;
            typing = !lineDone;
         }
      }

      if(lineDone) {
         if(level < 10) {
            this.resetTyping();
            ++level;
            wrappedLineCount = wrapText(gameCanvas.getText(61 + level).toUpperCase(), wrappedLines, 216);
         } else {
            wrappedLines[0] = null;
            this.setScreenState(SCENE_STATE_ENDING);
         }
      }

      this.finishTypingOnKey();
      return menuType;
   }

   /**
    * A still picture, so it is drawn only on full redraws.
    */
   private final void drawEnding(Graphics g) {
      setFontSet(1);
      int barHeight = 18;
      int top = 0;
      int bottom = 320 - barHeight;
      int innerHeight = 320 - (barHeight << 1);
      if(!gameCanvas.needsFullRedraw()) {
         return;
      }

      gameCanvas.fillBackground(g, bottomBarHeight, 0);
      g.setColor(0);
      g.fillRect(0, top, 240, barHeight);
      g.fillRect(0, bottom, 240, barHeight);
      gameCanvas.fillGradient(g, 0, bottom - (innerHeight >> 2), 240, innerHeight >> 2, 0, 4456448);
      g.setColor(-7697920);
      g.drawLine(0, barHeight, 240, barHeight);
      g.drawLine(0, bottom + 1, 240, bottom + 1);
      g.setColor(-1843335);
      g.drawLine(0, barHeight - 1, 240, barHeight - 1);
      g.drawLine(0, bottom, 240, bottom);
      gameCanvas.drawFrame(g, footerSprites, '\u2c01', 1, 120, barHeight, 0);
      gameCanvas.drawFrame(g, footerSprites, '\u2c01', 0, 0, bottom, 0);
      gameCanvas.drawFrame(g, footerSprites, '\u2c01', 2, 240, barHeight + (innerHeight >> 1), 0);
      setMessage(gameCanvas.getText(98), null, -16777216);
   }

   /**
    * A key in the mask records the final score at stage 5 and leaves with 5; the dirty blink keeps
    * toggling meanwhile.
    */
   private final int updateEnding() {
      tickCount -= GameCanvas.frameDelta;
      if(tickCount < 0) {
         tickCount = 500;
         dirty = !dirty;
      }

      if(isKeyPressed(136347920)) {
         SaveData.stage = 5;
         SaveData.updateProgress();
         SaveData.showFinalScore = true;
         SaveData.lastScore = SaveData.totalScore;
         SaveData.insertHighScore();
         SaveData.saveIfReady();
         return 5;
      } else {
         return menuType;
      }
   }

   /**
    * Draws whole lines from visibleStart up to lineIndex, then the part of the current line that
    * is revealed so far. When centred, the partial line is placed using the width of the full
    * line, so the text grows to the right without shifting.
    */
   private void drawLines(Graphics g, int x, int y, boolean centered) {
      int lineY = y;
      setFontSet(1);

      int line;
      for(line = visibleStart; line < lineIndex && line < wrappedLineCount; ++line) {
         drawAlignedText(g, wrappedLines[line], x, lineY, centered?1:0);
         lineY += fontHeight;
      }

      // The partial line is drawn only if it is on the current page, which is not the case during
      // the pause after a page.
      if(lineIndex < wrappedLineCount && lineIndex < visibleStart + linesPerPage) {
         int lineX = x;
         if(centered) {
            lineX = (240 - gameCanvas.stringWidth(wrappedLines[lineIndex])) >> 1;
         }

         drawAlignedText(g, wrappedLines[lineIndex].substring(0, Math.min(charIndex, wrappedLines[lineIndex].length())), lineX, lineY, 0);
      }

   }

   /**
    * Starts the reveal again at the first line of page one; the caller loads the text and sets the
    * timer.
    */
   private void resetTyping() {
      charIndex = 0;
      visibleStart = 0;
      lineIndex = 0;
      typing = true;
      lineDone = false;
   }

   /**
    * Jumps to the end of the current page and starts the page pause, instead of waiting for each
    * character.
    */
   private void finishTypingOnKey() {
      if(isKeyPressed(134217728) || isKeyPressed(2097408) || isKeyPressed(32784)) {
         lineIndex = Math.min(wrappedLineCount, visibleStart + linesPerPage);
         typing = false;
      }

   }
}
