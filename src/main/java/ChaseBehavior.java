/**
 * Runs one ground enemy as a state machine held in spareB, with spareC as the counter for the
 * current state; update advances it one frame and then calls move(). attackRanges gives, per
 * variant, four numbers: the left and right x limits in pixels, then the top and bottom of a y
 * band. The player's y must fall strictly between the third and fourth numbers. The row comes from
 * the stage, and the variant comes from unusedU. update returns false only when the death
 * animation has reached its last frame.
 */
public class ChaseBehavior extends Actor2 {

    /**
     * Upward speed while jumping (states 5 and 11); it drops each tick, and at zero or below the
     * actor starts falling.
     */
    private int jumpSpeed;
    /**
     * Row 0 holds two variants and row 1 holds five. For example, row 0 variant 1 walks between x
     * 3157 and 3478 and reacts to a player whose y is between 70 and 120.
     */
    public static final int attackRanges[][] = {
	{
	    2860, 3422, 240, 150, 3157, 3478, 120, 70
	}, {
	    370, 500, 980, 940, 390, 570, 920, 880, 420, 580, 
	    860, 820, 450, 620, 800, 760, 670, 840, 850, 810
	}
    };

    public ChaseBehavior(int x, int y, SpriteFrame[] frames) {
	super(x, y, frames);
    }

    public final void initState() {
	spareB = 0;
	state = 12;
	spareC = 0;
	// On the first loop or in mission 1, variants 1, 3 and 4 start in state 8. They are removed
	// once their animation reaches its last frame.
	if ((SaveData.loop == 0 || SaveData.mission == 1) && (unusedU == 1 || unusedU == 3 || unusedU == 4)) {
	    flags &= 0xffffffef;
	    spareB = 8;
	}
	// Doubles hp for each loop, so on loop 2 an hp of 3 becomes 12.
	hp <<= SaveData.loop;
	animator.setSequence(1);
    }

    public final boolean update() {
	// A hit from a type-3 actor either kills this one (with score) or, outside the jump states 5
	// and 11, starts the hit reaction in state 9.
	if ((stateFlags & 1) != 0 && ((Actor) standingOn).type == 3) {
	    if (hp == 0) {
		SaveData.addScaledScore(500);
		animator.setSequence(8);
		spareB = 8;
	    } else if (spareB != 5 && spareB != 11) {
		animator.setSequence(7);
		spareB = 9;
	    }
	}
	int i = 0;
	// Row 0 of attackRanges serves stages 0 to 3, and row 1 serves all later stages.
	if (SaveData.stage < 4) {
	    i = 0;
	} else {
	    i = 1;
	}
	switch (spareB) {
	case 0: // '\0'
	    // Stays dormant until the camera is within 250 pixels to the right and the view is no
	    // lower than 40 pixels below the actor.
	    if (Actor.toFixed(BaseScreen.viewState.cameraX + 250) > x && Actor.toFixed(BaseScreen.viewState.cameraY) < y + Actor.toFixed(40)) {
		animator.setSequence(0);
		spareB = 2;
	    }
	    break;

	// Pause state. spareC counts frames here, not ticks. In stages other than 0 and 4 the actor
	// never leaves this state.
	case 1: // '\001'
	    if (SaveData.stage == 0) {
		velX = 0;
	    }
	    if (++spareC >= 5) {
		if (SaveData.stage == 0) {
		    if (Math.abs(x - Player2.mainPlayer.x) < Actor.toFixed(25) && Player2.mainPlayer.y > y && (layer != Player2.mainPlayer.layer || (Player2.mainPlayer.flags2 & 2) != 0 || unusedU == 0 && x > Actor.toFixed(3040) && x < Actor.toFixed(3130))) {
			spareC = 0;
			animator.setSequence(3);
			spareB = 7;
			break;
		    }
		    if ((BaseScreen.nextRandom(1) & 1) == 0) {
			rotation = 8;
		    } else {
			rotation = 0;
		    }
		    spareC = 0;
		    animator.setSequence(0);
		    spareB = 2;
		    break;
		}
		if (SaveData.stage == 4) {
		    // Stage 4 indexes attackRanges with unusedU minus one, so variant 0 is excluded by the
		    // unusedU != 0 test.
		    if (unusedU != 0 && Math.abs(x - Player2.mainPlayer.x) < Actor.toFixed(25) && Player2.mainPlayer.y <= Actor.toFixed(attackRanges[i][(unusedU - 1 << 2) + 2]) && Player2.mainPlayer.y + Actor.toFixed(10) >= Actor.toFixed(attackRanges[i][(unusedU - 1 << 2) + 3])) {
			spareC = 0;
			animator.setSequence(3);
			spareB = 7;
			break;
		    }
		    if ((BaseScreen.nextRandom(1) & 1) == 0) {
			rotation = 8;
		    } else {
			rotation = 0;
		    }
		    animator.setSequence(0);
		    spareC = 0;
		    spareB = 2;
		}
	    }
	    break;

	// Walks 2 pixels per tick. Crossing a limit turns the actor and sends it to state 10, and
	// after 20 ticks it stops in state 1.
	case 2: // '\002'
	    if (GameCanvas.tickReady) {
		spareC++;
		if (rotation == 8) {
		    velX = -Actor.toFixed(2);
		} else {
		    velX = Actor.toFixed(2);
		}
		if (x < Actor.toFixed(attackRanges[i][(unusedU << 2) + 0])) {
		    rotation = 0;
		    spareB = 10;
		} else if (x > Actor.toFixed(attackRanges[i][(unusedU << 2) + 1])) {
		    rotation = 8;
		    spareB = 10;
		}
		if (spareC == 20) {
		    animator.setSequence(BaseScreen.nextRandom(1) % 2 + 1);
		    spareC = 0;
		    velX = 0;
		    spareB = 1;
		}
		// From tick 8 on, a player inside the y band draws a reaction. Because of operator
		// precedence, stage 0 always qualifies, while stage 4 also needs a distance of 60 to 220
		// pixels.
		if (spareC >= 8 && Player2.mainPlayer.y < Actor.toFixed(attackRanges[i][(unusedU << 2) + 2]) && Player2.mainPlayer.y > Actor.toFixed(attackRanges[i][(unusedU << 2) + 3])) {
		    if (Math.abs(Player2.mainPlayer.x - x) < Actor.toFixed(220) && Math.abs(Player2.mainPlayer.x - x) > Actor.toFixed(60) && SaveData.stage == 4 || SaveData.stage == 0) {
			spareC = 0;
			if (Player2.mainPlayer.x < x) {
			    rotation = 8;
			} else {
			    rotation = 0;
			}
			if (SaveData.stage == 0) {
			    if (Math.abs(Player2.mainPlayer.x - x) < Actor.toFixed(220) && Math.abs(Player2.mainPlayer.x - x) > Actor.toFixed(20)) {
				// 60% chance of a jump, but only at least 60 pixels inside both limits and on the
				// player's layer. Otherwise it dashes (state 6) for 5 to 11 ticks.
				if (BaseScreen.nextRandom(1) % 100 < 60 && x > Actor.toFixed(attackRanges[i][(unusedU << 2) + 0] + 60) && x < Actor.toFixed(attackRanges[i][(unusedU << 2) + 1] - 60) && Player2.mainPlayer.layer == layer) {
				    animator.setSequence(5);
				    flags &= 0xfffffffd;
				    stateFlags &= 0xfffffff7;
				    jumpSpeed = 26;
				    spareB = 5;
				    break;
				}
				spareC = 5 + BaseScreen.nextRandom(1) % 7;
				spareB = 6;
			    }
			    break;
			}
			if (SaveData.stage == 4) {
			    if (BaseScreen.nextRandom(1) % 100 >= 0 && x > Actor.toFixed(attackRanges[i][(unusedU << 2) + 0] + 60) && x < Actor.toFixed(attackRanges[i][(unusedU << 2) + 1] - 60) && Player2.mainPlayer.layer == layer) {
				// In stage 4 the field state serves as the jump speed, starting at 24.
				state = 24;
				animator.setSequence(5);
				flags &= 0xfffffffd;
				stateFlags &= 0xfffffff7;
				spareB = 5;
				break;
			    }
			    spareC = 5 + BaseScreen.nextRandom(1) % 7;
			    spareB = 6;
			}
			break;
		    }
		    // A player in the band but outside the stage 4 distance rule still makes the actor
		    // face them and dash.
		    if (Player2.mainPlayer.x < x) {
			rotation = 8;
		    } else {
			rotation = 0;
		    }
		    spareC = 5 + BaseScreen.nextRandom(1) % 7;
		    spareB = 6;
		}
	    }
	    break;

	case 3: // '\003'
	    // Recoil runs opposite to the facing, at 4 pixels, for 5 ticks, and then the actor walks
	    // again.
	    if (rotation == 8) {
		velX = Actor.toFixed(4);
	    } else {
		velX = -Actor.toFixed(4);
	    }
	    if (GameCanvas.tickReady && ++spareC >= 5) {
		spareB = 2;
	    }
	    break;

	case 5: // '\005'
	    // Stage 0 jump speed goes 26, 18, 10, 2, −6, and stage 4 goes 24, 18, 12, 6, 0. Either way
	    // the rise ends after four ticks.
	    if (SaveData.stage == 0) {
		if (GameCanvas.tickReady) {
		    if (rotation == 8) {
			velX = -Actor.toFixed(8);
		    } else {
			velX = Actor.toFixed(8);
		    }
		    velY = -Actor.toFixed(jumpSpeed);
		    jumpSpeed -= 8;
		}
	    } else if (SaveData.stage == 4 && GameCanvas.tickReady) {
		if (rotation == 8) {
		    velX = -Actor.toFixed(6);
		} else {
		    velX = Actor.toFixed(6);
		}
		velY = -Actor.toFixed(state);
		state -= 6;
		jumpSpeed = state;
	    }
	    if (jumpSpeed <= 0) {
		animator.setSequence(6);
		// Once falling, the actor probes 32 pixels below its position. Stage-flag bit 8 then leads
		// to the small hop in state 11, which starts at speed 3.
		if (touchesHazard(Actor.toPixels(x), Actor.toPixels(y) + 32)) {
		    flags |= 2;
		    slideOnWall();
		    applyGravity(8);
		    applyGravity(8);
		    if ((stateFlags & 8) != 0) {
			stateFlags &= 0xfffffff7;
			flags &= 0xfffffffd;
			velX = 0;
			jumpSpeed = 3;
			spareB = 11;
		    }
		}
	    }
	    break;

	case 6: // '\006'
	    // Dashes 8 pixels per tick. When the countdown ends it picks state 2 or 3 at random.
	    if (rotation == 8) {
		velX = -Actor.toFixed(8);
	    } else {
		velX = Actor.toFixed(8);
	    }
	    if (GameCanvas.tickReady && --spareC <= 0) {
		spareB = (BaseScreen.nextRandom(1) & 1) + 2;
		spareC = 0;
	    }
	    // This runs after the countdown, so leaving the limits overrides that choice: the actor
	    // reverses and enters state 10.
	    if (x < Actor.toFixed(attackRanges[i][(unusedU << 2) + 0]) || x > Actor.toFixed(attackRanges[i][(unusedU << 2) + 1])) {
		if (rotation == 8) {
		    rotation = 0;
		} else {
		    rotation = 8;
		}
		velX = 0;
		spareC = 0;
		spareB = 10;
	    }
	    break;

	case 7: // '\007'
	    if (GameCanvas.tickReady) {
		spareC++;
		// Spawns one effect on each of ticks 6 to 10, five in all. In stage 4 it spawns type 109
		// centred, and otherwise type 99 offset by facing.
		if (spareC >= 6 && spareC <= 10) {
		    int dx = rotation != 0 ? -1 : 2;
		    int type = 99;
		    if (SaveData.stage == 4) {
			dx = 0;
			type = 109;
		    }
		    Effects.spawn(type, this, Actor.toPixels(x) + dx, Actor.toPixels(y) + 10, 8, 0);
		}
		if (animator.isLastFrame()) {
		    if ((BaseScreen.nextRandom(1) & 1) == 0) {
			rotation = 8;
		    } else {
			rotation = 0;
		    }
		    spareC = 0;
		    animator.setSequence(0);
		    spareB = 2;
		}
	    }
	    break;

	case 8: // '\b'
	    if (animator.isLastFrame()) {
		return false;
	    }
	    break;

	case 9: // '\t'
	    velX = 0;
	    if (animator.isLastFrame()) {
		animator.setSequence(0);
		spareB = 2;
	    }
	    break;

	// Walks back inward for 10 ticks without checking limits, so the actor can return inside them
	// before state 2 checks again.
	case 10: // '\n'
	    if (rotation == 8) {
		velX = -Actor.toFixed(2);
	    } else {
		velX = Actor.toFixed(2);
	    }
	    if (GameCanvas.tickReady && ++spareC >= 10) {
		spareC = 0;
		spareB = 2;
	    }
	    break;

	case 11: // '\013'
	    if (GameCanvas.tickReady) {
		if (rotation == 8) {
		    velX = -Actor.toFixed(2);
		} else {
		    velX = Actor.toFixed(2);
		}
		velY = -Actor.toFixed(jumpSpeed);
		// Starting at 3 and dropping by 4, the speed leaves one tick of upward motion.
		jumpSpeed -= 4;
	    }
	    if (jumpSpeed <= 0) {
		flags |= 2;
		if ((stateFlags & 8) != 0) {
		    animator.setSequence(0);
		    spareB = 2;
		}
	    }
	    break;
	}
	move();
	return true;
    }

}
