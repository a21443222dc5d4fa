/**
 * Enemy that waits out a countdown, appears near the top-right of the camera view, then hovers and
 * jitters while a timer keeps rolling among attack modes. The modes are a swirl followed by a
 * straight dive or a zigzag descent, a plain drop, or a shot fired below it. spareB is the main
 * state and phase the zigzag sub-state, while counter, waitTimer and spareC are tick countdowns
 * reused across states. Falling out of the bottom of the view calls initState, which parks it and
 * restarts the appearance countdown. update returns false once camera, player or stage limits are
 * passed.
 */
public class Diver extends Actor2 {

    /**
     * Reused countdown: ticks until appearance in state 0, then the two-step pace of the jitter in
     * state 1.
     */
    private int counter;
    /**
     * Ticks left before state 1 rolls for a new attack; set back to 12 after every roll.
     */
    private int waitTimer;
    /**
     * Set to 1 after a shot in state 2, so the next pass through state 0 or 1 restores animation
     * sequence 0.
     */
    private int hitFlag;
    private int phase;
    /**
     * Swirl angle for state 3; starts at 160 and grows by 20 per ready tick until it reaches 360.
     */
    private int angle;
    private int radius;
    /**
     * Pixel heights where the zigzag of state 5 turns; computed once, when the swirl ends.
     */
    private int targetYA;
    private int targetYB;
    private int frame;
    /**
     * Last jitter nudge: 0 left, 1 up, 2 right, 3 a larger step up; the following ready ticks
     * apply the opposite nudge.
     */
    private int direction;

    public Diver(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
        counter = 2;
        waitTimer = 12;
        hitFlag = 0;
        angle = 160;
        radius = 60;
        flags &= 0xFFFFFEFF;
    }

    /**
     * Parks the diver at 0,0 with zero speed, full hp from the stats table and an appearance
     * countdown of 80 ticks on loop 0 or 40 otherwise.
     */
    public final void initState() {
        flags &= 0xFFFFFFFD;
        flags &= 0xFFFFFFEF;
        stateFlags &= 0xFFFFFFFE;
        angle = 160;
        velX = 0;
        velY = 0;
        spareB = 0;
        phase = 0;
        animator.setSequence(0);
        counter = SaveData.loop == 0 ? 80 : 40;
        x = 0;
        y = 0;
        hp = Actor.stats[id][0];
        spareC = 8;
        // Runs on every reset, with a point 20 pixels above the freshly zeroed position.
        spawnItemCarrier(x, y - toFixed(20), 0);
    }

    public final boolean update() {
        // Before stage 4 the diver only acts while cameraX is at most 400; from stage 4 on, only
        // until the player's pixel x passes 2430.
        if (SaveData.stage < 4) {
            if (BaseScreen.viewState.cameraX > 400) return false;
        } else if (toPixels(Player2.mainPlayer.x) > 2430) {
            return false;
        }

        // Defeat: bit 0 of stateFlags, hp at or below zero and a type 3 toucher give 100 scaled
        // points, drop the link and move to state 9; it returns before move(), so the diver does
        // not move this frame.
        if ((stateFlags & 1) != 0 && hp <= 0
                && ((Actor) standingOn).type == 3) {
            BaseScreen.viewState.addScaledScore(100);
            standingOn = null;
            stateFlags &= 0xFFFFFFFE;
            stateFlags |= 2;
            flags &= 0xFFFFFFEF;
            releaseLink();
            spareB = 9;
            velX = 0;
            velY = 0;
            phase = 0;
            return true;
        }

        // States: 0 waiting, 1 hovering, 2 shooting, 3 swirl, 4 straight dive, 5 zigzag, 6 drop, 7
        // and 8 rising back up, 9 defeated.
        switch (spareB) {
            case 0:
                // Counts only on frames where tickReady is set, so the delay is measured in game
                // ticks.
                if (GameCanvas.tickReady) counter--;
                if (counter == 0) {
                    // x is cameraX + 174 minus a multiple of 10; for example a roll of 6 gives 6 %
                    // 4 = 2, so cameraX + 154.
                    x = toFixed(BaseScreen.viewState.cameraX
                            + 174
                            - (BaseScreen.nextRandom(1) % 4) * 10);
                    y = toFixed(BaseScreen.viewState.cameraY
                            - BaseScreen.nextRandom(1) % 10);
                    velY = -toFixed(8);
                    counter = 2;
                    stateFlags &= 0xFFFFFFFD;
                    flags |= 0x10;
                    stateFlags &= 0xFFFFFFFD;
                    if (hitFlag == 1) {
                        hitFlag = 0;
                        animator.setSequence(0);
                    }
                    velX = 0;
                    velY = 0;
                    rotation = 8;
                    phase = 0;
                    // Moves on to hovering in state 1.
                    spareB++;
                }
                break;

            case 1:
                // Every 8 ready ticks the diver rises 8 pixels, so it climbs slowly while
                // hovering.
                if (GameCanvas.tickReady) spareC--;
                if (spareC == 0) {
                    y -= toFixed(8);
                    spareC = 8;
                }

                if (hitFlag == 1) {
                    hitFlag = 0;
                    animator.setSequence(0);
                }

                if (GameCanvas.tickReady) waitTimer--;
                if (waitTimer == 0) {
                    // Rolls 0 and 1 start the swirl, 2 the drop, 3 and 4 the shot but only on loop
                    // 1, and everything else keeps hovering; for example a roll of 4 on loop 0
                    // stays in state 1.
                    int roll = BaseScreen.nextRandom(1) % 20;
                    if (roll == 0 || roll == 1) {
                        spareB = 3;
                    } else if (roll == 2) {
                        spareB = 6;
                    } else if ((roll == 3 || roll == 4)
                            && SaveData.loop == 1) {
                        spareB = 2;
                    } else {
                        spareB = 1;
                    }
                    waitTimer = 12;
                } else {
                    // Between rolls, counter paces the jitter: at zero a random nudge is applied
                    // and counter resets to 2, and on the ready ticks in between the opposite
                    // nudge moves the diver back.
                    counter--;
                    if (counter == 0) {
                        direction = BaseScreen.nextRandom(1) % 4;
                        if (direction == 0) {
                            x -= toFixed(3);
                        } else if (direction == 1) {
                            y -= toFixed(3);
                        } else if (direction == 2) {
                            x += toFixed(3);
                        } else {
                            y -= toFixed(5);
                        }
                        counter = 2;
                    } else if (GameCanvas.tickReady) {
                        if (direction == 0) {
                            x += toFixed(3);
                        } else if (direction == 1) {
                            y += toFixed(3);
                        } else if (direction == 2) {
                            x -= toFixed(3);
                        } else {
                            y += toFixed(5);
                        }
                    }
                }
                break;

            case 2:
                // Runs for a single frame: rises one pixel, shows sequence 1 and spawns effect 107
                // 12 pixels below its centre, then returns to hovering.
                y -= toFixed(1);
                animator.setSequence(1);
                if (SaveData.stage == 4) {
                }
                Effects.spawnWithState(107, this, toPixels(x),
                        toPixels(y) + 12, 4, 10, 4);
                hitFlag = 1;
                spareB = 1;
                break;

            case 3:
                // Each ready tick adds 20 to angle and shifts the position by seven times cosFixed
                // and sinFixed, tracing an arc; from 160 it takes 10 ticks to reach 360.
                if (angle < 360) {
                    if (GameCanvas.tickReady) {
                        angle += 20;
                        x += cosFixed(angle) * 7;
                        y += sinFixed(angle) * 7;
                    }
                } else {
                    spareB++;
                    velY = toFixed(3);
                    angle = 160;
                    // Splits the distance to cameraY + 168 into quarters; for example a diver at
                    // pixel 60 with cameraY 0 gets step 27, so the turns happen at 87 and 114.
                    int step = (BaseScreen.viewState.cameraY
                            + 168 - toPixels(y)) / 4;
                    targetYA = toPixels(y) + step;
                    targetYB = toPixels(y) + step * 2;
                    animator.setSequence(2);

                    // A random bit picks the straight dive (state 4) or the zigzag (state 5); the
                    // zigzag starts heading left at 6 while velY stays at 3.
                    int side = BaseScreen.nextRandom(1) & 1;
                    BaseScreen.pressKey(-1, 3);

                    if (side == 0) {
                        spareB = 4;
                    } else {
                        spareB = 5;
                        velX = -toFixed(6);
                    }
                }
                break;

            case 4:
                animator.setSequence(2);
                animator.setFrame(0);
                // After falling below cameraY + 168 the diver resets, and on stage 2 with cameraY
                // under 450 it is also removed.
                velY = toFixed(5);
                if (y > toFixed(BaseScreen.viewState.cameraY)
                        + toFixed(168)) {
                    initState();
                    if (BaseScreen.viewState.cameraY < 450
                            && SaveData.stage == 2) {
                        return false;
                    }
                }
                break;

            case 5:
                // Zigzag: phase 0 runs left to targetYA, 1 turns, 2 runs right to targetYB, 3
                // turns back, 4 heads for the bottom line, 5 falls off.
                switch (phase) {
                    case 0:
                        // A 10-pixel window rather than equality, so a step that jumps past
                        // targetYA still counts as arrival.
                        if (Math.abs(toPixels(y) - targetYA)
                                < 10) {
                            phase++;
                            animator.setSequence(3);
                        } else {
                            velX = -toFixed(6);
                            animator.setSequence(2);
                            animator.setFrame(1);
                        }
                        break;

                    case 1:
                        // During the turn velX follows the animation frame: backing off before
                        // frame 2, stopped on frame 2, pushing right after it with rotation 0.
                        // Frame 2 breaks before the last-frame check; the last frame starts the
                        // rightward run at 6.
                        frame = animator.getFrame();
                        if (frame == 2) {
                            velX = 0;
                            break;
                        } else if (frame > 1) {
                            rotation = 0;
                            velX = toFixed(3);
                        } else {
                            velX = -toFixed(3);
                        }

                        if (animator.isLastFrame()) {
                            phase++;
                            animator.setSequence(2);
                            velX = toFixed(6);
                            animator.setFrame(1);
                        }
                        break;

                    case 2:
                        if (Math.abs(toPixels(y) - targetYB)
                                < 10) {
                            phase++;
                            animator.setSequence(3);
                        } else {
                            velX = toFixed(6);
                            animator.setFrame(1);
                        }
                        break;

                    case 3:
                        // Mirror of phase 1: rotation goes back to 8 and the last frame starts a
                        // leftward run at 6.
                        frame = animator.getFrame();
                        if (frame == 2) {
                            velX = 0;
                            break;
                        } else if (frame > 1) {
                            rotation = 8;
                            velX = toFixed(3);
                        } else {
                            velX = -toFixed(3);
                        }

                        if (animator.isLastFrame()) {
                            phase++;
                            animator.setSequence(2);
                            velX = -toFixed(6);
                            animator.setFrame(1);
                        }
                        break;

                    case 4:
                        animator.setFrame(1);
                        // Near cameraY + 168 a random bit either lets the diver fall away (phase
                        // 5) or stops its descent and switches to state 7 with sequence 4.
                        if (Math.abs(toPixels(y)
                                - (BaseScreen.viewState.cameraY + 168)) < 10) {
                            int side = BaseScreen.nextRandom(1) & 1;
                            if (side == 0) {
                                phase = 5;
                            } else if (side == 1) {
                                spareB = 7;
                                animator.setSequence(4);
                                velY = 0;
                            }
                        }
                        break;

                    case 5:
                        animator.setSequence(2);
                        animator.setFrame(1);
                        // The exit line is cameraY + 178, 10 pixels lower than the one the
                        // straight dive uses.
                        if (y > toFixed(BaseScreen.viewState.cameraY)
                                + toFixed(178)) {
                            if (SaveData.stage == 2
                                    && BaseScreen.viewState.cameraY < 450) {
                                return false;
                            }
                            spareB = 0;
                            animator.setSequence(0);
                            initState();
                        }
                        break;
                }
                break;

            case 6:
                animator.setSequence(0);
                // Plain drop at 5 with the idle sequence, leaving through the same lower exit line
                // as zigzag phase 5.
                velY = toFixed(5);
                if (y > toFixed(BaseScreen.viewState.cameraY)
                        + toFixed(178)) {
                    if (SaveData.stage != 2
                            || BaseScreen.viewState.cameraY >= 450) {
                        spareB = 0;
                        animator.setSequence(0);
                        initState();
                    } else {
                        return false;
                    }
                }
                break;

            case 7:
                // The rise is timed by the animation: frames 1 and 2 hold still, frames 3 and 4
                // climb at 3 with rotation 255, and frame 5 climbs at 7 and hands over to state 8.
                // Other frames keep the previous speeds.
                switch (animator.getFrame()) {
                    case 1:
                    case 2:
                        velY = 0;
                        break;
                    case 3:
                    case 4:
                        velY = -toFixed(3);
                        rotation = 255;
                        break;
                    case 5:
                        velY = -toFixed(7);
                        velX = 0;
                        spareB = 8;
                        break;
                }
                break;

            case 8:
                animator.setSequence(4);
                animator.setFrame(5);
                velY = -toFixed(7);
                // Keeps climbing until within 30 pixels of cameraY, then returns to hovering with
                // the swirl angle, zigzag phase and speeds reset.
                if (y <= toFixed(BaseScreen.viewState.cameraY + 30)) {
                    spareB = 1;
                    angle = 160;
                    animator.setSequence(0);
                    velX = 0;
                    velY = 0;
                    rotation = 8;
                    phase = 0;
                }
                break;

            case 9:
                // Reached only from the defeat branch: the diver resets, and it is removed while
                // cameraY is under 450.
                initState();
                if (BaseScreen.viewState.cameraY < 450) {
                    return false;
                }
                break;
        }

        // Applies velX and velY to the position.
        move();
        return true;
    }
}
