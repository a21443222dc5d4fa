/**
 * Drives an enemy through states in spareB. It idles facing the player, rises, then either follows
 * a sin/cos swoop to the ground or moves level. After that it walks, hops when blocked, and
 * finally moves off upward and is removed. unusedU picks the variant, which decides the launch
 * trigger and whether it swoops or moves level. A hit at 0 hp scores 200 and starts the death
 * state, and a standingOn actor of type 1 sends it straight to the exit state.
 */
public class SwoopEnemy extends Actor2 {
    /**
     * chargeLevel is the angle input of the swoop, from 0 to 32. idleTimer counts ticks to the
     * next idle animation, and -1 means one is playing.
     */
    private int chargeLevel, idleTimer;

    public SwoopEnemy(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
    }

    public final void initState() {
        flags &= ~2;
        offsetY = 5;
        // state doubles as the starting upward hop speed for state 6.
        state = 10;
        chargeLevel = 0;
        idleTimer = BaseScreen.nextRandom(1) & 0x1F;
        spareB = 0;
        animator.setSequence(2);
    }

    public final boolean update() {
        // These checks run before the switch, so they override whatever state was active this
        // frame.
        if ((stateFlags & 1) != 0 && hp == 0) {
            SaveData.addScaledScore(200);
            animator.setSequence(6);
            spareB = 7;
        }
        if (standingOn != null && ((Actor) standingOn).type == 1) {
            animator.setSequence(1);
            spareB = 4;
        }
        switch (spareB) {
            case 0:
                if (Player2.mainPlayer.x < x) {
                    rotation = 8;
                } else {
                    rotation = 0;
                }
                if (idleTimer != -1) {
                    if (GameCanvas.tickReady) {
                        idleTimer--;
                    }
                    if (idleTimer == 0) {
                        if (BaseScreen.nextRandom(1) % 100 < 40) {
                            animator.setSequence(3);
                        } else {
                            animator.setSequence(4);
                        }
                        idleTimer = -1;
                    }
                }
                // When the chosen idle animation ends, sequence 2 returns and a new 0 to 31 tick
                // wait starts.
                if (animator.isLastFrame() && idleTimer == -1) {
                    animator.setSequence(2);
                    idleTimer = BaseScreen.nextRandom(1) & 0x1F;
                }
                // Variant 1 waits for the player to be within x 694 to 845 px at y 320 px or less,
                // then moves level. Once the player passes 845 px it behaves as variant 0.
                if (unusedU == 1) {
                    if (Player2.mainPlayer.x >= Actor.toFixed(694) && Player2.mainPlayer.x <= Actor.toFixed(845)) {
                        if (Player2.mainPlayer.y <= Actor.toFixed(320)) {
                            animator.setSequence(5);
                            spareB = 5;
                        }
                    } else if (Player2.mainPlayer.x > Actor.toFixed(845)) {
                        unusedU = 0;
                    }
                }
                // Any variant but 3 launches when the player is more than 35 px further in +x;
                // spareC 2 is the rise time in ticks.
                if (Player2.mainPlayer.x - x > Actor.toFixed(35)) {
                    if (unusedU != 3) {
                        animator.setSequence(1);
                        spareB = 1;
                        spareC = (unusedU != 2) ? 2 : 2;
                    }
                }
                // Variant 4 also launches after 20 ticks of the player being past its x minus 35
                // px, counted in spareC.
                if (unusedU == 4 && x - Actor.toFixed(35) < Player2.mainPlayer.x) {
                    if (GameCanvas.tickReady) {
                        spareC++;
                    }
                    if (spareC >= 20) {
                        animator.setSequence(1);
                        spareB = 1;
                        spareC = 2;
                    }
                }
                break;
            case 1:
                // Rises for spareC ticks, then variants 1 and 2 move level (state 5) and the
                // others swoop (state 2).
                velX = Actor.toFixed(9);
                velY = (Actor.sinFixed(200) * 7);
                if (GameCanvas.tickReady) {
                    spareC--;
                }
                if (spareC <= 0) {
                    spareC = 0;
                    if (unusedU == 2 || unusedU == 1) {
                        animator.setSequence(5);
                        spareB = 5;
                    } else {
                        spareB = 2;
                    }
                }
                move();
                break;
            case 2:
                if (Player2.mainPlayer.x < x) {
                    rotation = 8;
                } else {
                    rotation = 0;
                }
                // chargeLevel grows by 2 per tick up to 32 and feeds cosFixed(40 + chargeLevel)
                // and sinFixed(chargeLevel). For example, after 8 ticks the inputs are 56 and 16.
                velX = Actor.cosFixed(40 + chargeLevel) * 10;
                velY = Actor.sinFixed(chargeLevel) * 12;
                if (GameCanvas.tickReady) {
                    chargeLevel += 2;
                }
                if (chargeLevel >= 32) {
                    chargeLevel = 32;
                }
                move();
                // Below y 350 px, wall sliding and gravity apply. Touching ground (stateFlags bit
                // 8) switches to walking.
                if (y > Actor.toFixed(350)) {
                    slideOnWall();
                    applyGravity(8);
                    applyGravity(8);
                }
                if ((stateFlags & 8) != 0) {
                    spareB = 3;
                    animator.setSequence(0);
                }
                break;
            case 3:
                hitHeight = 10;
                offsetY = 8;
                if (rotation == 8) {
                    velX = -Actor.toFixed(6);
                } else {
                    velX = Actor.toFixed(6);
                }
                if ((stateFlags & 8) != 0) {
                    velY = 0;
                } else {
                    velY = Actor.toFixed(2);
                }
                move();
                slideOnWall();
                applyGravity(8);
                applyGravity(8);
                // An unchanged x after move counts as blocked and starts a hop with state reset to
                // 10. After exactly 60 ticks counted in spareC, it moves off.
                if (prevX == x) {
                    flags &= ~2;
                    animator.setSequence(1);
                    state = 10;
                    spareB = 6;
                }
                if (GameCanvas.tickReady) {
                    spareC++;
                }
                if (spareC == 60) {
                    spareB = 4;
                    animator.setSequence(1);
                }
                break;
            case 4:
                hitHeight = 20;
                if (rotation == 8) {
                    velX = -Actor.toFixed(7);
                } else {
                    velX = Actor.toFixed(7);
                }
                velY = Actor.sinFixed(180) * 7;
                // Removed once y is above the 50 px line.
                if (Actor.toFixed(50) > y) {
                    return false;
                }
                move();
                break;
            case 5:
                hitHeight = 10;
                offsetY = 8;
                velY = 0;
                if (rotation == 8) {
                    velX = -Actor.toFixed(8);
                } else {
                    velX = Actor.toFixed(8);
                }
                if (GameCanvas.tickReady) {
                    spareC++;
                }
                // Level movement ends when spareC reaches 30 ticks or x passes 2300 px.
                if (spareC >= 30 || x > Actor.toFixed(2300)) {
                    spareB = 4;
                    animator.setSequence(1);
                }
                move();
                break;
            case 6:
                hitHeight = 20;
                offsetY = 5;
                animator.setSequence(1);
                if (rotation == 8) {
                    velX = -Actor.toFixed(6);
                } else {
                    velX = Actor.toFixed(6);
                }
                // Upward speed starts at state and drops by 2 per tick, so from 10 it rises for 5
                // ticks and then falls until it lands back in walking.
                velY = -Actor.toFixed(state);
                if (GameCanvas.tickReady) {
                    state -= 2;
                }
                move();
                slideOnWall();
                applyGravity(8);
                applyGravity(8);
                if ((stateFlags & 8) != 0) {
                    flags |= 2;
                    animator.setSequence(0);
                    spareB = 3;
                }
                break;
            case 7:
                // During death it stays still, moves in +y at 2 after frame 10, and is removed on
                // the last frame.
                stateFlags |= 2;
                velX = 0;
                velY = 0;
                if (animator.getFrame() > 10) {
                    velY = Actor.toFixed(2);
                }
                if (animator.isLastFrame()) {
                    return false;
                }
                move();
                break;
            default:
                break;
        }
        return true;
    }
}
