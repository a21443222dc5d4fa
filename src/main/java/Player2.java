/*
 * Drives the player-controlled actor and a delayed twin of it, one Player2 each, kept in
 * mainPlayer and projectile. create() loads the per-form sprite rows and must run first. init()
 * then builds mainPlayer at the current mission's start point, and tick() runs once per frame: it
 * updates the twin, then the player, and advances the mission when the goal corner is reached.
 * Each update() pushes the key mask into a four-slot history, runs a state machine kept in spareB,
 * and then applies charge, hits, gravity and movement. The static form and mode are shared by both
 * instances: form selects sprites, stats row, hit points and speed, and mode selects the magic
 * cast.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Both the player and the twin cast in magic mode 1 are instances of this class, so any static
 * field changed by one is seen by the other.
 */
public final class Player2 extends Actor {
    /**
     * Magic type set through setMode by pickup items; tryMagic switches on it, and tryStartAttack
     * adds it to 84 to choose the attack effect id.
     */
    public static int mode;
    /**
     * Form held before the last change in setForm; restored when actionTimer runs out and
     * consulted by beginStageClear.
     */
    public static int prevForm;
    /**
     * Current form, shared by both instances; it indexes animFrames, and setForm makes the stats
     * id equal to it, so the row stats[form] gives sizes and shapes.
     */
    public static int form;
    /**
     * Ticks left on a timed form (60 for forms 3 and 4); at 10 it starts blinking and at 0 it
     * reverts to prevForm.
     */
    private int actionTimer;
    /**
     * Blink and invulnerability counter: odd values skip drawing in paint, it also gates the end
     * of the hurt state, and it is decremented only when both tickReady and inTick hold.
     */
    private int cooldown2;
    /**
     * Set to 20 by kill; state 5 counts it down and ends the run at zero.
     */
    private int respawnTimer;
    /**
     * Bit set read across the class: 0x1 stage clear, 0x2 on a ladder, 0x4 and 0x8 magic armed,
     * 0x10 magic cast, 0x20 hurt, 0x40 and 0x80 live for one update, 0x100 and 0x200 rewrite the
     * keys, 0x400 switches to form 1 on landing, and 0x800 freezes movement.
     */
    public int flags2;
    /**
     * Ticks the twin has existed; once it passes 80 the twin is removed.
     */
    public int age;
    /**
     * Magic charge, clamped to 0..15 by updatePower; 15 lets tryMagic arm a cast.
     */
    public int power;
    /**
     * Power as of the previous paint; updatePower and paint compare against it to tell rising from
     * falling charge.
     */
    public int prevPower;
    /**
     * Glow animation step, kept in 0..3 by masking with 3.
     */
    public int glowFrame;
    /**
     * Horizontal speed in pixels, converted with toFixed when it is used as a velocity; 8 normally
     * and 4 in form 3.
     */
    public int speed;
    /**
     * Ladder speed in pixels, 6 normally and 3 in form 3; also sets the size of the top-of-ladder
     * frame bands in tryClimb.
     */
    public int climbSpeed;
    /**
     * Index of the positionMap rectangle holding the actor, or -1; prevZone keeps the value from
     * the previous update.
     */
    public int zone, prevZone;
    /**
     * Last four key masks, newest in slot 0; the twin reads slot 3, so it acts on input three
     * updates old.
     */
    private int[] inputHistory;
    /**
     * Per slot, the keys that are down there but were up in the next older slot.
     */
    private int[] pressedKeys;
    /**
     * Per slot, the keys down in three slots in a row.
     */
    private int[] heldKeys;
    /**
     * Horizontal distance covered while bit 4 of stateFlags is set, in fixed-point units; once it
     * reaches 96 pixels the horizontal speed is cut to one unit.
     */
    public int scrollAccum;
    /**
     * stateFlags as of the last update, used to catch the update on which bit 8 turns on.
     */
    public int prevStateFlags;
    /**
     * Extra displacement applied once on a tickReady update and then cleared, so it never builds
     * up.
     */
    public int pendingDx;
    public int pendingDy;
    /**
     * True only for an update in which tryClimb kept the actor on a ladder; it makes that update
     * skip the first gravity step.
     */
    public static boolean climbing;
    /**
     * While positive, state 1 does not release the actor into free control.
     */
    public int idleWait;
    public static Player2 mainPlayer;
    public static Player2 projectile;
    public SpriteAnimator effect;
    /**
     * Y recorded by checkStuck on its last passing check.
     */
    private int lastY;
    /**
     * One sprite row per form, indexed 0..4.
     */
    public static SpriteFrame[][] animFrames;
    /**
     * Frames of sprite 131, used by paint to draw the form-change effect.
     */
    public static SpriteFrame[] projectileFrames = null;

    /**
     * The animator gets sprite set Player2.form and columns 1 and 2 of this actor's stats row, so
     * the static form must already hold the wanted form before construction.
     */
    public Player2(int type, int subtype, SpriteFrame[] frames) {
        super(1, type, subtype, 0, 0, 0, frames);
        this.power = 0;
        this.flags2 = 0;
        this.age = 0;
        this.actionTimer = 0;
        this.cooldown2 = 0;
        this.respawnTimer = 0;
        this.speed = 8;
        this.climbSpeed = 6;
        this.scrollAccum = 0;
        this.prevStateFlags = 0;
        this.pendingDx = 0;
        this.pendingDy = 0;
        this.animator = new SpriteAnimator(form, Player2.stats[id][1], Player2.stats[id][2]);
    }
    
    /**
     * Loads sprite rows 0..4 and 131 once; the null check makes later calls do nothing.
     */
    public static final void create() {
        if (animFrames == null) {
            animFrames = new SpriteFrame[5][];
            animFrames[0] = BaseScreen.loadSprites(0, true);
            animFrames[1] = BaseScreen.loadSprites(1, true);
            animFrames[2] = BaseScreen.loadSprites(2, true);
            animFrames[3] = BaseScreen.loadSprites(3, true);
            animFrames[4] = BaseScreen.loadSprites(4, true);
            projectileFrames = BaseScreen.loadSprites(131, true);
        }
    }
    
    /**
     * Requires create() to have run. widthMap[stage] holds four ints per mission: start x, start
     * y, goal x, goal y; mission 2, for example, uses entries 8 and 9 here and entries 10 and 11
     * as the goal in tick.
     */
    public static final void init() {
        Player2.mainPlayer = new Player2(0 + Player2.form, 0, Player2.animFrames[0 + Player2.form]);
        Player2.mainPlayer.placeAt(CodeTables.widthMap[SaveData.stage][(SaveData.mission << 2) + 0], 
                CodeTables.widthMap[SaveData.stage][(SaveData.mission << 2) + 1], 0);
        GameCanvas.cameraFacing = Player2.mainPlayer.rotation;
    }
    
    /**
     * Returns the player's update result, where 1 ends play for death or stage clear. The twin is
     * updated before the player, so it sees flags the player set on the previous frame.
     */
    public static final int tick() {
        // Kills the player once the top edge (centre y minus half of stats column 2) is more than
        // 168 pixels below cameraY; placeAt puts the player 84 below cameraY, so 168 is twice
        // that. With cameraY 100 and a height of 32, death comes once pixel y exceeds 284.
        if (toPixels(Player2.mainPlayer.y) - (Actor.stats[Player2.mainPlayer.id][2] >> 1) > 
                BaseScreen.viewState.cameraY + 168) {
            Player2.mainPlayer.kill();
            Player2.mainPlayer.velX = 0;
            Player2.mainPlayer.velY = 0;
        }
        
        int result = 0;
        if (Player2.projectile != null) {
            Player2.projectile.update();
        }
        
        if (Player2.mainPlayer != null) {
            result = Player2.mainPlayer.update();
            Player2.mainPlayer.detach();
        }
        
        // Goal test: alive, at or right of the goal x, and at or above the goal y; the mission
        // index then moves on, so the next four widthMap entries apply.
        if (Player2.mainPlayer.hp > 0 && CodeTables.widthMap[SaveData.stage][(SaveData.mission << 2) + 2] <= 
                toPixels(Player2.mainPlayer.x) && CodeTables.widthMap[SaveData.stage][(SaveData.mission << 2) + 3] >= 
                toPixels(Player2.mainPlayer.y)) {
            SaveData.mission++;
            SaveData.updateTimeLimit();
            BaseScreen.viewState.resetCamera();
            BaseScreen.loadCounterD = 0;
            SaveData.saveIfReady();
        }
        return result;
    }
    
    /**
     * Takes pixel coordinates. Previous position is set equal to the new one and the actor enters
     * wait state 1; on a fresh game (state 0) idleWait starts at 350.
     */
    private final void placeAt(int x, int y, int dir) {
        this.x = toFixed(x);
        this.y = toFixed(y);
        this.rotation = dir;
        this.prevX = this.x;
        this.prevY = this.y;
        this.zone = -1;
        this.prevZone = -1;
        this.flags2 = 0;
        this.spareB = 1;
        if (SaveData.state == 0) {
            this.idleWait = 350;
        }
        
        // Fresh history arrays, so no key from before placement counts as held or newly pressed.
        this.inputHistory = new int[4];
        this.pressedKeys = new int[4];
        this.heldKeys = new int[4];
        // Only the player moves the camera, which is placed so the player sits 102 pixels from its
        // left and 84 from its top.
        if (this != Player2.projectile) {
            BaseScreen.viewState.cameraX = x - 102;
            BaseScreen.viewState.cameraY = y - 84;
        }
        this.depth = 4194304;
        // The twin's depth is one less than the player's, so the two never share a depth.
        if (Player2.projectile == this) {
            this.depth--;
        }
    }
    
    /**
     * Runs one frame for this instance and returns 1 when play should end, otherwise 0. Facing and
     * the camera check use the history from the previous update, because the new key mask is only
     * pushed in further down.
     */
    private final int update() {
        // The twin lives 80 ticks at most and vanishes at once if the player is hurt; removing it
        // also clears bit 0x4 on the player.
        if (this == Player2.projectile) {
            if (GameCanvas.tickReady) {
                this.age++;
            }
            if ((Player2.mainPlayer.flags2 & 32) != 0 || this.age > 80) {
                ManagedSprite.spawnSprite(9, 124, toPixels(this.x), toPixels(this.y), this.rotation, 0, 7340032);
                Player2.mainPlayer.flags2 &= -5;
                Player2.projectile = null;
                return 0;
            }
        }
        
        final int prevInput = 0;
        int keys = BaseScreen.keyDown;
        // Bit 0x100 forces mask G on and mask C off; bit 0x200 replaces all input with mask E
        // alone.
        if ((this.flags2 & 256) != 0) {
            keys = (keys | BaseScreen.effectMaskG) & ~BaseScreen.effectMaskC;
        }
        if ((this.flags2 & 512) != 0) {
            keys = BaseScreen.effectMaskE;
        }
        // Rotation 8 faces left and 0 faces right. During stage clear (state 3) the actor cannot
        // be turned left.
        if (this.isHeld(BaseScreen.effectMaskD) && this.spareB != 3) {
            this.rotation = 8;
        }
        else if (this.isHeld(BaseScreen.effectMaskE)) {
            this.rotation = 0;
        }
        
        // A new facing first starts a camera turn and ends the update, so movement waits one
        // update while the camera starts to follow.
        if (this.rotation != GameCanvas.cameraFacing && !GameCanvas.cameraTurning) {
            GameCanvas.cameraFacing = this.rotation;
            GameCanvas.cameraTurning = true;
            return 0;
        }
        
        if (this.isHeld(BaseScreen.effectMaskH)) {
            this.rotation = 8;
        }
        if (this.isHeld(BaseScreen.effectMaskI)) {
            this.rotation = 0;
        }
        
        // During stage clear the player's input is reset on every update, including while the twin
        // updates.
        if ((Player2.mainPlayer.flags2 & 0x1) != 0x0) {
            BaseScreen.resetKeys();
        }
        
        // Shift the key history; slot 0 gets the current, newly pressed and long-held keys
        for (int i = this.inputHistory.length - 1; i > 0; i--) {
            this.inputHistory[i] = this.inputHistory[i - 1];
            this.pressedKeys[i] = this.pressedKeys[i - 1];
            this.heldKeys[i] = this.heldKeys[i - 1];
        }
        this.inputHistory[0] = keys;
        // New presses are the bits in the newest slot that differ from the one before: previous
        // 0b0100 and current 0b0110 give 0b0110 & 0b0010 = 0b0010.
        this.pressedKeys[0] = (this.inputHistory[0] & (this.inputHistory[0] ^ this.inputHistory[1]));
        this.heldKeys[0] = (this.inputHistory[0] & this.inputHistory[1] & this.inputHistory[2]);
        this.prevZone = this.zone;
        // Zone lookup uses the stage number as its table index.
        this.zone = this.findZone(SaveData.stage);
        
        if (GameCanvas.tickReady && GameCanvas.inTick && this.cooldown2 > 0) {
            --this.cooldown2;
        }
        
        // A pending item 150 turns into form 1 only while bit 8 of stateFlags is set, the bit
        // tryJump clears on take-off.
        if ((this.flags2 & 1024) != 0x0 && (this.stateFlags & 8) != 0x0) {
            this.setForm(1);
        }
        
        // Pre-decrement, so a timer set to 60 reaches 10 after 50 ticks, which gives cooldown2 =
        // 20 and makes the actor blink for the last ticks. At 0 the previous form returns; after
        // that the timer goes negative and nothing more fires.
        if (GameCanvas.tickReady && --this.actionTimer >= 0) {
            if (this.actionTimer == 10) {
                this.cooldown2 = this.actionTimer << 1;
            }
            else if (this.actionTimer == 0) {
                this.setForm(Player2.prevForm);
            }
        }
        
        // Cases 0, 1 and 2 fall through on purpose: an attack that is not cancelled drops into the
        // wait check, and a finished wait drops into free control within the same update.
        switch (this.spareB) {
            // Attack state: the actor stops while bit 8 is set and may still turn, and a magic
            // cast or a jump ends the attack.
            case 0: {
                if ((this.stateFlags & 0x8) != 0x0) {
                    this.velX = 0;
                }
                if (this.isHeld(BaseScreen.effectMaskD)) {
                    this.rotation = 8;
                }
                else if (this.isHeld(BaseScreen.effectMaskE)) {
                    this.rotation = 0;
                }
                
                if (this.tryMagic() || this.tryJump()) {
                    break;
                }
            }
            case 1: {
                // Stays waiting while flag 16 is set and the animation has frames left, or while
                // idleWait is positive.
                if ((!this.animator.isLastFrame() && (this.flags & 16) != 0x0) || this.idleWait > 0) {
                    break;
                }
                
                // A dead actor whose wait is over ends the run.
                if (this.hp <= 0) {
                    return 1;
                }
                if (SaveData.state == 0) {
                    SaveData.state = 1;
                }
                
                // Releasing control clears the freeze bit 0x800; after a cast (0x10) it also
                // clears the armed bit 0x8 and 0x10 itself (mask -25), and clears bit 0x2 of
                // stateFlags.
                this.flags2 &= -2049;
                if ((this.flags2 & 16) != 0x0) {
                    this.flags2 &= -25;
                }
                
                this.stateFlags &= -3;
                this.spareB = 2;
            }
            case 2: {
                // A dead actor goes back to waiting with a long idleWait.
                if (this.hp <= 0) {
                    this.spareB = 1;
                    this.idleWait = 2500;
                }
                
                // While hurt with no cooldown left, control stays off as long as the actor is
                // airborne and still on screen. After it lands or drops off screen, it either
                // starts 20 ticks of blinking, after which handleHit clears the hurt bit, or waits
                // again if dead.
                if ((this.flags2 & 32) != 0x0 && this.cooldown2 == 0) {
                    if ((this.stateFlags & 0x8) == 0x0 && toPixels(Player2.mainPlayer.y) - (Actor.stats[Player2.mainPlayer.id][2] >> 1) <= 
                            BaseScreen.viewState.cameraY + 168) {
                        break;
                    }
                    
                    this.flags2 &= -5;
                    this.velX = 0;
                    if (this.hp <= 0) {
                        this.spareB = 1;
                        this.idleWait = 2500;
                        break;
                    }
                    
                    this.cooldown2 = 20;
                }
                
                // Priority for free control is magic, then ladder, then jump, then attack, then
                // plain movement.
                Player2.climbing = false;
                if (!this.tryMagic()) {
                    if (this.tryClimb()) {
                        Player2.climbing = true;
                    }
                    else if (!this.tryJump() && !this.tryStartAttack()) {
                        // Bit 8 of stateFlags set: the distance count resets and the actor can
                        // crouch, walk or stand.
                        if ((this.stateFlags & 0x8) != 0x0) {
                            this.scrollAccum = 0;
                            if (this.isHeld(BaseScreen.effectMaskD)) {
                                this.rotation = 8;
                            }
                            else if (this.isHeld(BaseScreen.effectMaskE)) {
                                this.rotation = 0;
                            }
                            
                            this.offsetY = 0;
                            if (this.isHeld(BaseScreen.effectMaskG)) {
                                // Crouch offset is half of (stats column 2 minus column 4); with
                                // 48 and 32 the sprite is shifted by 8. Shift binds after
                                // subtraction.
                                this.offsetY = Player2.stats[this.id][2] - Player2.stats[this.id][4] >> 1;
                                
                                if ((this.flags2 & 0x40) == 0x0) {
                                    this.animator.setSequence(8);
                                }
                                else {
                                    this.animator.setSequence(9);
                                }
                                this.velX = 0;
                            }
                            else if (this.isHeld(BaseScreen.effectMaskD)) {
                                this.animator.setSequence(3);
                                this.velX = -toFixed(this.speed);
                            }
                            else if (this.isHeld(BaseScreen.effectMaskE)) {
                                this.animator.setSequence(3);
                                this.velX = toFixed(this.speed);
                            }
                            else {
                                // Standing still: coming from sequence 8 or above, such as a
                                // crouch, the idle sequence restarts at frame 2.
                                if ((this.flags2 & 0x40) == 0x0) {
                                    final int sequence = this.animator.getSequence();
                                    this.animator.setSequence(0);
                                    this.animator.looping = false;
                                    if (sequence >= 8) {
                                        this.animator.setFrame(2);
                                    }
                                }
                                else {
                                    this.animator.setSequence(1);
                                }
                                this.velX = 0;
                            }
                        }
                        else if ((this.stateFlags & 0x4) != 0x0) {
                            if (this.isHeld(BaseScreen.effectMaskD)) {
                                this.rotation = 8;
                            }
                            else if (this.isHeld(BaseScreen.effectMaskE)) {
                                this.rotation = 0;
                            }
                            
                            int x = toPixels(this.x);
                            int height = BaseScreen.viewState.cameraMaxX;
                            int width = GameCanvas.tileSize;
                            if (this.velY <= 0) {
                                if (this.velX != 0) {
                                    this.animator.setSequence(4);
                                }
                                else {
                                    this.animator.setSequence(6);
                                }
                            }
                            else {
                                if (this.velX != 0) {
                                    this.animator.setSequence(5);
                                }
                                else {
                                    this.animator.setSequence(7);
                                }
                            }
                        }
                        else {
                            // Neither bit set: sequence 0 when not falling and 2 when falling,
                            // with horizontal speed cleared.
                            if (this.velY <= 0) {
                                this.animator.setSequence(0);
                            }
                            else {
                                this.animator.setSequence(2);
                            }
                            this.velX = 0;
                        }
                    }
                }
                break;
            }
            // Stage clear: sequence 16 plays once, then sequence 3 walks right until within 30
            // pixels in x and 48 in y of point 4 and 5 of lengthMap[stage].
            case 3: {
                this.rotation = 0;
                if (this.animator.getSequence() == 16) {
                    if (this.animator.isLastFrame()) {
                        this.animator.setSequence(3);
                    }
                    break;
                }
                
                if (this.animator.getSequence() == 3) {
                    this.velX = toFixed(this.speed);
                    if (Math.abs(toPixels(this.x) - CodeTables.lengthMap[SaveData.stage][4]) < 30 && Math.abs(toPixels(this.y) - CodeTables.lengthMap[SaveData.stage][5]) < 48) {
                        return 1;
                    }
                    break;
                }
                
                // The standing variant used on stage 4 counts spareC on tick frames and ends after
                // 31 ticks; any other sequence ends at once.
                if (this.animator.getSequence() == 0 && SaveData.stage < 5) {
                    if (GameCanvas.tickReady) {
                        ++this.spareC;
                    }
                    
                    if (this.spareC > 30) {
                        return 1;
                    }
                    break;
                }
                return 1;
            }
            // The twin stays in this state until the player's animation reaches its last frame,
            // then takes free control.
            case 4: {
                if (Player2.mainPlayer.animator.isLastFrame()) {
                    this.animator.setSequence(0);
                    this.spareB = 2;
                }
                break;
            }
            // Held still; when dead, respawnTimer counts down on tick frames and the run ends once
            // it reaches 0 (from 20, after 20 ticks).
            case 5: {
                if (this.hp <= 0) {
                    if (GameCanvas.tickReady) {
                        --this.respawnTimer;
                        if (this.respawnTimer <= 0) {
                            return 1;
                        }
                    }
                }
                this.velX = 0;
                this.velY = 0;
                this.animator.setSequence(0);
                this.animator.looping = false;
                break;
            }
        }
        
        // Only the player charges power, and a held-still actor neither charges nor takes hits.
        if (this == Player2.mainPlayer && this.spareB != 5) {
            this.updatePower();
        }
        if (this.spareB != 5) {
            this.handleHit();
        }
        // Upward speed is cancelled while the player's centre is above the top of the view.
        if (toPixels(Player2.mainPlayer.y) < BaseScreen.viewState.cameraY && this.velY < 0) {
            this.velY = 0;
        }
        
        if ((this.stateFlags & 0x4) != 0) {
            // With frameDelta at 80, one update adds exactly velX; the check below then stops
            // horizontal drift after 96 pixels of travel in this state.
            this.scrollAccum += toPixels(this.velX * toFixed(GameCanvas.frameDelta) / 80);
            if (this.scrollAccum >= toFixed(96)) {
                this.velX = ((this.velX > 0) ? 1 : -1);
            }
        }
        
        // Gravity is skipped on a ladder and in wait state 1, unless the actor is dead.
        if (!Player2.climbing && (this.spareB != 1 || this.hp <= 0)) {
            this.applyGravity(8);
        }
        
        // Bit 0x800 freezes movement; in wait state 1 the actor also stops moving once its
        // animation sits on the last frame.
        if ((this.flags2 & 2048) == 0x0) {
            if (this.spareB != 1 || !this.animator.isLastFrame()) {
                this.move();
            }
        }
        
        // Pending displacement is applied only on tick frames and not while the player has magic
        // armed (0x8), and it is cleared either way.
        if (GameCanvas.tickReady && (Player2.mainPlayer.flags2 & 0x8) == 0x0) {
            this.x += this.pendingDx;
            this.y += this.pendingDy;
        }
        
        this.pendingDy = 0;
        this.pendingDx = 0;
        // Mask -193 clears bits 0x40 and 0x80, so they hold only if set again by the next update;
        // 0x80 halves jump speed in tryJump.
        this.flags2 &= -193;
        
        // Ground handling is skipped while frozen or on a ladder. When bit 8 of stateFlags has
        // just turned on for the living player, BaseScreen is signalled with code 1 and the
        // distance count resets.
        if ((this.flags2 & 0x800) == 0x0 && (this.flags2 & 0x2) == 0x0) {
            if (Player2.mainPlayer == this) {
                if ((this.stateFlags & (this.stateFlags ^ this.prevStateFlags) & 0x8) != 0x0 && this.hp > 0) {
                    BaseScreen.pressKey(-1, 1);
                    this.scrollAccum = 0;
                }
                this.prevStateFlags = this.stateFlags;
            }
            this.fall();
        }
        
        // Stage 2 alone gets slope alignment and the stuck check.
        if (SaveData.stage == 2) {
            this.alignToGround();
            this.checkStuck();
        }
        
        // Second gravity step, under the same state test as the first but without the ladder test.
        if (this.spareB != 1 || this.hp <= 0) {
            this.applyGravity(8);
        }
        
        return 0;
    }
    
    /**
     * Draws the charge glow, then the actor, then any form-change effect. Power values compared
     * here also serve updatePower on the next update, since prevPower is set only here.
     */
    public final void paint(final Graphics graphics) {
        // At full charge glow frames 39..42 loop; while charge is positive and not falling, frames
        // 35..38 loop instead. The glow steps only on tick frames while animation is not paused.
        if (this.power >= 15) {
            drawFrame(graphics, 39 + this.glowFrame, toPixels(this.x) - 18 - BaseScreen.viewState.cameraX + 0, toPixels(this.y) - 17 - BaseScreen.viewState.cameraY + 40, 0);
            if (!SpriteAnimator.paused && GameCanvas.tickReady) {
                this.glowFrame = (this.glowFrame + 1 & 0x3);
            }
        }
        else if (this.power > 0 && this.power >= this.prevPower) {
            drawFrame(graphics, 35 + this.glowFrame, toPixels(this.x) - 18 - BaseScreen.viewState.cameraX + 0, toPixels(this.y) - 17 - BaseScreen.viewState.cameraY + 40, 0);
            if (!SpriteAnimator.paused && GameCanvas.tickReady) {
                this.glowFrame = (this.glowFrame + 1 & 0x3);
            }
        }
        this.prevPower = this.power;
        // Odd cooldown2 values skip drawing to make the actor blink, but the animator still
        // advances so its timing is kept.
        if ((this.cooldown2 & 0x1) == 0x0) {
            this.drawAt(graphics, this.x, this.y, this.rotation);
        }
        else {
            this.animator.advance();
        }
        
        if (this.effect != null) {
            // The effect is centred on x and bottom-aligned with the actor: with an actor height
            // of 32 and an effect height of 48, its top is y-24-8 = y-32 and its bottom y+16, the
            // actor's own bottom.
            final int left = toPixels(this.x) - (Player2.stats[131][1] >> 1);
            final int n = toPixels(this.y) - (Actor.stats[131][2] >> 1) - (Player2.stats[131][2] - Player2.stats[this.id][2] >> 1);
            graphics.setColor(-4144960);
            BaseScreen.drawSpriteFrame(graphics, 131, Player2.projectileFrames, this.effect.getFrameValue(), left - BaseScreen.viewState.cameraX + 0, n - BaseScreen.viewState.cameraY + 40, 0);
            this.effect.advance();
            
            // The effect is dropped after its last frame, so it plays once per form change.
            if (this.effect.isLastFrame()) {
                this.effect = null;
            }
        }
    }
    
    /**
     * The player tests slot 0; the twin tests slot 3, the key mask from three updates earlier, so
     * it repeats the player's input late.
     */
    private final boolean isHeld(final int n) {
        int n2;
        if (this != Player2.projectile) {
            n2 = 0;
        }
        else {
            n2 = 3;
        }
        return (this.inputHistory[n2] & n) != 0x0;
    }
    
    /**
     * Newly-pressed test, with the same slot choice as isHeld.
     */
    private final boolean isPressed(final int n) {
        int n2;
        if (this != Player2.projectile) {
            n2 = 0;
        }
        else {
            n2 = 3;
        }
        return (this.pressedKeys[n2] & n) != 0x0;
    }
    
    /**
     * Test for keys held three updates in a row; for the twin that covers the masks three to five
     * updates old.
     */
    private final boolean isHeldLong(final int n) {
        int n2;
        if (this != Player2.projectile) {
            n2 = 0;
        }
        else {
            n2 = 3;
        }
        return (this.heldKeys[n2] & n) != 0x0;
    }
    
    /**
     * Starts an attack by spawning effect 84+mode (85 for the twin) and returns true, putting the
     * actor in state 0 at frame 0. Returns false and starts nothing if the player is in stage
     * clear or has bit 0x100 or 0x200 set, if form is 4, if the key rules fail, or if the spawn
     * fails.
     */
    private final boolean tryStartAttack() {
        this.offsetY = 0;
        if ((Player2.mainPlayer.flags2 & 0x301) != 0x0) {
            return false;
        }
        if (this.isHeld(BaseScreen.effectMaskD)) {
            this.rotation = 8;
        }
        else if (this.isHeld(BaseScreen.effectMaskE)) {
            this.rotation = 0;
        }
        
        if (Player2.form == 4) {
            return false;
        }
        
        // Magic modes 0 and 1 share one rule: the attack needs mask A, or mask F or G while bit 4
        // of stateFlags is set. On stage 2 between x 1594 and 1624 pixels, only mask A works.
        if (SaveData.magicMode == 0) {
            if (!this.isHeld(BaseScreen.effectMaskA) && ((this.stateFlags & 0x4) == 0x0 || (!this.isHeld(BaseScreen.effectMaskF) && !this.isHeld(BaseScreen.effectMaskG)))) {
                return false;
            }
            if (!this.isHeld(BaseScreen.effectMaskA) && SaveData.stage == 2 && Player2.mainPlayer.x > toFixed(1594) && Player2.mainPlayer.x < toFixed(1624)) {
                return false;
            }
        }
        else if (SaveData.magicMode == 1) {
            if (!this.isHeld(BaseScreen.effectMaskA) && ((this.stateFlags & 0x4) == 0x0 || (!this.isHeld(BaseScreen.effectMaskF) && !this.isHeld(BaseScreen.effectMaskG)))) {
                return false;
            }
            if (!this.isHeld(BaseScreen.effectMaskA) && SaveData.stage == 2 && Player2.mainPlayer.x > toFixed(1594) && Player2.mainPlayer.x < toFixed(1624)) {
                return false;
            }
        }
        else if (SaveData.magicMode == 2 && this.isHeld(BaseScreen.effectMaskD | BaseScreen.effectMaskE)) {
            return false;
        }
        if (this.spareB == 2 && (this.stateFlags & 0x4) == 0x0) {
            this.velX = 0;
        }
        
        // Spawn offset of 8 pixels toward the facing side.
        final int n = (this.rotation == 8) ? -8 : 8;
        int effectMode;
        if (Player2.mainPlayer == this) {
            effectMode = Player2.mode;
        }
        else {
            effectMode = 1;
        }
        
        // Mask F sends the effect with direction 12 from 10 pixels above centre; mask G on the
        // ground crouches and fires along the facing, in the air it fires direction 4 from 18
        // below; with neither, the attack goes forward from 6 above.
        if (this.isHeld(BaseScreen.effectMaskF)) {
            if (!Effects.spawn(84 + effectMode, this, toPixels(this.x), toPixels(this.y) - 10, 12, 0)) {
                return false;
            }
            this.animator.setSequence(12);
        }
        else if (this.isHeld(BaseScreen.effectMaskG)) {
            if ((this.stateFlags & 0x8) != 0x0) {
                this.offsetY = Player2.stats[this.id][2] - Player2.stats[this.id][4] >> 1;
                if (!Effects.spawn(84 + effectMode, this, toPixels(this.x) + n, toPixels(this.y) + 8, this.rotation, 0)) {
                    return false;
                }
                if ((this.flags2 & 0x40) == 0x0) {
                    this.animator.setSequence(14);
                }
                else {
                    this.animator.setSequence(15);
                }
            }
            else {
                if (!Effects.spawn(84 + effectMode, this, toPixels(this.x), toPixels(this.y) + 18, 4, 0)) {
                    return false;
                }
                this.animator.setSequence(13);
            }
        }
        else {
            if (!Effects.spawn(84 + effectMode, this, toPixels(this.x) + n, toPixels(this.y) - 6, this.rotation, 0)) {
                return false;
            }
            this.animator.setSequence(11);
        }
        
        this.spareB = 0;
        this.animator.setFrame(0);
        return true;
    }
    
    /**
     * Charge falls by 2 per tick (by 0 during stage clear). It rises by 1 only in form 1, outside
     * mode 6, with none of bits 0x1, 0x4 or 0x200 set; magic mode 0 also needs A or B held three
     * updates running. From 0, 15 rising ticks fill it; from 15 it drains to 0 in 8 ticks.
     */
    private final void updatePower() {
        int powerDelta = ((this.flags2 & 0x1) != 0x0) ? 0 : -2;
        
        if ((this.flags2 & 0x205) == 0x0) {
            if (Player2.form == 1 && Player2.mode != 6) {
                if (SaveData.magicMode == 0) {
                    if (this.isHeldLong(BaseScreen.effectMaskA | BaseScreen.effectMaskB)) {
                        powerDelta = 1;
                    }
                }
                else {
                    powerDelta = 1;
                }
            }
        }
        
        if (GameCanvas.tickReady) {
            this.power += powerDelta;
        }
        
        // Clamping runs every update, even when no tick added a change.
        if (this.power < 0) {
            this.power = 0;
        }
        else if (this.power > 15) {
            this.power = 15;
        }
        
        // Reaching 15 from below signals BaseScreen with code 2, and falling charge calls
        // clearSlot; both compare against the value last painted.
        if (powerDelta != 0) {
            if (this.power > this.prevPower && this.power >= 15) {
                BaseScreen.pressKey(-1, 2);
            }
            else if (this.power < this.prevPower) {
                BaseScreen.clearSlot(1, -1);
            }
        }
    }
    
    /**
     * Returns true when a cast is made, leaving the actor frozen in wait state 1. In magic mode 0
     * the cast goes off when A and B are released, in other modes while B is held; once bit 0x8 is
     * armed, the key test is skipped.
     */
    private final boolean tryMagic() {
        if ((this.flags2 & 0x8) == 0x0) {
            if (SaveData.magicMode == 0) {
                if (this.isHeld(BaseScreen.effectMaskA | BaseScreen.effectMaskB)) {
                    return false;
                }
            }
            else if (!this.isHeld(BaseScreen.effectMaskB)) {
                return false;
            }
        }
        
        // Full charge arms the cast (0x8 and 0x4) unless on a ladder, and clears 0x10 from any
        // earlier cast.
        if (this.power >= 15 && (this.flags2 & 0x2) == 0x0) {
            this.flags2 |= 0xC;
            this.flags2 &= -17;
        }
        
        // The cast fires only while armed, off a ladder, with bit 8 of stateFlags set; 0x10 marks
        // it, and state 1 later clears 0x8 and 0x10 together.
        if ((this.flags2 & 0x8) != 0x0 && (this.flags2 & 0x2) == 0x0 && (this.stateFlags & 0x8) != 0x0) {
            this.flags2 |= 0x10;
            
            switch (Player2.mode) {
                // Sixteen spawns of effect 94: variants 0..7 in each of directions 8 and 0, plus
                // effect 97 along the facing.
                case 3: {
                    Effects.spawn(97, this, toPixels(this.x), toPixels(this.y), this.rotation, 0);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 8, 3);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 8, 2);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 8, 1);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 8, 0);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 0, 3);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 0, 2);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 0, 1);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 0, 0);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 8, 7);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 8, 6);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 8, 5);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 8, 4);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 0, 7);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 0, 6);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 0, 5);
                    Effects.spawn(94, this, toPixels(this.x), toPixels(this.y), 0, 4);
                    BaseScreen.pressKey(-1, 8);
                    break;
                }
                case 4: {
                    // Effect 95 is bottom-aligned with the actor, its centre shifted by half the
                    // height difference.
                    Effects.spawn(95, this, toPixels(this.x), toPixels(this.y) + (Actor.stats[this.id][2] - Actor.stats[95][2] >> 1), 8, 0);
                    BaseScreen.pressKey(-1, 8);
                    break;
                }
                case 0: {
                    // Five variants of effect 92 start 108 pixels above the actor with direction
                    // 4.
                    Effects.spawn(97, this, toPixels(this.x), toPixels(this.y), this.rotation, 0);
                    Effects.spawn(92, this, toPixels(this.x), toPixels(this.y) - 108, 4, 4);
                    Effects.spawn(92, this, toPixels(this.x), toPixels(this.y) - 108, 4, 3);
                    Effects.spawn(92, this, toPixels(this.x), toPixels(this.y) - 108, 4, 2);
                    Effects.spawn(92, this, toPixels(this.x), toPixels(this.y) - 108, 4, 1);
                    Effects.spawn(92, this, toPixels(this.x), toPixels(this.y) - 108, 4, 0);
                    BaseScreen.pressKey(-1, 8);
                    break;
                }
                case 5: {
                    Effects.spawn(97, this, toPixels(this.x), toPixels(this.y), this.rotation, 0);
                    Effects.spawn(96, this, toPixels(this.x), toPixels(this.y), 8, 0);
                    Effects.spawn(96, this, toPixels(this.x), toPixels(this.y), 8, 1);
                    Effects.spawn(96, this, toPixels(this.x), toPixels(this.y), 8, 2);
                    Effects.spawn(96, this, toPixels(this.x), toPixels(this.y), 8, 3);
                    Effects.spawn(96, this, toPixels(this.x), toPixels(this.y), 0, 0);
                    Effects.spawn(96, this, toPixels(this.x), toPixels(this.y), 0, 1);
                    Effects.spawn(96, this, toPixels(this.x), toPixels(this.y), 0, 2);
                    Effects.spawn(96, this, toPixels(this.x), toPixels(this.y), 0, 3);
                    BaseScreen.pressKey(-1, 8);
                    break;
                }
                case 2: {
                    Effects.spawn(93, this, toPixels(this.x), toPixels(this.y), this.rotation, 0);
                    BaseScreen.pressKey(-1, 8);
                    break;
                }
                // Builds the twin behind the player, 6 pixels to the rear on the side opposite its
                // facing, on the player's layer, and grounds it unless the player rides something.
                // velX is set only for the slideOnWall call and cleared right after.
                case 1: {
                    Player2.projectile = new Player2(1, 0, Player2.animFrames[1]);
                    if (this.rotation == 8) {
                        Player2.projectile.placeAt(toPixels(this.x) + 6, toPixels(this.y) - 2, this.rotation);
                    }
                    else {
                        Player2.projectile.placeAt(toPixels(this.x) - 6, toPixels(this.y) - 2, this.rotation);
                    }
                    
                    Player2.projectile.layer = Player2.mainPlayer.layer;
                    if (Player2.mainPlayer.ridingOn == null) {
                        Player2.projectile.landOnGround();
                    }
                    if (this.rotation == 8) {
                        Player2.projectile.velX = toFixed(Player2.mainPlayer.speed);
                    }
                    else {
                        Player2.projectile.velX = -toFixed(Player2.mainPlayer.speed);
                    }
                    Player2.projectile.slideOnWall();
                    this.applyGravity(8);
                    this.applyGravity(8);
                    Player2.projectile.velX = 0;
                    Player2.projectile.animator = new SpriteAnimator(1, Player2.stats[Player2.projectile.id][1], Player2.stats[Player2.projectile.id][2]);
                    Player2.projectile.animator.setSequence(17);
                    
                    // The twin waits in state 4 for the player's cast animation and blinks for 80
                    // cooldown ticks.
                    Player2.projectile.spareB = 4;
                    Player2.projectile.cooldown2 = 80;
                    this.age = 80;
                    BaseScreen.pressKey(-1, 8);
                    break;
                }
            }
            // Every mode, including mode 6 with no case, ends in sequence 17, wait state 1 with no
            // idleWait, and no horizontal speed.
            this.animator.setSequence(17);
            this.stateFlags |= 0x2;
            this.detach();
            this.spareB = 1;
            this.idleWait = 0;
            this.velX = 0;
            return true;
        }
        return false;
    }
    
    /**
     * Launch only while bit 8 of stateFlags is set, then clears it so the rest of the update
     * treats the actor as airborne. Jump speed is -6080, or -3040 when bit 0x80 is set.
     */
    private final boolean tryJump() {
        if (this != Player2.projectile) {}
        
        if ((this.stateFlags & 0x8) != 0x0 && (this.isPressed(BaseScreen.effectMaskH) || this.isPressed(BaseScreen.effectMaskI))) {
            if (this.isHeld(BaseScreen.effectMaskH)) {
                this.animator.setSequence(4);
                this.velX = -toFixed(this.speed);
                this.rotation = 8;
            }
            else if (this.isHeld(BaseScreen.effectMaskI)) {
                this.animator.setSequence(4);
                this.velX = toFixed(this.speed);
                this.rotation = 0;
            }
            this.launch(this.velX, -6080 >> (((this.flags2 & 0x80) == 0x0) ? 0 : 1));
            this.stateFlags &= -9;
            return true;
        }
        
        // A fresh C press jumps with D or E deciding direction, or straight up with sequence 6;
        // only the player signals BaseScreen.
        if ((this.stateFlags & 0x8) != 0x0 && this.isPressed(BaseScreen.effectMaskC)) {
            if (this == Player2.mainPlayer) {
                BaseScreen.pressKey(-1, 1);
            }
            if (this.isHeld(BaseScreen.effectMaskD)) {
                this.animator.setSequence(4);
                this.velX = -toFixed(this.speed);
                this.rotation = 8;
            }
            else if (this.isHeld(BaseScreen.effectMaskE)) {
                this.animator.setSequence(4);
                this.velX = toFixed(this.speed);
                this.rotation = 0;
            }
            else {
                this.animator.setSequence(6);
                this.velX = 0;
            }
            this.launch(this.velX, -6080 >> (((this.flags2 & 0x80) == 0x0) ? 0 : 1));
            
            this.stateFlags &= -9;
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns true while the update is spent on a ladder, including the update that steps off it.
     * Form 4 cannot climb and loses the ladder bit. Starting a climb needs F or G held with bit 8
     * of stateFlags set; once bit 0x2 is set the climb continues without those checks.
     */
    private final boolean tryClimb() {
        if (Player2.form == 4) {
            this.flags2 &= -3;
            return false;
        }
        
        if ((this.flags2 & 0x2) == 0x0) {
            if (!this.isHeld(BaseScreen.effectMaskF | BaseScreen.effectMaskG)) {
                return false;
            }
            if ((this.stateFlags & 0x8) == 0x0) {
                return false;
            }
        }
        
        int velocity = 0;
        
        // F climbs up and G down; the ±2 shifts the ladder's vertical range used in the match
        // below.
        if (this.isHeld(BaseScreen.effectMaskF)) {
            velocity = 2;
        }
        else if (this.isHeld(BaseScreen.effectMaskG)) {
            velocity = -2;
        }
        
        int x = toPixels(this.x);
        // Anchor is the feet: centre y plus half the height.
        int anchor = toPixels(this.y) + (Player2.stats[this.id][2] >> 1);
        int[] array = CodeTables.pointSets[SaveData.stage];
        
        // Find the climbable area under the player and snap to its horizontal centre
        int n;
        for (n = 0; n < array.length >> 2; n++) {
            if (array[(n << 2) + 0] <= x && array[(n << 2) + 2] >= x && array[(n << 2) + 1] + velocity <= anchor
                    && array[(n << 2) + 3] + velocity >= anchor) {
                // Rectangles hold x1, y1, x2, y2; the first whose span contains x and whose
                // shifted y range contains the feet wins, and x snaps to its centre, e.g. 100..120
                // gives 110.
                x = array[(n << 2) + 0] + array[(n << 2) + 2] >> 1;
                break;
            }
        }
        
        // No ladder found: an actor already climbing steps off into free control on layer 2,
        // standing at frame 2; otherwise the climb is refused.
        if (n == array.length >> 2) {
            if ((this.flags2 & 0x2) != 0x0) {
                this.flags2 &= -3;
                this.animator.setSequence(0);
                this.animator.looping = false;
                this.animator.setFrame(2);
                this.spareB = 2;
                this.layer = 2;
                this.velY = 0;
                return true;
            }
            return false;
        }
        else {
            this.animator.setSequence(10);
            if (this.isHeld(BaseScreen.effectMaskF)) {
                if (GameCanvas.tickReady) {
                    // Frames cycle 0..3 on tick frames; when cooldown2 and the new frame are both
                    // odd, one more step lands on an even frame.
                    this.animator.setFrame(this.animator.getFrame() + 1 & 0x3);
                    if ((this.cooldown2 & 0x1) + (this.animator.getFrame() & 0x1) == 0x2) {
                        this.animator.setFrame(this.animator.getFrame() + 1 & 0x3);
                    }
                }
                this.velY = -toFixed(this.climbSpeed);
                // Feet are checked 4 pixels ahead in the direction of travel.
                anchor -= 4;
            }
            else if (this.isHeld(BaseScreen.effectMaskG)) {
                if (GameCanvas.tickReady) {
                    this.animator.setFrame(this.animator.getFrame() + 1 & 0x3);
                    if ((this.cooldown2 & 0x1) + (this.animator.getFrame() & 0x1) == 0x2) {
                        this.animator.setFrame(this.animator.getFrame() + 1 & 0x3);
                    }
                }
                this.velY = toFixed(this.climbSpeed);
                anchor += 4;
            }
            else {
                this.velY = 0;
            }
            // Near the top, frame 5 shows within climbSpeed pixels and frame 4 within twice that:
            // with climbSpeed 6 and top 100, feet at 96 give -(-4)... 100-104 = -4 > -6 for frame
            // 5, and 100-110 = -10 > -12 for frame 4.
            if (array[(n << 2) + 1] - anchor > -(this.climbSpeed << 0)) {
                this.animator.setFrame(5);
            }
            else if (array[(n << 2) + 1] - anchor > -(this.climbSpeed << 1)) {
                this.animator.setFrame(4);
            }
            this.flags2 |= 0x2;
            this.x = toFixed(x);
            this.velX = 0;
            return true;
        }
    }
    
    /**
     * Ends the hurt state when cooldown2 reaches 1; otherwise reacts to contact flag 1 of
     * stateFlags with standingOn. Id 100 grows the form (0 or 1 becomes 4, 2 becomes 3), any other
     * contact hurts unless already hurt. Any contact in this branch sets bit 0x4 and clears 0x8
     * and 0x10, cancelling an armed cast.
     */
    private final void handleHit() {
        if (this.hp == 0) {
            return;
        }
        
        if ((this.flags2 & 0x20) != 0x0 && this.cooldown2 > 0) {
            if (this.cooldown2 == 1) {
                this.flags2 &= -33;
                this.stateFlags &= -3;
            }
        }
        else if ((this.stateFlags & 0x1) != 0x0) {
            if (this.standingOn.id == 100) {
                if (Player2.form <= 2) {
                    if (Player2.form <= 1) {
                        this.setForm(4);
                    }
                    else {
                        this.setForm(3);
                    }
                }
            }
            else if ((this.flags2 & 0x20) == 0x0) {
                // A hit drops the ladder and cancels timed forms and blinking. Forms 2 and 3 die
                // outright, with death sequence 18 and BaseScreen code 11; other forms shrink to
                // form 2 and spawn sprite 13.
                this.flags2 &= -3;
                BaseScreen.pendingAction = 2;
                this.cooldown2 = (this.actionTimer = 0);
                --this.hp;
                if (Player2.form == 2 || Player2.form == 3) {
                    this.setForm(2);
                    this.animator.setSequence(18);
                    this.animator.looping = false;
                    this.hp = 0;
                    BaseScreen.clearCommand();
                    BaseScreen.clearNothing();
                    BaseScreen.pressKey(36869, 11);
                }
                else {
                    BaseScreen.pressKey(-1, 7);
                    ManagedSprite.spawnSprite(13, 126, toPixels(this.x), toPixels(this.y), this.rotation, 0, 4194305);
                    this.setForm(2);
                    this.animator.setSequence(17);
                }
                
                // Knockback: facing is set opposite to the other actor's and the actor is pushed 8
                // pixels per step, then launched at jump speed -6080 in the hurt state.
                if (this.standingOn.rotation == 8) {
                    this.rotation = 0;
                    this.velX = -toFixed(8);
                }
                else {
                    this.rotation = 8;
                    this.velX = toFixed(8);
                }
                this.stateFlags &= -5;
                this.launch(this.velX, -6080);
                this.flags2 |= 0x20;
                this.stateFlags |= 0x2;
                this.spareB = 2;
            }
            this.flags2 |= 0x4;
            this.flags2 &= -25;
        }
    }
    
    /**
     * Forms change one step at a time: from 2 a request for 1 becomes 0, and from 1 a request for
     * 0 is kept at 1, so an item 149 in form 1 changes nothing. A real change updates shared form
     * and prevForm and rebuilds the animator.
     */
    private final void setForm(int form) {
        this.flags2 &= -1025;
        if (Player2.form == 2 && form == 1) {
            form = 0;
        }
        else if (Player2.form == 1 && form == 0) {
            form = 1;
        }
        
        if (Player2.form != form) {
            Player2.prevForm = Player2.form;
            Player2.form = form;
            // Keeps the feet level across the size change: old height 32 at y 100 puts the feet at
            // 116, and a new height 48 gives y 116-24 = 92.
            final int y = toPixels(this.y) + (Actor.stats[this.id][2] >> 1);
            this.id = 0 + form;
            this.animator = new SpriteAnimator(form, Actor.stats[this.id][1], Actor.stats[this.id][2]);
            this.y = toFixed(y - (Actor.stats[this.id][2] >> 1));
            switch (form) {
                // Forms 3 and 4 are timed for 60 ticks and spawn sprite 9; form 3 has 1 hit point
                // and form 4 has 2.
                case 3: {
                    this.actionTimer = 60;
                    this.hp = 1;
                    ManagedSprite.spawnSprite(9, 124, toPixels(this.x), toPixels(this.y), this.rotation, 0, 7340032);
                    break;
                }
                case 0: {
                    this.actionTimer = 0;
                    this.hp = 2;
                    if (Player2.prevForm < 3) {
                        BaseScreen.pressKey(-1, 7);
                        break;
                    }
                    break;
                }
                // Entering form 1 from any form but 4 freezes the actor (0x800) in wait state 1
                // with sequence 18 and starts the effect drawn by paint.
                case 1: {
                    this.actionTimer = 0;
                    this.hp = 2;
                    if (Player2.prevForm != 4) {
                        this.animator.setSequence(18);
                        this.flags2 |= 0x800;
                        this.spareB = 1;
                        this.idleWait = 0;
                        this.stateFlags |= 0x2;
                        this.velX = 0;
                        this.effect = new SpriteAnimator(131, Player2.stats[131][1], Player2.stats[131][2]);
                        BaseScreen.pressKey(-1, 7);
                        break;
                    }
                    break;
                }
                case 2: {
                    this.actionTimer = 0;
                    this.hp = 1;
                    break;
                }
                case 4: {
                    this.actionTimer = 60;
                    this.hp = 2;
                    ManagedSprite.spawnSprite(9, 124, toPixels(this.x), toPixels(this.y), this.rotation, 0, 7340032);
                    break;
                }
            }
            // Every change empties the charge, clears bits 0x4, 0x8 and 0x10, and resets speeds,
            // which form 3 then halves to 4 and 3.
            this.power = 0;
            this.flags2 &= -29;
            this.speed = 8;
            this.climbSpeed = 6;
            
            if (form == 3) {
                this.speed >>= 1;
                this.climbSpeed >>= 1;
            }
        }
    }
    
    /**
     * Charge resets only when the mode actually changes, so picking up the same mode again keeps
     * it.
     */
    private final void setMode(final int mode) {
        if (Player2.mode != mode) {
            Player2.mode = mode;
            this.power = 0;
        }
    }
    
    /**
     * Puts the player in wait state 1 even if already dead. A live actor gets respawnTimer 20, and
     * any twin has its age set to 80 so it is removed on its next tick update. The player then
     * gets the death sequence, 0 hit points and an idleWait of 2500.
     */
    public final void kill() {
        if (this == Player2.mainPlayer) {
            this.spareB = 1;
        }
        if (this.hp == 0) {
            return;
        }
        this.respawnTimer = 20;
        if (Player2.projectile != null) {
            Player2.projectile.age = 80;
        }
        
        if (this == Player2.mainPlayer) {
            BaseScreen.clearCommand();
            BaseScreen.clearNothing();
            BaseScreen.pressKey(36869, 11);
            this.setForm(2);
            this.animator.setSequence(18);
            this.animator.looping = false;
            this.stateFlags |= 0x2;
            this.hp = 0;
            this.velX = 0;
            this.spareB = 1;
            this.idleWait = 2500;
        }
    }
    
    /**
     * Kills the actor once bit 0x100 is set and it is on ground (bit 8) or riding something.
     * Otherwise it samples the floor 24 pixels below, at the previous x; if that value plus 24 is
     * between 0 and the upward distance moved since lastY, it sets 0x100 and keeps the old lastY.
     */
    private final boolean checkStuck() {
        if ((this.stateFlags & 0x100) != 0x0 && ((this.stateFlags & 0x8) != 0x0 || this.ridingOn != null)) {
            this.kill();
            return false;
        }
        final int n = BaseScreen.getFloorOffset(toPixels(this.prevX), toPixels(this.y) + 24, 0) + 24;
        if (n <= toPixels(this.lastY - this.y) && n >= 0) {
            this.stateFlags |= 0x100;
            return false;
        }
        this.lastY = this.y;
        return true;
    }
    
    /**
     * Samples the floor at the centre and at half of stats column 5 to each side, at a height of y
     * minus a quarter of column 6 plus 24. A sample is in range from 0 up to three quarters of
     * column 6, e.g. up to 30 for 40.
     */
    private final void alignToGround() {
        int pixelX = toPixels(this.x);
        final int n = toPixels(this.y) - Actor.stats[this.id][6] / 4 + 24;
        int n2 = BaseScreen.getFloorOffset(pixelX, n, 0) + 24;
        int n3 = BaseScreen.getFloorOffset(pixelX - Actor.stats[this.id][5] / 2, n, 0) + 24;
        int n4 = BaseScreen.getFloorOffset(pixelX + Actor.stats[this.id][5] / 2, n, 0) + 24;
        final int n5 = Actor.stats[this.id][6] * 3 / 4;
        // When the centre sample is out of range, the actor steps one pixel at a time right while
        // the left sample is in range, then left while the right one is.
        if (n2 < 0 || n2 >= Actor.stats[this.id][6]) {
            while (n3 >= 0 && n3 < n5) {
                this.x += toFixed(1);
                ++pixelX;
                n3 = (BaseScreen.getFloorOffset(pixelX - Actor.stats[this.id][5] / 2, n, 0) + 24);
            }
            while (n4 >= 0 && n4 < n5) {
                this.x -= toFixed(1);
                --pixelX;
                n4 = (BaseScreen.getFloorOffset(pixelX + Actor.stats[this.id][5] / 2, n, 0) + 24);
            }
        }
        // Vertical alignment applies only while bit 4 of stateFlags is set, using the left sample
        // first.
        if ((this.stateFlags & 0x4) == 0x0) {
            return;
        }
        if (n3 >= 0 && n3 < n5) {
            this.y += toFixed(n3);
        }
        else if (n4 >= 0 && n4 < n5) {
            this.y += toFixed(n4);
        }
        // Inside this fixed pixel area bit 0x100 is set, which checkStuck turns into a kill on
        // landing.
        if (toPixels(this.x) > 867 && toPixels(this.y) < 247 && toPixels(this.x) < 891) {
            this.stateFlags |= 0x100;
        }
    }
    
    /**
     * Returns the index of the first rectangle (x1, y1, x2, y2, right and bottom edges excluded)
     * containing the actor, or -1. During airborne knockback the old zone is kept.
     */
    public final int findZone(final int diffLevel) {
        if (this.spareB == 2 && (this.flags2 & 0x20) != 0x0 && (this.stateFlags & 0x8) == 0x0) {
            return this.zone;
        }
        for (int i = 0; i < CodeTables.positionMap[diffLevel].length >> 2; ++i) {
            if (toPixels(this.x) >= CodeTables.positionMap[diffLevel][(i << 2) + 0] && toPixels(this.y) >= CodeTables.positionMap[diffLevel][(i << 2) + 1] && toPixels(this.x) < CodeTables.positionMap[diffLevel][(i << 2) + 2] && toPixels(this.y) < CodeTables.positionMap[diffLevel][(i << 2) + 3]) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Every pickup signals BaseScreen with code 7 first. Item 149 goes through setForm's step
     * rule; item 150 only sets the flag that grants form 1 on landing; ids with no case do nothing
     * else.
     */
    public final void pickUp(final int itemId) {
        BaseScreen.pressKey(-1, 7);
        switch (itemId) {
            case 140: {
                this.beginStageClear();
                break;
            }
            case 149: {
                this.setForm(0);
                break;
            }
            case 150: {
                this.flags2 |= 0x400;
                break;
            }
            case 142: {
                this.setMode(0);
                break;
            }
            case 143: {
                this.setMode(1);
                break;
            }
            case 144: {
                this.setMode(2);
                break;
            }
            case 145: {
                this.setMode(3);
                break;
            }
            case 146: {
                this.setMode(4);
                break;
            }
            // Items map to modes in order, except 148 gives mode 6 and 147 gives mode 5.
            case 148: {
                this.setMode(6);
                break;
            }
            case 147: {
                this.setMode(5);
                break;
            }
            case 137: {
                SaveData.addScore(200);
                break;
            }
            case 138: {
                SaveData.addScore(500);
                break;
            }
            case 139: {
                SaveData.addLife(1);
                break;
            }
        }
    }
    
    /**
     * Reverts larger forms before the stage-clear scene: form 2 goes to 0, forms 3 and 4 go to
     * prevForm 1 if it was 1, else 0. Bit 0x1 then blocks input and charge until the run ends.
     */
    public final void beginStageClear() {
        if (Player2.form > 1) {
            if (Player2.form == 2) {
                this.setForm(0);
            }
            else if (Player2.prevForm == 1) {
                this.setForm(1);
            }
            else {
                this.setForm(0);
            }
        }
        this.layer = 2;
        this.landOnGround();
        BaseScreen.clearCommand();
        BaseScreen.resetSlotZero();
        BaseScreen.pressKey(36864, 11);
        SaveData.state = 3;
        SaveData.addScore(5000);
        this.flags2 |= 0x1;
        this.rotation = 0;
        
        // Stage 4 outside mode 6 stands idle for the timed end in state 3; every other stage plays
        // sequence 16 and walks to the exit.
        if (SaveData.stage == 4 && Player2.mode != 6) {
            this.animator.setSequence(0);
            this.animator.looping = false;
        }
        else {
            this.animator.setSequence(16);
        }
        
        this.spareB = 3;
        this.rotation = 0;
        this.velX = 0;
        this.spareC = 0;
    }
    
    static {
        // Fixes the shared starting mode, form and twin before any instance exists.
        Player2.mode = 0;
        Player2.form = 0;
        Player2.projectile = null;
    }
}
