/*
 * Manages a pool of short-lived sprites (effects, pickups, debris and attached items), selected by
 * type and id. init must run before spawnSprite, which claims the first free slot and calls setup;
 * setup converts pixel coordinates with toFixed and runs the init method for the type. Each frame
 * updateAll calls isAlive, which runs the matching per-type update and, on false, resets and frees
 * the slot. spareB holds each sprite's state; spareC, segments and sometimes velX/velY hold timers
 * or stored values. updateRise and spawnDrop keep BaseScreen's load counters in step with the
 * drops that are alive.
 */
import javax.microedition.lcdui.Graphics;

public final class ManagedSprite extends Actor {

    /**
     * Stays null until init creates 64 slots; spawnSprite and updateAll need it set.
     */
    public static ManagedSprite[] pool = null;
    /**
     * Frames of flicker left; while it is positive, paint draws only on even values.
     */
    private int blinkTimer = 0;

    public ManagedSprite(int e, int t, int f, SpriteFrame[] frames) {
        super(e, t, f, 0, 0, 0, frames);
        animator = new SpriteAnimator(t, stats[id][1], stats[id][2]);
    }

    public static SpriteFrame[] loadBlocks(int i) {
        return BaseScreen.getCachedSprites(i);
    }

    public static final int spawnSprite(int type, int id, int x, int y, int f, int u, int depth) {
        // Remains -1 when every slot is taken.
        int index = -1;
        for (int i = 0; i < pool.length; i++) {
            if (pool[i] == null) {
                index = i;
                break;
            }
        }
        // Frames are fetched before the full-pool check; -1 is returned when the pool is full or
        // no frames exist for the id.
        SpriteFrame[] sf = loadBlocks(id);
        if (sf != null && index != -1) {
            pool[index] = new ManagedSprite(type, id, index, sf);
            pool[index].setup(x, y, f, u, depth);
            return index;
        }
        return -1;
    }

    public static final void init() {
        pool = new ManagedSprite[64];
    }

    public static final int updateAll() {
        // A sprite spawned during this pass into a slot above i is updated in the same pass. Slot
        // i cannot be reused during its own isAlive call because it is still occupied.
        for (int i = 0; i < pool.length; i++) {
            if (pool[i] != null && !pool[i].isAlive()) {
                pool[i].resetState();
                pool[i] = null;
            }
        }
        return 1;
    }

    public final void setup(int x, int y, int rotation, int unusedU, int depth) {
        this.x = toFixed(x);
        this.y = toFixed(y);
        this.rotation = rotation;
        this.unusedU = unusedU;
        this.depth = depth;
        // Types other than 6, 8, 9 and 13 get no init, and isAlive returns true for them.
        switch (type) {
            case 6:
                if (id == 140) {
                    initTimed();
                } else {
                    initRise();
                }
                break;
            case 8:
                initIdle();
                break;
            case 9:
                // Type 9 is a one-shot effect; isAlive ends it on the animator's last frame.
                stateFlags |= 2;
                break;
            case 13:
                initDrop();
                break;
        }
    }

    public final boolean isAlive() {
        switch (type) {
            case 6:
                if (id == 140) {
                    return updateSlide();
                } else {
                    return updateRise();
                }
            case 8:
                return updateFollow();
            case 9:
                if (animator.isLastFrame()) {
                    return false;
                }
                break;
            case 13:
                return fallStep();
        }
        return true;
    }

    public final void paint(Graphics g) {
        // With blinkTimer 4 the sprite is drawn at 4 and 2 and hidden at 3 and 1; after that it is
        // drawn every frame.
        if (blinkTimer > 0) {
            if ((blinkTimer & 1) == 0) {
                drawAt(g, x, y, rotation);
            }
            // While the animator is paused, the flicker countdown is held.
            if (!SpriteAnimator.paused) {
                blinkTimer--;
            }
        } else {
            drawAt(g, x, y, rotation);
        }
    }

    public final void initDrop() {
        flags &= -3;
        spareB = 0;
        // The rows are indexed by unusedU, the piece number 0 to 5: d holds pixel offsets, s the
        // starting velX, st the starting velY, and a maps piece to sequence for each facing.
        int[][] d = new int[][]{{-3, 12 + -24}, {3, 12 + -24}, {-3, 0}, {3, 0}, {-3, 12}, {3, 12}};
        int[] s = new int[]{-768, 768, -512, 512, -256, 256};
        int[] st = new int[]{-1792, -1792, -1024, -1024, -512, -512};
        int[][] a = new int[][]{{1, 0, 3, 2, 5, 4}, {0, 1, 2, 3, 4, 5}};
        // Only piece 0 spawns pieces 1 to 5, and it does so before applying its own offset, so all
        // six start from the same centre.
        if (unusedU == 0) {
            for (int i = 1; i < 6; i++) {
                spawnSprite(13, 126, toPixels(x), toPixels(y), this.rotation, i, depth);
            }
        }
        this.x += toFixed(d[unusedU][0]);
        this.y += toFixed(d[unusedU][1]);
        this.velX = s[unusedU];
        this.velY = st[unusedU];
        // && binds tighter than ||, so this reads form 0, or form 4 with prevForm 0; the result
        // chooses between two sets of 6 sequences.
        if (Player2.form == 0 || Player2.form == 4 && Player2.prevForm == 0) {
            spareB = 0;
        } else {
            spareB = 1;
        }
        // Facing 8 uses row 0, which swaps each left/right pair. For example, piece 2 with
        // rotation 8 and spareB 1 gets sequence a[0][2] + 6 = 9.
        spareC = rotation == 8 ? 0 : 1;
        animator.setSequence(a[spareC][unusedU] + 6 * spareB);
    }

    public final boolean fallStep() {
        move();
        // Piece 0 starts at -1792, so velY first exceeds 3840 after 8 updates (4352); piece 4
        // starts at -512 and ends after 6 updates.
        velY += 768;
        if (velY > 3840) {
            return false;
        }
        return true;
    }

    public final void initRise() {
        segments = new int[1];
        flags &= -3;
        // The resting height is 3 toFixed units above the spawn y.
        segments[0] = y - toFixed(3);
        velY = -toFixed(12);
        spareB = 0;
    }

    public final boolean updateRise() {
        boolean alive = true;
        // Leaving the view marks the sprite dead, but the switch still runs once more.
        if (!isInView()) {
            alive = false;
        }

        switch (spareB) {
            case 0:
                velY += toFixed(4);
                // After each addition velY goes -8, -4, 0, +4 in toFixed units; only once it is
                // positive and y has reached segments[0] does the sprite settle.
                if (velY > 0 && y >= segments[0]) {
                    y = segments[0];
                    velY = 0;
                    // Id 148 waits in states 10 and 11 before it can be collected; other ids go
                    // straight to state 1.
                    if (id == 148) {
                        spareB = 10;
                        spareC = 3;
                        BaseScreen.pressKey(-1, 7);
                    } else {
                        spareB = 1;
                    }
                } else {
                    move();
                    if (id != 148) {
                        // Ids other than 148 can be picked up while still in the air.
                        alive &= collectItem();
                    }
                }
                break;
            case 1:
                alive &= collectItem();
                break;
            case 2:
                if (animator.isLastFrame()) {
                    alive = false;
                }
                break;
            case 10:
                // spareC goes from 3 below 0 after 4 updates; state 11 then waits 5 more updates
                // with a blink of 4 frames.
                spareC--;
                if (spareC < 0) {
                    spareB = 11;
                    blinkTimer = 4;
                    spareC = 4;
                }
                break;
            case 11:
                spareC--;
                if (spareC < 0) {
                    // Spawns effect 124 six pixels below the item, then makes the item
                    // collectable.
                    spawnSprite(9, 124, toPixels(x), toPixels(y) + 6, 8, 1, 0x900002);
                    animator.setSequence(1);
                    spareB = 1;
                }
                break;
        }
        // A dying rise item lowers loadCounterB, and ids 142 to 148 also lower loadCounterA, each
        // clamped at 0; these are the counters spawnDrop raises.
        if (!alive) {
            BaseScreen.loadCounterB--;
            if (BaseScreen.loadCounterB < 0) {
                BaseScreen.loadCounterB = 0;
            }
            if (id >= 142 && id <= 148) {
                BaseScreen.loadCounterA--;
                if (BaseScreen.loadCounterA < 0) {
                    BaseScreen.loadCounterA = 0;
                }
            }
        }
        return alive;
    }

    public final boolean collectItem() {
        if (findAttackTarget() != -1) {
            // In forms 3 and 4, ids 149 and 150 are left in place and not picked up.
            if ((Player2.form == 4 || Player2.form == 3) && (id == 149 || id == 150)) {
                return true;
            }
            Player2.mainPlayer.pickUp(id);
            // Ids 137 to 139 play sequence 1 and end in state 2 on its last frame; any other id
            // ends at once by returning false.
            if (id == 137 || id == 138 || id == 139) {

                animator.setSequence(1);
                spareB = 2;
                return true;
            }

            return false;
        }
        return true;
    }

    public final void initTimed() {
        // updateSlide uses only segments[0].
        segments = new int[2];
        spareB = 0;
    }

    public final boolean updateSlide() {
        // The stage's row gives the landing x in ip[0] and the landing y in ip[1], both in pixels.
        int[] ip = CodeTables.lengthMap[SaveData.stage];
        switch (spareB) {
            case 0:
                velX = (toFixed(ip[0]) - x) / 12;
                segments[0] = (toFixed(ip[1]) - toFixed(120) - y) / 21;
                velY = segments[0] * 6;
                // A non-negative result means the item already starts at least 120 pixels above
                // the landing y, so it skips the climb and falls with twice the horizontal speed.
                if (velY >= 0) {
                    velX = (toFixed(ip[0]) - x) / 6;
                    velY = 0;
                    segments[0] = (toFixed(ip[1]) - y) / 21;
                    spareB = 2;
                    break;
                }
                // Falls through, so the first climb step runs in this same update.
                spareB++;
            case 1:
                // segments[0] is negative here, so each step raises velY toward 0, scaled by
                // frameDelta.
                velY -= toPixels(segments[0] * toFixed(GameCanvas.frameDelta) / 80);
                move();
                if (velY >= 0) {
                    velY = 0;
                    // Recomputes the step size from the distance still left, for the fall in state
                    // 2.
                    segments[0] = (toFixed(ip[1]) - y) / 21;
                    spareB++;
                }
                break;
            case 2:
                velY += toPixels(segments[0] * toFixed(GameCanvas.frameDelta) / 80);
                move();
                if (y >= toFixed(ip[1])) {
                    y = toFixed(ip[1]);
                    spareB++;
                }
                break;
            // move() is not called in this state, so the leftover velX does not shift the item.
            case 3:
                if (findAttackTarget() != -1) {
                    Player2.mainPlayer.pickUp(id);
                    return false;
                }
                break;
        }
        return true;
    }

    public final void initIdle() {
        spareB = 0;
    }

    public final boolean updateFollow() {
        switch (spareB) {
            case 0:
                // velX and velY store the fixed offset from linkedFrom, not a speed; state 1
                // reapplies that offset.
                velX = x - linkedFrom.x;
                velY = y - linkedFrom.y;
                spareB++;
            case 1:
                // linkedFrom.linkedTo becoming null means the carrier has dropped this item.
                if (linkedFrom.linkedTo == null) {
                    if ((stateFlags & 0x400) == 0) {
                        // Without stateFlags bit 0x400 the item simply ends.
                        return false;
                    }
                    // On stage 2, carriers with id 37 or 12 pop the item in place (state 3); all
                    // others launch it (state 2).
                    if (SaveData.stage == 2) {
                        if (linkedFrom.id == 37) {
                            spareB = 3;
                        } else if (linkedFrom.id == 12) {
                            spareB = 3;
                        } else {
                            spareB = 2;
                        }
                    } else {
                        spareB = 2;
                    }
                } else {
                    x = linkedFrom.x + velX;
                    y = linkedFrom.y + velY;
                    rotation = linkedFrom.standingOn != null ? linkedFrom.standingOn.rotation : linkedFrom.rotation;
                }
                break;
            case 2:
                if (rotation == 8) {
                    launch(-toFixed(2), -toFixed(8));
                } else {
                    launch(toFixed(2), -toFixed(8));
                }
                // When stateFlags bit 8 is set, the item bursts into effect 125, unlinks, and goes
                // to state 4.
                if ((stateFlags & 8) != 0) {
                    spawnSprite(9, 125, toPixels(x), toPixels(y), 8, 0, 0x900001);
                    unlink();
                    flags &= -17;
                    spareB = 4;
                    break;
                } else {
                    applyGravity(8);
                    move();
                    slideOnWall();
                    applyGravity(8);
                }
                break;
            case 3:
                spawnSprite(9, 125, toPixels(x), toPixels(y), 8, 0, 0x900000);
                unlink();
                flags &= -17;
                spareB = 4;
                break;
            case 4:
                // Falls into state 5 with spareC 2, so spawnDrop runs on the third update counted
                // from this one.
                spareC = 2;
                spareB = 5;
            case 5:
                spareC--;
                if (spareC < 0) {
                    spawnDrop();
                    return false;
                }
                break;
        }
        return true;
    }

    public final void spawnDrop() {
        // Thresholds are checked from largest to smallest: loadCounterC 124 gives k 32 and id 139,
        // 116 gives k 30 and id 138, and 8 gives k 3 and the mode branch.
        int k = (BaseScreen.loadCounterC / 4) + 1;
        if (k % 32 == 0) {
            spawnSprite(6, 139, toPixels(x), toPixels(y), 8, 0, 0x900000);
            BaseScreen.loadCounterC = 0;
        } else if (k % 10 == 0) {
            spawnSprite(6, 138, toPixels(x), toPixels(y), 8, 0, 0x900000);
        } else if (k % 3 == 0) {
            // While a mode pickup is counted as alive, a plain 137 drops instead of a second one.
            if (BaseScreen.loadCounterA != 0) {
                spawnSprite(6, 137, toPixels(x), toPixels(y), 8, 0, 0x900000);
            } else {
                int modeHolder;
                do {
                    // Rolls again until the mode differs from the player's current one.
                    modeHolder = BaseScreen.nextRandom(1) % 6;
                } while (Player2.mode == modeHolder);
                spawnSprite(6, 142 + modeHolder, toPixels(x), toPixels(y), 8, 0, 0x900000);
                BaseScreen.loadCounterA++;
            }
        } else {
            spawnSprite(6, 137, toPixels(x), toPixels(y), 8, 0, 0x900000);
        }
        // loadCounterB is capped at 3.
        BaseScreen.loadCounterB++;
        if (BaseScreen.loadCounterB > 3) {
            BaseScreen.loadCounterB = 3;
        }

    }
}
