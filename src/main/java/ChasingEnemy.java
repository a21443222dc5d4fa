/**
 * Runs an enemy as a state machine. spareB holds the current state, stepIndex the step inside it,
 * and spareC a countdown that drops once per update while GameCanvas.tickReady is set. Each update
 * first checks for a hit, faces the player and lowers the timer, then runs the current state,
 * which sets velocities and picks the next state, often at random through GameScreen.nextRandom.
 * findContact reports nearby player shots so states can rise or dodge, and fireVolley spreads
 * three bullets. update returns false when the enemy dies, leaves the stage-1 end zone off screen,
 * or runs out of return attempts on stage 4.
 */
public class ChasingEnemy extends Actor2 {
    /**
     * Sub-step within the current spareB state, reset to 0 whenever a multi-step state is entered.
     */
    private int stepIndex;
    private int savedState;
    /**
     * 1 when the current state should be pulled back if it leaves the screen; states 0, 6, 7, 8,
     * 9, 11 and 12 clear it.
     */
    private int moving;
    private int savedAnimFrame;
    /**
     * Distances kept from the camera edges, read from columns 1 and 2 of this actor's stats row.
     */
    private int marginX;
    private int marginY;
    /**
     * Goal of the current move: in state 3 targetX is an offset from the player, elsewhere an
     * absolute position.
     */
    private int targetX;
    private int targetY;
    /**
     * Per-tick changes added to velX and velY during the swoop legs of state 8.
     */
    private int accelStep;
    private int accelDecay;
    private int actorId;
    /**
     * Off-screen updates allowed in states 11 and 12 on stage 4 of loop 0 before removal; refilled
     * to 10 each time the enemy is sent back.
     */
    private int attemptsLeft;
    /**
     * Dodge speeds used in order, one entry per tick, in state 13.
     */
    private int[] jumpOffsets = new int[]{24, 16, 8};
    private int offsetIndex = 0;
    private int contactResult;
    /**
     * Set when the player first comes in range in state 0; only the stage 1 off-screen check reads
     * it.
     */
    private boolean engaged = false;

    public ChasingEnemy(int type, int variant, SpriteFrame[] frames) {
        super(type, variant, frames);
        // Kept to index Actor.stats and to select the extra move call at the end of update.
        this.actorId = type;
    }

    /**
     * Sets flag bit 16, clears bits 2 and 256 (-259 is the complement of 258), starts animation 0
     * and allows ten return attempts. On stage 4 it also sets stat7 to 3 and, on loop 1 for
     * variant 1, spawns a second actor of the same id at a fixed point.
     */
    public final void initState() {
        this.flags |= 16;
        this.flags &= -259;
        this.animator.setSequence(0);
        this.marginX = Actor.stats[this.actorId][1];
        this.marginY = Actor.stats[this.actorId][2];
        this.attemptsLeft = 10;
        if (SaveData.stage == 4) {
            this.stat7 = 3;
            if (SaveData.loop == 1 && this.unusedU == 1) {
                Actor2.spawnActor(2, this.actorId, 448, 1091, 8, 0);
            }
        }
    }

    public final boolean update() {
        // On stage 1 of loop 0, once engaged, being off screen parks the enemy in state 14, which
        // has no case in the switch below; coming back on screen from 14 restarts state 0.
        if (SaveData.loop == 0 && SaveData.stage == 1 && this.engaged) {
            if (!this.isOnScreen()) {
                this.spareB = 14;
            } else if (this.spareB == 14) {
                this.spareB = 0;
            }
        }

        // Bit 1 of stateFlags together with a type-3 actor in standingOn counts as a hit: with no
        // hp left it adds score and returns false, otherwise it enters the stun state 10.
        if ((this.stateFlags & 1) != 0 && ((Actor) this.standingOn).type == 3) {
            if (this.hp <= 0) {
                SaveData.addScaledScore(500);
                return false;
            }

            // Only the first hit of a stun stores the interrupted state and frame; further hits
            // while already in state 10 just restart the three-tick timer.
            if (this.spareB != 10) {
                this.stepIndex = 0;
                this.savedState = this.spareB;
                this.savedAnimFrame = this.animator.getFrameValue();
            }

            this.spareB = 10;
            this.animator.setSequence(8);
            // On stage 4 a hit also stops all motion.
            if (SaveData.stage == 4) {
                this.velY = 0;
                this.velX = 0;
            }

            this.spareC = 3;
        }

        // rotation 8 means the player is to the left, 0 means right or level; states use it as the
        // facing and as the side to move toward or away from.
        if (Player2.mainPlayer.x < this.x) {
            this.rotation = 8;
        } else {
            this.rotation = 0;
        }

        // spareC only drops on updates where tickReady is set, so every countdown below counts
        // those ticks.
        if (this.spareC > 0 && GameCanvas.tickReady) {
            --this.spareC;
        }

        // Stage 1 moves the enemy here; past x 4312 pixels it stops horizontally and is removed
        // once it is off screen.
        if (SaveData.stage == 1) {
            if (this.x > Actor.toFixed(4312)) {
                this.velX = 0;
                if (!this.isOnScreen()) {
                    return false;
                }
            }

            this.move();
        }

        // By default the state is pulled back if it goes off screen; states that manage their own
        // position clear this.
        this.moving = 1;
        switch (this.spareB) {
            // Waiting state, which does nothing off screen. Once the player is within 72 pixels
            // horizontally, the enemy is launched away from the player with a negative velY and
            // goes to state 7.
            case 0:
                this.moving = 0;
                if (!this.isOnScreen()) {
                    break;
                }

                if (Math.abs(this.x - Player2.mainPlayer.x) <= Actor.toFixed(72)) {
                    this.spareB = 7;
                    this.engaged = true;
                    this.animator.setSequence(4);
                    if (this.rotation == 8) {
                        this.launch(Actor.toFixed(4), -Actor.toFixed(16));
                    } else {
                        this.launch(-Actor.toFixed(4), -Actor.toFixed(16));
                    }

                    this.flags |= 2;
                }

                // A close horizontal shot, or player flags2 bit 8 in the listed mode and stage
                // combinations, makes it rise through state 6 instead.
                if (this.findContact() == 1 || (Player2.mainPlayer.flags2 & 8) != 0 && (Player2.mode == 0 && SaveData.stage == 4 || Player2.mode == 3 || Player2.mode == 5)) {
                    this.velY = -Actor.toFixed(20);
                    this.stepIndex = 0;
                    this.spareB = 6;
                    this.animator.setSequence(4);
                }

                // Returning here skips the actorId 57 move and the off-screen redirect at the end
                // of update.
                return true;
            // Idle until the timer ends, then walk in state 2.
            case 1:
                if (this.spareC != 0) {
                    break;
                }

                this.stepIndex = 0;
                this.spareB = 2;
                this.animator.setSequence(2);
                break;
            // Ground walk; without stateFlags bit 8 it rises instead.
            case 2:
                if ((this.stateFlags & 8) == 0) {
                    this.stepIndex = 0;
                    this.spareB = 6;
                    this.animator.setSequence(4);
                    break;
                }

                if (this.findContact() == 1) {
                    this.velY = -Actor.toFixed(20);
                    this.stepIndex = 0;
                    this.spareB = 6;
                    this.animator.setSequence(4);
                    break;
                }

                switch (this.stepIndex) {
                    case 0:
                        // Step 0 picks a direction for a 10-tick walk. Within marginX of the left
                        // edge of the 204-pixel span from cameraX it walks right, within marginX
                        // of the right edge it walks left, otherwise it walks away from the
                        // player.
                        if (Actor.toPixels(this.x) < BaseScreen.viewState.cameraX + this.marginX) {
                            this.velX = Actor.toFixed(4);
                        } else if (Actor.toPixels(this.x) > BaseScreen.viewState.cameraX + 204 - this.marginX) {
                            this.velX = -Actor.toFixed(4);
                        } else if (this.rotation == 8) {
                            this.velX = Actor.toFixed(4);
                        } else {
                            this.velX = -Actor.toFixed(4);
                        }

                        this.spareC = 10;
                        this.flags |= 2;
                        ++this.stepIndex;
                        break;
                    // After the walk it stops and picks one of four states at random: idle for 20
                    // ticks, dash, attack or rise.
                    case 1:
                        if (this.spareC != 0) {
                            break;
                        }

                        this.velY = 0;
                        this.velX = 0;
                        this.stepIndex = 0;
                        switch (GameScreen.nextRandom(1) % 4) {
                            case 0:
                                this.spareC = 20;
                                this.spareB = 1;
                                this.animator.setSequence(1);
                                break;
                            case 1:
                                this.spareB = 3;
                                this.animator.setSequence(3);
                                break;
                            case 2:
                                this.spareB = 9;
                                break;
                            case 3:
                                this.spareB = 6;
                                this.animator.setSequence(4);
                        }
                    default:
                        break;
                }
                break;
            // Ground dash through the player to the mirrored side.
            case 3:
                if ((this.stateFlags & 8) == 0) {
                    this.stepIndex = 0;
                    this.spareB = 6;
                    this.animator.setSequence(4);
                    break;
                }

                switch (this.stepIndex) {
                    case 0:
                        // targetX is the enemy-to-player offset with its sign flipped, so the goal
                        // is that far past the player's current position. Example in pixel terms:
                        // an enemy at 100 and a player at 60 give -40, so a leftward dash at 16
                        // ends once x < 60 - 40 = 20.
                        this.targetX = -(this.x - Player2.mainPlayer.x);
                        this.targetY = Player2.mainPlayer.y;
                        if (this.rotation == 8) {
                            this.velX = -Actor.toFixed(16);
                        } else {
                            this.velX = Actor.toFixed(16);
                        }

                        this.velY = 0;
                        ++this.stepIndex;
                        break;
                    case 1:
                        if (this.velX < 0) {
                            if (this.x < Player2.mainPlayer.x + this.targetX) {
                                ++this.stepIndex;
                            }
                        } else if (this.x > Player2.mainPlayer.x + this.targetX) {
                            ++this.stepIndex;
                        }

                        // On stage 4 the dash ends in a rise when x is the same as on the previous
                        // frame.
                        if (SaveData.stage == 4 && this.x == this.prevX) {
                            this.stepIndex = 0;
                            this.spareB = 6;
                            this.animator.setSequence(4);
                            break;
                        }

                        if (this.stepIndex == 1) {
                            break;
                        }

                        // Once past the goal, the velocity reverses at an eighth of its size, so
                        // -16 becomes +2, for a 10-tick slide back.
                        this.velX = -this.velX / 8;
                        this.velY = 0;
                        this.spareC = 10;
                        break;
                    // After the slide it either idles for 20 ticks or dashes again, chosen at
                    // random.
                    case 2:
                        if (this.spareC != 0) {
                            break;
                        }

                        this.velY = 0;
                        this.velX = 0;
                        switch (GameScreen.nextRandom(1) % 2) {
                            case 0:
                                this.spareC = 20;
                                this.spareB = 1;
                                this.animator.setSequence(1);
                                break;
                            case 1:
                                this.stepIndex = 0;
                                this.spareB = 3;
                                this.animator.setSequence(3);
                        }
                    default:
                        break;
                }

                break;
            // Hover: velocity is zeroed on each update and shots are checked. A horizontal shot
            // sets an upward velY, and a vertical one starts the dodge in state 13.
            case 4:
                this.velY = 0;
                this.velX = 0;
                this.contactResult = this.findContact();
                if (this.contactResult == 1) {
                    this.velY = -Actor.toFixed(20);
                    break;
                }

                if (this.contactResult == 2) {
                    this.spareB = 13;
                    this.spareC = 0;
                    break;
                }

                if (this.spareC != 0) {
                    break;
                }

                // When the timer ends it picks at random: drop downward (state 7), swoop (8),
                // attack (9) or glide past the player (5).
                switch (GameScreen.nextRandom(1) % 4) {
                    case 0:
                        this.launch(0, Actor.toFixed(8));
                        this.flags |= 2;
                        this.spareB = 7;
                        this.animator.setSequence(4);
                        break;
                    case 1:
                        this.stepIndex = 0;
                        this.spareB = 8;
                        this.animator.setSequence(5);
                        break;
                    case 2:
                        this.stepIndex = 0;
                        this.spareB = 9;
                        break;
                    case 3:
                        this.stepIndex = 0;
                        this.spareB = 5;
                        this.animator.setSequence(5);
                }
                break;
            // Glide past the player, with the same shot reactions as state 4.
            case 5:
                this.contactResult = this.findContact();
                if (this.contactResult == 1) {
                    this.velY = -Actor.toFixed(20);
                    break;
                }

                if (this.findContact() == 2) {
                    this.spareB = 13;
                    this.spareC = 0;
                    break;
                }

                switch (this.stepIndex) {
                    case 0:
                        // Here targetX is absolute: the enemy's x mirrored across the player's.
                        // Example: enemy 100, player 60 gives 20; rotation 8 sends it left at 4
                        // until x < 20, then it hovers for 20 ticks in state 4.
                        this.targetX = Player2.mainPlayer.x - (this.x - Player2.mainPlayer.x);
                        this.targetY = Player2.mainPlayer.y;
                        if (this.rotation == 8) {
                            this.velX = -Actor.toFixed(4);
                        } else {
                            this.velX = Actor.toFixed(4);
                        }

                        this.velY = 0;
                        ++this.stepIndex;
                        break;
                    case 1:
                        if (this.velX < 0) {
                            if (this.x < this.targetX) {
                                ++this.stepIndex;
                            }
                        } else if (this.x > this.targetX) {
                            ++this.stepIndex;
                        }

                        if (this.stepIndex != 1) {
                            this.spareC = 20;
                            this.stepIndex = 0;
                            this.spareB = 4;
                            this.animator.setSequence(5);
                        }
                    default:
                        break;
                }

                break;
            // Rise: the goal is 20 to 90 pixels above the player in steps of 10 (random value
            // 0..7, so 3 gives 50). It moves up at 16 and clears stateFlags bit 8 and flags bit 2.
            case 6:
                this.moving = 0;
                switch (this.stepIndex) {
                    case 0:
                        this.targetX = this.x;
                        this.targetY = Player2.mainPlayer.y - Actor.toFixed(20 + 10 * (GameScreen.nextRandom(1) % 8));
                        this.velX = 0;
                        this.velY = -Actor.toFixed(16);
                        this.stateFlags &= -9;
                        this.flags &= -3;
                        ++this.stepIndex;
                        break;
                    case 1:
                        // It keeps rising while y is below the goal, then snaps exactly to the
                        // goal and hovers for 20 ticks in state 4.
                        if (this.y > this.targetY) {
                            break;
                        }

                        this.y = this.targetY;
                        this.velY = 0;
                        this.velX = 0;
                        this.spareC = 20;
                        this.stepIndex = 0;
                        this.spareB = 4;
                        this.animator.setSequence(5);
                    default:
                        break;
                }

                break;
            // Falling after a launch: more than 24 pixels below the player sends it back up.
            // Otherwise it waits for stateFlags bit 8, then slides away from the player at 2 for
            // 10 ticks in the walk state.
            case 7:
                this.moving = 0;
                if (this.y > Player2.mainPlayer.y + Actor.toFixed(24)) {
                    this.stepIndex = 0;
                    this.spareB = 6;
                    this.animator.setSequence(4);
                    break;
                }

                if ((this.stateFlags & 8) == 0) {
                    break;
                }

                if (this.rotation == 8) {
                    this.velX = Actor.toFixed(2);
                } else {
                    this.velX = -Actor.toFixed(2);
                }

                this.velY = 0;
                this.spareC = 10;
                this.stepIndex = 0;
                this.spareB = 2;
                this.animator.setSequence(2);
                break;
            // Swoop in two legs of 5 and 10 ticks, each with a precomputed per-tick velocity
            // change.
            case 8:
                this.moving = 0;
                switch (this.stepIndex) {
                    case 0:
                        this.spareC = 5;
                        // velX covers the horizontal gap to the player in exactly 5 ticks.
                        this.velX = (Player2.mainPlayer.x - this.x) / this.spareC;
                        this.accelStep = 0;
                        // The vertical goal is 24 pixels above the player.
                        int deltaY = Player2.mainPlayer.y - Actor.toFixed(24) - this.y;
                        int targetTime = 1000;
                        int startTime = 0;
                        int step = 1000;
                        int total = 0;

                        // sum of a speed that changes by a fixed amount each tick
                        for(int i = 0; i < this.spareC; ++i) {
                            total += step;
                            step += -(targetTime - startTime) / this.spareC;
                        }

                        // The weights 1000, 800, 600, 400 and 200 sum to 3000, so velY = deltaY /
                        // 3 and accelDecay removes a fifth of it per tick. Speeds of 5, 4, 3, 2
                        // and 1 fifths of deltaY/3 add up to deltaY.
                        this.velY = deltaY * targetTime / total;
                        this.accelDecay = -this.velY / this.spareC;
                        ++this.stepIndex;
                        break;
                    case 1:
                        this.velX += this.accelStep;
                        this.velY += this.accelDecay;
                        if (this.spareC > 0) {
                            break;
                        }

                        // Second leg: 30, 60 or 90 pixels further in the current horizontal
                        // direction over 10 ticks, while rising 60, 80 or 100 pixels.
                        this.spareC = 10;
                        this.targetX = Actor.toFixed(30 + 30 * (GameScreen.nextRandom(1) % 3));
                        if (this.velX < 0) {
                            this.targetX = this.x - this.targetX;
                        } else {
                            this.targetX = this.x + this.targetX;
                        }

                        this.velX = (this.targetX - this.x) / this.spareC;
                        this.accelStep = 0;
                        this.targetY = this.y - Actor.toFixed(60 + 20 * (GameScreen.nextRandom(1) % 3));
                        // deltaX holds the vertical distance here, which is negative because the
                        // goal is above.
                        int deltaX = this.targetY - this.y;
                        startTime = 0;
                        targetTime = 1000;
                        step = 0;
                        int totalTime = 0;

                        // The weights 0, 100, ..., 900 sum to 4500, so accelDecay = deltaX / 45
                        // and velY grows from 0 by that amount each tick; 0 + 1 + ... + 9 steps of
                        // it make deltaX.
                        for(int i = 0; i < this.spareC; ++i) {
                            totalTime += step;
                            step += -(startTime - targetTime) / this.spareC;
                        }

                        this.velY = 0;
                        this.accelDecay = deltaX * targetTime / totalTime / this.spareC;
                        ++this.stepIndex;
                        break;
                    case 2:
                        this.velX += this.accelStep;
                        this.velY += this.accelDecay;
                        if (this.spareC > 0) {
                            break;
                        }

                        // Then it stops, waits 20 ticks, and either swoops again or hovers.
                        this.velY = 0;
                        this.velX = 0;
                        this.spareC = 20;
                        this.stepIndex = 0;
                        if (GameScreen.nextRandom(1) % 2 == 0) {
                            this.spareB = 8;
                        } else {
                            this.spareB = 4;
                            this.animator.setSequence(5);
                        }
                }
                break;
            // Attack: at random it either spawns effect 102 (110 on stage 4) or fires a volley, in
            // both cases after BaseScreen.pressKey(-1, 6); the animation depends on stateFlags bit
            // 8.
            case 9:
                this.moving = 0;
                switch (this.stepIndex) {
                    case 0:
                        if (GameScreen.nextRandom(1) % 2 == 0) {
                            BaseScreen.pressKey(-1, 6);
                            int spr = 102;
                            if (SaveData.stage == 4) {
                                spr = 110;
                            }

                            Effects.spawnWithState(spr, this, Actor.toPixels(this.x), Actor.toPixels(this.y), this.rotation, 10, 16);
                        } else {
                            BaseScreen.pressKey(-1, 6);
                            this.fireVolley();
                        }

                        if ((this.stateFlags & 8) != 0) {
                            this.animator.setSequence(6);
                        } else {
                            this.animator.setSequence(7);
                        }

                        ++this.stepIndex;
                        break;
                    // When the attack animation ends, it idles on the ground (bit 8 set) or
                    // hovers, for 10 ticks.
                    case 1:
                        if (!this.animator.isLastFrame()) {
                            break;
                        }

                        this.spareC = 10;
                        this.stepIndex = 0;
                        if ((this.stateFlags & 8) != 0) {
                            this.spareB = 1;
                            this.animator.setSequence(1);
                        } else {
                            this.spareB = 4;
                            this.animator.setSequence(5);
                        }
                    default:
                        break;
                }
                break;
            // Hit stun: after the 3 ticks set on the hit, it resumes as ground idle or hover.
            case 10:
                if (this.spareC > 0) {
                    break;
                }

                if ((this.stateFlags & 8) != 0) {
                    this.spareB = 1;
                    this.stepIndex = 0;
                    this.animator.setSequence(1);
                } else {
                    this.spareB = 4;
                    this.stepIndex = 0;
                    this.animator.setSequence(5);
                }
                break;
            // Return on the ground: it walks at 8 toward the point 102 pixels right of cameraX.
            // targetX is x clamped into the margin band, so arrival means being within 8 of the
            // band.
            case 11:
                this.moving = 0;
                if ((this.stateFlags & 8) == 0) {
                    this.stepIndex = 0;
                    this.spareB = 6;
                    this.animator.setSequence(4);
                    break;
                }

                if (Actor.toPixels(this.x) < BaseScreen.viewState.cameraX + 102) {
                    this.velX = Actor.toFixed(8);
                } else {
                    this.velX = -Actor.toFixed(8);
                }

                this.targetX = this.x;
                if (BaseScreen.viewState.cameraX + this.marginX > Actor.toPixels(this.x)) {
                    this.targetX = Actor.toFixed(BaseScreen.viewState.cameraX + this.marginX);
                }

                if (BaseScreen.viewState.cameraX + 204 - this.marginX < Actor.toPixels(this.x)) {
                    this.targetX = Actor.toFixed(BaseScreen.viewState.cameraX + 204 - this.marginX);
                }

                // On stage 4 of loop 0, each off-screen update uses one attempt, and the tenth
                // removes the enemy.
                if (SaveData.loop == 0 && !this.isOnScreen() && SaveData.stage == 4) {
                    --this.attemptsLeft;
                    if (this.attemptsLeft == 0) {
                        return false;
                    }
                }

                if (Math.abs(this.targetX - this.x) < Actor.toFixed(8)) {
                    this.velY = 0;
                    this.velX = 0;
                    this.spareC = 10;
                    this.stepIndex = 0;
                    this.spareB = 1;
                    this.animator.setSequence(1);
                }
                break;
            // Return in the air: the target is clamped into the band and the enemy moves a quarter
            // of the remaining gap per update. Example: a gap of 100 moves 25, then a gap of 75
            // moves 18 by integer division.
            case 12:
                this.moving = 0;
                this.targetX = this.x;
                this.targetY = this.y;
                if (BaseScreen.viewState.cameraX + this.marginX > Actor.toPixels(this.x)) {
                    this.targetX = Actor.toFixed(BaseScreen.viewState.cameraX + this.marginX);
                }

                if (BaseScreen.viewState.cameraX + 204 - this.marginX < Actor.toPixels(this.x)) {
                    this.targetX = Actor.toFixed(BaseScreen.viewState.cameraX + 204 - this.marginX);
                }

                // Above the view the target is marginY below cameraY; below cameraY + 168 it is
                // marginY above that line.
                if (BaseScreen.viewState.cameraY > Actor.toPixels(this.y)) {
                    this.targetY = Actor.toFixed(BaseScreen.viewState.cameraY + this.marginY);
                }

                if (BaseScreen.viewState.cameraY + 168 < Actor.toPixels(this.y)) {
                    this.targetY = Actor.toFixed(BaseScreen.viewState.cameraY + 168 - this.marginY);
                }

                this.x += (this.targetX - this.x) * 25 / 100;
                this.y += (this.targetY - this.y) * 25 / 100;
                if (SaveData.loop == 0 && !this.isOnScreen() && SaveData.stage == 4) {
                    --this.attemptsLeft;
                    if (this.attemptsLeft == 0) {
                        return false;
                    }
                }

                // Within 8 of the target on both axes, it hovers for 10 ticks.
                if (Math.abs(this.targetX - this.x) < Actor.toFixed(8) && Math.abs(this.targetY - this.y) < Actor.toFixed(8)) {
                    this.spareC = 10;
                    this.stepIndex = 0;
                    this.spareB = 4;
                    this.animator.setSequence(5);
                }
                break;
            // Dodge: speeds of 24, 16 and then 8 away from the player, advancing one entry per
            // tick. After the last entry it returns to hover with the index reset.
            case 13:
                if (this.rotation == 8) {
                    this.velX = Actor.toFixed(this.jumpOffsets[this.offsetIndex]);
                } else {
                    this.velX = -Actor.toFixed(this.jumpOffsets[this.offsetIndex]);
                }

                this.velY = 0;
                if (GameCanvas.tickReady) {
                    ++this.offsetIndex;
                }

                if (this.jumpOffsets.length == this.offsetIndex) {
                    this.stepIndex = 0;
                    this.spareB = 4;
                    this.offsetIndex = 0;
                }
        }

        // Actor 57 moves again here, after the state has set its velocity.
        if (this.actorId == 57) {
            this.move();
        }

        // Off-screen states still marked moving stop and are sent back: to state 11 if stateFlags
        // bit 8 is set, else to 12. On stage 4 the attempt count is refilled.
        if (this.moving != 0 && !this.isOnScreen()) {
            this.velY = 0;
            this.velX = 0;
            if (SaveData.stage == 4) {
                this.attemptsLeft = 10;
            }

            if ((this.stateFlags & 8) != 0) {
                this.spareB = 11;
                this.animator.setSequence(2);
            } else {
                this.spareB = 12;
                this.animator.setSequence(5);
            }
        }

        return true;
    }

    /**
     * Looks at the shot from Effects.findOwnedByPlayer. A horizontally moving shot within 72 by 40
     * pixels returns 1. Only a shot with no horizontal speed can return 2, when it moves
     * vertically within 30 by 60 pixels. No shot, or this enemy off screen, returns 0.
     */
    private int findContact() {
        Actor shot = Effects.findOwnedByPlayer();
        if (shot == null) {
            return 0;
        } else if (!this.isOnScreen()) {
            return 0;
        } else {
            if (shot.velX != 0) {
                if (Math.abs(this.x - shot.x) <= Actor.toFixed(72) && Math.abs(this.y - shot.y) <= Actor.toFixed(40)) {
                    return 1;
                }
            } else if (shot.velY != 0 && Math.abs(this.y - shot.y) <= Actor.toFixed(60) && Math.abs(this.x - shot.x) <= Actor.toFixed(30)) {
                return 2;
            }

            return 0;
        }
    }

    /**
     * Fires three bullets in a fan: a centre direction in 0..15 plus neighbours two steps to
     * either side, wrapped mod 16.
     */
    private void fireVolley() {
        int[] anims = new int[3];
        int dx = this.x - Player2.mainPlayer.x;
        int dir;
        // Nearly level (under 20 pixels apart) shoots sideways, 8 toward a player on the left and
        // 0 toward one on the right. Nearly stacked (under 40 pixels horizontally) uses 4;
        // otherwise it uses 6 or 2 depending on the side.
        if (Math.abs(this.y - Player2.mainPlayer.y) < Actor.toFixed(20)) {
            if (dx > 0) {
                dir = 8;
            } else {
                dir = 0;
            }
        } else if (Math.abs(dx) < Actor.toFixed(40)) {
            dir = 4;
        } else if (dx > 0) {
            dir = 6;
        } else {
            dir = 2;
        }

        // Example: centre 0 gives 0, 14 and 2; centre 8 gives 8, 6 and 10.
        anims[0] = dir;
        anims[1] = anims[0] - 2;
        if (anims[1] < 0) {
            anims[1] += 16;
        }

        anims[2] = (anims[0] + 2) % 16;
        int offX = 0;
        // Bullets start 27 pixels further right when the player is on the right.
        if (dx < 0) {
            offX = Actor.toFixed(27);
        }

        // Bullet actor type is 31, or 58 on stage 4.
        int bulletType = 31;
        if (SaveData.stage == 4) {
            bulletType = 58;
        }

        for(int i = 0; i < 3; ++i) {
            Actor2.spawnActor(2, bulletType, Actor.toPixels(this.x + offX), Actor.toPixels(this.y), this.rotation, anims[i]);
        }

    }
}
