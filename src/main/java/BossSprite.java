/*
 * Runs a multi-part boss as one body actor (id 25) and five part actors that share state through
 * static fields. The body alone runs the fight in updateFight: entrance drop, landing, wandering
 * between fixed bounds, and the wait for all parts to go once the core dies. After each step it
 * publishes savedX/savedY, frame, moveDir and slope. Each part's update then reads those statics
 * and places itself at offsets taken from the CodeTables.codeTable row for frame. updateParts
 * steps frame toward a cycle of target rows, fires shots from the core part and plays its hit
 * reaction. enterDying switches every surviving part to updateDead.
 */
import javax.microedition.lcdui.Graphics;

public class BossSprite extends Actor2 {
    /**
     * Body position in fixed-point units, written by the body after each updateFight and read by
     * every part to place itself.
     */
    public static int savedX;
    public static int savedY;

    /**
     * Row of CodeTables.codeTable that sets part offsets and sequences; prevFrame keeps the value
     * from before this fight step, so parts call setSequence only on the update where frame
     * changed.
     */
    public static int frame;
    public static int prevFrame;

    /**
     * Added as pose * 3 to codeTable column 5 to pick the core's sequence; updateParts sets 1
     * while firing, 2 for a hit reaction and 0 once that animation ends.
     */
    public static int pose;
    public static int moveDir; // move direction -1/0/1
    public static int prevMoveDir;

    /**
     * The body sets this to part slot 2's animation frame value minus 18, and parts 20, 21 and 22
     * use it to index the six-entry pitchOffsets table.
     */
    public static int slope;
    public static int prevSlope;

    public static int hp2; // hit points of the core part

    /**
     * Order follows the parts array in initState, so slot 0 holds id 20, whose hp and hit flag
     * drive updateParts and enterDying, and slot 2 holds id 23, whose frame gives slope.
     */
    public static int[] partIds = new int[5]; // actor slot of each part

    public static int segIndex; // index into the target frame table
    /**
     * Ready ticks left before the core fires, set to 5 or 15 when frame reaches its target.
     */
    public static int waitTimer;
    /**
     * Step of updateParts: 0 while frame moves, 1 to 3 for wait, shot and recovery, 4 and 5 for
     * the hit reaction.
     */
    public static int subState;

    public static int[] counters = new int[3];

    public static int[] segmentFrames = { 0, 2, 3, 4, 9, 12 };

    public BossSprite(int index, int itemId, SpriteFrame[] arr) {
        super(index, itemId, arr);
        this.index = index;
    }

    public final void initState() {
        // the body (25) spawns its five parts
        int[] parts = { 20, 22, 23, 24, 21 };
        // Only the body sets up the fight. -19 is ~18, so bits 2 and 16 are cleared before bit 32
        // is set.
        if (this.id == 25) {
            this.flags &= -19;
            this.flags |= 32;
            this.stateFlags |= 2;
            this.spareB = 0;
            savedX = this.x;
            savedY = this.y;
            frame = 0;
            prevFrame = 0;
            moveDir = 0;
            prevMoveDir = 0;
            pose = 0;
            slope = 0;
            prevSlope = 0;
            segIndex = 0;
            waitTimer = 0;
            subState = 0;
            counters[0] = 0;
            counters[1] = 0;
            counters[2] = 0;
            // All five parts spawn at the body's pixel position; id 24 uses spawn type 5 and the
            // others type 2.
            for (int i = 0; i < 5; i++) {
                if (parts[i] == 24) {
                    partIds[i] = spawnActor(5, parts[i], Actor.toPixels(savedX), Actor.toPixels(savedY), 8, i);
                } else {
                    partIds[i] = spawnActor(2, parts[i], Actor.toPixels(savedX), Actor.toPixels(savedY), 8, i);
                }

                // Depth drops by one per slot, from 8388608 for slot 0 to 8388604 for slot 4, so
                // no two parts share a depth.
                enemies[partIds[i]].depth = 8388608 - i;
                // spareB 0 keeps the part on the following path in update; any nonzero value sends
                // it to updateDead.
                enemies[partIds[i]].spareB = 0;
                enemies[partIds[i]].flags &= -3;
            }
            // The core gains 10 hp per loop, e.g. 10 extra on loop 1.
            enemies[partIds[0]].hp += 10 * SaveData.loop;
        }
    }

    public final boolean update() {
        // Vertical offsets in pixels by slope, e.g. slope 1 lifts parts 20, 21 and 22 by 3 pixels.
        int[] pitchOffsets = { 0, -3, 0, 2, -3, 2 };
        this.layer = 2;
        if (this.id != 25 && this.spareB != 0) {
            if (this.id == 23 || this.id == 24) {
                // Parts 23 and 24 get a frame delay of 65535 each update while they are in the
                // death sequence.
                this.animator.setFrameDelay(65535);
            }
            return updateDead();
        } else {
            switch (this.id) {
                // each part follows the body
                case 20:
                    // Part 20 takes its offset from columns 3 and 4 and its sequence from column 5
                    // plus pose * 3; part 21 uses columns 0 to 2 and part 22 columns 6 and 7.
                    x = savedX + Actor.toFixed(CodeTables.codeTable[frame][3]);
                    y = savedY + Actor.toFixed(CodeTables.codeTable[frame][4]) + Actor.toFixed(pitchOffsets[slope]);
                    if (frame != prevFrame) {
                        animator.setSequence(pose * 3 + CodeTables.codeTable[frame][5]);
                    }
                    break;
                case 21:
                    this.stateFlags |= 2;
                    x = savedX + Actor.toFixed(CodeTables.codeTable[frame][0]);
                    y = savedY + Actor.toFixed(CodeTables.codeTable[frame][1]) + Actor.toFixed(pitchOffsets[slope]);
                    if (frame != prevFrame) {
                        animator.setSequence(CodeTables.codeTable[frame][2]);
                    }
                    break;
                case 22:
                    x = savedX + Actor.toFixed(CodeTables.codeTable[frame][6]);
                    y = savedY + Actor.toFixed(CodeTables.codeTable[frame][7]) + Actor.toFixed(pitchOffsets[slope]);
                    if (frame != prevFrame) {
                        // Part 22 shows sequence 1 only at frame 15, the last target row in
                        // updateParts.
                        if (frame == 15) {
                            animator.setSequence(1);
                        } else {
                            animator.setSequence(0);
                        }
                    }
                    break;
                case 23:
                    // Part 23 sits 34 pixels below the body with no slope offset; its sequence
                    // follows moveDir (1 left, 2 right, 0 still) and changes only when moveDir
                    // differs from prevMoveDir.
                    x = savedX;
                    y = savedY + Actor.toFixed(34);
                    if (moveDir != prevMoveDir) {
                        if (moveDir == -1) {
                            animator.setSequence(1);
                        } else if (moveDir == 1) {
                            animator.setSequence(2);
                        } else {
                            animator.setSequence(0);
                        }
                    }
                    break;
                case 24:
                    // Part 24 stays 50 pixels right of and 34 pixels below the body.
                    x = savedX + Actor.toFixed(50);
                    y = savedY + Actor.toFixed(34);
                    break;
                case 25:
                    // The body starts each step from the shared position so updateFight moves from
                    // there, then publishes the result for the parts.
                    x = savedX;
                    y = savedY;
                    // updateFight returns false once every part is gone, and update passes that
                    // straight out.
                    if (!updateFight()) {
                        return false;
                    }
                    savedX = x;
                    savedY = y;
                    if (enemies[partIds[2]] != null) {
                        slope = enemies[partIds[2]].animator.getFrameValue();
                        slope -= 18;
                    }
                    // Calls BaseScreen.pressKey(-1, 3) once on entering slope 3 or 5, not on each
                    // tick slope stays there, because prevSlope is compared first.
                    if ((slope == 3 || slope == 5) && slope != prevSlope) {
                        BaseScreen.pressKey(-1, 3);
                    }
                    prevSlope = slope;
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    public void paint(Graphics g) {
        // The body draws nothing itself; a part in state 2 of updateDead is drawn only while
        // spareC is odd, so it flickers as spareC counts down.
        if (id != 25) {
            if (spareB != 2) {
                drawAt(g, x, y, rotation);
            } else if ((spareC & 1) != 0) {
                drawAt(g, x, y, rotation);
            }
        }
    }

    public final boolean updateFight() {
        // Saved before any change so parts can tell a new frame or direction this step.
        prevMoveDir = moveDir;
        prevFrame = frame;
        switch (spareB) {
            case 0:
                // States 0 and 4 set up and fall through into 1 and 5. The start point 3900, 190
                // is given in pixels and converted to fixed point.
                x = Actor.toFixed(3900);
                y = Actor.toFixed(190);
                spareB = 1;
            case 1:
                // drops when the player comes near
                if (Math.abs(Player2.mainPlayer.x - this.x) < Actor.toFixed(100)) {
                    velY = Actor.toFixed(10);
                    frame = 10;
                    flags |= 16;
                    spareB = 2;
                    BaseScreen.setSoftKeyTarget(-1, 40960);
                    BaseScreen.resetSoftKeys();
                }
                break;
            case 2:
                // Adds 256 fixed units of downward speed each update until the body reaches y 340,
                // where it is clamped.
                velY = velY + 256;
                move();
                if (y >= Actor.toFixed(340)) {
                    y = Actor.toFixed(340);
                    BaseScreen.moveHeld = true;
                    BaseScreen.pressKey(-1, 10);
                    // spareC counts down once per ready tick and the state ends only below zero,
                    // so moveHeld stays set for 21 ready ticks.
                    spareC = 20;
                    spareB = 3;
                }
                break;
            case 3:
                if (spareC < 0) {
                    BaseScreen.moveHeld = false;
                    spareB = 4;
                    break;
                } else {
                    if (GameCanvas.tickReady) {
                        spareC--;
                    }
                    break;
                }
            case 4:
                velX = 0;
                velY = 0;
                // nextRandom & 15 is 0 to 15, so the first wander delay is 15 to 30 ready ticks.
                spareC = (BaseScreen.nextRandom(1) & 15) + 15;
                spareB = 5;
            case 5:
                // updateParts returns false only after the core dies and enterDying has switched
                // to state 6, so the body stops moving.
                if (!updateParts()) {
                    break;
                }
                // When the wander timer runs out, pickDirection sets a new speed and a fresh 15 to
                // 46 tick timer.
                if (spareC < 0) {
                    pickDirection();
                    break;
                }

                if (GameCanvas.tickReady) {
                    spareC--;
                }
                move();
                // turns back at the left and right bounds
                if (x < Actor.toFixed(3690)) {
                    moveDir = 1;
                    velX = Actor.toFixed(3);
                    spareC = (BaseScreen.nextRandom(1) & 31) + 15;
                    break;
                } else if (x >= Actor.toFixed(3970)) {
                    moveDir = -1;
                    velX = -Actor.toFixed(3);
                    spareC = (BaseScreen.nextRandom(1) & 31) + 15;
                    break;
                } else {
                    break;
                }
            case 6:
                int deadCount = 0;
                // A slot counts only when it is empty on a ready tick, so all five must be gone
                // before SaveData.state becomes 2 and sprite 140 spawns at the body.
                for (int i = 0; i < 5; i++) {
                    if (enemies[partIds[i]] == null && GameCanvas.tickReady) {
                        deadCount++;
                    }
                }
                if (deadCount == 5) {
                    SaveData.state = 2;
                    ManagedSprite.spawnSprite(6, 140, Actor.toPixels(x), Actor.toPixels(y), 8, 0, 9437184);
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public final void pickDirection() {
        // picks a random horizontal speed
        int[][] table = {
                { 0, 0, 0, 0, 0, -3, 3, 3 },
                { 0, 0, 0, 0, -3, -3, 3, 3 }
        };

        spareC = (BaseScreen.nextRandom(1) & 31) + 15;
        // Row by SaveData.loop, column by the low three random bits: loop 0 has five zero entries
        // of eight, loop 1 four; e.g. a random 13 gives column 5, speed -3 and moveDir -1 on loop
        // 0.
        velX = Actor.toFixed(table[SaveData.loop][BaseScreen.nextRandom(1) & 7]);
        if (velX == 0) {
            moveDir = 0;
        } else if (velX < 0) {
            moveDir = -1;
        } else if (velX > 0) {
            moveDir = 1;
        }
    }

    public final boolean updateParts() {
        // Target frame rows for segIndex 0 to 6; segIndex wraps modulo seven after each shot or
        // hit reaction.
        int[] hpThresholds = { 0, 2, 3, 4, 9, 12, 15 };
        Actor2 core = enemies[partIds[0]];
        // While the core's stateFlags bit 1 is set, the hit reaction takes over and the core's hp
        // is copied to hp2; zero or less ends the fight.
        if ((core.stateFlags & 1) != 0) {
            subState = 4;
            hp2 = core.hp;
            if (hp2 <= 0) {
                enterDying();
                return false;
            }
        } else if (frame != hpThresholds[segIndex]) {
            subState = 0;
            if (GameCanvas.tickReady) {
                if (frame < hpThresholds[segIndex]) {
                    frame++;
                    if (frame >= hpThresholds[segIndex]) {
                        frame = hpThresholds[segIndex];
                        subState = 1;
                    }
                } else {
                    frame--;
                    if (frame <= hpThresholds[segIndex]) {
                        frame = hpThresholds[segIndex];
                        subState = 1;
                    }
                }
            }
        }

        switch (subState) {
            case 1:
                // A random bit picks a 5 or 15 tick wait, then control falls into case 2.
                waitTimer = (BaseScreen.nextRandom(1) & 1) == 0 ? 5 : 15;
                subState = subState + 1;
            case 2:
                if (waitTimer <= 0) {
                    pose = 1;
                    core.animator.setSequence(pose * 3 + CodeTables.codeTable[frame][5]);
                    fireShot(core);
                    subState = subState + 1;
                    break;
                } else {
                    if (GameCanvas.tickReady) {
                        waitTimer--;
                    }
                    break;
                }
            case 3:
                // Recovery ends on the last frame of the core's firing animation, then segIndex
                // moves to the next target.
                if (core.animator.isLastFrame()) {
                    pose = 0;
                    subState = 0;
                    segIndex = (segIndex + 1) % hpThresholds.length;
                }
                if (GameCanvas.tickReady) {
                    waitTimer--;
                }
                break;
            case 4:
                // hit reaction
                pose = 2;
                // Same sequence formula with pose 2; control falls into case 5, which waits for
                // the last frame.
                core.animator.setSequence(pose * 3 + CodeTables.codeTable[frame][5]);
                subState = subState + 1;
            case 5:
                if (core.animator.isLastFrame()) {
                    pose = 0;
                    subState = 0;
                    segIndex = (segIndex + 1) % hpThresholds.length;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public final void fireShot(Actor2 parent) {
        int[][] shotOffsets = { { 8, 12, 6 }, { 8, 12, 7 }, { -10, 7, 8 } };
        // Column 5 picks one of three offset rows; e.g. value 2 spawns effect 101 10 pixels left
        // of and 7 below the core, with 8 as its last argument.
        int frameIdx = CodeTables.codeTable[frame][5];
        Effects.spawnWithState(101, this, Actor.toPixels(parent.x) + shotOffsets[frameIdx][0],
                Actor.toPixels(parent.y) + shotOffsets[frameIdx][1], 8, 8, shotOffsets[frameIdx][2]);
    }

    public final void enterDying() {
        // delay of each part before it falls
        int[] leftoverOnDeath = { 0, 8, 24, 16, 3 };
        // Returns while hp2 is above zero, so only a dead core starts the sequence.
        if (hp2 > 0) {
            return;
        }
        // State 6 of updateFight then waits for every part to leave.
        this.spareB = 6;
        for (int i = 0; i < partIds.length; i++) {
            Actor sub = enemies[partIds[i]];
            if (sub != null) {
                // Each part gets its slot's delay, e.g. slot 2 waits 24 ready ticks, and spareB 1
                // routes its update to updateDead.
                sub.spareC = leftoverOnDeath[i];
                sub.spareB = 1;
                sub.stateFlags |= 2;
            }
        }
    }

    public final boolean updateDead() {
        switch (spareB) {
            case 1:
                // A part whose unusedU is 0 returns false at once instead of falling.
                if (unusedU == 0) {
                    return false;
                }
                if (spareC <= 0) {
                    // After its delay the part gets a 10 tick rubble phase and a downward velY of
                    // 10 pixels in fixed point.
                    spareC = 10;
                    velY = Actor.toFixed(10);
                    spareB = 2;
                }
                break;
            case 2:
                spawnRubble(127, spareC);
                if (spareC <= 0) {
                    spareB = 3;
                }
                // pressKey fires when spareC is a multiple of four; this still works once spareC
                // is negative in case 3, since -4 & 3 is 0.
                if ((spareC & 3) == 0) {
                    BaseScreen.pressKey(-1, 10);
                }
                break;
            case 3:
                if ((spareC & 3) == 0) {
                    BaseScreen.pressKey(-1, 10);
                }
                move();
                // The part returns false once it is below pixel row 380.
                if (y > Actor.toFixed(380)) {
                    return false;
                }
                break;
            default:
                break;
        }
        // spareC counts down on each ready tick in every state, which drives both the delay and
        // the rubble countdown.
        if (GameCanvas.tickReady) {
            spareC--;
        }
        return true;
    }

}
