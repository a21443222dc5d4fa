/**
 * Runs a boss made of many actors of this one class, with update choosing the behaviour by id. The
 * actor with id 77 is the controller. Its initState spawns four body parts, a second actor of this
 * class kept in leader, and sixteen hands, and its updateAttack drives a state machine held in
 * spareB. Every other id copies spareB, rotation, flags and state bits from linkedFrom each frame
 * and places itself at a fixed offset from it, so the parts move and animate together. Hands move
 * linkedFrom.spareB out of states 1 and 6, and the id 79 part lowers linkedFrom.hp when it is hit.
 */
public class BossEnemy2 extends Actor2 {

    /**
     * Actor of this class spawned with id 78 in initState. Its position becomes the centre of the
     * controller's roaming in state 3, and its x decides which way the controller faces in state
     * 4.
     */
    public BossEnemy2 leader;
    /**
     * targetX and targetY hold that roaming centre in fixed units. pauseTimer counts the 12 ticks
     * of the blink phases in states 2 and 5.
     */
    private int targetX, targetY, pauseTimer;
    /**
     * Pixel offsets from linkedFrom for the body parts. Rows 0 to 3 are used when linkedFrom has
     * rotation 8 and rows 4 to 7 otherwise, and each row in the second half negates the x of its
     * partner (row 3 is 40,-35 and row 7 is -40,-35). Id 79 uses rows 0/4, id 80 rows 1/5, id 82
     * rows 2/6 and id 83 rows 3/7.
     */
    private static int[][] OFFSETS;
    /**
     * Eleven pixel amounts, picked by nextRandom % 11, that pull the dash landing point from 102
     * px away back toward the player.
     */
    private static int[] DASH_X_OFFSETS;
    /**
     * Eleven pixel amounts added to the camera's cameraY to set the dash landing height, picked
     * independently of the x pick.
     */
    private static int[] DASH_Y_OFFSETS;
    /**
     * attackDelay is the roaming countdown of state 4 and attackPattern the opening move (0 to 4).
     * rangeX and rangeY size the roaming box in pixels. dashX and dashY are the teleport point in
     * pixels and dashDirection the rotation after it. attackSteps is the countdown value at which
     * patterns 2 and 3 turn. savedHealth is the hp restored while damage is undone. handX and
     * handY are a hand's target in fixed units, handDelay its wait before dropping, handPhase its
     * sweep step, and spitTimer the blink counter of id 82.
     */
    private int attackDelay, attackPattern, rangeX, rangeY, dashX, dashY, dashDirection, targetPlatformIndex = 2,
            attackSteps, savedHealth,
            handX, handY,
            handDelay,
            handPhase,
            spitTimer;

    /**
     * Hand tables indexed by unusedU. HAND_OFFSETS are pixel slots relative to the camera used in
     * state 0; they step 10 px in -x and 20 px in -y per hand through row 8, then rows 9 to 15 all
     * hold -60,-220. HAND_ATTACK_OFFSETS are pixel offsets from linkedFrom used to line the hands
     * up for the sweep.
     */
    private int[][] HAND_OFFSETS = {{30, -50},
            {20, -70},
            {10, -90},
            {0, -110},
            {-10, -130},
            {-20, -150},
            {-30, -170},
            {-40, -190},
            {-50, -210},
            {-60, -220},
            {-60, -220},
            {-60, -220},
            {-60, -220},
            {-60, -220},
            {-60, -220},
            {-60, -220}},
            HAND_ATTACK_OFFSETS = {{12, 0},
                    {20, 0},
                    {14, 15},
                    {22, 17},
                    {22, 17},
                    {2, 3},
                    {2, 13},
                    {2, 13},
                    {32, 3},
                    {30, 18},
                    {30, 18},
                    {30, 18},
                    {30, 18},
                    {30, 18},
                    {30, 18},
                    {30, 18}};
    /**
     * Ticks each hand waits in sweep phase 1 before it drops: hand 0 waits 1, hand 1 waits 2, then
     * 2 more per hand up to 30 for hand 15, so the drops follow one after another.
     */
    private int[] HAND_DELAYS = {1, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30};

    static {
        OFFSETS = new int[][]{
                {-38, 8},
                {-3, 0},
                {-10, -50},
                {40, -35},
                {38, 8},
                {3, 0},
                {10, -50},
                {-40, -35}
        };
        DASH_X_OFFSETS = new int[]{10, 10, 25, 20, 35, 20, 5, 10, 50, 40, 30};
        DASH_Y_OFFSETS = new int[]{50, 70, 80, 80, 50, 50, 70, 60, 80, 70, 60};
    }

    /**
     * spitTimer starts at 2 so the first blink cycle of id 82 in state 4 takes two ticks.
     */
    public BossEnemy2(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
        spitTimer = 2;
        flags &= ~0x112;
    }

    @Override
    public void unlink() {
        // The reference to the id 78 actor is dropped before the base class unlinks this one.
        leader = null;
        super.unlink();
    }

    @Override
    public void reset() {
        leader = null;
        super.reset();
    }

    /**
     * Only the controller (id 77) builds the boss; any other id returns at once without spawning
     * anything.
     */
    public final void initState() {
        if (this.id != 77) {
            return;
        }
        // On loop 1 the controller's hp is set to 14 before setupArena copies it into savedHealth.
        if (SaveData.loop == 1) {
            hp = 14;
        }
        flags &= ~0x10;

        // Twenty slots: 0 to 3 take the four body parts spawned next and 4 to 19 the sixteen (h)
        // hands.
        segments = new int[20];
        depth++;
        int h = 16;
        // The body parts spawn at the rotation-8 offsets of OFFSETS rows 3, 2, 1 and 0 in that
        // order. From their first update they recompute their place from linkedFrom.
        segments[0] = Actor2.spawnActor(2, 83, Actor.toPixels(x) + 40,
                Actor.toPixels(y) - 35, rotation, 0);
        segments[1] = Actor2.spawnActor(2, 82, Actor.toPixels(x) - 10,
                Actor.toPixels(y) - 50, rotation, 0);
        segments[2] = Actor2.spawnActor(2, 80, Actor.toPixels(x) - 3,
                Actor.toPixels(y), rotation, 0);
        segments[3] = Actor2.spawnActor(2, 79, Actor.toPixels(x) - 38,
                Actor.toPixels(y) + 8, rotation, 0);
        // spawnActor returns an index into Actor2.enemies. The actor there is cast to this class
        // so that leader.x and leader.y can be read in states 3 and 4.
        leader = (BossEnemy2) Actor2.enemies[Actor2.spawnActor(2, 78, Actor.toPixels(x),
                Actor.toPixels(y), rotation, 0)];
        leader.animator.setSequence(0);
        leader.flags &= ~0x10;
        linkTo(leader);

        // setupArena stores hp into savedHealth, so it has to run after the loop-1 hp change
        // above.
        setupArena();
        // the hands take the slots after the four body parts
        for (int s = 0, g = 4 + s; s < h; s++, g = 4 + s) {
            // g is recomputed after each s++, so g runs 4 to 19 while s runs 0 to 15. s goes in as
            // the last spawn argument. updateHand reads the 16-row hand tables through unusedU and
            // treats index 15 as the hand that moves the controller on.
            segments[g] = Actor2.spawnActor(2, 81, Actor.toPixels(x) - 100,
                    Actor.toPixels(y) - 100, rotation, s);
            Actor2.enemies[segments[g]].flags &= ~(0x112);
        }
        // Every segment, hands included, is passed to linkTo. finishSpawn clears flag bits on the
        // controller itself and runs once for each segment.
        for (int s = 0; s < segments.length; s++) {
            linkTo(Actor2.enemies[segments[s]]);
            finishSpawn();
        }
    }

    /**
     * Ids 78 to 83 are parts and 77 is the controller. Each branch returns false once spareB
     * reaches 8, and an id outside 77 to 83 does nothing and returns true.
     */
    public final boolean update() {
        switch (id) {
            case 77:
                return updateAttack();
            case 78:
                return syncWithLeader();
            case 79:
                return followLeaderLeft();
            case 80:
                return followLeaderRight();
            case 81:
                return updateHand();
            case 82:
                return followLeaderUp();
            case 83:
                return followLeaderDown();
        }
        return true;
    }

    /**
     * Clears flag bit 2 and records the starting hp that later damage is rolled back to.
     */
    private final void setupArena() {
        flags &= ~2;
        Actor.angleBetween(67584, 241152, 149760, 307200);
        savedHealth = hp;
    }

    private final void finishSpawn() {
        flags &= ~2;
        flags &= ~(0x112);
    }

    /**
     * The id 78 actor copies linkedFrom's position, facing, flags and state wholesale, then clears
     * flag bit 0x10 again after the copy. A player standing on it has stateFlags bit 1 cleared
     * every frame.
     */
    private final boolean syncWithLeader() {
        x = linkedFrom.x;
        y = linkedFrom.y;
        rotation = linkedFrom.rotation;
        flags = linkedFrom.flags;
        spareB = linkedFrom.spareB;
        spareC = linkedFrom.spareC;
        stateFlags = linkedFrom.stateFlags;
        flags &= ~0x10;
        if (Player2.mainPlayer.standingOn == this) {
            Player2.mainPlayer.stateFlags &= ~1;
        }
        if (spareB == 8) {
            return false;
        }
        return true;
    }

    /**
     * Controller states in spareB: 0 waits for the player, 1 gathers the hands (left only by hand
     * 15), 2 blinks, 3 picks an attack, 4 roams, 5 blinks before teleporting, 6 is the hand sweep
     * (left only by hand 15), 7 is the death rubble and 8 ends the boss.
     */
    private final boolean updateAttack() {
        // While hit in states 0, 1, 2 or 6, hp is put back to savedHealth, so damage taken then is
        // undone. savedHealth is refreshed each time state 6 begins.
        if ((stateFlags & 1) != 0) {
            if (spareB == 0 || spareB == 1 || spareB == 2 || spareB == 6) {
                hp = savedHealth;
            }

            // Switching to state 7 with spareC 12 starts a death sequence of 13 ticks, counting 12
            // down to -1.
            if (((Actor) standingOn).type == 3 && hp <= 0) {
                standingOn = null;
                stateFlags &= ~0x01;
                stateFlags |= 0x02;
                spareB = 7;
                spareC = 12;
            }
        }
        switch (spareB) {
            // stateFlags bit 2 is held while waiting. The boss starts once it is no more than 140
            // px right of the player, which includes any position left of the player.
            case 0:
                stateFlags |= 0x00000002;
                if (x - Player2.mainPlayer.x > Actor.toFixed(140)) {
                    break;
                }
                spareB++;
                // These values feed the blink of state 2. State 1 has no case in this switch: the
                // hand with index 15 raises spareB to 2 once it reaches its aim point.
                pauseTimer = 12;
                spareC = 2;
                BaseScreen.setSoftKeyTarget(-1, 40960);
                BaseScreen.resetSoftKeys();
                break;
            // spareC runs down 2 ticks at a time and clears flag bit 0x10 only on the frame it
            // hits 0, while pauseTimer ends the blink after 12 ticks.
            case 2:
                if (GameCanvas.tickReady) {
                    spareC--;
                }
                if (spareC == 0) {
                    flags &= ~0x10;
                    spareC = 2;
                } else {
                    flags |= 0x10;
                }
                if (GameCanvas.tickReady) {
                    pauseTimer--;
                }
                if (pauseTimer == 0) {
                    spareB++;
                    pauseTimer = 12;
                }
                break;
            // attackDelay is 12 to 22 ticks and attackSteps 5 to 10, both doubled on loop 0. So
            // attackSteps is always below attackDelay and the turn in state 4 always comes. rangeX
            // and rangeY are each 30, 40, 50 or 60 px.
            case 3:
                pauseTimer = 12;
                flags |= 0x10;
                spareC = 2;
                targetX = leader.x;
                targetY = leader.y;
                attackDelay = BaseScreen.nextRandom(1) % (11) + 12;
                attackDelay = SaveData.loop == 0 ? (attackDelay << 1) : attackDelay;
                attackPattern = BaseScreen.nextRandom(1) % (5);
                attackSteps = (BaseScreen.nextRandom(1) % 6 + 5);
                attackSteps = SaveData.loop == 0 ? (attackSteps << 1) : attackSteps;
                rangeX = (BaseScreen.nextRandom(1) % 4 + 3) * 10;
                rangeY = (BaseScreen.nextRandom(1) % 4 + 3) * 10;
                // Opening move by pattern: 0 and 2 go up, 1 and 3 go along x toward the facing
                // (rotation 0 is +x), and 4 goes diagonally in +y toward the facing. Every move
                // has speed 6.
                if (attackPattern == (2) || attackPattern == (0)) {
                    velX = 0;
                    velY = -Actor.toFixed(6);
                } else if (attackPattern == (3) || attackPattern == (1)) {
                    if (rotation == (0)) {
                        velX = Actor.toFixed(6);
                    } else {
                        velX = -Actor.toFixed(6);
                    }
                    velY = 0;
                } else {
                    if (rotation == (0)) {
                        velX = Actor.toFixed(6);
                    } else {
                        velX = -Actor.toFixed(6);
                    }
                    velY = Actor.toFixed(6);
                }
                // stateFlags bit 2 is clear only during states 4 and 5; the teleport at the end of
                // state 5 sets it again.
                stateFlags &= ~0x00000002;
                spareB++;
                break;
            case 4:
                // Facing is judged against leader's x, not the controller's own x: rotation 8 when
                // the player is further in -x.
                if (Player2.mainPlayer.x < leader.x) {
                    rotation = 8;
                } else {
                    rotation = 0;
                }
                // Bounces inside a box with x from targetX - rangeX to targetX and y from targetY
                // to targetY + rangeY. Velocity only changes when the controller is outside that
                // box, so the opening move carries it to an edge first.
                if (Actor.toPixels(x) < Actor.toPixels(targetX) - rangeX) {
                    velX = Actor.toFixed(6);
                } else if (Actor.toPixels(x) > Actor.toPixels(targetX)) {
                    velX = -Actor.toFixed(6);
                }

                if (Actor.toPixels(y) > Actor.toPixels(targetY) + rangeY) {
                    velY = -Actor.toFixed(6);
                } else if (Actor.toPixels(y) < Actor.toPixels(targetY)) {
                    velY = Actor.toFixed(6);
                }
                // Patterns 2 and 3 turn on frames where the countdown equals attackSteps: pattern
                // 2 goes along x toward its facing and pattern 3 goes in +y. For example,
                // attackDelay 20 with attackSteps 8 turns after 12 ticks.
                if (attackPattern == (2)) {
                    if (attackDelay == attackSteps) {
                        velY = 0;
                        if (rotation == 8) {
                            velX = -Actor.toFixed(6);
                        } else {
                            velX = Actor.toFixed(6);
                        }
                    }
                } else if (attackPattern == (3)) {
                    if (attackDelay == attackSteps) {
                        velX = 0;
                        velY = Actor.toFixed(6);
                    }
                }
                if (GameCanvas.tickReady) {
                    attackDelay--;
                }
                // When the countdown ends, the controller stops and picks its landing point on the
                // player's other side: 102 px out, pulled back by a DASH_X_OFFSETS pick, and
                // facing the player. Player at 500 px, controller at 600 px, pick 25 gives dashX
                // 423 and dashDirection 0.
                if (attackDelay == 0) {
                    spareB++;
                    velX = 0;
                    velY = 0;
                    spareC = 2;
                    int dashXPick = BaseScreen.nextRandom(1) % 11;
                    int dashYPick = BaseScreen.nextRandom(1) % 11;
                    if (Actor.toPixels(x) > Actor.toPixels(Player2.mainPlayer.x)) {
                        dashX = Actor.toPixels(Player2.mainPlayer.x) - 102 + DASH_X_OFFSETS[dashXPick];
                        dashY = BaseScreen.viewState.cameraY + DASH_Y_OFFSETS[dashYPick];
                        dashDirection = 0;
                    } else {
                        dashX = Actor.toPixels(Player2.mainPlayer.x)
                                + 102
                                - DASH_X_OFFSETS[dashXPick];
                        dashY = BaseScreen.viewState.cameraY + DASH_Y_OFFSETS[dashYPick];
                        dashDirection = 8;
                    }
                    // The landing x is capped at cameraMaxX + 124 px.
                    if (dashX > BaseScreen.viewState.cameraMaxX + 204 - 80) {
                        dashX = BaseScreen.viewState.cameraMaxX + 204 - 80;
                    }
                }
                break;
            // Same blink as state 2. pauseTimer still holds the 12 set in state 3 because state 4
            // never changes it.
            case 5:
                if (GameCanvas.tickReady) {
                    spareC--;
                }
                if (spareC == 0) {
                    flags &= ~(0x10);
                    spareC = 2;
                } else {
                    flags |= 0x10;
                }
                if (GameCanvas.tickReady) {
                    pauseTimer--;
                }
                // Teleports to the landing point and enters state 6. hp is copied into savedHealth
                // so the rollback at the top of this method restores this value during the sweep.
                if (pauseTimer == 0) {
                    stateFlags |= 0x00000002;
                    pauseTimer = 12;
                    spareB = 6;
                    savedHealth = hp;
                    flags &= ~(0x10);
                    rotation = dashDirection;
                    x = Actor.toFixed(dashX);
                    y = Actor.toFixed(dashY);
                    spareC = 2;
                }
                break;
            // In state 6 the controller only releases a player standing on it; the hands do the
            // attacking.
            case 6:
                if (Player2.mainPlayer.standingOn == this) {
                    Player2.mainPlayer.stateFlags &= ~1;
                }
                break;
            // Rubble is spawned with the current count on every frame. pressKey runs on frames
            // where spareC is a multiple of 4, and state 8 follows once the count drops below 0.
            case 7:
                velX = 0;
                velY = 0;
                spawnRubble(127, spareC);
                if ((spareC & 3) == 0) {
                    BaseScreen.pressKey(-1, 10);
                }
                if (GameCanvas.tickReady) {
                    spareC--;
                }
                if (spareC < 0) {
                    spareB++;
                }
                break;
            // Sets SaveData.state to 2, spawns a sprite where the controller was and unlinks it.
            // The parts end on their own when they copy spareB 8.
            case 8:
                flags &= ~(0x10);
                SaveData.state = (2);
                ManagedSprite.spawnSprite(6, 140, Actor.toPixels(x), Actor.toPixels(y), 8, 0, 9 * 1048576);
                unlink();
                return false;
        }
        move();
        return true;
    }

    /**
     * The id 79 part copies linkedFrom's state and hp. While it is hit outside states 0, 1, 2 and
     * 6, it lowers linkedFrom.hp by one on each frame the hit bit is set.
     */
    private final boolean followLeaderLeft() {
        spareB = linkedFrom.spareB;
        flags = linkedFrom.flags;
        rotation = linkedFrom.rotation;
        stateFlags = linkedFrom.stateFlags;
        spareC = linkedFrom.spareC;
        hp = linkedFrom.hp;
        if ((stateFlags & 1) != 0) {
            if (spareB != 0 && spareB != 1 && spareB != 2 && spareB != 6) {
                linkedFrom.hp--;
            }

            // hp here is the copy taken before that decrement. With linkedFrom.hp at 1, a hit
            // lowers it to 0 without switching; state 7 starts on a hit that finds the copied hp
            // already at 0 or below.
            if (((Actor) standingOn).type == 3 && hp <= 0) {
                standingOn = null;
                stateFlags &= ~0x01;
                stateFlags |= 0x02;
                linkedFrom.stateFlags &= ~0x01;
                linkedFrom.stateFlags |= 0x02;
                linkedFrom.spareB = 7;
                linkedFrom.spareC = 12;
            }
        }
        switch (spareB) {
            case 0:
                // offsetY is set only while in state 0; no other state of this part changes it.
                offsetY = -20;
                break;
            case 6:
                if (Player2.mainPlayer.standingOn == this) {
                    Player2.mainPlayer.stateFlags &= ~1;
                }
                break;
            case 8:
                return false;
        }
        // The position is rebuilt from linkedFrom every frame, using OFFSETS row 0 or 4 depending
        // on its facing.
        if (linkedFrom.rotation == 8) {
            x = linkedFrom.x + Actor.toFixed(OFFSETS[0][0]);
            y = linkedFrom.y + Actor.toFixed(OFFSETS[0][1]);
        } else {
            x = linkedFrom.x + Actor.toFixed(OFFSETS[4][0]);
            y = linkedFrom.y + Actor.toFixed(OFFSETS[4][1]);
        }

        move();
        return true;
    }

    /**
     * The id 80 part shows sequence 1 while the controller picks and roams, and sequence 0 in the
     * blink states. In state 4 it can fire effect 119.
     */
    private final boolean followLeaderRight() {
        spareB = linkedFrom.spareB;
        flags = linkedFrom.flags;
        rotation = linkedFrom.rotation;
        stateFlags = linkedFrom.stateFlags;
        spareC = linkedFrom.spareC;
        switch (spareB) {
            case 2:
                animator.setSequence(0);
                break;
            case 3:
                animator.setSequence(1);
                break;
            case 4:
                animator.setSequence(1);
                // No shot is tried while more than two 119 effects exist for this part. A shot is
                // tried only on animation frame 2 during tick frames, with a 30 percent chance on
                // loop 0 and 60 otherwise. It is placed 15 px toward the facing and +13 px in y.
                if (Effects.countFor(this, 119) > 2) {
                    break;
                }
                int xx = 0;
                if (rotation == 0) {
                    xx = Actor.toPixels(x) + 15;
                } else {
                    xx = Actor.toPixels(x) - 15;
                }
                if (animator.getFrame() == 2) {
                    int chance = SaveData.loop == 0 ? 30 : 60;
                    if (GameCanvas.tickReady) {
                        if (BaseScreen.nextRandom(1) % 100 < chance) {
                            BaseScreen.pressKey(-1, 10);
                            Effects.spawnWithState(119, this, xx, Actor.toPixels(y) + 13, rotation, 10, 16);
                        }
                    }
                }
                break;
            case 5:
                animator.setSequence(0);
                break;
            case 6:
                if (Player2.mainPlayer.standingOn == this) {
                    Player2.mainPlayer.stateFlags &= ~1;
                }
                break;
            case 8:
                return false;
        }
        if (linkedFrom.rotation == 8) {
            x = linkedFrom.x + Actor.toFixed(OFFSETS[1][0]);
            y = linkedFrom.y + Actor.toFixed(OFFSETS[1][1]);
        } else {
            x = linkedFrom.x + Actor.toFixed(OFFSETS[5][0]);
            y = linkedFrom.y + Actor.toFixed(OFFSETS[5][1]);
        }
        move();
        return true;
    }

    /**
     * The id 82 part blinks flag bit 0x10 in state 4 with its own spitTimer. It takes linkedFrom's
     * flags and restarts the timer in state 5, and keeps bit 0x10 set in state 7.
     */
    private final boolean followLeaderUp() {
        spareB = linkedFrom.spareB;
        flags = linkedFrom.flags;
        rotation = linkedFrom.rotation;
        stateFlags = linkedFrom.stateFlags;
        spareC = linkedFrom.spareC;
        switch (spareB) {
            case 4:
                if (GameCanvas.tickReady) {
                    spitTimer--;
                }
                if (spitTimer == 0) {
                    flags &= ~(0x10);
                    spitTimer = 2;
                } else {
                    flags |= 0x10;
                }
                break;
            case 5:
                flags = linkedFrom.flags;
                spitTimer = 2;
                break;
            case 7:
                flags |= 0x10;
                break;
            case 8:
                return false;
        }
        if (linkedFrom.rotation == 8) {
            x = linkedFrom.x + Actor.toFixed(OFFSETS[2][0]);
            y = linkedFrom.y + Actor.toFixed(OFFSETS[2][1]);
        } else {
            x = linkedFrom.x + Actor.toFixed(OFFSETS[6][0]);
            y = linkedFrom.y + Actor.toFixed(OFFSETS[6][1]);
        }
        move();
        return true;
    }

    /**
     * The id 83 part follows the controller's animation states. While its animation is on frame 1
     * it sits 23 px further in y than its OFFSETS row; states 5 and 7 force frame 0 so that extra
     * 23 px is not added.
     */
    private final boolean followLeaderDown() {
        spareB = linkedFrom.spareB;
        flags = linkedFrom.flags;
        rotation = linkedFrom.rotation;
        stateFlags = linkedFrom.stateFlags;
        spareC = linkedFrom.spareC;
        int frame = animator.getFrame();
        switch (spareB) {
            case 4:
                animator.setSequence(1);
                break;
            case 5:
                animator.setSequence(0);
                frame = 0;
                break;
            case 7:
                animator.setFrame(0);
                frame = 0;
                break;
            case 8:
                return false;
        }
        if (linkedFrom.rotation == 8) {
            x = linkedFrom.x + Actor.toFixed(OFFSETS[3][0]);
            if (frame == 1) {
                y = linkedFrom.y + Actor.toFixed(OFFSETS[3][1]) + Actor.toFixed(23);
            } else {
                y = linkedFrom.y + Actor.toFixed(OFFSETS[3][1]);
            }
        } else {
            x = linkedFrom.x + Actor.toFixed(OFFSETS[7][0]);
            if (frame == 1) {
                y = linkedFrom.y + Actor.toFixed(OFFSETS[7][1]) + Actor.toFixed(23);
            } else {
                y = linkedFrom.y + Actor.toFixed(OFFSETS[7][1]);
            }
        }
        move();
        return true;
    }

    /**
     * A hand copies linkedFrom's spareB and rotation but not its flags, and uses unusedU to choose
     * its rows in the hand tables.
     */
    private final boolean updateHand() {
        spareB = linkedFrom.spareB;
        rotation = linkedFrom.rotation;

        switch (spareB) {
            case 0:
                // In state 0 the hand is pinned to its camera-relative slot each frame. aimAt is
                // called again each frame toward a point 15 px in -x from linkedFrom, which state
                // 1 then waits to reach.
                x = Actor.toFixed(BaseScreen.viewState.cameraX + HAND_OFFSETS[unusedU][0]);
                y = Actor.toFixed(BaseScreen.viewState.cameraY + HAND_OFFSETS[unusedU][1]);
                flags &= ~0x112;
                handX = linkedFrom.x
                        - Actor.toFixed(15);
                handY = linkedFrom.y;
                aimAt(handX, handY, 12);
                break;
            case 1:
                flags |= 0x10;
                // A hand stops once near that point. The hand with index 15 then raises
                // linkedFrom.spareB from 1 to 2, whether or not the other hands have arrived.
                if (isNear(Actor.toPixels(handX), Actor.toPixels(handY))) {
                    velX = 0;
                    velY = 0;
                    if (unusedU == 15) {
                        linkedFrom.spareB++;
                    }
                }
                break;
            case 2:
                flags &= ~(0x10);
                break;
            case 3:
                velX = 0;
                velY = 0;
                // State 3 parks every hand at the origin with zero velocity until state 5 places
                // it again.
                x = 0;
                y = 0;
                flags &= ~(0x10);
                break;
            case 4:
                flags &= ~(0x10);
                break;
            case 5:
                // Places the hand on its attack offset from linkedFrom, with the same x offset
                // whichever way it faces, and resets handPhase before the sweep.
                x = linkedFrom.x + Actor.toFixed(HAND_ATTACK_OFFSETS[unusedU][0]);
                y = linkedFrom.y + Actor.toFixed(HAND_ATTACK_OFFSETS[unusedU][1]);
                handPhase = 0;
                break;
            case 6:
                // Sweep phases: 0 stores a return point and delay, 1 waits handDelay ticks, 2
                // moves in +y at 16 until 60 px beyond the player's y, 3 moves back along x at 16
                // to handX, and 4 moves in -y to handY.
                switch (handPhase) {
                    case 0:
                        flags |= 0x00000010;
                        // The return point mirrors the attack offset by facing: offset + 15 px
                        // from linkedFrom.x when facing 0, or -offset + 10 px otherwise. For
                        // example, hand 8 (x offset 32) facing 8 returns to linkedFrom.x - 22 px.
                        if (rotation == (0)) {
                            handX = linkedFrom.x
                                    + Actor.toFixed(HAND_ATTACK_OFFSETS[unusedU][0])
                                    + Actor.toFixed(15);
                            handY = linkedFrom.y + Actor.toFixed(HAND_ATTACK_OFFSETS[unusedU][1]);
                        } else {
                            handX = linkedFrom.x
                                    - Actor.toFixed(HAND_ATTACK_OFFSETS[unusedU][0])
                                    + Actor.toFixed(10);
                            handY = linkedFrom.y + Actor.toFixed(HAND_ATTACK_OFFSETS[unusedU][1]);
                        }
                        handDelay = HAND_DELAYS[unusedU];
                        handPhase++;
                        break;
                    case 1:
                        if (GameCanvas.tickReady) {
                            handDelay--;
                        }
                        if (handDelay == 0) {
                            velY = Actor.toFixed(16);
                            handPhase++;
                        }
                        break;
                    case 2:
                        // Facing 0, the hand sweeps toward -x; facing 8, toward +x.
                        if (y >= Player2.mainPlayer.y + Actor.toFixed(60)) {
                            velY = 0;
                            if (rotation == (0)) {
                                velX = -Actor.toFixed(16);
                            } else {
                                velX = Actor.toFixed(16);
                            }
                            handPhase++;
                        }
                        break;
                    case 3:
                        if (rotation == (0)) {
                            // Each test matches its sweep direction, so the hand turns on the
                            // first frame it reaches or passes handX.
                            if (x <= handX) {
                                velX = 0;
                                velY = -Actor.toFixed(16);
                                handPhase++;
                            }
                        } else {
                            if (x >= handX) {
                                velX = 0;
                                velY = -Actor.toFixed(16);
                                handPhase++;
                            }
                        }
                        break;
                    case 4:
                        // The comparison is in whole pixels. Once back, the hand with index 15
                        // sets linkedFrom.spareB straight to 2, which starts the next blink and
                        // attack.
                        if (Actor.toPixels(y) <= Actor.toPixels(handY)) {
                            velY = 0;
                            if (unusedU == 15) {
                                linkedFrom.spareB = 2;
                            }
                        }
                        break;
                }
                break;
            case 8:
                return false;
        }
        move();
        return true;
    }
}
