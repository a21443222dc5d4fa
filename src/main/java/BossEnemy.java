/**
 * Runs a six-part boss from one controller actor (id 30), which spawns a body, a thrown part and
 * four followers into Actor2.enemies and keeps their slots in the static partIndices. Hits on the
 * body or the part drain the shared static bossHealth rather than their own hp. Each frame the
 * controller steps its state in spareB: wait for the player, an intro, an opening swing, then
 * attacks from a fixed table, and a retreat once health is gone. Each attack tracks its sub-step
 * in segments[1] and moves one part through clampToArena, which snaps the other part onto it.
 * Followers replay the thrown part's recorded path, and the static fields hold the state of a
 * single boss.
 */
public class BossEnemy extends Actor2
{
    /**
     * Shared hit counter for the whole boss. It is seeded from the controller's hp in initState
     * and goes down by one per flagged body or part hit; the controller enters the defeat state
     * once it is zero or below.
     */
    public static int bossHealth;
    /**
     * Slots in Actor2.enemies of the six spawned parts: 0 is the body (id 28), 1 the thrown part
     * (id 27), and 2–5 the followers (id 29).
     */
    public static int[] partIndices;
    /**
     * Position in nextAttack's table; set to 0 at spawn and wrapped modulo the table length after
     * each pick.
     */
    public static int attackIndex;
    
    public BossEnemy(final int n, final int n2, final SpriteFrame[] array) {
        super(n, n2, array);
    }
    
    public final void initState() {
        // Id to spawn for each part slot, in the same order partIndices stores them.
        final int[] array = { 28, 27, 29, 29, 29, 29 };
        // Only the controller spawns parts and sets up the shared state; parts and followers run
        // just the flag updates at the end.
        if (this.id == 30) {
            this.flags |= 0x20;
            this.spareB = 0;
            // Controller scratch: [0] is the leap direction or the bounce hop counter, [1] the
            // current attack's sub-step, and [2] the swing variant.
            this.segments = new int[4];
            // In loop 1 the boss takes 25 hits; otherwise the controller's hp keeps the value it
            // already had.
            if (SaveData.loop == 1) {
                this.hp = 25;
            }
            final int x = this.x;
            final int y = this.y;
            BossEnemy.bossHealth = this.hp;
            BossEnemy.attackIndex = 0;
            // Every part starts at the controller's pixel position, and the slot number is passed
            // as the last argument to spawnActor.
            for (int i = 0; i < 6; ++i) {
                BossEnemy.partIndices[i] = Actor2.spawnActor(2, array[i], Actor.toPixels(x), Actor.toPixels(y), 8, i);
                // Each later slot gets a depth one lower, so the six parts have distinct, ordered
                // depths.
                Actor2.enemies[BossEnemy.partIndices[i]].depth = 8388608 - i;
                Actor2.enemies[BossEnemy.partIndices[i]].spareB = 0;
            }
        }
        // Mask ~0x12 clears bits 0x10 and 0x02 of flags. This and the stateFlags bit run for the
        // controller and every part alike.
        this.flags &= 0xFFFFFFED;
        this.stateFlags |= 0x2;
    }
    
    public final boolean update() {
        switch (this.id) {
            case 29: {
                return this.followPart();
            }
            case 30: {
                return this.updateBoss();
            }
            case 27:
            case 28: {
                // In the defeat state the body and the part stay alive until every follower slot
                // 2–5 is null.
                if (this.spareB == 7) {
                    boolean b = false;
                    for (int i = 2; i < 6; ++i) {
                        if (Actor2.enemies[BossEnemy.partIndices[i]] != null) {
                            b = true;
                        }
                    }
                    if (!b) {
                        return false;
                    }
                    break;
                }
                else if ((this.stateFlags & 0x1) != 0x0) {
                    this.hp = 99;
                    --BossEnemy.bossHealth;
                    break;
                }
                break;
            }
        }
        return true;
    }
    
    public final boolean updateBoss() {
        final Actor body = Actor2.enemies[BossEnemy.partIndices[0]];
        // Checked before the switch, so defeat overrides any attack in progress. The body's own
        // spareB is left alone until the retreat animation has finished.
        if (this.spareB != 7 && BossEnemy.bossHealth <= 0) {
            this.spareB = 7;
            this.segments[1] = 0;
            for (int i = 1; i < 6; ++i) {
                Actor2.enemies[BossEnemy.partIndices[i]].spareB = 7;
            }
        }
        switch (this.spareB) {
            case 0: {
                // State 0 waits until the player is within 120 px horizontally of the controller.
                if (Math.abs(Player2.mainPlayer.x - this.x) < Actor.toFixed(120)) {
                    ManagedSprite.spawnSprite(9, 128, 4850, 110, 8, 0, 9437184);
                    // A counter of 20 gives a pause of 21 ticks, because state 1 only moves on
                    // once the counter drops below zero.
                    this.spareC = 20;
                    this.spareB = 1;
                    break;
                }
                break;
            }
            case 1: {
                if (this.spareC >= 0) {
                    if (GameCanvas.tickReady) {
                        --this.spareC;
                        break;
                    }
                    break;
                }
                else {
                    // After the pause the body plays sequence 1. When it ends, the first attack is
                    // always the variant-2 swing set in state 2.
                    BaseScreen.setSoftKeyTarget(-1, 40960);
                    BaseScreen.resetSoftKeys();
                    this.spareB = 2;
                    body.flags |= 0x10;
                    body.animator.setSequence(1);
                    break;
                }
            }
            case 2: {
                if (!body.animator.isLastFrame()) {
                    break;
                }
                this.spareB = 3;
                this.segments[1] = 0;
                this.segments[2] = 2;
                break;
            }
            case 3: {
                if (!this.swingAttack(this.segments[2])) {
                    break;
                }
                this.spareB = 6;
                break;
            }
            case 4: {
                if (!this.leapAttack(this.segments[0])) {
                    break;
                }
                this.spareB = 6;
                break;
            }
            case 5: {
                if (!this.bounceAttack()) {
                    break;
                }
                this.spareB = 6;
                break;
            }
            case 6: {
                // State 6 only chooses the next attack; nextAttack also resets segments[1] so that
                // attack starts from its first sub-step.
                this.nextAttack();
                break;
            }
            case 7: {
                if (!this.retreatPart()) {
                    break;
                }
                // After the retreat animation, the body is marked for removal and SaveData.state
                // is set to 2. A burst spawns at the body's centre and at four points 30 px left
                // or right and 20 px up or down from it; returning false ends the controller.
                body.spareB = 7;
                SaveData.state = 2;
                ManagedSprite.spawnSprite(6, 140, Actor.toPixels(body.x), Actor.toPixels(body.y), 8, 0, 9437184);
                final int[][] array = { new int[2], { 30, 20 }, { -30, 20 }, { -30, -20 }, { 30, -20 } };
                for (int j = 0; j < 5; ++j) {
                    ManagedSprite.spawnSprite(9, 127, Actor.toPixels(body.x) + array[j][0], Actor.toPixels(body.y) + array[j][1], 8, 0, 9437184);
                }
                return false;
            }
        }
        return true;
    }
    
    public final boolean followPart() {
        // Followers read the thrown part's spareB: 0 clears their 0x10 flag, 1 copies its facing,
        // 3 replays its history, and 7 ends them.
        final Actor2 part = Actor2.enemies[BossEnemy.partIndices[1]];
        switch (part.spareB) {
            case 0: {
                this.flags &= 0xFFFFFFEF;
                this.stateFlags |= 0x2;
                break;
            }
            case 1: {
                this.rotation = part.rotation;
                break;
            }
            case 3: {
                if (part.history != null) {
                    // Each follower trails behind the thrown part by a quarter of its recorded path
                    final int n = (part.historyIndex + (this.unusedU - 1) * (part.history.length / 4)) % part.history.length;
                    this.flags |= 0x10;
                    this.x = part.history[n][0];
                    this.y = part.history[n][1];
                    this.animator.setSequence(part.history[n][2]);
                    break;
                }
                break;
            }
            case 7: {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Steps: a wind-up on the body, the launch of the part, a rise (skipped for n == 0), a hover
     * for spareC ticks, a wait for the part's stateFlags bit 0x8, then the body takes over at the
     * part's spot. Returns true only once the body's final animation reaches its last frame.
     */
    public final boolean swingAttack(final int n) {
        final Actor2 body = Actor2.enemies[BossEnemy.partIndices[0]];
        final Actor2 part = Actor2.enemies[BossEnemy.partIndices[1]];
        switch (this.segments[1]) {
            case 0: {
                body.flags |= 0x10;
                body.animator.setSequence(2);
                final int[] segments = this.segments;
                final int n2 = 1;
                // Falls through into case 1 within the same call, so the wind-up's end is checked
                // at once.
                ++segments[n2];
            }
            case 1: {
                if (body.animator.isLastFrame()) {
                    // Hand-over: the body's 0x10 flag is cleared and the part's is set, and the
                    // part starts from the body's position.
                    body.flags &= 0xFFFFFFEF;
                    part.flags |= 0x10;
                    part.flags &= 0xFFFFFFFD;
                    part.stateFlags &= 0xFFFFFFFD;
                    part.rotation = body.rotation;
                    // These velocities drive only the single move made inside clampToArena below;
                    // both are overwritten before the next frame. The vertical one is divided by
                    // frameDelta and then multiplied by 20.
                    part.velX = ((part.rotation == 8) ? (-Actor.toFixed(30)) : Actor.toFixed(30));
                    part.velY = -Actor.toFixed(80) / GameCanvas.frameDelta * 20;
                    clampToArena(part, body);
                    // Starts the part's position history, which followers replay while the part's
                    // spareB is 3.
                    part.initHistory(4, part.x, part.y, 1);
                    part.spareB = 1;
                    // Variant 0 skips the rise: it drifts level at 10 px per step and hovers for 8
                    // ticks (spareC counts from 7 to -1).
                    if (n == 0) {
                        this.spareC = 7;
                        part.velX = ((part.rotation == 8) ? (-Actor.toFixed(10)) : Actor.toFixed(10));
                        part.velY = 0;
                        part.animator.setSequence(0);
                        this.segments[1] = 3;
                        break;
                    }
                    part.animator.setSequence(1);
                    part.velX = ((part.rotation == 8) ? (-Actor.toFixed(10)) : Actor.toFixed(10));
                    // Variants 1 and 2 rise. Adding 512 per tick turns -4864 positive after 10
                    // ticks (-4864 + 10*512 = 256), which ends the rise.
                    part.velY = -4864;
                    this.segments[1] = 2;
                    break;
                }
                break;
            }
            case 2: {
                if (GameCanvas.tickReady) {
                    part.velY += 512;
                }
                if (part.velY > 0) {
                    part.velY = 0;
                    // Variant 2 hovers for 8 ticks, variant 1 for only 2 (spareC counts from 1 to
                    // -1).
                    if (n == 2) {
                        this.spareC = 7;
                    }
                    else {
                        this.spareC = 1;
                    }
                    part.animator.setSequence(0);
                    final int[] segments2 = this.segments;
                    final int n3 = 1;
                    ++segments2[n3];
                    break;
                }
                clampToArena(part, body);
                if (GameCanvas.tickReady) {
                    part.pushHistory(part.x, part.y, part.animator.getSequence());
                }
                // Setting spareB to 3 on every frame keeps the followers replaying the part's
                // recorded path.
                part.spareB = 3;
                break;
            }
            case 3: {
                if (this.spareC < 0) {
                    // When the hover ends, the part's 0x02 flag is set and it switches to sequence
                    // 2. The next step then waits for its stateFlags bit 0x8.
                    part.flags |= 0x2;
                    part.animator.setSequence(2);
                    final int[] segments3 = this.segments;
                    final int n4 = 1;
                    ++segments3[n4];
                    break;
                }
                if (GameCanvas.tickReady) {
                    --this.spareC;
                }
                clampToArena(part, body);
                if (GameCanvas.tickReady) {
                    part.pushHistory(part.x, part.y, part.animator.getSequence());
                }
                part.spareB = 3;
                // In loop 1 the variant-2 swing spawns effect 106 at the body on every even
                // counter value, with a parameter of 3 or 6 chosen at random.
                if (SaveData.loop == 1 && n == 2 && (this.spareC & 0x1) == 0x0) {
                    Effects.spawnWithState(106, body, Actor.toPixels(body.x), Actor.toPixels(body.y), 8, 3 + (BaseScreen.nextRandom(1) & 0x1) * 3, 4);
                    break;
                }
                break;
            }
            case 4: {
                if ((part.stateFlags & 0x8) != 0x0) {
                    part.flags &= 0xFFFFFFEF;
                    // The part is hidden, lifted 6 px and turned toward the player. The body
                    // reappears at the same spot with the same facing.
                    part.y -= Actor.toFixed(6);
                    part.rotation = ((part.x < Player2.mainPlayer.x) ? 0 : 8);
                    body.flags |= 0x12;
                    part.stateFlags |= 0x2;
                    body.animator.setSequence(1);
                    body.x = part.x;
                    body.y = part.y;
                    body.rotation = part.rotation;
                    BaseScreen.pressKey(-1, 3);
                    final int[] segments4 = this.segments;
                    final int n5 = 1;
                    ++segments4[n5];
                    break;
                }
                clampToArena(part, body);
                if (GameCanvas.tickReady) {
                    part.pushHistory(part.x, part.y, part.animator.getSequence());
                }
                part.spareB = 3;
                break;
            }
            case 5: {
                if (body.animator.isLastFrame()) {
                    // Dropping the history and setting spareB to 0 stops the followers' replay and
                    // clears their 0x10 flag.
                    part.history = null;
                    part.spareB = 0;
                    return true;
                }
                if (GameCanvas.tickReady) {
                    part.pushHistory(part.x, part.y, part.animator.getSequence());
                }
                part.spareB = 3;
                break;
            }
        }
        return false;
    }
    
    /**
     * n comes from nextAttack: 0 moves right at 4 px per step and 1 moves left. The body keeps
     * facing the player and the part is snapped onto it. The leap lasts 11 ticks (spareC counts
     * from 10 to -1).
     */
    public final boolean leapAttack(final int n) {
        final Actor2 body = Actor2.enemies[BossEnemy.partIndices[0]];
        switch (this.segments[1]) {
            case 0: {
                body.flags |= 0x2;
                body.stateFlags &= 0xFFFFFFFD;
                body.animator.setSequence(3);
                body.spareC = 10;
                final int[] segments = this.segments;
                final int n2 = 1;
                ++segments[n2];
            }
            case 1: {
                body.rotation = ((body.x < Player2.mainPlayer.x) ? 0 : 8);
                body.velX = ((n == 0) ? Actor.toFixed(4) : (-Actor.toFixed(4)));
                clampToArena(body, Actor2.enemies[BossEnemy.partIndices[1]]);
                if (body.spareC < 0) {
                    return true;
                }
                if (GameCanvas.tickReady) {
                    --body.spareC;
                    break;
                }
                break;
            }
        }
        return false;
    }
    
    public final boolean bounceAttack() {
        // Hop speeds in px per step: a negative entry moves the body toward the player and a
        // positive one away. Entry 2 is never used for a hop, because the slam in cases 3–4
        // advances segments[0] past it.
        final int[] array = { -6, 6, 0, 6, -6 };
        final Actor2 body = Actor2.enemies[BossEnemy.partIndices[0]];
        switch (this.segments[1]) {
            case 0: {
                body.flags |= 0x2;
                body.stateFlags &= 0xFFFFFFFD;
                this.segments[0] = 0;
                final int[] segments = this.segments;
                final int n = 1;
                ++segments[n];
            }
            case 1: {
                // Each hop lasts 4 ticks (spareC counts from 3 to -1), and case 1 falls into case
                // 2 so the hop moves at once.
                body.spareC = 3;
                body.animator.setSequence(3);
                this.segments[1] = 2;
            }
            case 2: {
                body.rotation = ((Player2.mainPlayer.x < body.x) ? 8 : 0);
                body.velX = ((Player2.mainPlayer.x < body.x) ? Actor.toFixed(array[this.segments[0]]) : (-Actor.toFixed(array[this.segments[0]])));
                clampToArena(body, Actor2.enemies[BossEnemy.partIndices[1]]);
                // The hop counter sequence is hop 0, hop 1, then the slam once the count reaches
                // 2, then hops 3 and 4; the attack ends when the count reaches 5.
                if (body.spareC < 0) {
                    final int[] segments2 = this.segments;
                    final int n2 = 0;
                    ++segments2[n2];
                    if (this.segments[0] == 5) {
                        return true;
                    }
                    if (this.segments[0] == 2) {
                        this.segments[1] = 3;
                        break;
                    }
                    this.segments[1] = 1;
                    break;
                }
                else {
                    if (GameCanvas.tickReady) {
                        --body.spareC;
                        break;
                    }
                    break;
                }
            }
            case 3: {
                body.animator.setSequence(0);
                this.segments[1] = 4;
                // The slam plays sequence 0 and spawns effect 105 at the body. Once that animation
                // ends, the counter moves on to 3.
                Effects.spawn(105, this, Actor.toPixels(body.x), Actor.toPixels(body.y), 8, 0);
            }
            case 4: {
                if (body.animator.isLastFrame()) {
                    final int[] segments3 = this.segments;
                    final int n3 = 0;
                    ++segments3[n3];
                    this.segments[1] = 1;
                    break;
                }
                break;
            }
        }
        return false;
    }
    
    /**
     * Plays sequence 4 on the body and returns true at its last frame, which lets updateBoss
     * remove the boss.
     */
    public final boolean retreatPart() {
        final Actor body = Actor2.enemies[BossEnemy.partIndices[0]];
        switch (this.segments[1]) {
            case 0: {
                body.flags |= 0x10;
                body.flags &= 0xFFFFFFFD;
                body.animator.setSequence(4);
                final int[] segments = this.segments;
                final int n = 1;
                ++segments[n];
                break;
            }
            case 1: {
                if (body.animator.isLastFrame()) {
                    return true;
                }
                break;
            }
        }
        return false;
    }
    
    public final void nextAttack() {
        // A fixed, repeating order of 20 codes: 0–2 are swing variants, 3 is the bounce, and 4 is
        // the leap. For example, the first call reads index 0, which is 3, and starts
        // bounceAttack.
        final int[] array = { 3, 4, 0, 1, 4, 3, 0, 2, 1, 4, 3, 2, 0, 1, 3, 3, 4, 2, 1, 4 };
        switch (array[BossEnemy.attackIndex]) {
            case 0: {
                this.segments[2] = 0;
                this.spareB = 3;
                break;
            }
            case 1: {
                this.spareB = 3;
                this.segments[2] = 1;
                break;
            }
            case 2: {
                this.spareB = 3;
                this.segments[2] = 2;
                break;
            }
            case 3: {
                this.spareB = 5;
                break;
            }
            case 4: {
                this.spareB = 4;
                // Direction 0 when the body is left of the player, so the leap moves toward them.
                this.segments[0] = ((Actor2.enemies[BossEnemy.partIndices[0]].x < Player2.mainPlayer.x) ? 0 : 1);
                break;
            }
        }
        this.segments[1] = 0;
        BossEnemy.attackIndex = (BossEnemy.attackIndex + 1) % array.length;
    }
    
    /**
     * Moves actor one step, then keeps its x inside the arena. The left limit is 4410 px when y is
     * past 100 px and 4350 px otherwise; the right limit is 4870 px. For example, an actor at x
     * 4300 px and y 120 px is pushed to 4410 px. The follower is then placed on the actor with the
     * same facing, so the pair stays together.
     */
    public static final void clampToArena(final Actor2 actor, final Actor2 follower) {
        final int[][] array = { { 4410, 4870 }, { 4350, 4870 } };
        actor.move();
        final int n = (actor.y > Actor.toFixed(100)) ? 0 : 1;
        if (actor.x < Actor.toFixed(array[n][0])) {
            actor.x = Actor.toFixed(array[n][0]);
        }
        else if (actor.x > Actor.toFixed(array[n][1])) {
            actor.x = Actor.toFixed(array[n][1]);
        }
        follower.x = actor.x;
        follower.y = actor.y;
        follower.rotation = actor.rotation;
    }
    
    static {
        // Allocated once for the class, so every BossEnemy instance shares the same six slots.
        BossEnemy.partIndices = new int[6];
    }
}
