/**
 * Drives a two-part enemy: an id 35 body that, on loop 1, dashes forward once when targetX reaches
 * it, and an id 36 companion that the body spawns and links to, which paces back and forth when
 * its unusedU is 0. update first checks for a kill, then lowers homeX on each tick, derives
 * targetX and dispatches by id to updateDash or updatePatrol. spareB holds each part's state. When
 * the body is killed and its unusedU is 0, its companion is forced into state 5, so both end by
 * spawning effect sprite 123. The static spawnedIndex is shared by all instances and holds the
 * slot of the latest companion.
 */
public class Charger extends Actor2 {

    public static int spawnedIndex = 0x0;
    private int startX;
    private int startY;
    private int randomTurn;
    /**
     * 0 while walking away from startX, 1 while walking back to it.
     */
    private int turnState;
    /**
     * Counts dash triggers; updateDash starts a dash only while this is 0, so each body dashes at
     * most once.
     */
    private int triggerCount;
    private boolean chasing = false;
    private int homeX;
    private int targetX;
    /**
     * x as of the previous dash step, used to detect that move() stopped advancing the body.
     */
    private int lastX;
    private int active = 1;

    public Charger(int xi, int f, SpriteFrame[] frames) {
        super(xi, f, frames);
        id = xi;
        // homeX starts here and drops by 356 on each tick; after 10 ticks it is toFixed(1320) -
        // 3560.
        homeX = toFixed(1320);
        // Length of the pause at each end of the patrol, counted down in ticks by updatePatrol.
        spareC = 12;
    }

    public final void initState() {
        // A body with unusedU 0 gets a companion; a body with any other unusedU gets hitHeight 65
        // and sequence 2 and has no companion.
        if (unusedU == 0) {
            if (id == 35) {
                int x = this.x;
                int y = this.y;
                startX = x;
                startY = y;
                // -3 has every bit set except the one with value 2, so this clears only that flag
                // bit.
                flags &= -3;
                if (rotation == 0) {
                    // Places the companion 24 pixels ahead of the body's facing: to the right with
                    // rotation 0, or to the left with rotation 8.
                    spawnedIndex = Actor2.spawnActor(2, 36, toPixels(this.x) + 24, toPixels(this.y), 0, 0);
                } else {
                    spawnedIndex = Actor2.spawnActor(2, 36, toPixels(this.x) - 24, toPixels(this.y), 8, 0);
                }

                // The index returned by spawnActor is used directly as an enemies slot.
                enemies[spawnedIndex].flags |= 16;
                enemies[spawnedIndex].flags &= -3;
                enemies[spawnedIndex].depth = 3145728;
                linkTo(enemies[spawnedIndex]);
            }
        } else if (id == 35) {
            hitHeight = 65;
            flags &= -3;
            animator.setSequence(2);
        }
        if (SaveData.loop == 0) {
            depth = 0x600000;
        }
    }

    public final boolean update() {
        if ((stateFlags & 1) != 0) {
            // A kill counts only when hp is at most 0 and the object the actor stands on has type
            // 3.
            if (hp <= 0 && ((Actor) standingOn).type == 3) {
                if (id == 35) {
                    SaveData.addScaledScore(500);
                    standingOn = null;
                    stateFlags &= -2;
                    stateFlags |= 2;
                    flags &= -17;
                    // State 3 makes updateDash spawn the effect and return false in this same
                    // update, whether or not a dash is running.
                    spareB = 3;
                    if (unusedU == 0) {
                        linkedTo.standingOn = null;
                        linkedTo.stateFlags &= -2;
                        linkedTo.stateFlags |= 2;
                        linkedTo.flags &= -17;
                        // Companion state 5 makes updatePatrol spawn the same effect and return
                        // false.
                        linkedTo.spareB = 5;
                    }
                }
            }
        }
        if (GameCanvas.tickReady) {
            homeX = homeX - 356;
        }
        targetX = homeX - toFixed(30);
        // Other ids, and id 36 with a nonzero unusedU, are not driven and stay alive.
        switch (id) {
            case 35:
                if (!updateDash()) {
                    return false;
                }
                break;
            case 36:
                if (unusedU == 0) {
                    if (!updatePatrol()) {
                        return false;
                    }
                }
                break;
        }
        return true;
    }

    public final boolean updateDash() {
        // Compares targetX against the y coordinate plus toFixed(22); the triggerCount check lets
        // this fire only once.
        if (SaveData.loop == 1 && targetX <= this.y + toFixed(22) && triggerCount == 0) {
            if (unusedU == 0) {
                // Companion state 4 makes its next updatePatrol return false.
                linkedTo.spareB = 4;
                linkedTo.flags &= -17;
            }
            chasing = true;
            triggerCount++;
        }
        if (chasing) {
            switch (spareB) {
                case 0:
                    animator.setSequence(1);
                    flags |= 2;
                    spareB++;
                    break;
                case 1:
                    // A body with unusedU 2 dashes only while it is on screen; off screen it ends.
                    if (unusedU != 2 || isOnScreen()) {
                        if (rotation == 0) {
                            velX = toFixed(4);
                        } else {
                            velX = -toFixed(4);
                        }
                        // On the first dash step lastX still holds its default 0. After that, an
                        // unchanged x means the body is blocked, so it stops and moves on to state
                        // 2.
                        if (lastX == x) {
                            flags &= -3;
                            velY = velX = 0;
                            spareB++;
                            break;
                        }
                        velY = -356;
                        lastX = x;
                    } else {
                        return false;
                    }
                    break;
                // Turns the body around, shifts it 24 toward its new facing on a tick, and clears
                // chasing, so later updates only call move(); triggerCount keeps the dash from
                // starting again.
                case 2:
                    animator.setSequence(0);
                    chasing = false;
                    if (rotation == 0) {
                        rotation = 8;
                        if (GameCanvas.tickReady) {
                            x -= toFixed(24);
                        }
                    } else {
                        rotation = 0;
                        if (GameCanvas.tickReady) {
                            x += toFixed(24);
                        }
                    }
                    depth = 0x600000;

                    break;
                case 3:
                    ManagedSprite.spawnSprite(9, 123, toPixels(this.x), toPixels(this.y), rotation, 0, 0x900000);
                    return false;
            }

        } else if (spareB == 3) {
            ManagedSprite.spawnSprite(9, 123, toPixels(this.x), toPixels(this.y), rotation, 0, 0x900000);
            return false;
        }
        move();
        return true;
    }

    public final boolean updatePatrol() {
        switch (spareB) {
            case 0:
                startX = x;
                startY = y;
                spareB++;
                break;
            case 1:
                // The mask keeps bits with values 2 to 32. Any roll with one of those bits set
                // leaves the state at 1, and the roll is repeated on the next update.
                randomTurn = BaseScreen.nextRandom(1) & 62;
                flags |= 16;
                if (randomTurn == 0) {
                    if (rotation == 0) {
                        velX = toFixed(1);
                        spareB = 2;
                    } else {
                        velX = -toFixed(1);
                        spareB = 3;
                    }
                } else {
                    spareB = 1;
                }
                break;
            case 2:
                if (turnState == 0) {
                    // Walks right until more than 15 pixels past startX, then stands with velX 0
                    // while spareC counts ticks down from 12; at 0 it heads back.
                    if (toPixels(x) > toPixels(startX) + 15) {
                        if (GameCanvas.tickReady) {
                            spareC--;
                        }
                        if (spareC == 0) {
                            turnState = 1;
                            velX = -toFixed(1);
                        } else {
                            velX = 0;
                        }
                    }
                } else if (turnState == 1) {
                    // Back at startX it waits for a new roll, with the pause length reset to 12.
                    if (toPixels(x) <= toPixels(startX)) {
                        turnState = 0;
                        velX = 0;
                        spareB = 1;
                        spareC = 12;
                    }
                }
                break;
            case 3:
                if (turnState == 0) {
                    // Mirror of state 2 for a companion that first walks left.
                    if (toPixels(x) < toPixels(startX) - 15) {
                        if (GameCanvas.tickReady) {
                            spareC--;
                        }
                        if (spareC == 0) {
                            turnState = 1;
                            velX = toFixed(1);
                        } else {
                            velX = 0;
                        }
                    }
                } else if (turnState == 1) {
                    if (toPixels(x) >= toPixels(startX)) {
                        turnState = 0;
                        velX = 0;
                        spareB = 1;
                        spareC = 12;
                    }
                }
                break;
            // State 4 is set when the body starts its dash, and state 5 when the body is killed.
            case 4:
                return false;
            case 5:
                ManagedSprite.spawnSprite(9, 123, toPixels(this.x), toPixels(this.y), rotation, 0, 0x900000);
                return false;
        }
        move();
        return true;
    }
}
