/**
 * Runs one boss built from several actors, whose role is chosen by id: 62 is the controller, 65 a
 * body that copies the controller's position, 63 a part held above the controller that takes the
 * fatal hit, and 64 the segments of a chain. The controller spawns the body and the index-0 part
 * in initState. Once the player enters its x window and the delay has run out, it spawns the
 * segment chain too. A spareB state machine walks, stands or starts a segment extension, with
 * chooseAction picking the next state, and segments read side and pattern from the controller's
 * unusedU. Defeat of the id-63 part spreads state 6 down the chain.
 */
public class WormBoss extends Actor2 {

    /**
     * Number of used entries at the front of segmentIds, counting index 0; a spawn failure at slot
     * 4 leaves it at 4.
     */
    private int count;
    private int[] segmentIds;
    private int bodyId;
    private int spawnerId;

    /**
     * Indexed by the action from chooseAction: column 0 is the next spareB (4 stands, 3 walks
     * toward positive x, 2 toward negative x), and column 1 is the body's animation sequence.
     */
    private int[][] actionTable = { {4, 0}, {3, 0}, {2, 0} };
    /**
     * One row per extension pattern, where entry k gives the offset row for the segment at chain
     * position k+2; the row length (7, 11 or 14) is how many steps subState 1 runs.
     */
    private int[][] patternTable = {
        {0, 1, 1, 2, 2, 2, 2},
        {0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2},
        {0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2}
    };
    /**
     * Rows by side, holding pixel (x, y) pairs indexed by pattern value times two; side 0 keeps
     * segments level, and side 1 lowers them by 1 to 3 pixels.
     */
    private int[][] offsetTable = { {5, 0, 8, 0, 12, 0}, {5, 1, 8, 2, 12, 3} };

    private boolean active = false;
    private boolean engaged;
    private int timer;
    private int subState = 0;
    private int step;
    private int stepWait;
    private int delay;
    private int index = 1;
    private int wakeMinX;
    private int wakeMaxX;
    private int pattern;
    private int idleTimer;
    private int cooldown3;
    private int side = 1;
    private int stage;
    private int limit;
    private int speed;
    private int targetX;
    private int lastY;

    public void reset() {
        target = null;
        super.reset();
    }

    public void unlink() {
        target = null;
        super.unlink();
    }

    /**
     * Set only on id-64 segments: the controller found by walking linkedFrom, read for its active
     * flag, velX and packed unusedU.
     */
    private Actor target;

    public WormBoss(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
        segmentIds = new int[16];
    }

    public final void initState() {
        if (id == 64) {
            spareB = 0;
        }
        if (id == 62) {
            // Spawn parameters are packed into unusedU
            stage = unusedU >> 30 & 0x3;

            // spawnerId holds the same two bits only to pass them as spawnActor's last argument,
            // and the spawned slot then replaces them.
            spawnerId = unusedU >> 30 & 0x3;
            delay = unusedU >> 24 & 0x3f;
            wakeMinX = unusedU >> 12 & 0xfff;
            wakeMaxX = unusedU & 0xfff;
            engaged = false;

            spareB = 0;

            speed = 2;
            idleTimer = 15;
            hp = -1;
            stateFlags |= 2;

            stateFlags &= -2;

            flags |= 6;
            flags &= -17;
            spareC = 0;

            standingOn = null;
            cooldown = -1;

            spawnerId = spawnActor(11, 200, 0, 0, 8, spawnerId);
            enemies[spawnerId].flags &= -257;
            enemies[spawnerId].flags |= 1;

            // The body (id 65) is linked to this actor; updateMain and chooseAction drive its
            // animation through linkedFrom, and updateMain returns false once linkedFrom is null.
            bodyId = spawnActor(2, 65, toPixels(x), toPixels(y), 8, 0);
            enemies[bodyId].stateFlags |= 2;
            enemies[bodyId].flags |= 6;
            enemies[bodyId].flags &= -17;

            enemies[bodyId].rotation = rotation;
            enemies[bodyId].spareC = 0;
            enemies[bodyId].unusedU = 0;
            enemies[bodyId].standingOn = null;

            enemies[bodyId].stateFlags &= -2;

            enemies[bodyId].linkTo(this);
            enemies[bodyId].depth = depth + 1;
            enemies[bodyId].offsetY = 28;

            if (linkedFrom != null) {
                linkedFrom.animator.setSequence(0);
            }
            // Chain position 0 is the id-63 part; linking this actor to it lets updateAttached
            // reach the controller as linkedFrom and the body as linkedFrom.linkedFrom. When
            // SaveData.loop is 1, this part starts with 8 hp.
            segmentIds[0] = spawnActor(2, 63, toPixels(x), toPixels(y), 8, 0);

            enemies[segmentIds[0]].flags &= -3;
            enemies[segmentIds[0]].spareB = 0;

            enemies[segmentIds[0]].rotation = rotation;

            enemies[segmentIds[0]].flags &= -17;
            enemies[segmentIds[0]].stateFlags |= 2;

            enemies[segmentIds[0]].animator.setSequence(0);
            enemies[segmentIds[0]].depth = depth + 2;
            if (SaveData.loop == 1) {
                enemies[segmentIds[0]].hp = 8;
            }
            linkTo(enemies[segmentIds[0]]);
        }
    }

    public final boolean update() {
        // Unknown ids fall through and keep the actor alive.
        switch (id) {
            case 62:  return updateMain();
            case 63:  return updateAttached();
            case 64:  return updateSegment();
            case 65:  return followTail();
        }

        return true;
    }

    public final boolean updateMain() {
        if (linkedFrom == null) {
            return false;
        }

        // Compares the player's pixel x (fixed point >> 8) with the window; once engaged is set,
        // nothing clears it.
        if (Player2.mainPlayer.x >> 8 >= wakeMinX
            && Player2.mainPlayer.x >> 8 <= wakeMaxX) {
            engaged = true;
        }

        // The delay counts down engaged ticks to 0, and only after that do spareC ticks build up
        // for chooseAction.
        if (engaged && delay != 0 && GameCanvas.tickReady) {
            delay--;
        }
        // In hit state 7 both counters are zeroed every frame, so spareC can only pass idleTimer
        // by reaching 1 on a tick frame.
        if (spareB == 7) {
            idleTimer = 0;
            spareC = 0;
        }

        if (engaged && delay == 0 && GameCanvas.tickReady) {
            spareC++;
        }

        // The extension is a second machine in subState that runs alongside the spareB states and
        // pauses while dying; timer counts ticks within each sub-state.
        if (active && spareB != 6) {
            if (GameCanvas.tickReady) {
                timer++;
            }
            switch (subState) {
                case 0:
                    // A chain with fewer than six entries cancels the extension.
                    if (count <= 5) {
                        active = false;
                    } else {
                        index = 1;
                        if (enemies[segmentIds[index]] != null) {
                            enemies[segmentIds[index]].flags |= 16;

                            enemies[segmentIds[index]].rotation = rotation;

                            enemies[segmentIds[index]].animator.setSequence(0);
                        }
                        subState = 1;
                        timer = 0;
                        pattern = BaseScreen.nextRandom(1) % 3;
                        // Packs side and pattern for the segments, which read side as unusedU >> 8
                        // and pattern as unusedU & 0xf; side 1 with pattern 2 gives 0x102.
                        unusedU = side << 8 | pattern;
                        step = 0;
                        stepWait = 0;
                    }
                    break;
                case 1:
                    // After 10 ticks, each step shows one more segment at the x offset its pattern
                    // entry picks, measured from the part before it. Steps past count still
                    // advance step without placing anything.
                    if (timer > 10) {
                        if (stepWait == 0) {
                            index++;
                            int nextIndex = index;
                            if (index < count) {
                                int i = patternTable[pattern][step];
                                if (enemies[segmentIds[index]] != null) {
                                    enemies[segmentIds[index]].flags |= 16;

                                    enemies[segmentIds[index]].rotation = rotation;

                                    enemies[segmentIds[index]].animator.setSequence(i);
                                    enemies[segmentIds[index]].stateFlags &= -3;

                                    if (rotation == 8) {
                                        enemies[segmentIds[index]].x = enemies[
                                            segmentIds[index]].linkedFrom.x
                                            - (offsetTable[side][i << 1] << 8);
                                        enemies[segmentIds[index]].y =
                                            enemies[segmentIds[index]]
                                                .linkedFrom.y;
                                    } else {
                                        enemies[segmentIds[index]].x = enemies[
                                            segmentIds[index]].linkedFrom.x
                                            + (offsetTable[side][i << 1] << 8);
                                        enemies[segmentIds[index]].y =
                                            enemies[segmentIds[index]]
                                                .linkedFrom.y;
                                    }
                                }
                            }
                            stepWait = 1;

                            step++;
                            BaseScreen.pressKey(-1, 6);
                        }
                        if (GameCanvas.tickReady) {
                            stepWait--;
                        }
                        // subState 2 then holds for 15 to 30 ticks.
                        if (step >= patternTable[pattern].length) {
                            subState = 2;
                            timer = 0;
                            limit = (BaseScreen.nextRandom(1) & 0xf) + 15;
                            cooldown3 = 0;
                        }
                    }
                    break;
                case 2:
                    if (cooldown3 != 0 && GameCanvas.tickReady) {
                        cooldown3--;
                    }
                    // When cooldown3 is 0, a roll below 3 out of 10 lifts segment 1 by 3 pixels
                    // (768 fixed) and blocks another lift for 15 ticks.
                    if (cooldown3 == 0 && BaseScreen.nextRandom(1) % 10 < 3) {
                        if (enemies[segmentIds[1]] != null) {
                            enemies[segmentIds[1]].y -= 768;
                        }
                        cooldown3 = 15;
                    }
                    if (timer > limit) {
                        subState = 3;
                        timer = 0;
                    }
                    break;
                case 3:
                    // Hides every segment past position 0 and returns to subState 0, so the
                    // extension can start again.
                    for (int i = 1; i < count; i++) {
                        int j = i;
                        if (enemies[segmentIds[i]] != null) {
                            enemies[segmentIds[i]].flags &= -17;

                            enemies[segmentIds[i]].stateFlags |= 2;
                        }
                    }
                    active = false;
                    subState = 0;
                    break;
            }
        }
        int connectionPoint;
        switch (spareB) {
            case 0:
                if (!engaged || delay != 0
                    ) {
                    break;
                }
                // Depths count down from above the body's, so each later segment sits one step
                // lower.
                int depth = linkedFrom.depth + 3 + segmentIds.length;
                int count;
                for (count = 1; count < segmentIds.length; count++) {
                    // Slots 1-15 fill until spawnActor returns -1, and the loop index then becomes
                    // count.
                    segmentIds[count] = spawnActor(2, 64, toPixels(x), toPixels(y), 8, count);

                    if (segmentIds[count] == -1) {
                        break;
                    }
                    if (enemies[segmentIds[count]] != null) {
                        enemies[segmentIds[count]].spareB = 1;

                        enemies[segmentIds[count]].flags &= -19;
                        enemies[segmentIds[count]].stateFlags |= 3;
                        enemies[segmentIds[count]].depth = depth--;
                    }
                }
                this.count = count;
                // Links each entry to the next, so each segment's linkedFrom is the one before it.
                for (connectionPoint = 0; connectionPoint < this.count - 1;
                    connectionPoint += 1) {
                    if (enemies[segmentIds[connectionPoint]] != null) {
                        enemies[segmentIds[connectionPoint]].linkTo(enemies[segmentIds[connectionPoint + 1]]);
                    }
                }
                if (enemies[spawnerId] != null
                    && enemies[spawnerId].spareB == 0) {
                    enemies[spawnerId].spareB = 1;
                }

                spareC = 0;
                // targetX starts one away from x, so the first walking frame is not read as a
                // stall.
                targetX = x + 1;
                spareB = 1;
                break;
            case 1:
                // Waits 3 ticks while the body blinks by spareC parity; setting the body's unusedU
                // to 1 lets collideAbove run on the index-0 part.
                if (spareC < 3) {
                    return true;
                }
                if (enemies[bodyId] != null) {
                    enemies[bodyId].unusedU = 1;
                    if ((spareC & 1) == 0) {
                        enemies[bodyId].flags |= 16;
                    } else {
                        enemies[bodyId].flags &= -17;
                    }
                    enemies[bodyId].stateFlags &= -3;
                }
                move();
                if (chooseAction()) {
                    if (enemies[segmentIds[0]] != null) {
                        enemies[segmentIds[0]].stateFlags &= -3;
                    }

                    stateFlags &= -3;
                }
                break;
            case 2:
                // If the last move raised y, the step is undone: lastY is restored, the actor
                // walks back toward positive x, and idleTimer is zeroed so a new action comes
                // soon.
                if (y > prevY) {
                    idleTimer = 0;
                    y = lastY;
                    velY = 0;
                    velX = speed << 8;
                    move();
                } else {
                    lastY = y;
                    // Stage sets a minimum pixel x (872 for stage 0, 1426 for stages 1 and 2);
                    // below it, x snaps back to targetX, the previous frame's x.
                    if (stage == 0
                        && x < toFixed(872)) {
                        x = targetX;
                    }
                    if (stage == 1
                        && x < toFixed(1426)) {
                        x = targetX;
                    }
                    if (stage == 2
                        && x < toFixed(1426)) {
                        x = targetX;
                    }
                    // targetX holds last frame's x, so equal values mean no progress: idleTimer
                    // drops to 0 and targetX is nudged so walking resumes next frame.
                    if (targetX == x) {
                         idleTimer = 0;
                         targetX++;
                         velX = 0;
                    } else {
                         targetX = x;
                         // Facing 8 with the player's x above this x minus 100 pixels (25600
                         // fixed) also zeroes idleTimer.
                         if (rotation == 8
                             & Player2.mainPlayer.x + 25600 > x) {
                         idleTimer = 0;
                         }
                         velX = -(speed << 8);
                         move();
                    }
                }
                chooseAction();
                break;
            case 3:
                // Mirrors state 2 toward positive x, with no stage limit.
                if (y > prevY) {
                    idleTimer = 0;
                    y = lastY;
                    velY = 0;
                    velX = -(speed << 8);
                    move();
                } else {
                    lastY = y;
                    if (targetX == x) {
                         idleTimer = 0;
                         targetX--;
                         velX = 0;
                    } else {
                         targetX = x;
                         if (rotation == 0
                             & Player2.mainPlayer.x - 25600 < x) {
                         idleTimer = 0;
                         }
                         velX = speed << 8;
                         move();
                    }
                }
                chooseAction();
                break;
            case 4:
                velX = velY = 0;
                chooseAction();
                break;
            case 5:
                velX = velY = 0;
                // The first frame starts the extension, then waits in state 8 for the body's
                // sequence 1 to end.
                if (!active) {
                    index = 1;
                    active = true;
                    unusedU = 0;
                    linkedFrom.animator.setSequence(1);
                    spareB = 8;
                    break;
                }
                chooseAction();
                break;
            case 6:
                if (enemies[bodyId] != null) {
                    if ((spareC & 1) == 0) {
                        enemies[bodyId].flags |= 16;
                    } else {
                        enemies[bodyId].flags &= -17;
                    }
                    enemies[bodyId].stateFlags |= 2;
                }
                // While dying, the body blinks and rubble spawns until the body's animation ends;
                // the body is then set to state 6, so followTail also returns false.
                spawnRubble(127, spareC);
                if (linkedFrom.animator.isLastFrame()) {
                    linkedFrom.spareB = 6;
                    return false;
                }
                break;
            case 7:
                // Hit reaction set by the index-0 part; the next action is chosen after the body's
                // sequence 2 ends.
                if (linkedFrom.animator.isLastFrame()) {
                    chooseAction();
                }
                break;
            case 8:
                velX = 0;
                velY = 0;
                if (linkedFrom.animator.isLastFrame()) {
                    chooseAction();
                }
                break;
        }
        return true;
    }

    public final boolean updateAttached() {
        if ((linkedFrom == null)
            || (linkedFrom.linkedFrom == null)) {
            return false;
        }
        // collideAbove runs only after state 1 has set the body's unusedU, and only while the
        // controller is not dying.
        if (linkedFrom.linkedFrom.unusedU != 0
            && linkedFrom.spareB != 6) {
            collideAbove();
        }

        // Stays 5 pixels (1280) behind or ahead of the controller by rotation, and 18 pixels
        // (4608) above it.
        if (rotation == 8) {
            x = linkedFrom.x - 1280;
        } else {
            x = linkedFrom.x + 1280;
        }

        y = linkedFrom.y - 4608;
        move();
        // Any hit puts the controller in state 7 with the body on sequence 2. A fatal hit scores
        // 1000, starts the body's sequence 3, and walks linkedTo, setting state 6 on up to 15
        // following segments.
        if ((stateFlags & 0x1) != 0) {
            linkedFrom.linkedFrom.animator.setSequence(2);
            linkedFrom.spareB = 7;
            if (((Actor) standingOn).type == 3 && hp <= 0) {
                SaveData.addScaledScore(1000);
                standingOn = null;

                stateFlags &= -2;
                linkedFrom.linkedFrom.animator.setSequence(3);
                linkedFrom.spareB = 6;
                linkedFrom.stateFlags |= 2;
                linkedFrom.spareC = 0;
                for (int i = 1; i < segmentIds.length
                    && linkedTo != null; i++) {
                    linkedTo.spareB = 6;
                    linkedTo = linkedTo.linkedTo;
                }
                return false;
            }
        }
        return true;
    }

    public final boolean updateSegment() {
        if (linkedFrom == null) {
            return false;
        }
        if (spareB == 1) {
            // Walk up the chain to find the controlling boss
            Actor actor = linkedFrom;
            // Each unit of unusedU adds one step back from the part before this one; with unusedU
            // equal to the chain position, segment 3 passes 2, 1 and 0 to reach the controller,
            // which the cast below needs.
            for (int i = 1; i <= unusedU; i++) {
                actor = actor.linkedFrom;
            }

            target = actor;
            spareB = -1;
        }
        // A hit from an id-93 actor hides this segment and costs that actor one hp; the hit flag
        // is cleared either way.
        if ((stateFlags & 1) != 0) {
            if (standingOn != null
                && standingOn.id == 93) {

                flags &= -17;

                stateFlags |= 2;
                standingOn.hp--;
            }

            stateFlags &= -2;
        }

        // State 6 comes from the death walk of the index-0 part.
        if (spareB == 6) {
            return false;
        }
        if (!((WormBoss) target).active) {
            return true;
        }
        if (spareB == -1) {
            side = target.unusedU >> 8;

            // Position 1 hangs 5 pixels ahead or behind the index-0 part and below it, by 23
            // pixels (5888) on side 0 or 5 pixels (1280) on side 1, shifted by the controller's
            // velX to keep pace.
            if (unusedU == 1) {
                if (side == 0) {
                    if (rotation == 8) {
                        x = linkedFrom.x
                            - toFixed(5) + target.velX;
                    } else {
                        x = linkedFrom.x
                            + toFixed(5) + target.velX;
                    }
                    y = linkedFrom.y + 5888;
                } else {
                    if (rotation == 8) {
                        x = linkedFrom.x
                            - toFixed(5) + target.velX;
                    } else {
                        x = linkedFrom.x
                            + toFixed(5) + target.velX;
                    }
                    y = linkedFrom.y + 1280;
                }
            } else {
                // Later positions use the controller's pattern row with the same k-2 indexing as
                // updateMain: position 5 under pattern 0 reads entry 3, value 2, which gives a
                // 12-pixel x offset and a y offset of 0 on side 0 or 3 on side 1.
                index = unusedU - 2;
                if (index < patternTable[target.unusedU & 0xf].length) {
                    int i = patternTable[target.unusedU & 0xf][index];

                    if (rotation == 8) {
                        x = linkedFrom.x
                            - toFixed(offsetTable[side][i << 1]);
                        y = linkedFrom.y
                            + (offsetTable[side][(i << 1) + 1] << 8);
                    } else {
                        x = linkedFrom.x
                            + toFixed(offsetTable[side][i << 1]);
                        y = linkedFrom.y
                            + (offsetTable[side][(i << 1) + 1] << 8);
                    }
                }
            }
            move();
        }
        return true;
    }

    public final boolean followTail() {
        if (linkedTo == null) {
            return false;
        }
        // The body copies the linked actor's position every frame, then reports false once the
        // controller has set it to state 6.
        x = linkedTo.x;
        y = linkedTo.y;
        if (spareB == 6) {
            return false;
        }
        return true;
    }

    public boolean chooseAction() {
        boolean active = false;
        // Acts only once spareC, the ticks since the last choice, passes idleTimer; the local
        // active is the return value and shadows the field.
        if (spareC > this.idleTimer) {
            active = true;
            int action;
            // Facing 8, the roll is 0-1 while the player's x is above this x minus 100 pixels, and
            // 0-2 otherwise. More than 204 pixels right of the camera x forces action 2.
            if (rotation == 8) {
                if (Player2.mainPlayer.x + 25600 > x) {
                    action = BaseScreen.nextRandom(1) & 0x1;
                } else {
                    action = BaseScreen.nextRandom(1) % 3;
                }

                if (x > (BaseScreen.viewState.cameraX + 204) << 8) {
                    action = 2;
                }
            } else {
                // Facing any other way, a first roll of 1 becomes action 2, and any other result
                // is replaced by a fresh 0-2 roll; being left of the camera x forces action 1.
                action = 0;
                if (Player2.mainPlayer.x - 25600 < x) {
                    action = BaseScreen.nextRandom(1) & 0x1;
                }
                if (action == 1) {
                    action = 2;
                } else {
                    action = BaseScreen.nextRandom(1) % 3;
                }

                if (x < BaseScreen.viewState.cameraX << 8) {
                    action = 1;
                }
            }
            // Outside state 7, a roll of 0 or 1 out of 10 starts an extension (state 5) instead; a
            // further 1-in-10 roll makes side 1, and side is also written to the index-0 part's
            // unusedU.
            if (this.spareB != 7 && BaseScreen.nextRandom(1) % 10 <= 1) {
                spareB = 5;
                side = 0;
                if (BaseScreen.nextRandom(1) % 10 < 1) {
                    side = 1;
                }
                enemies[segmentIds[0]].unusedU = side;
            } else {
                spareB = actionTable[action][0];

                if (linkedFrom != null) {
                    linkedFrom.animator.setSequence(actionTable[action][1]);
                }
                // The chosen stand or walk lasts more than 5 to 20 ticks before the next choice.
                idleTimer = (BaseScreen.nextRandom(1) & 0xf) + 5;

            }
            spareC = 0;
        }
        return active;
    }
}
