/**
 * Runs a fixed pool of 64 short-lived projectile and effect actors. spawn or spawnWithState puts a
 * new instance into the first empty entry of the static slots array. setup copies position and
 * owner, picks the side (type 3 when the owner's type is 1, otherwise type 4) and runs one init
 * method per id. update calls tick on every live slot once per pass and frees each slot whose tick
 * returns false; tick does the shared hit, contact and view checks before dispatching to the id's
 * own update method. playerShots and enemyShots count live ids 84–90 per side, rising in spawn and
 * falling in update, and init must run before any other static method touches slots.
 */
public final class Effects extends Actor
{
    /** Rotates the side offset of successive darts */
    public static int cycle;

    /** Count of live projectiles (ids 84-90) owned by the player */
    public static int playerShots;

    /** Count of live projectiles (ids 84-90) owned by anyone else */
    public static int enemyShots;

    /** Active effect pool — max 64 simultaneous effects */
    public static Effects[] slots;

    /**
     * Per-id cap on the player's shot counter, indexed by id - 84 for ids 84–90. The cap is
     * compared with the shared playerShots total over all seven ids, not with a count of that id
     * alone.
     */
    public static int[] limits;

    /** Damage table indexed by (effectId - 84) */
    public static int[] damageTable;

    /**
     * Rows are chosen by bits 4–7 of an id 115 shot's extra. Each entry is stored with a bias of
     * 16, and initBurstShot subtracts 16 to get a signed x speed, a signed y speed and an
     * animation sequence.
     */
    private static final byte[][] offsets = {
            {0x10, 0x20, 0x10},
            {0x18, 0x20, 0x11},
            {0x20, 0x20, 0x12},
            {0x20, 0x18, 0x13},
            {0x08, 0x20, 0x11},
            {0x00, 0x20, 0x12},
            {0x00, 0x18, 0x13},
    };
    /**
     * Leaves slots null, so init must run before spawn, update or the counting methods. The tables
     * below are sized to the ids they serve: seven limits for 84–90 and fourteen damages for
     * 84–97.
     */
    static
    {
        cycle = 0;
        playerShots = 0;
        enemyShots = 0;
        slots = null;
        // Example: id 85 reads limitValues[1] = 3, so up to three player shots of any counted kind
        // may be alive when a dart is spawned.
        int[] limitValues = {
                2, 3, 2, 2, 1, 1, 2,
        };
        Effects.limits = limitValues;
        // Example: id 89 reads damageValues[5] = 2 and id 97 reads damageValues[13] = 10.
        final int[] damageValues = {
                1, 1, 1, 1, 1, 2, 3, 1, 2, 1, 1, 2, 2, 10,
        };
        Effects.damageTable = damageValues;
    }
    /**
     * Builds an instance bound to one slot. The slot index and sprite frames come from spawn,
     * while position, owner and motion are filled in afterwards by setup.
     */
    public Effects(int id, final int slot, final SpriteFrame[] spriteFrames) {
        super(3, id, slot, 0, 0, 0, spriteFrames);
        // Reads this.id after the super call, so Actor.stats needs a row for every effect id;
        // columns 1 and 2 of that row go to the animator.
        this.animator = new SpriteAnimator(id, Actor.stats[this.id][1], Actor.stats[this.id][2]);
    }

    /**
     * Spawn a new effect at a given position.
     *
     * The effect is placed in the first free slot.
     * Projectiles 84–90 are counted per side: a player spawn is rejected once
     * limits[id - 84] of them are alive (89 may replace a single live one),
     * spawns of any other owner are capped at 3.
     *
     * @param id     effect type (84–119)
     * @param owner  attacker Actor that fired this (used for collision / damage)
     * @param px     spawn X in screen pixels
     * @param py     spawn Y in screen pixels
     * @param rot    initial rotation
     * @param extra  extra parameter (some effects use this as sub-type)
     * @return true if the effect was spawned, false if rejected
     */
    public static final boolean spawn(final int id, final Actor owner, final int px, final int py, final int rot, final int extra) {
        // The slot search comes first, and a rejected spawn writes nothing. A failed call
        // therefore leaves both the pool and both counters unchanged.
        int emptySlot = -1;
        for (int n = 0; n < 64; ++n) {
            if (Effects.slots[n] == null) {
                emptySlot = n;
                break;
            }
        }
        // No instance is created when no sprite frames are cached for the id, so an effect can
        // only appear once its sprites are loaded.
        final SpriteFrame[] frames = BaseScreen.getCachedSprites(id);
        if (frames == null || emptySlot == -1) {
            return false;
        }
        if (id >= 84 && id <= 90) {
            // Here the side is decided by owner identity, while update decrements by the effect's
            // carried field. setup stores owner into carried, so both tests agree for these ids.
            if (owner == Player2.mainPlayer) {
                // The limit for the spawned id is compared with the shared total of all live
                // player shots 84–90. Example: with two darts alive, a bolt (limits[0] = 2) is
                // rejected, but a third dart (limits[1] = 3) is allowed.
                if (Effects.playerShots >= Effects.limits[id - 84]) {
                    // Only id 89 has an exception, and only when exactly one player shot is alive.
                    // The count is reset to 0 and then raised to 1, so a melee can start while the
                    // older shot still lives (limits[5] = 1).
                    if (id != 89 || Effects.playerShots != 1) {
                        return false;
                    }
                    Effects.playerShots = 0;
                }
                ++Effects.playerShots;
            }
            else {
                // Every non-player owner shares this single counter, capped at 3 whatever the id.
                if (Effects.enemyShots >= 3) {
                    return false;
                }
                ++Effects.enemyShots;
            }
        }
        // The counter has already been raised, so setup and the init methods see the total that
        // includes this shot; initDart relies on that.
        Effects.slots[emptySlot] = new Effects(id, emptySlot, frames);
        Effects.slots[emptySlot].setup(owner, px, py, rot, 0, extra);
        return true;
    }

    /**
     * Spawn a new effect with an explicit animator state.
     *
     * Unlike spawn(id, owner, px, py, rot, extra), this variant also
     * sets the Actor.state field and does NOT apply the projectile-count
     * limit check.
     *
     * @param id     effect type (84–119)
     * @param owner  attacker Actor
     * @param px     spawn X in screen pixels
     * @param py     spawn Y in screen pixels
     * @param rot    initial rotation
     * @param st     initial Actor.state value
     * @param sub    sub-type / extra parameter passed to initXxx()
     * @return true if spawned, false if no free slot
     */
    public static final boolean spawnWithState(final int id, final Actor owner, final int px, final int py, final int rot, final int st, final int sub) {
        // Uses the same slot search and sprite check as spawn but does no side counting. updateHop
        // uses this method for id 106, which lies outside the counted 84–90 range.
        int emptySlot = -1;
        for (int n = 0; n < 64; ++n) {
            if (Effects.slots[n] == null) {
                emptySlot = n;
                break;
            }
        }
        final SpriteFrame[] frames = BaseScreen.getCachedSprites(id);
        if (frames == null || emptySlot == -1) {
            return false;
        }
        Effects.slots[emptySlot] = new Effects(id, emptySlot, frames);
        // st is stored in Actor.state, which launchByAngle uses as the speed multiplier for the
        // angled ids.
        Effects.slots[emptySlot].setup(owner, px, py, rot, st, sub);
        return true;
    }

    /**
     * Initialize the effects pool (64 empty slots).
     */
    public static final void init() {
        // Replaces the array with 64 fresh null slots. Live effects are dropped without
        // resetState, and the shot counters are not cleared here.
        Effects.slots = new Effects[64];
    }

    /**
     * Tick all active effects.
     * Effects that return false from tick() are freed from the pool.
     */
    public static final int update() {
        // Slots are visited in index order, and spawn fills the lowest free slot. An effect
        // spawned during this pass into a later slot is ticked in the same pass; one placed into
        // an earlier slot first runs on the next pass.
        for (int i = 0; i < Effects.slots.length; ++i) {
            if (Effects.slots[i] != null) {
                if (!Effects.slots[i].tick()) {
                    // Only ids 84–90 were counted in spawn, so only they are uncounted here, with
                    // the side chosen from carried.
                    if (Effects.slots[i].id >= 84 && Effects.slots[i].id <= 90) {
                        if (Effects.slots[i].carried == Player2.mainPlayer) {
                            Effects.playerShots--;
                            // Clamping at zero absorbs the case where spawn reset playerShots for
                            // id 89 while another shot was still alive; that shot's later
                            // decrement would otherwise go negative.
                            if (Effects.playerShots < 0) {
                                Effects.playerShots = 0;
                            }
                        }
                        else {
                            Effects.enemyShots--;
                            if (Effects.enemyShots < 0) {
                                Effects.enemyShots = 0;
                            }
                        }
                    }
                    // A slot freed here is immediately available to spawn calls made later in this
                    // same pass.
                    Effects.slots[i].resetState();
                    Effects.slots[i] = null;
                }
                else {
                    // Survivors get detach after their tick, so an attach made inside tick is
                    // followed by a detach within the same pass.
                    Effects.slots[i].detach();
                }
            }
        }
        // Returns 1 in every case; the value does not say how many effects ended.
        return 1;
    }

    /**
     * Must run right after construction, because the init methods read the position, rotation,
     * unusedU and carried values it writes here.
     */
    private final void setup(final Actor owner, final int px, final int py, final int rot, final int state, final int extra) {
        super.x = Actor.toFixed(px);
        super.y = Actor.toFixed(py);
        // The previous position starts equal to the spawn point, so tests that compare x with
        // prevX have a defined value on the first update.
        super.prevX = super.x;
        super.prevY = super.y;
        super.state = state;
        super.rotation = rot;
        // extra is kept in unusedU, and each id decodes it differently. Id 91 reads a delay and a
        // layer, id 92 a delay, ids 114 and 115 a spread row and delay, and the launchByAngle ids
        // an angle.
        super.unusedU = extra;
        // Bit 0x800 is set on every effect. While it stays set, tick returns early: a type 3
        // effect after its enemy check, any other type before all checks, so the id's update does
        // not run. initMelee clears it.
        super.stateFlags |= 0x800;
        super.carried = owner;
        super.layer = ((Actor)super.carried).layer;
        // The side comes from the owner's type. Owner type 1 gives a type 3 effect that tick tests
        // against enemies; any other owner gives a type 4 effect tested against the main player.
        if (((Actor)super.carried).type == 1) {
            super.type = 3;
        }
        else {
            super.type = 4;
            // With bit 0x40 set, a hit in tick attaches the effect instead of ending it.
            super.flags |= 0x40;
        }
        super.depth = 10485760;
        // damageTable covers ids 84–97 only; later ids get 1. Example: id 90 starts at
        // damageTable[6] = 3, but updateCharge overwrites its damage on every update.
        if (super.id >= 84 && super.id <= 97) {
            super.damage = Effects.damageTable[super.id - 84];
        }
        else {
            super.damage = 1;
        }
        // An id with no case here runs no init. Ids above 119 also fall to tick's default case and
        // are removed on their first tick.
        switch (super.id) {
            case 84: {
                this.initBolt();
                break;
            }
            case 85: {
                this.initDart();
                break;
            }
            case 86: {
                this.initBeam();
                break;
            }
            case 87: {
                this.initArc();
                break;
            }
            case 88: {
                this.initSpit();
                break;
            }
            case 89: {
                this.initMelee();
                break;
            }
            case 90: {
                this.initCharge();
                break;
            }
            case 91: {
                this.initLob();
                break;
            }
            case 92: {
                this.initBurst();
                break;
            }
            case 93: {
                this.initOrb();
                break;
            }
            case 94: {
                this.initSweep();
                break;
            }
            case 95: {
                this.initGrow();
                break;
            }
            case 96: {
                this.initTrail();
                break;
            }
            case 97: {
                this.initFlash();
                break;
            }
            case 98: {
                this.initDrift();
                break;
            }
            case 99: {
                this.initLink();
                break;
            }
            case 100: {
                // After launchByAngle, id 100 clears bits 0x40 and 0x400 (mask 0xFFFFFBBF). A type
                // 4 effect without bit 0x40 ends on its first hit on the player.
                this.launchByAngle();
                this.flags &= 0xFFFFFBBF;
                break;
            }
            case 101:
            case 102:
            case 103:
            case 104: {
                this.launchByAngle();
                break;
            }
            case 105: {
                this.initHop();
                break;
            }
            default: {
                // The nested switches continue the dispatch for ids 106 and up and behave like one
                // flat switch.
                switch (super.id) {
                    case 106: {
                        this.launchByAngle();
                        // id 106 gets bit 0x80 on top of its angled launch.
                        this.flags |= 0x80;
                        break;
                    }
                    case 107:
                    case 108: {
                        this.launchByAngle();
                        break;
                    }
                    case 109: {
                        this.initLink();
                        break;
                    }
                    default: {
                        switch (super.id) {
                            case 110:
                            case 111:
                            case 112:
                            case 113: {
                                this.launchByAngle();
                                break;
                            }
                            case 114: {
                                this.initFade();
                                break;
                            }
                            case 115: {
                                this.initBurstShot();
                                break;
                            }
                            case 116: {
                                this.initPulse();
                                break;
                            }
                            case 117:
                            case 118:
                            case 119: {
                                this.launchByAngle();
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Called once per pass for each live effect; returning false makes update free the slot. The
     * shared steps run in a fixed order: side hit tests, then contact with other effects, the view
     * test and the stage region, and only then the id's own update. An effect ended by a hit
     * therefore never runs its update.
     */
    public final boolean tick() {
        // Piercing effects (bit 0x40) are detached at the start of every tick, before any new hit
        // can attach them.
        if ((this.flags & 0x40) != 0x0) {
            this.detach();
        }
        // While setup's 0x800 bit is still set, effects of any type but 3 stay alive without any
        // check or movement.
        if (this.type != 3 && (this.stateFlags & 0x800) != 0x0) {
            return true;
        }
        if (this.type == 3) {
            // findCollision yields an index into Actor2.enemies, or -1 when nothing is hit.
            final int idx = this.findCollision();
            if (idx != -1) {
                Actor2.enemies[idx].attach(this);
                // An enemy with id 64 still takes the attach but gets no hit spark, and the effect
                // survives whatever its 0x40 bit says.
                if (Actor2.enemies[idx].id != 64) {
                    Actor2.enemies[idx].spawnHitSpark(super.x, super.y, super.rotation);
                    // Without bit 0x40 the first enemy hit ends the effect; with it, the effect
                    // attaches to the enemy and carries on.
                    if ((this.flags & 0x40) == 0x0) {
                        return false;
                    }
                    this.attach(Actor2.enemies[idx]);
                }
            }
            // A type 3 effect that still carries 0x800 stops here, after its enemy check.
            if ((this.stateFlags & 0x800) != 0x0) {
                return true;
            }
        }
        else if (this.type == 4 && this.findAttackTarget() != -1) {
            // For type 4, a found target means contact with the main player, who is attached to
            // the effect. The 0x40 bit then decides between ending and staying attached, as for
            // type 3.
            Player2.mainPlayer.attach(this);
            if ((this.flags & 0x40) == 0x0) {
                return false;
            }
            this.attach(Player2.mainPlayer);
        }
        // findNearby tests against other pooled effects, and the index it returns is into slots.
        final int nearby = this.findNearby();
        if (nearby != -1) {
            // A non-piercing effect ends on touching another effect. A piercing one sets bit 0x100
            // on standingOn and attaches to that slot; several update methods, such as updateBolt
            // and updateLob, end when they find 0x100 set.
            if ((this.flags & 0x40) == 0x0) {
                return false;
            }
            this.standingOn.stateFlags |= 0x100;
            this.attach(Effects.slots[nearby]);
        }
        // Failing isInView ends any effect here, in addition to the isOnScreen checks that some
        // update methods make themselves.
        if (!this.isInView()) {
            return false;
        }
        // On stage 4, player-side effects inside either of two rectangles (x 1800–1960 with y
        // 280–360, or x 1800–2050 with y 200–290, in the units toFixed takes) get bit 0x4000 and
        // lose it outside. updateBeam uses this bit to skip its stall test.
        if (SaveData.stage == 4 && this.type == 3) {
            if ((this.x > Actor.toFixed(1800) && this.x <= Actor.toFixed(1960) && this.y > Actor.toFixed(280) && this.y <= Actor.toFixed(360)) || (this.x > Actor.toFixed(1800) && this.x <= Actor.toFixed(2050) && this.y > Actor.toFixed(200) && this.y <= Actor.toFixed(290))) {
                this.stateFlags |= 0x4000;
            }
            else {
                this.stateFlags &= 0xFFFFBFFF;
            }
        }
        // Ids 84–119 each map to one update method; any other id returns false and is removed.
        switch (this.id) {
            case 84: {
                return this.updateBolt();
            }
            case 85: {
                return this.updateDart();
            }
            case 86: {
                return this.updateBeam();
            }
            case 87: {
                return this.updateArc();
            }
            case 88: {
                return this.updateSpit();
            }
            case 89: {
                return this.updateMelee();
            }
            case 90: {
                return this.updateCharge();
            }
            case 91: {
                return this.updateLob();
            }
            case 92: {
                return this.updateBurst();
            }
            case 93: {
                return this.updateOrb();
            }
            case 94: {
                return this.updateSweep();
            }
            case 95: {
                return this.updateGrow();
            }
            case 96: {
                return this.updateTrail();
            }
            case 97: {
                return this.updateFlash();
            }
            case 98: {
                return this.updateDrift();
            }
            case 99: {
                return this.updateLink();
            }
            case 100:
            case 101:
            case 102:
            case 103:
            case 104: {
                return this.updateStandard();
            }
            case 105: {
                return this.updateHop();
            }
            default: {
                switch (this.id) {
                    case 106:
                    case 107:
                    case 108: {
                        return this.updateStandard();
                    }
                    case 109: {
                        return this.updateLink();
                    }
                    default: {
                        switch (this.id) {
                            case 110:
                            case 111:
                            case 112:
                            case 113: {
                                return this.updateStandard();
                            }
                            case 114: {
                                return this.updateFade();
                            }
                            case 115: {
                                return this.updateFall();
                            }
                            case 116: {
                                return this.updatePulse();
                            }
                            case 117:
                            case 118:
                            case 119: {
                                return this.updateStandard();
                            }
                            default: {
                                return false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Speed comes from a four-entry table indexed by Player2.form, so form must be 0–3; form 3
     * gets 10 instead of 20. Rotations 0, 4, 8 and 12 point the velocity along +x, +y, -x and -y,
     * and any other rotation leaves velocity untouched.
     */
    private final void initBolt() {
        this.state = Actor.toFixed(new int[] { 20, 20, 20, 10 }[Player2.form]);
        switch (super.rotation) {
            case 0: {
                this.velX = this.state;
                this.velY = 0;
                break;
            }
            case 4: {
                this.velX = 0;
                this.velY = this.state;
                // Only a bolt launched with rotation 4 gets hitHeight 20.
                this.hitHeight = 20;
                break;
            }
            case 8: {
                this.velX = -this.state;
                this.velY = 0;
                break;
            }
            case 12: {
                this.velX = 0;
                this.velY = -this.state;
                break;
            }
        }
        // pressKey(-1, 2) is called once per launch; updateBolt calls it with 5 when the bolt is
        // stopped.
        BaseScreen.pressKey(-1, 2);
    }

    private final boolean updateBolt() {
        // Ends at once when another effect marked it with 0x100 in tick.
        if ((this.stateFlags & 0x100) != 0x0) {
            return false;
        }
        // touchesHazard only stops horizontal bolts (rotation 0 or 8); vertical ones pass through.
        // On a stop, sprite 120 is spawned at the bolt's pixel position with the bolt's own
        // rotation.
        if (this.touchesHazard(Actor.toPixels(this.x), Actor.toPixels(this.y)) && (this.rotation == 8 || this.rotation == 0)) {
            ManagedSprite.spawnSprite(9, 120, Actor.toPixels(this.x), Actor.toPixels(this.y), super.rotation, 0, 9437184);
            BaseScreen.pressKey(-1, 5);
            return false;
        }
        // The screen test runs before move, so an on-screen bolt moves and is only removed on the
        // following update.
        if (!this.isOnScreen()) {
            return false;
        }
        this.move();
        return true;
    }

    /**
     * Darts fan out: each new dart is shifted across its path by swing[cycle % 3] pixels. cycle
     * restarts when this dart is the only live player shot, since spawn has already counted it.
     * Example: three player darts give cycle 1, 2 and 3, hence swing values 0, -4 and 4, so a
     * horizontal dart's y changes by 0, then +4, then -4.
     */
    private final void initDart() {
        final int[] swing = { 4, 0, -4 };
        if (super.carried == Player2.mainPlayer) {
            if (Effects.playerShots == 1) {
                Effects.cycle = 0;
            }
        }
        else if (Effects.enemyShots == 2) {
            // For other owners the restart comes when this shot makes the enemy count 2.
            Effects.cycle = 0;
        }
        ++Effects.cycle;
        if (this.rotation == 8 || this.rotation == 0) {
            this.y -= Actor.toFixed(swing[Effects.cycle % 3]);
        }
        else {
            this.x -= Actor.toFixed(swing[Effects.cycle % 3]);
        }
        // Speed is 23 for forms 0–2 and 12 for form 3, applied by rotation as in initBolt; a
        // rotation-4 dart gets hitHeight 14.
        this.state = Actor.toFixed(new int[] { 23, 23, 23, 12 }[Player2.form]);
        switch (super.rotation) {
            case 0: {
                this.velX = this.state;
                this.velY = 0;
                break;
            }
            case 4: {
                this.velX = 0;
                this.velY = this.state;
                this.hitHeight = 14;
                break;
            }
            case 8: {
                this.velX = -this.state;
                this.velY = 0;
                break;
            }
            case 12: {
                this.velX = 0;
                this.velY = -this.state;
                break;
            }
        }
        BaseScreen.pressKey(-1, 2);
    }

    /**
     * Uses the same 0x100 and hazard rules as updateBolt, but the dart moves before its screen
     * test, so it is removed on the update in which it leaves the screen.
     */
    private final boolean updateDart() {
        if ((this.stateFlags & 0x100) != 0x0) {
            return false;
        }
        if (this.touchesHazard(Actor.toPixels(this.x), Actor.toPixels(this.y)) && (this.rotation == 8 || this.rotation == 0)) {
            ManagedSprite.spawnSprite(9, 120, Actor.toPixels(this.x), Actor.toPixels(this.y), super.rotation, 0, 9437184);
            BaseScreen.pressKey(-1, 5);
            return false;
        }
        this.move();
        if (!this.isOnScreen()) {
            return false;
        }
        return true;
    }

    /**
     * Picks the starting mode in spareB from input and player state. With effectMaskG held the
     * mode is 0 when the player rides something, and 1 otherwise, with bit 0x8 forced on. Player
     * stateFlags bit 0x200 gives mode 4, and a vertical rotation gives mode 3; that last check
     * comes latest and wins. The layer is copied from the main player, not from the owner.
     */
    private final void initBeam() {
        this.state = Actor.toFixed(new int[] { 20, 20, 20, 8 }[Player2.form]);
        super.layer = Player2.mainPlayer.layer;
        if (BaseScreen.isKeyHeld(BaseScreen.effectMaskG)) {
            if (Player2.mainPlayer.ridingOn != null) {
                this.spareB = 0;
            }
            else {
                this.stateFlags |= 0x8;
                this.spareB = 1;
            }
        }
        if ((Player2.mainPlayer.stateFlags & 0x200) != 0x0) {
            this.spareB = 4;
        }
        // A beam facing 8 starts 4 pixels toward +x; any other beam starts 4 pixels toward -x.
        this.x += ((this.rotation == 8) ? Actor.toFixed(4) : Actor.toFixed(-4));
        // For vertical beams, unusedU becomes the sign of the y speed used by mode 3: -1 for
        // rotation 12 and +1 for rotation 4. The rotation-4 beam also starts 8 pixels further
        // along +y.
        if (this.rotation == 12) {
            this.hitHeight = 20;
            this.spareB = 3;
            this.animator.setSequence(1);
            super.unusedU = -1;
        }
        else if (this.rotation == 4) {
            this.y += Actor.toFixed(8);
            this.hitHeight = 22;
            this.spareB = 3;
            this.animator.setSequence(1);
            super.unusedU = 1;
        }
        BaseScreen.pressKey(-1, 2);
    }

    private final boolean updateBeam() {
        // The horizontal speed is reassigned from state on every update, before any mode runs;
        // mode 3 then overrides it with zero.
        switch (this.rotation) {
            case 0: {
                this.velX = this.state;
                break;
            }
            case 8: {
                this.velX = -this.state;
                break;
            }
        }
        if ((this.stateFlags & 0x100) != 0x0) {
            return false;
        }
        switch (this.spareB) {
            // Mode 0 moves along x only, then applies wall sliding and two gravity steps with velY
            // 12. If y ends greater than at the start of the update, it is put back and bit 0x8 is
            // cleared. If 0x8 is still set afterwards, the beam switches to mode 1.
            case 0: {
                final int y = this.y;
                this.velY = 0;
                this.move();
                this.velY = Actor.toFixed(12);
                this.slideOnWall();
                this.applyGravity(8);
                this.applyGravity(8);
                if (y < this.y) {
                    this.y = y;
                    this.stateFlags &= 0xFFFFFFF7;
                }
                if ((this.stateFlags & 0x8) != 0x0) {
                    this.velY = 0;
                    this.spareB = 1;
                }
                break;
            }
            // Mode 1 keeps moving until bit 0x8 drops, then switches to mode 2 with zero y speed.
            case 1: {
                if ((this.stateFlags & 0x8) == 0x0) {
                    this.velY = 0;
                    this.spareB = 2;
                }
                this.move();
                this.slideOnWall();
                break;
            }
            // Mode 2 lowers velY by 1 pixel per update and forces layer 2, returning to mode 1
            // once 0x8 is set again.
            case 2: {
                this.velY -= Actor.toFixed(1);
                super.layer = 2;
                if ((this.stateFlags & 0x8) != 0x0) {
                    this.spareB = 1;
                    this.velY = 0;
                }
                this.move();
                this.slideOnWall();
                break;
            }
            // Mode 3 moves straight along y at state times unusedU.
            case 3: {
                this.velX = 0;
                this.velY = this.state * super.unusedU;
                this.move();
                break;
            }
            case 4: {
                this.move();
                break;
            }
        }
        // Stall test for horizontal beams: the beam lives on only if x moved toward its facing
        // this update, strictly down for rotation 8 and strictly up for rotation 0. Example:
        // rotation 0 with x equal to prevX fails and takes the else branch. Vertical beams and
        // beams inside the stage-4 0x4000 regions skip the test.
        if (((super.x != super.prevX) && (super.x <= super.prevX || super.rotation != 8) && (super.x >= super.prevX || super.rotation != 0)) || (super.rotation != 8 && super.rotation != 0) || ((super.stateFlags & 0x4000) != 0x0)) {
            if (!this.isOnScreen()) {
                return false;
            }
            return true;
        }
        else {
            // A stalled beam spawns sprite 120 facing the opposite way, (rotation + 8) & 0xF, so 0
            // becomes 8, and calls pressKey(-1, 5).
            ManagedSprite.spawnSprite(9, 120, Actor.toPixels(super.x), Actor.toPixels(super.y), super.rotation + 8 & 0xF, 0, 9437184);
            BaseScreen.pressKey(-1, 5);
            return false;
        }
    }

    /**
     * Rotations 0 and 8 throw sideways at 10 pixels and toward -y at 9; rotation 4 throws along +y
     * at 14 and rotation 12 along -y at 17, each nudged a few pixels from the spawn point. The
     * launch rotation is saved in unusedU because the rotation field spins while airborne.
     */
    private final void initArc() {
        switch (super.rotation) {
            case 0: {
                this.velX = Actor.toFixed(10);
                this.velY = -Actor.toFixed(9);
                this.x += Actor.toFixed(4);
                break;
            }
            case 4: {
                this.velX = 0;
                this.velY = Actor.toFixed(14);
                this.y -= Actor.toFixed(5);
                break;
            }
            case 8: {
                this.velX = -Actor.toFixed(10);
                this.velY = -Actor.toFixed(9);
                this.x -= Actor.toFixed(4);
                break;
            }
            case 12: {
                this.velX = 0;
                this.velY = -Actor.toFixed(17);
                this.y -= Actor.toFixed(4);
                break;
            }
        }
        super.unusedU = super.rotation;
    }

    private final boolean updateArc() {
        if ((this.stateFlags & 0x100) != 0x0) {
            return false;
        }
        // Mode 0 is the flight and mode 1 waits for the landing animation.
        switch (this.spareB) {
            case 0: {
                // Before stage 3 the arc tests solids itself. When collideSolid returns 0 and
                // standingOn is none of ids 152, 164, 171, 172 or 174, the arc is put back, spawns
                // a reversed sprite 120 and ends; contact with one of those ids starts the landing
                // sequence in mode 1 instead.
                if (SaveData.stage < 3) {
                    final int x = this.x;
                    final int y = this.y;
                    if (this.collideSolid() == 0) {
                        if (this.standingOn.id != 152 && this.standingOn.id != 164 && this.standingOn.id != 174 && this.standingOn.id != 172 && this.standingOn.id != 171) {
                            this.x = x;
                            this.y = y;
                            ManagedSprite.spawnSprite(9, 120, Actor.toPixels(this.x), Actor.toPixels(this.y), super.rotation + 8 & 0xF, 0, 9437184);
                            return false;
                        }
                        this.animator.setSequence(1);
                        this.spareB = 1;
                        break;
                    }
                }
                // The arc turns a quarter on each tickReady update: +4 when launched with rotation
                // 0 and -4 otherwise, masked to 0–15. Example: 12 + 4 = 16, and 16 & 0xF gives 0.
                if (GameCanvas.tickReady) {
                    if (super.unusedU == 0) {
                        super.rotation = (super.rotation + 4 & 0xF);
                    }
                    else {
                        super.rotation = (super.rotation - 4 & 0xF);
                    }
                }
                // While the player has stateFlags bit 0x200, flags bit 0x2 is cleared and the
                // landing and off-screen checks are skipped, so the arc keeps flying.
                if ((Player2.mainPlayer.stateFlags & 0x200) != 0x0) {
                    this.flags &= 0xFFFFFFFD;
                }
                else {
                    this.flags |= 0x2;
                    // Bit 0x8 ends the flight: rotation is set to 8, the landing animation starts
                    // and the mode advances to 1.
                    if ((this.stateFlags & 0x8) != 0x0) {
                        super.rotation = 8;
                        this.animator.setSequence(1);
                        ++this.spareB;
                        break;
                    }
                    if (!this.isOnScreen()) {
                        return false;
                    }
                }
                // Gravity is applied both before and after move and fall on every flying update.
                this.applyGravity(8);
                this.move();
                this.fall();
                this.applyGravity(8);
                break;
            }
            case 1: {
                // When the landing animation ends, the arc turns into a group of id 91 lobs and
                // ends itself. Each extra packs a launch delay into the low 4 bits and the arc's
                // layer above them, which initLob unpacks; spawn may reject some of them when the
                // pool is full.
                if (this.animator.isLastFrame()) {
                    BaseScreen.pressKey(-1, 2);
                    // Side throws (unusedU 0 or 8) lay seven lobs in a line ahead of the arc with
                    // delays 0–6. step = ((unusedU >> 2) - 1) * 8, so unusedU 0 gives -8 and x
                    // grows by 8 per lob, while unusedU 8 gives 8 and x shrinks.
                    if (super.unusedU == 8 || super.unusedU == 0) {
                        final int step = ((super.unusedU >> 2) - 1) * 8;
                        for (int k = 0; k < 7; ++k) {
                            spawn(91, this, Actor.toPixels(this.x) - step * k, Actor.toPixels(this.y), 8, k | super.layer << 4);
                        }
                        return false;
                    }
                    // Vertical throws spread symmetrically: offsets 0, ±8, ±16 and ±24 pixels get
                    // delays 0, 1, 2 and 3, so the lobs go off from the centre outward.
                    spawn(91, this, Actor.toPixels(this.x) + 0, Actor.toPixels(this.y), 8, super.layer << 4);
                    spawn(91, this, Actor.toPixels(this.x) - 8, Actor.toPixels(this.y), 8, 1 | super.layer << 4);
                    spawn(91, this, Actor.toPixels(this.x) + 8, Actor.toPixels(this.y), 8, 1 | super.layer << 4);
                    spawn(91, this, Actor.toPixels(this.x) - 16, Actor.toPixels(this.y), 8, 2 | super.layer << 4);
                    spawn(91, this, Actor.toPixels(this.x) + 16, Actor.toPixels(this.y), 8, 2 | super.layer << 4);
                    spawn(91, this, Actor.toPixels(this.x) - 24, Actor.toPixels(this.y), 8, 3 | super.layer << 4);
                    spawn(91, this, Actor.toPixels(this.x) + 24, Actor.toPixels(this.y), 8, 3 | super.layer << 4);
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Spit is piercing (bit 0x40) and starts 6 pixels toward -y. Without effectMaskG held, side
     * shots move a further 2 pixels forward and 2 toward -y. Side shots also get a kick of 4
     * pixels toward -y (2 in form 3) beside the form speed.
     */
    private final void initSpit() {
        this.flags |= 0x40;
        this.y -= Actor.toFixed(6);
        if (!BaseScreen.isKeyHeld(BaseScreen.effectMaskG)) {
            if (super.rotation == 8) {
                this.x -= Actor.toFixed(2);
                this.y -= Actor.toFixed(2);
            }
            else if (super.rotation == 0) {
                this.x += Actor.toFixed(2);
                this.y -= Actor.toFixed(2);
            }
        }
        final int[] speeds = { 20, 20, 20, 10 };
        final int[] kicks = { 4, 4, 4, 2 };
        switch (super.rotation) {
            case 0: {
                this.velX = Actor.toFixed(speeds[Player2.form]);
                this.velY = -Actor.toFixed(kicks[Player2.form]);
                break;
            }
            case 4: {
                this.velX = 0;
                this.velY = Actor.toFixed(speeds[Player2.form]);
                this.y += Actor.toFixed(5);
                break;
            }
            case 8: {
                this.velX = -Actor.toFixed(speeds[Player2.form]);
                this.velY = -Actor.toFixed(kicks[Player2.form]);
                break;
            }
            case 12: {
                this.velX = 0;
                this.velY = -Actor.toFixed(speeds[Player2.form]);
                break;
            }
        }
        this.spareC = 0;
        BaseScreen.pressKey(-1, 2);
    }

    private final boolean updateSpit() {
        // Contacts recorded in standingOn are sorted out here. A type 2 actor whose hp is not -1,
        // a type 7 actor or id 64 is simply forgotten, and the spit flies on; for any other
        // contact the inner test holds and the spit ends.
        if (this.standingOn != null) {
            if ((this.standingOn.type == 2 && this.standingOn.hp != -1) || this.standingOn.type == 7 || this.standingOn.id == 64) {
                this.standingOn = null;
            }
            else {
                if ((this.standingOn.type != 2 || this.standingOn.hp == -1) && this.standingOn.type != 7) {
                    return false;
                }
                this.standingOn = null;
            }
        }
        // Like the bolt, a horizontal spit stops on a hazard, spawning sprite 120 and calling
        // pressKey(-1, 5).
        if (this.touchesHazard(Actor.toPixels(this.x), Actor.toPixels(this.y)) && (this.rotation == 8 || this.rotation == 0)) {
            ManagedSprite.spawnSprite(9, 120, Actor.toPixels(this.x), Actor.toPixels(this.y), super.rotation, 0, 9437184);
            BaseScreen.pressKey(-1, 5);
            return false;
        }
        this.move();
        if (!this.isOnScreen()) {
            return false;
        }
        return true;
    }

    /**
     * A melee effect follows the player's attack animation instead of moving itself. segments[0]
     * is the base row into CodeTables.patternTable: 0 for side, 6 for down and 4 for up swings, or
     * 2, 10 and 8 in form 3, which also gets frame delay 2. segments[1] picks the y column: 2
     * (with sequence 2) when effectMaskG is held on a swing that is not downward, otherwise 1.
     */
    private final void initMelee() {
        this.flags |= 0x40;
        this.flags &= 0xFFFFFFDF;
        // Clearing 0x800 lets tick run its hit checks and updateMelee from the very first pass.
        this.stateFlags &= 0xFFFFF7FF;
        this.segments = new int[4];
        if (super.rotation != 4 && BaseScreen.isKeyHeld(BaseScreen.effectMaskG)) {
            this.segments[1] = 2;
            this.animator.setSequence(2);
        }
        else {
            this.segments[1] = 1;
        }
        switch (super.rotation) {
            case 0:
            case 8: {
                if (Player2.form != 3) {
                    this.segments[0] = 0;
                    break;
                }
                this.segments[0] = 2;
                this.animator.setFrameDelay(2);
                break;
            }
            case 4: {
                this.animator.setSequence(1);
                // Rotation 255 marks a downward swing so that updateMelee does not copy the
                // player's rotation over it; an upward swing is stored as rotation 8.
                super.rotation = 255;
                if (Player2.form != 3) {
                    this.segments[0] = 6;
                    break;
                }
                this.segments[0] = 10;
                this.animator.setFrameDelay(2);
                break;
            }
            case 12: {
                this.animator.setSequence(1);
                super.rotation = 8;
                if (Player2.form != 3) {
                    this.segments[0] = 4;
                    break;
                }
                this.segments[0] = 8;
                this.animator.setFrameDelay(2);
                break;
            }
        }
        // When player flags2 bit 0x20 is set at launch, state 1 lets the first update pass the
        // flags2 test in updateMelee.
        if ((Player2.mainPlayer.flags2 & 0x20) != 0x0) {
            super.state = 1;
        }
        BaseScreen.pressKey(-1, 2);
    }

    private final boolean updateMelee() {
        // Ends as soon as the player's flags bit 0x10 is clear.
        if ((Player2.mainPlayer.flags & 0x10) == 0x0) {
            return false;
        }
        // The swing lives only while neither animation is on its last frame, Player2.mode is 5,
        // flags2 bit 0x8 is clear, the player's frame is at most 1, and either flags2 bit 0x20 is
        // clear or state is non-zero. state is cleared whenever 0x20 is clear, so if 0x20 turns on
        // later the swing ends.
        if (!this.animator.isLastFrame() && !Player2.mainPlayer.animator.isLastFrame() && (((Player2.mainPlayer.flags2 & 0x20) == 0x0) || super.state != 0) && Player2.mode == 5 && (Player2.mainPlayer.flags2 & 0x8) == 0x0 && Player2.mainPlayer.animator.getFrame() <= 1) {
            if ((Player2.mainPlayer.flags2 & 0x20) == 0x0) {
                super.state = 0;
            }
            if (super.rotation != 255) {
                super.rotation = Player2.mainPlayer.rotation;
            }
            if (Player2.mainPlayer.rotation == 8) {
                // The x offset is column 0 of row frame + segments[0], added when the player faces
                // 8 and subtracted otherwise. Example: a side swing on player frame 1 reads
                // patternTable[1][0].
                this.x = Player2.mainPlayer.x + Actor.toFixed(CodeTables.patternTable[Player2.mainPlayer.animator.getFrame() + this.segments[0]][0]);
            }
            else {
                this.x = Player2.mainPlayer.x - Actor.toFixed(CodeTables.patternTable[Player2.mainPlayer.animator.getFrame() + this.segments[0]][0]);
            }
            // The y offset uses the player's y when the player rides nothing and unusedU is not 3;
            // otherwise it is based on the player's prevY.
            if (Player2.mainPlayer.ridingOn == null && super.unusedU != 3) {
                if (Player2.mainPlayer.ridingOn != null && Player2.mainPlayer.ridingOn.id == 18) {
                    this.y = Player2.mainPlayer.prevY + Actor.toFixed(CodeTables.patternTable[Player2.mainPlayer.animator.getFrame() + this.segments[0]][this.segments[1]]);
                }
                else {
                    this.y = Player2.mainPlayer.y + Actor.toFixed(CodeTables.patternTable[Player2.mainPlayer.animator.getFrame() + this.segments[0]][this.segments[1]]);
                }
            }
            else {
                this.y = Player2.mainPlayer.prevY + Actor.toFixed(CodeTables.patternTable[Player2.mainPlayer.animator.getFrame() + this.segments[0]][this.segments[1]]);
            }
            // Side swings get a hit box 2 pixels wide on player frame 0 and 24 pixels wide after
            // it.
            if (this.segments[0] == 0 || this.segments[0] == 2) {
                this.hitWidth = ((Player2.mainPlayer.animator.getFrame() == 0) ? 2 : 24);
            }
            if (this.segments[1] == 2) {
                this.hitHeight = 26;
            }
            // The effect shows the same frame number as the player's animation, so the two stay in
            // step.
            this.animator.setFrame(Player2.mainPlayer.animator.getFrame());
            return true;
        }
        return false;
    }

    /**
     * Speeds by form are 17, 25, 17 and 14 pixels, and form 1 also sets bit 0x80. Charges are
     * piercing (bit 0x40); side shots start 2 pixels back from their direction, and a rotation-12
     * charge starts 4 pixels toward -y.
     */
    private final void initCharge() {
        this.flags |= 0x40;
        if (Player2.form == 1) {
            this.flags |= 0x80;
        }
        this.spareC = Actor.toFixed(new int[] { 17, 25, 17, 14 }[Player2.form]);
        switch (super.rotation) {
            case 0: {
                this.velX = this.spareC;
                this.velY = 0;
                this.x -= Actor.toFixed(2);
                break;
            }
            case 4: {
                this.velX = 0;
                this.velY = this.spareC;
                break;
            }
            case 8: {
                this.velX = -this.spareC;
                this.velY = 0;
                this.x += Actor.toFixed(2);
                break;
            }
            case 12: {
                this.velX = 0;
                this.velY = -this.spareC;
                this.y -= Actor.toFixed(4);
                break;
            }
        }
    }

    private final boolean updateCharge() {
        // Damage falls as the animation plays: frame values 0–1 give 3, 2–3 give 2, and anything
        // later gives 1.
        if (this.animator.getFrameValue() == 0 || this.animator.getFrameValue() == 1) {
            this.damage = 3;
        }
        else if (this.animator.getFrameValue() == 2 || this.animator.getFrameValue() == 3) {
            this.damage = 2;
        }
        else {
            this.damage = 1;
        }
        // A horizontal charge ends on a hazard after spawning sprite 120, without the pressKey
        // call the bolt makes.
        if (this.touchesHazard(Actor.toPixels(this.x), Actor.toPixels(this.y)) && (this.rotation == 8 || this.rotation == 0)) {
            ManagedSprite.spawnSprite(9, 120, Actor.toPixels(this.x), Actor.toPixels(this.y), super.rotation, 0, 9437184);
            return false;
        }
        if (this.standingOn != null) {
            // Contact with a type 2 actor whose hp is not -1, id 66, a type 4 effect outside ids
            // 114–116, or a type 7 actor spawns an impact sprite facing back: 130 on frame values
            // 4 and 5, otherwise 129, drawn 6 pixels toward -x before stage 3. The charge then
            // forgets the contact and flies on.
            if ((this.standingOn.type == 2 && this.standingOn.hp != -1) || this.standingOn.id == 66 || (this.standingOn.type == 4 && (this.standingOn.id < 114 || this.standingOn.id > 116)) || this.standingOn.type == 7) {
                if (this.animator.getFrameValue() != 4 && this.animator.getFrameValue() != 5) {
                    if (SaveData.stage < 3) {
                        ManagedSprite.spawnSprite(9, 129, Actor.toPixels(this.x) - 6, Actor.toPixels(this.y), super.rotation + 8 & 0xF, 0, 9437184);
                    }
                    else {
                        ManagedSprite.spawnSprite(9, 129, Actor.toPixels(this.x), Actor.toPixels(this.y), super.rotation + 8 & 0xF, 0, 9437184);
                    }
                }
                else if (SaveData.stage < 3) {
                    ManagedSprite.spawnSprite(9, 130, Actor.toPixels(this.x) - 6, Actor.toPixels(this.y), super.rotation + 8 & 0xF, 0, 9437184);
                }
                else {
                    ManagedSprite.spawnSprite(9, 130, Actor.toPixels(this.x), Actor.toPixels(this.y), super.rotation + 8 & 0xF, 0, 9437184);
                }
                this.standingOn = null;
            }
            else if ((this.standingOn.id < 114 || this.standingOn.id > 116) && this.standingOn.id != 70 && this.standingOn.id != 68 && this.standingOn.id != 72 && this.standingOn.id != 70) {
                if (this.standingOn.id != 64) {
                    return false;
                }
                this.detach();
            }
        }
        // The charge lasts one play of its animation, unless it leaves the screen first.
        if (this.animator.isLastFrame()) {
            return false;
        }
        if (!this.isOnScreen()) {
            return false;
        }
        this.move();
        return true;
    }

    /**
     * Lobs come from updateArc with the arc as owner: ridingOn and layer are taken from the arc
     * before carried is switched to the main player and the type is forced to 3. Outside stage 2
     * the lob is lifted and dropped with landOnGround. A lob that found no support (0x8 clear), or
     * landed more than 36 pixels above its start while riding nothing, is marked 0x100, so
     * updateLob ends it at once.
     */
    private final void initLob() {
        this.flags |= 0x40;
        this.flags &= 0xFFFFFFEF;
        this.stateFlags |= 0x2;
        this.stateFlags &= 0xFFFFFFF7;
        this.ridingOn = this.carried.ridingOn;
        super.carried = Player2.mainPlayer;
        super.type = 3;
        final int y = this.y;
        // Stage 2 places the lob its own way and returns early. Mission 0 lands it and does not
        // let collideSolid increase y; other missions start 8 pixels toward -y and mark 0x100 when
        // there is no support or y ends more than 36 pixels greater than before.
        if (SaveData.stage != 4) {
            if (SaveData.stage == 2) {
                if (SaveData.mission == 0) {
                    super.layer = super.unusedU >> 4;
                    this.unusedU &= 0xF;
                    this.landOnGround();
                    final int savedY = this.y;
                    this.collideSolid();
                    if (this.y > savedY) {
                        this.y = savedY;
                    }
                }
                else {
                    final int savedY = this.y;
                    this.y -= Actor.toFixed(8);
                    this.landOnGround();
                    if ((this.stateFlags & 0x8) == 0x0) {
                        this.stateFlags |= 0x100;
                    }
                    if (this.y > savedY + Actor.toFixed(36)) {
                        this.stateFlags |= 0x100;
                    }
                }
                return;
            }
            this.y -= Actor.toFixed(48);
        }
        else {
            // Stage 4 lifts the lob 42 pixels in player zone 4, 24 pixels for x in 768–816, and 48
            // pixels elsewhere.
            if (Player2.mainPlayer.zone == 4) {
                this.y -= Actor.toFixed(42);
            }
            else if (this.x >= Actor.toFixed(768) && this.x <= Actor.toFixed(816)) {
                this.y -= Actor.toFixed(24);
            }
            else {
                this.y -= Actor.toFixed(48);
            }
        }
        // y is clamped to at least 15 pixels before landing.
        if (this.y < Actor.toFixed(15)) {
            this.y = Actor.toFixed(15);
        }
        // The extra from updateArc carries the layer in the bits above 4 and the launch delay in
        // the low 4 bits. Example: extra 0x23 gives layer 2 and delay 3.
        super.layer = super.unusedU >> 4;
        this.unusedU &= 0xF;
        this.landOnGround();
        if (this.y < y - Actor.toFixed(36) && this.ridingOn == null) {
            this.stateFlags |= 0x100;
        }
        if ((this.stateFlags & 0x8) == 0x0) {
            this.stateFlags |= 0x100;
        }
    }

    private final boolean updateLob() {
        if ((this.stateFlags & 0x100) != 0x0) {
            return false;
        }
        // Mode 0 counts unusedU down once per update, not once per tickReady. When it goes
        // negative, the lob sets flags bit 0x10, clears stateFlags bit 0x2 and enters mode 1,
        // which ends at the last animation frame. Example: delay 0 switches on the first update
        // and delay 3 on the fourth.
        switch (this.spareB) {
            case 0: {
                --this.unusedU;
                if (this.unusedU < 0) {
                    this.flags |= 0x10;
                    this.stateFlags &= 0xFFFFFFFD;
                    ++this.spareB;
                    break;
                }
                break;
            }
            case 1: {
                if (!this.animator.isLastFrame()) {
                    break;
                }
                return false;
            }
        }
        if (!this.isOnScreen()) {
            return false;
        }
        return true;
    }

    /**
     * The extra becomes a countdown in spareC, measured in tickReady updates.
     */
    private final void initBurst() {
        this.flags |= 0xC0;
        this.flags &= 0xFFFFFEFF;
        this.spareC = super.unusedU;
    }

    /**
     * Mode 0 waits out spareC, then enters mode 3, flying sideways at 36 pixels for rotation 0 or
     * 8, or enters mode 1, moving along +y for rotation 4.
     */
    private final boolean updateBurst() {
        switch (this.spareB) {
            case 0: {
                if (GameCanvas.tickReady) {
                    --this.spareC;
                    if (this.spareC < 0) {
                        this.spareC = 0;
                        switch (super.rotation) {
                            case 0: {
                                this.spareB = 3;
                                this.velX = Actor.toFixed(36);
                                this.velY = 0;
                                break;
                            }
                            case 4: {
                                this.spareB = 1;
                                this.velX = 0;
                                this.velY = Actor.toFixed(36);
                                break;
                            }
                            case 8: {
                                this.spareB = 3;
                                this.velX = -Actor.toFixed(36);
                                this.velY = 0;
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                // Mode 1 moves until it is within 36 pixels, on both axes, of the carrier's
                // previous position. The burst with unusedU 0 then snaps onto the carrier, takes
                // its rotation and switches to mode 2; any other burst ends there.
                if (Math.abs(this.x - this.carried.prevX) <= Actor.toFixed(36) && Math.abs(this.y - this.carried.prevY) <= Actor.toFixed(36)) {
                    if (super.unusedU != 0) {
                        return false;
                    }
                    ++this.spareB;
                    this.x = this.carried.prevX;
                    // Vertical placement centres the effect on the carrier using half the
                    // difference of column 2 of Actor.stats. Example: 40 for the carrier and 20
                    // for this id gives (40 - 20) >> 1 = 10 pixels past prevY; the subtraction
                    // binds before the shift.
                    this.y = this.carried.prevY + Actor.toFixed(Actor.stats[this.carried.id][2] - Actor.stats[super.id][2] >> 1);
                    super.rotation = this.carried.rotation;
                    this.animator.setSequence(1);
                    this.velY = 0;
                }
                this.move();
                break;
            }
            case 2: {
                // Mode 2 stays pinned to the carrier and counts tickReady updates in spareC, which
                // mode 0 left at 0.
                this.x = this.carried.prevX;
                this.y = this.carried.prevY + Actor.toFixed(Actor.stats[this.carried.id][2] - Actor.stats[super.id][2] >> 1);
                if (GameCanvas.tickReady) {
                    ++this.spareC;
                    // On the fourth count it fires eight id 92 bursts, four at 36 pixels toward -x
                    // facing 8 and four at 36 pixels toward +x facing 0. Their extras 3 to 0 are
                    // delays, so each side releases one per tick. The child with extra 3 clears
                    // player flags2 bit 0x4 when it leaves the screen.
                    if (this.spareC == 4) {
                        spawn(92, this.carried, Actor.toPixels(this.x) - 36, Actor.toPixels(this.y), 8, 3);
                        spawn(92, this.carried, Actor.toPixels(this.x) - 36, Actor.toPixels(this.y), 8, 2);
                        spawn(92, this.carried, Actor.toPixels(this.x) - 36, Actor.toPixels(this.y), 8, 1);
                        spawn(92, this.carried, Actor.toPixels(this.x) - 36, Actor.toPixels(this.y), 8, 0);
                        spawn(92, this.carried, Actor.toPixels(this.x) + 36, Actor.toPixels(this.y), 0, 3);
                        spawn(92, this.carried, Actor.toPixels(this.x) + 36, Actor.toPixels(this.y), 0, 2);
                        spawn(92, this.carried, Actor.toPixels(this.x) + 36, Actor.toPixels(this.y), 0, 1);
                        spawn(92, this.carried, Actor.toPixels(this.x) + 36, Actor.toPixels(this.y), 0, 0);
                        break;
                    }
                    // The burst itself ends once its animation reaches the last frame.
                    if (this.animator.isLastFrame()) {
                        return false;
                    }
                    break;
                }
                break;
            }
            case 3: {
                // Mode 3 keeps moving until the burst is off screen.
                if (this.isOnScreen()) {
                    this.move();
                    break;
                }
                if (super.unusedU == 3) {
                    Player2.mainPlayer.flags2 &= 0xFFFFFFFB;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Orbs launch at 20 pixels sideways and 4 toward -y, with a non-looping sequence 0 and hp 3.
     */
    private final void initOrb() {
        this.flags |= 0xC0;
        this.flags &= 0xFFFFFEFF;
        this.stateFlags |= 0x2;
        if (super.rotation == 8) {
            this.velX = -Actor.toFixed(20);
        }
        else {
            this.velX = Actor.toFixed(20);
        }
        this.velY = -Actor.toFixed(4);
        this.offsetY = 2;
        this.animator.setSequence(0);
        this.animator.looping = false;
        super.hp = 3;
    }

    private final boolean updateOrb() {
        // Mode 0 flies until sequence 0 ends, then drops straight at 2 pixels in mode 1. Mode 1
        // falls under double gravity until bit 0x8, then sits for 30 ticks in mode 2; an orb
        // leaving the screen before that clears player flags2 bit 0x4 and ends.
        switch (this.spareB) {
            case 0: {
                if (this.animator.isLastFrame()) {
                    this.animator.setSequence(1);
                    this.animator.looping = false;
                    ++this.spareB;
                    this.stateFlags &= 0xFFFFFFFD;
                    this.velX = 0;
                    this.velY = Actor.toFixed(2);
                }
                this.move();
                break;
            }
            case 1: {
                if (!this.isOnScreen()) {
                    Player2.mainPlayer.flags2 &= 0xFFFFFFFB;
                    return false;
                }
                if ((this.stateFlags & 0x8) != 0x0) {
                    this.animator.setSequence(2);
                    this.spareC = 30;
                    ++this.spareB;
                }
                this.move();
                this.slideOnWall();
                this.applyGravity(8);
                this.applyGravity(8);
                break;
            }
            case 2: {
                // In mode 2 each contact (stateFlags bit 0x1) costs hp equal to the contact's
                // damage, or 1 when that damage is negative; id 100 costs nothing. Type 4 contacts
                // are marked 0x100. Example: hp 3 survives a damage-2 hit and falls to the next
                // damage-1 hit.
                if ((this.stateFlags & 0x1) != 0x0) {
                    if (this.standingOn.id != 100) {
                        if (this.standingOn.damage >= 0) {
                            super.hp -= this.standingOn.damage;
                        }
                        else {
                            --super.hp;
                        }
                    }
                    if (this.standingOn.type == 4) {
                        this.standingOn.stateFlags |= 0x100;
                    }
                    this.detach();
                }
                // At hp 0 or below the orb plays sequence 4; if the 30-tick timer runs out first,
                // it plays sequence 3. Both lead to mode 3, which ends the orb at the last frame
                // and clears player flags2 bit 0x4.
                if (super.hp <= 0) {
                    this.animator.setSequence(4);
                    ++this.spareB;
                    this.stateFlags |= 0x2;
                    break;
                }
                if (!GameCanvas.tickReady) {
                    break;
                }
                --this.spareC;
                if (this.spareC < 0) {
                    this.animator.setSequence(3);
                    ++this.spareB;
                    this.stateFlags |= 0x2;
                    break;
                }
                break;
            }
            case 3: {
                if (this.animator.isLastFrame()) {
                    Player2.mainPlayer.flags2 &= 0xFFFFFFFB;
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * segments holds the spiral's centre x and y (0, 1), its x and y radii starting at 8 and 18
     * (2, 3), and x limits 120 pixels either side of the start (4, 5). The start delay is (unusedU
     * >> 2) * 3 ticks, and the low two bits of unusedU pick sequence 0 or 1 and the start angle.
     * Example: unusedU 5 waits 3 ticks and uses sequence 1.
     */
    private final void initSweep() {
        this.flags |= 0xC0;
        this.flags &= 0xFFFFFEFF;
        this.segments = new int[6];
        this.segments[0] = super.x;
        this.segments[1] = super.y;
        this.segments[2] = 8;
        this.segments[3] = 18;
        this.segments[4] = super.x - Actor.toFixed(120);
        this.segments[5] = super.x + Actor.toFixed(120);
        this.spareC = (super.unusedU >> 2) * 3;
        this.flags &= 0xFFFFFFEF;
        if ((super.unusedU & 0x3) == 0x0) {
            this.animator.setSequence(0);
        }
        else {
            this.animator.setSequence(1);
        }
    }

    private final boolean updateSweep() {
        // The sweep lives only while x stays within the ±120-pixel window set at launch.
        if (super.x >= this.segments[4] && super.x <= this.segments[5]) {
            switch (this.spareB) {
                case 0: {
                    // When the delay runs out, flags bit 0x10 is set and the start angle is -64
                    // offset by 12 per unit of unusedU & 3: added for rotation 8, subtracted
                    // otherwise. Example: unusedU & 3 = 2 with rotation 8 gives -40.
                    if (GameCanvas.tickReady && --this.spareC < 0) {
                        ++this.spareB;
                        this.flags |= 0x10;
                        if (super.rotation == 8) {
                            this.spareC = -64 + (super.unusedU & 0x3) * 12;
                            break;
                        }
                        this.spareC = -64 - (super.unusedU & 0x3) * 12;
                    }
                    break;
                }
                case 1: {
                    // spiral outwards around the drifting centre stored in segments[0..1]
                    if (GameCanvas.tickReady) {
                        // Each tick the target point is the centre plus sin and cos terms scaled
                        // by the radii, and velocity is set to that target minus the current
                        // position. The angle then steps by 48, the centre drifts 9 pixels
                        // sideways and 2 toward -y, and the radii grow by 2 and 4.
                        this.velX = Actor.sinFixed(this.spareC) * this.segments[2];
                        if (super.rotation == 8) {
                            this.velX = Actor.cosFixed(this.spareC) * this.segments[2] + this.segments[0] + this.velX - this.x;
                            this.velY = Actor.sinFixed(this.spareC) * this.segments[3] + this.segments[1] - this.y;
                            this.segments[0] -= Actor.toFixed(9);
                            this.spareC -= 48;
                        }
                        else {
                            this.velX = Actor.cosFixed(this.spareC) * this.segments[2] + this.segments[0] - this.velX - this.x;
                            this.velY = Actor.sinFixed(this.spareC) * this.segments[3] + this.segments[1] - this.y;
                            this.segments[0] += Actor.toFixed(9);
                            this.spareC += 48;
                        }
                        this.segments[2] += 2;
                        this.segments[3] += 4;
                        this.segments[1] -= Actor.toFixed(2);
                    }
                    this.move();
                    break;
                }
            }
            // Sequence-1 sweeps show one of eight frames chosen from the angle: (spareC >> 5) & 7,
            // mirrored as (7 - (spareC >> 5)) & 7 when not facing 8. Example: spareC -40 gives -2
            // after the arithmetic shift, and -2 & 7 is frame 6.
            if ((super.unusedU & 0x3) != 0x0) {
                if (super.rotation == 8) {
                    this.animator.setFrame((this.spareC >> 5) & 0x7);
                }
                else {
                    this.animator.setFrame(7 - (this.spareC >> 5) & 0x7);
                }
            }
            return true;
        }
        // Only the sweep with unusedU 7 clears player flags2 bit 0x4 when it leaves its window.
        if (super.unusedU == 7) {
            Player2.mainPlayer.flags2 &= 0xFFFFFFFB;
        }
        return false;
    }

    /**
     * Starts with a hit box half the sizes in columns 3 and 4 of Actor.stats, and offsetY a
     * quarter of column 4.
     */
    private final void initGrow() {
        this.flags |= 0xC0;
        this.flags &= 0xFFFFFEFF;
        super.offsetY = Actor.stats[super.id][4] >> 2;
        super.hitWidth = Actor.stats[super.id][3] >> 1;
        super.hitHeight = Actor.stats[super.id][4] >> 1;
    }

    private final boolean updateGrow() {
        // Pinned to the carrier on every update and centred as in updateBurst.
        super.x = super.carried.prevX;
        super.y = super.carried.prevY + Actor.toFixed(Actor.stats[super.carried.id][2] - Actor.stats[super.id][2] >> 1);
        // Frame values 0–1 keep the half-size box; from frame value 2 on, the box takes the full
        // size with no offset. The effect ends with its animation and clears player flags2 bit
        // 0x4.
        if (this.animator.getFrameValue() <= 1) {
            super.offsetY = Actor.stats[super.id][4] >> 2;
            super.hitWidth = Actor.stats[super.id][3] >> 1;
            super.hitHeight = Actor.stats[super.id][4] >> 1;
        }
        else {
            super.offsetY = 0;
            super.hitWidth = Actor.stats[super.id][3];
            super.hitHeight = Actor.stats[super.id][4];
        }
        if (this.animator.isLastFrame()) {
            Player2.mainPlayer.flags2 &= 0xFFFFFFFB;
            return false;
        }
        return true;
    }

    /**
     * Launches at 20 pixels on both axes, sideways by rotation and toward -y. segments gets nine
     * entries: four x positions, four y positions and a counter in segments[8].
     */
    private final void initTrail() {
        this.flags |= 0xC0;
        this.flags &= 0xFFFFFEFF;
        if (super.rotation == 8) {
            this.velX = -Actor.toFixed(20);
        }
        else {
            this.velX = Actor.toFixed(20);
        }
        this.segments = new int[9];
        this.velY = -Actor.toFixed(20);
    }

    private final boolean updateTrail() {
        // segments[0..3] / [4..7] keep the owner's last four x / y positions
        for (int k = 3; k > 0; --k) {
            this.segments[k + 0] = this.segments[k - 1 + 0];
            this.segments[k + 4] = this.segments[k - 1 + 4];
        }
        // The newest carried position goes into index 0, so segments[k] is k updates old.
        this.segments[0] = super.carried.x;
        this.segments[4] = super.carried.y;
        // Mode 0 waits until spareC exceeds unusedU, that is unusedU + 1 ticks, before moving.
        // Mode 1 flips the y velocity when its count reaches 4 and the x velocity at 6, then
        // enters mode 2 at 7.
        switch (this.spareB) {
            case 0: {
                if (GameCanvas.tickReady) {
                    if (++this.spareC > super.unusedU) {
                        ++this.spareB;
                        this.spareC = 0;
                        break;
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (GameCanvas.tickReady) {
                    ++this.spareC;
                    if (this.spareC == 4) {
                        this.velY = -this.velY;
                        break;
                    }
                    if (this.spareC == 6) {
                        this.velX = -this.velX;
                        break;
                    }
                    if (this.spareC == 7) {
                        ++this.spareB;
                    }
                }
                break;
            }
            case 2: {
                // Mode 2 homes on the carried position from unusedU updates ago, with each axis
                // clamped to ±20 pixels per update, and ends within 20 pixels on both axes,
                // clearing player flags2 bit 0x4. unusedU serves as an index 0–3 into that
                // history.
                if (Math.abs(this.x - this.segments[super.unusedU + 0]) < Actor.toFixed(20) && Math.abs(this.y - this.segments[super.unusedU + 4]) < Actor.toFixed(20)) {
                    Player2.mainPlayer.flags2 &= 0xFFFFFFFB;
                    return false;
                }
                this.velX = this.segments[super.unusedU + 0] - this.x;
                this.velY = this.segments[super.unusedU + 4] - this.y;
                if (this.velX < -Actor.toFixed(20)) {
                    this.velX = -Actor.toFixed(20);
                }
                else if (this.velX > Actor.toFixed(20)) {
                    this.velX = Actor.toFixed(20);
                }
                if (this.velY < -Actor.toFixed(20)) {
                    this.velY = -Actor.toFixed(20);
                    break;
                }
                if (this.velY > Actor.toFixed(20)) {
                    this.velY = Actor.toFixed(20);
                    break;
                }
                break;
            }
        }
        // Trails with a non-zero unusedU use sequences 2 and 3, others 0 and 1. The second of each
        // pair shows on one update in four, when the counter in segments[8] (cycling 0–3) equals
        // unusedU.
        int sequenceBase = 0;
        if (super.unusedU != 0) {
            sequenceBase = 2;
        }
        if (this.segments[8] != super.unusedU) {
            this.animator.setSequence(sequenceBase + 0);
        }
        else {
            this.animator.setSequence(sequenceBase + 1);
        }
        this.segments[8] = this.segments[8] + 1 & 0x3;
        // The frame comes from the angle of the velocity shifted right by 5, and rotation follows
        // the sign of velX.
        final int frame = Actor.angleBetween(this.velX << 8, this.velY << 8, 0, 0) >> 5;
        this.animator.setFrame(frame);
        if (this.velX >= 0) {
            super.rotation = 0;
        }
        else {
            super.rotation = 8;
        }
        // No movement happens while the trail is still in mode 0.
        if (this.spareB != 0) {
            this.move();
        }
        return true;
    }

    private final void initFlash() {
        this.flags |= 0xC0;
        this.flags &= 0xFFFFFEFF;
    }

    /**
     * Ends as soon as its animation reaches the last frame, with no movement at all.
     */
    private final boolean updateFlash() {
        return !this.animator.isLastFrame();
    }

    /**
     * Starts toward -y at 20 pixels, with a 5-pixel sideways part for rotations 0 and 8. The
     * rotation is then forced to 8, and updateDrift toggles it from there.
     */
    private final void initDrift() {
        switch (super.rotation) {
            case 0: {
                this.velX = Actor.toFixed(5);
                this.velY = -Actor.toFixed(20);
                break;
            }
            case 8: {
                this.velX = -Actor.toFixed(5);
                this.velY = -Actor.toFixed(20);
                break;
            }
            default: {
                this.velX = 0;
                this.velY = -Actor.toFixed(20);
                break;
            }
        }
        super.rotation = 8;
    }

    private final boolean updateDrift() {
        // Ends once falling and past 204 after adding 40 to its y relative to cameraY. Example:
        // cameraY 100 and y 265 pixels give 265 - 100 + 40 = 205.
        if (this.velY > 0 && Actor.toPixels(this.y) - BaseScreen.viewState.cameraY + 40 > 204) {
            return false;
        }
        if (GameCanvas.tickReady) {
            // The count is read before its increment, so rotation flips between 8 and 0 whenever
            // the old count ends in binary 11, that is on counts 3, 7, 11 and so on.
            final int spareC = this.spareC++;
            if ((spareC & 0x3) == 0x3) {
                super.rotation ^= 8;
            }
        }
        if ((this.stateFlags & 0x100) != 0x0) {
            return false;
        }
        // Fall speed grows with elapsed frame time, by 4 * (toFixed(frameTime) / 80) per update,
        // with integer division, and is capped at 20 pixels.
        super.frameTime = GameCanvas.frameDelta;
        final int step = Actor.toFixed(super.frameTime) / 80;
        this.velY = Math.min(this.velY + 4 * step, Actor.toFixed(20));
        this.move();
        return true;
    }

    /**
     * Forces type 4 whatever the owner, with layer 2 and hp -1; flags bit 0x80 is set and 0x2
     * cleared.
     */
    private final void initLink() {
        this.segments = new int[2];
        this.segments[0] = Player2.mainPlayer.y;
        this.segments[1] = 0;
        super.layer = 2;
        this.flags &= 0xFFFFFFFD;
        this.flags |= 0x80;
        super.type = 4;
        super.hp = -1;
    }

    private final boolean updateLink() {
        // Uses the same cutoff below the view as updateDrift, but without the falling condition.
        if (Actor.toPixels(this.y) - BaseScreen.viewState.cameraY + 40 > 204) {
            return false;
        }
        // On contact with a type 3 actor, a reversed sprite 120 is spawned at that actor and its y
        // is set to 0.
        if ((this.stateFlags & 0x1) != 0x0 && this.standingOn.type == 3) {
            ManagedSprite.spawnSprite(9, 120, Actor.toPixels(this.standingOn.x), Actor.toPixels(this.standingOn.y), this.standingOn.rotation + 8 & 0xF, 0, 9437184);
            this.standingOn.y = 0;
        }
        switch (this.spareB) {
            // Mode 0 falls at 10 pixels per update. After more than 5 ticks it probes for a hazard
            // 16 pixels further along +y and, on finding one, switches to sequence 1 and mode 1,
            // which ends with the animation.
            case 0: {
                this.velY = Actor.toFixed(10);
                if (GameCanvas.tickReady) {
                    ++this.spareC;
                    if (this.spareC > 5 && this.touchesHazard(Actor.toPixels(this.x), Actor.toPixels(this.y) + 16)) {
                        this.animator.setSequence(1);
                        this.spareB = 1;
                    }
                }
                this.move();
                break;
            }
            case 1: {
                if (this.animator.isLastFrame()) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * unusedU 16 aims at a point 16 pixels above the main player at speed state. Any other value
     * is an angle of unusedU * 16 passed to cosFixed and sinFixed, scaled by state. Example:
     * spawnWithState(106, ..., 3, 4) from updateHop gives angle 64 and speed 3.
     */
    private final void launchByAngle() {
        this.flags &= 0xFFFFFFFD;
        if (super.unusedU == 16) {
            this.aimAt(Player2.mainPlayer.x, Player2.mainPlayer.y - Actor.toFixed(16), super.state);
        }
        else {
            this.velX = Actor.cosFixed(super.unusedU * 16) * super.state;
            this.velY = Actor.sinFixed(super.unusedU * 16) * super.state;
        }
    }

    /**
     * Ends off screen or on contact with a type 3 actor. Bit 0x100 also ends it, except for ids
     * 100 and 102, which clear the bit and continue. id 101 additionally ends on a hazard, and id
     * 106 ends when its carrier's spareB is 7.
     */
    private final boolean updateStandard() {
        if (!this.isOnScreen()) {
            return false;
        }
        if ((this.stateFlags & 0x1) != 0x0 && this.standingOn.type == 3) {
            return false;
        }
        if ((this.stateFlags & 0x100) != 0x0) {
            if (super.id != 102 && super.id != 100) {
                return false;
            }
            this.stateFlags &= 0xFFFFFEFF;
        }
        if (super.id == 101) {
            if (this.touchesHazard(Actor.toPixels(this.x), Actor.toPixels(this.y))) {
                return false;
            }
        }
        else if (super.id == 106 && super.carried.spareB == 7) {
            return false;
        }
        this.move();
        return true;
    }

    /**
     * Jumps toward the main player at 20 pixels sideways and 26 pixels toward -y.
     */
    private final void initHop() {
        this.flags &= 0xFFFFFFFD;
        this.spareB = 0;
        this.velX = ((Player2.mainPlayer.x < this.x) ? (-Actor.toFixed(20)) : Actor.toFixed(20));
        this.velY = -Actor.toFixed(26);
    }

    private final boolean updateHop() {
        if (!this.isOnScreen()) {
            return false;
        }
        switch (this.spareB) {
            case 0: {
                // Mode 0 rises until y reaches 30 pixels, clamps there and stops moving
                // vertically.
                if (this.y <= Actor.toFixed(30)) {
                    this.y = Actor.toFixed(30);
                    this.velY = 0;
                    this.spareC = 0;
                    ++this.spareB;
                }
                break;
            }
            case 1: {
                // Mode 1 fires one id 106 per tick at angle value 4, with speed 3 or 6 chosen by a
                // random bit, through spawnWithState so no shot counter applies. spareC runs from
                // 0 to 9, so ten shots go out and the hop ends on the tenth.
                if (GameCanvas.tickReady) {
                    if ((BaseScreen.nextRandom(1) & 0x1) != 0x0) {
                        spawnWithState(106, super.carried, Actor.toPixels(this.x), Actor.toPixels(this.y), 8, 3, 4);
                    }
                    else {
                        spawnWithState(106, super.carried, Actor.toPixels(this.x), Actor.toPixels(this.y), 8, 6, 4);
                    }
                    if (this.spareC > 8) {
                        return false;
                    }
                    ++this.spareC;
                }
                break;
            }
        }
        this.move();
        return true;
    }

    /**
     * Bit 0x10 of unusedU selects mode and sequence, 0 or 1; offsetY starts at -10.
     */
    private final void initPulse() {
        this.flags &= 0xFFFFFFFD;
        this.flags |= 0x80;
        super.spareB = (super.unusedU & 0x10) >> 4;
        super.offsetY = -10;
        this.animator.setSequence(super.spareB);
    }

    private final boolean updatePulse() {
        // Contact with a type 3 actor spawns a reversed sprite 120 at it and sets its y to -50
        // pixels.
        if ((this.stateFlags & 0x1) != 0x0 && this.standingOn.type == 3) {
            ManagedSprite.spawnSprite(9, 120, Actor.toPixels(this.standingOn.x), Actor.toPixels(this.standingOn.y), this.standingOn.rotation + 8 & 0xF, 0, 9437184);
            this.standingOn.y = Actor.toFixed(-50);
        }
        switch (super.spareB) {
            case 0: {
                // When the animation ends, mode 0 is replaced by an id 114 with the same extra,
                // and mode 1 releases four id 115 shots 10 pixels further along +y, with delays
                // 0–3 and bit 0x1000 set.
                if (this.animator.isLastFrame()) {
                    spawn(114, super.carried, Actor.toPixels(this.x), Actor.toPixels(this.y), 8, super.unusedU);
                    return false;
                }
                break;
            }
            case 1: {
                super.offsetY = -18;
                if (this.animator.isLastFrame()) {
                    for (int i = 0; i < 4; ++i) {
                        spawn(115, super.carried, Actor.toPixels(super.x), Actor.toPixels(super.y) + 10, 8, (i | 0x1000));
                    }
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Clears flags bit 0x2, resets the mode and calls pressKey(-1, 9).
     */
    private final void initFade() {
        this.flags &= 0xFFFFFFFD;
        this.spareB = 0;
        BaseScreen.pressKey(-1, 9);
    }

    private final boolean updateFade() {
        // per direction: pixel offset x, pixel offset y, rotation of the spawned shots
        final int[][] spreads = {
                { 0, 20, 8 },
                { 10, 20, 0 },
                { 20, 20, 0 },
                { 20, 10, 0 },
                { -10, 20, 8 },
                { -20, 20, 8 },
                { -20, 10, 8 },
        };
        // At the last frame, unusedU selects a spreads row, so it must be 0–6. Four id 115 shots
        // are spawned at that row's offset and rotation; each extra packs the delay i into the low
        // nibble and the row above it, which initBurstShot reads back as its offsets row.
        if (this.animator.isLastFrame()) {
            this.flags &= 0xFFFFFFEF;
            this.flags &= 0xFFFFFFDF;
            this.spareB = super.unusedU;
            for (int i = 0; i < 4; ++i) {
                spawn(115, super.carried, Actor.toPixels(super.x) + spreads[this.spareB][0], Actor.toPixels(super.y) + spreads[this.spareB][1], spreads[this.spareB][2], i | this.spareB << 4);
            }
            return false;
        }
        return true;
    }

    /**
     * The low nibble of unusedU is a start delay in ticks. Without bit 0x1000, bits 4–7 choose the
     * offsets row, whose three biased entries minus 16 become x speed, y speed and animation
     * sequence. With 0x1000 set, the speed comes from the row already in spareB, and the sequence
     * is 8 for delay 0 and 4 otherwise.
     */
    private final void initBurstShot() {
        this.flags &= 0xFFFFFFFD;
        this.flags |= 0x40;
        super.spareC = (super.unusedU & 0xF);
        if ((super.unusedU & 0x1000) == 0x0) {
            this.spareB = (super.unusedU & 0xF0) >> 4;
            final int xSpeed = offsets[this.spareB][0] - 16;
            final int ySpeed = offsets[this.spareB][1] - 16;
            final int animation = offsets[this.spareB][2] - 16;
            this.velX = Actor.toFixed(xSpeed);
            this.velY = Actor.toFixed(ySpeed);
            this.animator.setSequence(animation);
        }
        else {
            final int xSpeed = offsets[this.spareB][0] - 16;
            final int ySpeed = offsets[this.spareB][1] - 16;
            this.velX = Actor.toFixed(xSpeed);
            this.velY = Actor.toFixed(ySpeed);
            if (super.spareC == 0) {
                this.animator.setSequence(8);
            }
            else {
                this.animator.setSequence(4);
            }
        }
        // Only the shot with delay 2 calls pressKey(-1, 9), so each group of four makes one call.
        if (super.spareC == 2) {
            BaseScreen.pressKey(-1, 9);
        }
    }

    private final boolean updateFall() {
        // Holds still until the delay in spareC reaches 0, counting down once per tick; since move
        // runs before the decrement, motion starts on the update after the count hits 0. The shot
        // ends once y passes 280 pixels beyond cameraY.
        if (super.spareC <= 0) {
            this.move();
        }
        if (GameCanvas.tickReady && super.spareC > 0) {
            --super.spareC;
        }
        if (Actor.toFixed(BaseScreen.viewState.cameraY + 280) < super.y) {
            return false;
        }
        // Once Tile.beaten[0] is true, stateFlags bit 0x2 is set on every update.
        if (Tile.beaten[0]) {
            this.stateFlags |= 0x2;
        }
        return true;
    }

    /**
     * Returns the lowest-index live effect whose carried is the main player, or null when there is
     * none.
     */
    public static Actor findOwnedByPlayer() {
        for (int i = 0; i < Effects.slots.length; ++i) {
            if (Effects.slots[i] != null && Effects.slots[i].carried == Player2.mainPlayer) {
                return Effects.slots[i];
            }
        }
        return null;
    }

    /**
     * Counts live effects with the given id across all 64 slots, so slots must already be
     * initialised.
     */
    public static final int countOf(final int id) {
        int n = 0;
        for (int i = 0; i < 64; ++i) {
            if (Effects.slots[i] != null && Effects.slots[i].id == id) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Same count, restricted to effects whose carried field is the given actor, compared by
     * reference.
     */
    public static final int countFor(final Actor carried, final int id) {
        int n = 0;
        for (int i = 0; i < 64; ++i) {
            if (Effects.slots[i] != null && Effects.slots[i].id == id && Effects.slots[i].carried == carried) {
                ++n;
            }
        }
        return n;
    }
}
