/**
 * ChaserEnemy: a carrier that spawns a chasing ship with attached parts.
 */
public class ChaserEnemy extends Actor2 {

    /** Number of chasing ships currently alive */
    public static int liveCount = 0;

	/**
	 * Instantiates a new chaserEnemy.
	 */
	public ChaserEnemy(int id_, int kind_, SpriteFrame[] frames_) {
        // Passes id, kind and frames unchanged to Actor2; the real setup for carriers happens
        // later in initState.
        super(id_, kind_, frames_);
	}

    /**
     * Only carriers (id 32 or 59) do any work here: each spawns one chasing ship, counts it in
     * liveCount, spawns 15 parts before stage index 4 or 7 from then on, links every part to the
     * ship, and finally links itself to the ship.
     */
    public final void initState() {
        if ((id != 32) && (id != 59)) {
            return;
        }

        flags &= ~0x10;
        stateFlags |= 2;

        // The ship's kind is 33 on stage index 2 and 60 otherwise; it starts at the carrier's
        // pixel position with the carrier's rotation and unusedU, and the slot index returned by
        // spawnActor picks the instance out of Actor2.enemies.
        ChaserEnemy carrier = (ChaserEnemy) Actor2.enemies[
            Actor2.spawnActor(2,
                             ((SaveData.stage == 2) ? 33 : 60),
                             Actor.toPixels(x), Actor.toPixels(y),
                             rotation, unusedU)];
        // Each carrier adds one ship to liveCount; updateChase lowers it when a ship finishes
        // exploding.
        liveCount++;

        int numSlots = (SaveData.stage < 4) ? 15 : 7;
        segments = new int[numSlots];

        if (numSlots == 15) {
            // The rotation argument packs two values that attachToParent splits: the low nibble is
            // an orbit angle index and the high nibble a firing slot, so 176 (0xB0) gives index 0
            // and slot 11, and 16 (0x10) gives index 0 and slot 1. The last argument, 28 or 18,
            // becomes the part's unusedU and sets its orbit radius and speed cap.
            segments[0] = Actor2.spawnActor(2, 34, Actor.toPixels(x) +10, Actor.toPixels(y) +14, 176, 28);
            segments[1] = Actor2.spawnActor(2, 34, Actor.toPixels(x) +26, Actor.toPixels(y) -16, 193, 28);
            segments[2] = Actor2.spawnActor(2, 34, Actor.toPixels(x) +26, Actor.toPixels(y) +14, 210, 28);
            segments[3] = Actor2.spawnActor(2, 34, Actor.toPixels(x) +32, Actor.toPixels(y) + 0, 227, 28);
            segments[4] = Actor2.spawnActor(2, 34, Actor.toPixels(x) + 0, Actor.toPixels(y) -16, 244, 28);
            segments[5] = Actor2.spawnActor(2, 34, Actor.toPixels(x) -10, Actor.toPixels(y) -18, 101, 28);
            segments[6] = Actor2.spawnActor(2, 34, Actor.toPixels(x) +10, Actor.toPixels(y) -18, 118, 28);
            segments[7] = Actor2.spawnActor(2, 34, Actor.toPixels(x) -18, Actor.toPixels(y) + 2, 135, 28);
            segments[8] = Actor2.spawnActor(2, 34, Actor.toPixels(x) +18, Actor.toPixels(y) + 2, 152, 28);
            segments[9] = Actor2.spawnActor(2, 34, Actor.toPixels(x) + 0, Actor.toPixels(y) +16, 169, 28);
            segments[10] = Actor2.spawnActor(2, 34, Actor.toPixels(x) +20, Actor.toPixels(y) -10, 16, 18);
            segments[11] = Actor2.spawnActor(2, 34, Actor.toPixels(x) +20, Actor.toPixels(y) +10, 34, 18);
            segments[12] = Actor2.spawnActor(2, 34, Actor.toPixels(x) -20, Actor.toPixels(y) -10, 52, 18);
            segments[13] = Actor2.spawnActor(2, 34, Actor.toPixels(x) -20, Actor.toPixels(y) +10, 70, 18);
            segments[14] = Actor2.spawnActor(2, 34, Actor.toPixels(x) + 4, Actor.toPixels(y) -18, 88, 18);
        } else if (numSlots == 7) {
            // Same packing here: 96 (0x60) gives angle index 0 and slot 6. All seven parts use
            // unusedU 20, so they orbit on an 18 by 22 ellipse.
            segments[0] = Actor2.spawnActor(2, 61, Actor.toPixels(x) + 8, Actor.toPixels(y) -16, 96, 20);
            segments[1] = Actor2.spawnActor(2, 61, Actor.toPixels(x) - 8, Actor.toPixels(y) -16, 113, 20);
            segments[2] = Actor2.spawnActor(2, 61, Actor.toPixels(x) +16, Actor.toPixels(y) - 8, 66, 20);
            segments[3] = Actor2.spawnActor(2, 61, Actor.toPixels(x) -16, Actor.toPixels(y) - 8, 83, 20);
            segments[4] = Actor2.spawnActor(2, 61, Actor.toPixels(x) +12, Actor.toPixels(y) + 6, 36, 20);
            segments[5] = Actor2.spawnActor(2, 61, Actor.toPixels(x) -12, Actor.toPixels(y) + 6, 53, 20);
            segments[6] = Actor2.spawnActor(2, 61, Actor.toPixels(x) + 0, Actor.toPixels(y) +10, 22, 20);
        }

        // Link each part to the spawned ship and attach it
        ChaserEnemy enm;
        // The carrier keeps these part slot indices in its own segments; update polls them to
        // decide when the carrier itself is removed.
        for (int i=0; i < segments.length; i++) {
            enm = (ChaserEnemy)Actor2.enemies[segments[i]];

            // attachToParent measures the part's offset from its linkedFrom actor, so the link to
            // the ship must be made before it runs.
            carrier.linkTo(enm);
            // Each later part gets a lower depth value than the one before, counting down from the
            // carrier's depth.
            enm.depth = depth - i;
            enm.attachToParent();
        }

        // resetPosition gives the ship its own segments array with its movement state, separate
        // from the carrier's list of part slots.
        carrier.resetPosition();

        linkTo(carrier);
    }

    /**
     * Returns whether the actor stays alive this frame; the behaviour is chosen by id, so
     * carriers, ships and parts share this one class.
     */
    public final boolean update() {
        switch (id) {
            // Carriers
            case 32:
            case 59:
                // A slot whose entry in Actor2.enemies is null counts as gone; the carrier
                // survives while at least one of its parts remains.
                for (int i = 0; i < segments.length; i++) {
                    if (Actor2.enemies[segments[i]] != null) {
                        return true;
                    }
                }
                // All parts are gone
                return false;

            // Chasing ships
            case 33:
            case 60:
                return updateChase();

			// Parts of the chasing ships
            case 34:
            case 61:
                return followParent();
        }
        // Other ids stay alive
        return true;
    }


    // Private high level methods

    /**
     * Prepares the chasing ship: stores its start position,
     * doubles its health in the second loop of stage index 2 and resets its state.
     */
    private final void resetPosition() {
        flags &= ~2;
        flags &= ~0x100;

        // The ship's segments hold its home position in fixed units ([0], [1]), its current orbit
        // angle ([2]) and the step added to that angle ([3]), which starts at 24 and is negated
        // after each dash.
        segments = new int[4];
        segments[0] = x;
        segments[1] = y;
        segments[2] = 0;
        segments[3] = 24;
        if (SaveData.stage == 2) {
            // hp is shifted left by the loop count: loop 0 keeps it, loop 1 doubles it, loop 2
            // quadruples it.
            hp = hp << SaveData.loop;
        }

        animator.setSequence(0);
        // spareB is the behaviour state (0 idle through 7 leaving) and spareC a tick counter;
        // parts read the ship's spareB through linkedFrom.
        spareB = 0;
    }

    /**
     * Runs one frame of the ship: reacts to a hit, may force the leaving state on stage index 4,
     * advances the state machine in spareB, then moves; returns false once the explosion ends or
     * the ship leaves the view.
     */
    private final boolean updateChase() {
        // A hit needs stateFlags bit 1, non-negative hp and a standingOn actor of type 3; with hp
        // above zero an idle ship wakes exactly as if the player had come in range, and hp of zero
        // sends it into state 6.
        if (((stateFlags & 1) != 0)
            && (hp >= 0) && (((Actor) standingOn).type == 3))
        {
            if (hp > 0) {
                animator.setFrame(0);
                if (spareB == 0) {
                    animator.setSequence(1);
                    spareB = 1;
                    spareC = 0;
                    if (SaveData.stage < 4) {
                        BaseScreen.setSoftKeyTarget(-1, 40960);
                        BaseScreen.resetSoftKeys();
                    }
                }
            } else {
                // Out of health: start exploding
                BaseScreen.pressKey(-1, 5);

                animator.setSequence(3);
                stateFlags |= 2;
                spareB = 6;
                spareC = 0;
            }
        }

        // On stage index 4, once the player's zone passes 4, state 7 is forced every frame,
        // overriding any other state including an explosion.
        if (Player2.mainPlayer.findZone(SaveData.stage) > 4
            && SaveData.stage == 4)
        {
            // Leave the screen
            spareB = 7;
        }

        // Quick n' dirty state machine
        switch (spareB) {
            case 0:
                // Bob up and down until the player comes within range
                if (GameCanvas.tickReady) velY = Actor.cosFixed(spareC += 16) << 1;
                // On stage index 4 the trigger box grows with the loop: loop 0 keeps 80 by 80
                // pixels, while loop 1 gives 160 horizontally and 120 vertically.
                int dx_1 = 0;
                if (SaveData.stage == 4) dx_1 = 1;
                if (Math.abs(Player2.mainPlayer.x - x) < Actor.toFixed(80 + (dx_1 * SaveData.loop * 80))
                    &&  Math.abs(Player2.mainPlayer.y - y) < Actor.toFixed(80 + (dx_1 * SaveData.loop * 40)))
                {
                    animator.setSequence(1);
                    spareB = 1;
                    spareC = 0;
                    if (SaveData.stage < 4) {
                        BaseScreen.setSoftKeyTarget(-1, 40960);
                        BaseScreen.resetSoftKeys();
                    }
                }
                break;
            case 1:
            case 2:
                if (Player2.mainPlayer.x < x) {
                    rotation = 8;
                } else {
                    rotation = 0;
                }
                // Circle mode applies only while the ship has nonzero unusedU and more than two
                // ships are alive.
                if (unusedU != 0 && liveCount > 2) {
                    // Circle around the start position
                    segments[2] = Actor.angleBetween(x,y, segments[0], segments[1]);
                    // Adding the step to the current angle moves the aim point ahead along the
                    // circle; velocity is the full distance to that point, capped below, so the
                    // ship keeps chasing a moving point.
                    segments[2] += segments[3];
                    velX = segments[0] + (Actor.cosFixed(segments[2]) * 48) - x;
                    velY = segments[1] + (Actor.sinFixed(segments[2]) * 48) - y;
                } else {
                    // Fly around the player on an elliptical path
                    segments[2] = Actor.angleBetween(x,y, Player2.mainPlayer.x, Player2.mainPlayer.y);
                    segments[2] += segments[3];
                    velX = Player2.mainPlayer.x + (Actor.cosFixed(segments[2]) * 96) - x;
                    // Horizontal radius 96 and vertical 64 make the path around the player wider
                    // than it is tall.
                    velY = Player2.mainPlayer.y + (Actor.sinFixed(segments[2]) * 64) - y;
                }
                // Cap movement speed to 6
                if (velX < -Actor.toFixed(6)) velX = -Actor.toFixed(6);
                else if (velX > Actor.toFixed(6)) velX = Actor.toFixed(6);

                // Each axis is capped on its own, so diagonal speed can exceed toFixed(6).
                if (velY < -Actor.toFixed(6)) velY = -Actor.toFixed(6);
                else if (velY > Actor.toFixed(6)) velY = Actor.toFixed(6);

                int MAX_CHARGE = 64;
                if (SaveData.stage == 4) {
                    // Loop 0 gives an XOR of 1 and a charge time of 128 ticks; loop 1 gives 0 and
                    // keeps 64.
                    MAX_CHARGE = 64 << (SaveData.loop ^ 1);
                }

                if (GameCanvas.tickReady) spareC++;
                // When the count passes the limit, circle mode only clears stateFlags bit 2;
                // otherwise state 1 moves to state 2, where the parts orbit, and state 2 stops the
                // ship in state 3.
                if (spareC > MAX_CHARGE) {
                    spareC = 0;
                    if (unusedU != 0 && liveCount > 2) {
                        stateFlags &= ~2;
                    } else if (spareB == 1) {
                        BaseScreen.pressKey(-1, 10);
                        animator.setSequence(2);
                        spareB = 2;
                        stateFlags |= 2;
                    } else {
                        // Stop and hover
                        velX = 0;
                        velY = 0;
                        spareB = 3;
                        stateFlags &= ~2;
                    }
                }
                break;
            case 3:
                if (GameCanvas.tickReady) spareC++;
                // The ship hovers for three ticks (spareC 0 to 2) before choosing a dash.
                if (spareC > 2) {
                    spareC = 0;
                    // The angle's lowest bit picks a horizontal or a vertical dash
                    if ((Actor.angleBetween(x,y, Player2.mainPlayer.x,Player2.mainPlayer.y) & 1) == 0) {
                        if (Player2.mainPlayer.x < x) {
                            velX = -Actor.toFixed(6);
                        } else {
                            velX = Actor.toFixed(6);
                        }
                        BaseScreen.pressKey(-1, 10);
                        animator.setSequence(1);
                        spareB = 4;
                    } else {
                        if (Player2.mainPlayer.y < y) {
                            velY = -Actor.toFixed(6);
                        } else {
                            velY = Actor.toFixed(6);
                        }
                        BaseScreen.pressKey(-1, 10);
                        animator.setSequence(1);
                        spareB = 5;
                    }
                }
                break;
            case 4:
            case 5:
                if (Player2.mainPlayer.x < x) {
                    rotation = 8;
                } else {
                    rotation =  0;
                }
                // State 5 is the vertical dash, with velX wobbling by the phase in segments[2];
                // state 4 mirrors this with velY.
                if (spareB == 5) {
                    if (GameCanvas.tickReady) velX = Actor.cosFixed(segments[2] +=32) * 12;
                    // End the dash near the edge of the view
                    if (velY < 0 && Actor.toPixels(y) - 32 < BaseScreen.viewState.cameraY) {
                        // Setting spareC to 24 makes the tick increment below push it past 24, so
                        // the dash ends on that tick.
                        spareC = 24;
                    }
                    // The dash ends 32 pixels short of the bottom edge of a view 168 pixels tall;
                    // the horizontal checks use a width of 204.
                    if (velY > 0 && Actor.toPixels(y) + 32 > BaseScreen.viewState.cameraY + 168) {
                        spareC = 24;
                    }
                } else {
                    if (GameCanvas.tickReady) velY = Actor.sinFixed(segments[2] +=32) * 12;
                    if (velX < 0 && Actor.toPixels(x) - 32 < BaseScreen.viewState.cameraX) {
                        spareC = 24;
                    }
                    if (velX > 0 && Actor.toPixels(x) + 32 > BaseScreen.viewState.cameraX + 204) {
                        spareC = 24;
                    }
                }

                if (GameCanvas.tickReady) spareC++;
                if (spareC > 24) {
                    // Negating the angle step reverses the orbit direction for the next round of
                    // state 1.
                    segments[3] = -segments[3];
                    spareB = 1;
                    spareC = 0;
               }
               break;
            case 6:
                velX = 0;
                velY = 0;
                // The ship holds still until the explosion sequence set on reaching zero hp plays
                // its last frame.
                if (animator.isLastFrame()) {
                    if (SaveData.stage < 4) {
                        // Before stage index 4, a ship's death sets SaveData.state to 2 and spawns
                        // a sprite; later stages award 500 scaled points instead.
                        SaveData.state = 2;
                        ManagedSprite.spawnSprite(6, 140,
                                Actor.toPixels(x), Actor.toPixels(y),
                                8, 0, 9437184);
                    } else {
                        SaveData.addScaledScore(500);
                    }
                    // Removing the ship lowers liveCount, which gates circle mode in states 1 and
                    // 2.
                    liveCount--;
                    return false;
                }
                break;
            case 7:
                if (Player2.mainPlayer.x < x) {
                    rotation = 8;
                } else {
                    rotation = 0;
                }

                int cx = Actor.toPixels(x) - BaseScreen.viewState.cameraX;
                int cy = Actor.toPixels(y) - BaseScreen.viewState.cameraY;
                velX = -Actor.toFixed(6);
                // 84 is half the 168-pixel view height, so while moving left the ship also heads
                // for the nearer vertical edge.
                if (cy < 84) {
                    velY = -Actor.toFixed(6);
                } else {
                    velY = Actor.toFixed(6);
                }
                // The ship is removed once it is 80 pixels beyond any edge of the 204 by 168 view:
                // 204 + 80 = 284 and 168 + 80 = 248.
                if (cx < -80 || cx > 284
                    || cy < -80 || cy > 248)
                {
                    // Remove once off screen
                    return false;
                }
                break;
        }

        // move applies velX and velY; branches that return early skip it.
        move();
        return true;
    }

    /**
     * Attaches a part to the ship it was linked from,
     * storing its offset, orbit angle and firing slot.
     */
    private final void attachToParent() {
        flags |= 0x40;
        flags &= ~2;
        flags &= ~0x100;
        segments = new int[4];
        // The offset to the ship is stored in fixed units at attach time, and followParent steers
        // back to it.
        segments[0] = x - linkedFrom.x;
        segments[1] = y - linkedFrom.y;
        if (SaveData.stage == 2) {
            // The angle index times 26 or 37 spreads the parts around the orbit; for example,
            // index 9 on stage index 2 starts at 234.
            segments[2] = (rotation & 0xF) * 26;
        } else {
            segments[2] = (rotation & 0xF) * 37;
        }
        // The high nibble becomes a firing slot from 0 to 15 that is matched against spareC; for
        // 0xB0 this is 11.
        segments[3] = (rotation & 0xF0) >> 4;

        spareC = 0;
        // rotation now holds the spin value that followParent cycles, no longer the packed spawn
        // value.
        rotation = 8;
        animator.setSequence(0);
    }

    /**
     * A part ChaserEnemy. Once .attachToParent() has been called,
     * this method is also responsible for firing shots
     */
    private final boolean followParent() {
        // Adding 4 and masking to four bits cycles rotation through 8, 12, 0, 4, one step per
        // tick.
        if (GameCanvas.tickReady) rotation = (rotation + 4) & 0xF;
        // Parts keep no state of their own; they act on the ship's spareB, read through
        // linkedFrom.
        switch (linkedFrom.spareB) {
            case 7:
                // In state 7 a part vanishes once it is off screen; until then it falls through to
                // homing.
                if (!isOnScreen()) {
                    return false;
                }
            // Fall through next states of parent
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
                // Move back to the stored offset from the parent
                stateFlags |= 2;
                velX = linkedFrom.x + segments[0] - x;
                velY = linkedFrom.y + segments[1] - y;
                // Parts with unusedU 18 take the full distance to their offset as velocity with no
                // cap; the others are limited to toFixed(6) per axis.
                if (unusedU != 18) {
                    // Max movement speed
                    if (velX < -Actor.toFixed(6)) velX = -Actor.toFixed(6);
                    else if (velX > Actor.toFixed(6)) velX = Actor.toFixed(6);

                    if (velY < -Actor.toFixed(6)) velY = -Actor.toFixed(6);
                    else if (velY > Actor.toFixed(6)) velY = Actor.toFixed(6);
                }
                break;
            case 2:
                stateFlags &= ~2;
                // Orbit around the parent
                velX = linkedFrom.x + (Actor.cosFixed(segments[2]) * (unusedU -2)) - x;
                velY = linkedFrom.y + (Actor.sinFixed(segments[2]) * (unusedU +2)) - y;
                if (GameCanvas.tickReady) {
                    if (SaveData.stage == 2) {
                        // On stage index 2 the 18 ring turns backwards by 17 per tick and the
                        // others forwards by 9; on other stages the 18 ring's angle stays fixed
                        // and the others advance by 12.
                        if (unusedU == 18) {
                            segments[2] -= 17;
                        } else {
                            segments[2] += 9;
                        }
                    } else {
                        if (unusedU == 18) {
                            segments[2] -= 0;
                        } else {
                            segments[2] += 12;
                        }
                    }
                }
                break;
            case 6:
                // Explode.
                if (GameCanvas.tickReady) {
                    // The firing slot doubles as an explosion delay counted down by 2 per tick, so
                    // the parts burst in slot order: slot 11 waits 6 ticks (9, 7, 5, 3, 1, -1),
                    // while slot 1 goes on the first tick.
                    if ((segments[3] -= 2) <= 0) {
                        stateFlags |= 2;
                        animator.setSequence(1);
                        // The part is removed after its explosion sequence reaches the last frame;
                        // until then it returns true without moving or firing.
                        return !animator.isLastFrame();
                    }
                }
                return true;
        }

        move();

        if (GameCanvas.tickReady) {
            // spareC wraps from 0 to 15, so each part fires once every 16 ticks on the tick given
            // by its slot, which staggers the shots around the ring.
            spareC = (spareC + 1) & 0x0F;
        }
        // Fire when the counter reaches this part's slot
        if (spareC == segments[3]) {
            // Stage index 2 spawns shot sprite 132 and other stages 136; all other arguments are
            // identical.
            if (SaveData.stage == 2) {
                ManagedSprite.spawnSprite(9, 132,
                        Actor.toPixels(x), Actor.toPixels(y),
                        8, 0, 2097152);
            } else {
                ManagedSprite.spawnSprite(9, 136,
                        Actor.toPixels(x), Actor.toPixels(y),
                        8, 0, 2097152);
            }
        }
        return true;
    }
}
