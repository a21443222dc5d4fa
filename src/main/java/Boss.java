/*
 * Runs a multi-part boss fight whose behaviour is chosen by id: 49 is the controller, 50 the five
 * hover parts, 51 the segments of two linked chains, 52 the divers and 53 a slider drawn nine
 * times across. initState does one-time setup by id, and update runs a per-id state machine with
 * spareB as the state and spareC as a countdown that moves only when GameCanvas.tickReady is set.
 * Ids 50, 51 and 52 stay idle until the player's stateFlags bit 0x200 is set and no cutscene runs.
 * The static defeatMask ties them together: hover parts set its bits, and bit 5 ends the chains
 * and divers and lets the controller finish.
 */
import javax.microedition.lcdui.Graphics;

public class Boss extends Actor2 {
	public Boss(int X, int Y, SpriteFrame[] frames) {
		super(X, Y, frames);
	}

	/**
	 * Index of the curve table the chain head follows.
	 */
	public int	pathIndex	= 0;
	/**
	 * 0 runs the path from its first point to its last, 1 in reverse.
	 */
	public int	pathDirection;
	// bits 0-4: hover parts destroyed, bit 5: all of them destroyed
	public static int	defeatMask;

	public final void initState() {
		flags &= 0xFFFFFEFF;
		switch (id) {
		case 49:
			setupArena();
			break;
		case 50:
			setSpawnPoint();
			break;
		case 51:
			initVariant();
			break;
		case 52:
			initDiveAttack();
			break;
		case 53:
			initSlide();
			break;
		}
	}

	/**
	 * Routines return false only once their actor is defeated or its sequence is over; unlisted
	 * ids always return true.
	 */
	public final boolean update() {
		switch (id) {
		case 49:
			return runIntro();
		case 50:
			return runHover();
		case 51:
			return updateAttack();
		case 52:
			return runDiveAttack();
		case 53:
			return runSlide();
		default:
			return true;
		}
	}

	public final void setupArena() {
		stateFlags &= 0xFFFFFFDF;
		flags &= 0xFFFFFFFD;
		stateFlags |= 0x0002;
		spareB = 0;
		// Only the controller with unusedU 0 builds the fight; other id 49 instances just run
		// runIntro.
		if (unusedU == 0) {
			// The chains are spawned while depth is 0x800000; divers and hover parts get their
			// depth set through the returned slot.
			depth = 0x800000;
			int[] iArray = new int[]{0, 1, 1, 1, 1, 1, 1, 1, 2};
			resetChain();
			spawnChain(51, 9, iArray);
			resetChain();
			spawnChain(51, 9, iArray);
			depth = 0x100000;
			for (int j = 0; j < 3; j++)
				enemies[spawnActor(2, 52, Actor.toPixels(x), Actor.toPixels(y), 8, 0)].depth = 0x500000;
			// defeatMask is static, so it is cleared before the parts exist to drop bits left from
			// an earlier fight.
			defeatMask = 0;
			// Each part gets a distinct last argument 0..4; setSpawnPoint and runHover both index
			// by a 0..4 unusedU.
			for (int j = 0; j < 5; j++)
				enemies[spawnActor(2, 50, Actor.toPixels(x), Actor.toPixels(y), 8, j)].depth = 0x300000;
		}
	}

	public final boolean runIntro() {
		if (unusedU == 0)
			animator.setSequence(0);
		else
			animator.setSequence(1);
		// States: 0 waits for the player to pass x 2650 px, 1 runs the cutscene, 2 waits for all
		// hover parts to fall, 3 and 4 run a 60-tick burst of sprite 123, 5 ends the actor.
		switch (spareB) {
		case 0:
			if (Player2.mainPlayer.x > Actor.toFixed(2650))
				if (unusedU == 0) {
					BaseScreen.cutsceneActive = true;
					spareC = 20;
					spareB = 1;
					// This player bit releases the hover parts, chains and divers, which all wait
					// for it.
					Player2.mainPlayer.stateFlags |= 0x0200;
				} else
					spareB = 2;
			break;
		case 1:
			if (unusedU == 0) {
				if (GameCanvas.tickReady)
					spareC--;
				// The count starts at 20 and must drop below zero, so the cutscene lasts 21 ticks.
				if (spareC < 0) {
					BaseScreen.cutsceneActive = false;
					spareB = 2;
					BaseScreen.setSoftKeyTarget(-1, 0xA000);
					BaseScreen.resetSoftKeys();
				}
			}
			break;
		case 2:
			if ((defeatMask & 0x0020) != 0)
				spareB = 3;
			break;
		case 3:
			// Falls through into state 4 with the timer loaded.
			spareC = 60;
			spareB = 4;
		case 4:
			// Even counts scatter sprites right of centre and odd counts left, with offsets taken
			// modulo half of the stats width and height.
			if ((spareC & 1) == 0)
				ManagedSprite.spawnSprite(9, 123, Actor.toPixels(x) + BaseScreen.nextRandom(1) % (stats[id][1] / 2),
						Actor.toPixels(y) - 20 + BaseScreen.nextRandom(1) % (stats[id][2] / 2), 8, 0, 0x900000);
			else
				ManagedSprite.spawnSprite(9, 123, Actor.toPixels(x) - BaseScreen.nextRandom(1) % (stats[id][1] / 2),
						Actor.toPixels(y) - 20 + BaseScreen.nextRandom(1) % (stats[id][2] / 2), 8, 0, 0x900000);
			// Every 16 ticks the first points of curve tables 0 and 1 get a sprite, and 7 ticks
			// later those of tables 2 and 3.
			if ((spareC & 0xF) == 0)
				for (int j = 0; j < 2; j++)
					ManagedSprite.spawnSprite(9, 123, CodeTables.curveTables[j][0], CodeTables.curveTables[j][1], 8, 0,
							0x900000);
			if ((spareC & 0xF) == 7)
				for (int j = 2; j < 4; j++)
					ManagedSprite.spawnSprite(9, 123, CodeTables.curveTables[j][0], CodeTables.curveTables[j][1], 8, 0,
							0x900000);
			if (unusedU == 0) {
				if (spareC == 50)
					spawnActor(5, 53, 3446, 1500, 8, 0);
				else if (spareC == 0) {
					Player2.mainPlayer.flags &= 0xFFFFFFFD;
					if (Player2.projectile != null)
						Player2.projectile.flags &= 0xFFFFFFFD;
					SaveData.state = 2;
					// retry until a free sprite slot is available
					while (ManagedSprite.spawnSprite(6, 140, 2880, 1445, 8, 0, 0x900000) == -1)
						;
				}
			}
			// The state changes at count 0, so the zero branch above runs once before the next
			// call returns false.
			if (spareC == 0)
				spareB = 5;
			if (GameCanvas.tickReady)
				spareC--;
			break;
		case 5:
			return false;
		}
		return true;
	}

	public final void setSpawnPoint() {
		int[][] iArray;
		iArray = new int[][]{new int[]{2719, 1469}, new int[]{2775, 1464}, new int[]{2832, 1459}, new int[]{2896, 1460},
				new int[]{2967, 1465}};
		spareB = 0;
		// A random delay of 0..31 ticks staggers the five parts.
		spareC = BaseScreen.nextRandom(1) & 0x1F;
		x = Actor.toFixed(iArray[unusedU][0]);
		y = Actor.toFixed(iArray[unusedU][1]);
		stateFlags |= 0x0002;
		// After the first loop the parts get 3 hp.
		if (SaveData.loop != 0)
			hp = 3;
	}

	public final boolean runHover() {
		if ((Player2.mainPlayer.stateFlags & 0x0200) == 0 || BaseScreen.cutsceneActive)
			return true;
		// On death a part sets its own bit; the fifth kill makes the low five bits 31 and adds bit
		// 5.
		if ((stateFlags & 0x0001) != 0 && hp <= 0) {
			defeatMask |= 1 << unusedU;
			if ((defeatMask & 0x001F) == 31)
				defeatMask |= 0x0020;
			SaveData.addScaledScore(100);
			return false;
		}
		// After the first delay a part goes to state 3 and then alternates between states 1-2 (bit
		// 0x2 set, sequence 0) and states 3-4 (bit cleared, sequence 1); a count of 18..33 must
		// fall below zero, so each phase lasts 19 to 34 ticks.
		switch (spareB) {
		case 0:
			if (spareC < 0)
				spareB = 3;
			else if (GameCanvas.tickReady)
				spareC--;
			break;
		case 1:
			stateFlags |= 0x0002;
			animator.setSequence(0);
			spareC = 18 + (BaseScreen.nextRandom(1) & 0xF);
			spareB++;
		case 2:
			if (spareC < 0)
				spareB++;
			else if (GameCanvas.tickReady)
				spareC--;
			break;
		case 3:
			stateFlags &= 0xFFFFFFFD;
			animator.setSequence(1);
			spareC = 18 + (BaseScreen.nextRandom(1) & 0xF);
			spareB++;
		case 4:
			if (spareC < 0)
				spareB = 1;
			else if (GameCanvas.tickReady)
				spareC--;
			break;
		}
		return true;
	}

	public final void initVariant() {
		int[] iArray;
		// unusedU must be 0..2 and picks sequence 0, 3 or 4.
		animator.setSequence((iArray = new int[]{0, 3, 4})[unusedU]);
		flags &= 0xFFFFFFFD;
		flags &= 0xFFFFFFEF;
		stateFlags |= 0x0002;
		spareB = 0;
	}

	public final boolean updateAttack() {
		if ((Player2.mainPlayer.stateFlags & 0x0200) == 0 || BaseScreen.cutsceneActive)
			return true;
		// Only the head drives the path; other segments wait for bit 0x100, which the head passes
		// to the chain with applyChainFlags(1, 1, 256).
		if (unusedU == 0) {
			runPathAttack();
			if ((stateFlags & 0x0100) != 0)
				return false;
		} else if ((stateFlags & 0x0100) != 0)
			return false;
		return true;
	}

	public final void runPathAttack() {
		// States: 0 waits a random delay, 1 picks a path, 2 starts the trail, 3 waits for sequence
		// 0 to end, 4 and 5 steer from point to point, 6 waits for the segments to catch up.
		switch (spareB) {
		case 0:
			// Each stateFlags change here comes with an applyChainFlags call whose first argument
			// is 1 (0 with flags changes) and whose second is 1 to set or 0 to clear, along with
			// the same bit.
			stateFlags |= 2;
			applyChainFlags(1, 1, 2);
			// Delay is 30..45 ticks on loop 0 and 15..30 after.
			spareC = SaveData.loop == 0 ? 30 + (BaseScreen.nextRandom(1) & 0xF)
					: 15 + (BaseScreen.nextRandom(1) & 0xF);
			spareB = 1;
		case 1:
			if (GameCanvas.tickReady)
				spareC--;
			if (spareC < 0) {
				if ((defeatMask & 0x20) != 0) {
					stateFlags |= 0x0100;
					applyChainFlags(1, 1, 256);
				} else {
					// pick a random path and travel it forwards or backwards
					pathIndex = BaseScreen.nextRandom(1) % (CodeTables.curveTables.length >> 1);
					pathDirection = BaseScreen.nextRandom(1) & 1;
					if (pathDirection == 0) {
						x = Actor.toFixed(CodeTables.curveTables[pathIndex][0]);
						y = Actor.toFixed(CodeTables.curveTables[pathIndex][1]);
					} else {
						int j;
						// For reverse runs j = n/2 - 1 is the last point: a 10-int table gives j =
						// 4 and reads elements 8 and 9.
						x = Actor.toFixed(CodeTables.curveTables[pathIndex][0
								+ (((j = (CodeTables.curveTables[pathIndex].length >> 1) - 1) << 1) + 0)]);
						y = Actor.toFixed(CodeTables.curveTables[pathIndex][1 + (j << 1)]);
					}
					spareC = 10;
					// Sprite 134 marks the entry point during the 10-tick wait.
					ManagedSprite.spawnSprite(9, 134, Actor.toPixels(x), Actor.toPixels(y), 8, 0, 0x200000);
					spareB = 2;
				}
			}
			break;
		case 2:
			if (spareC < 0) {
				initHistory(16, x, y, rotation);
				if (GameCanvas.tickReady)
					followHistory(2);
				// Once all parts are down, bit 0x2 stays set.
				if ((defeatMask & 0x20) == 0) {
					stateFlags &= 0xFFFFFFFD;
					applyChainFlags(1, 0, 2);
				}
				flags |= 0x0010;
				applyChainFlags(0, 1, 16);
				animator.setSequence(0);
				spareB = 3;
				break;
			}
			if (GameCanvas.tickReady)
				spareC--;
			break;
		case 3:
			// This check is repeated in states 5 and 6, so after total defeat bit 0x2 is set again
			// on the whole chain while it finishes.
			if ((defeatMask & 0x20) != 0 && (stateFlags & 2) == 0) {
				stateFlags |= 0x0002;
				applyChainFlags(1, 1, 2);
			}
			if (animator.isLastFrame()) {
				spareB = 4;
				// The first target is the second point: index 1 going forwards, n/2 - 2 going
				// backwards.
				spareC = pathDirection == 0 ? 1 : (CodeTables.curveTables[pathIndex].length >> 1) - 2;
				BaseScreen.pressKey(-1, 10);
			}
			break;
		case 4:
			aimAt(Actor.toFixed(CodeTables.curveTables[pathIndex][0 + (spareC << 1) + 0]),
					Actor.toFixed(CodeTables.curveTables[pathIndex][1 + (spareC << 1)]), 7);
			spareB = 5;
		case 5:
			if ((defeatMask & 0x20) != 0 && (stateFlags & 2) == 0) {
				stateFlags |= 0x0002;
				applyChainFlags(1, 1, 2);
			}
			if (GameCanvas.tickReady)
				updateHeading();
			if (GameCanvas.tickReady) {
				pushHistory(x, y, rotation);
				followHistory(2);
			}
			// move runs every frame, but heading and history update only on ticks.
			move();
			if (isNear(CodeTables.curveTables[pathIndex][0 + (spareC << 1) + 0],
					CodeTables.curveTables[pathIndex][1 + (spareC << 1)])) {
				// spareC moves only on a tick; otherwise the head goes back to state 4 and aims at
				// the same point again.
				if (pathDirection == 0) {
					if (GameCanvas.tickReady)
						spareC++;
					if (spareC >= CodeTables.curveTables[pathIndex].length >> 1) {

						velY = 0;
						velX = 0;
						spareB = 6;
						BaseScreen.pressKey(-1, 10);

						break;
					}
					// When the next target is three points from the end, a sprite marks the exit
					// point; reverse runs do the same at index 2 for the first point.
					if (spareC == (CodeTables.curveTables[pathIndex].length >> 1) - 3 && (defeatMask & 0x20) == 0) {
						int j = (CodeTables.curveTables[pathIndex].length >> 1) - 1;
						ManagedSprite.spawnSprite(9, 134, CodeTables.curveTables[pathIndex][(j << 1) + 0],
								CodeTables.curveTables[pathIndex][(j << 1) + 1], 8, 0, 0x200000);
					}
				} else {
					if (GameCanvas.tickReady)
						spareC--;
					if (spareC < 0) {

						velY = 0;
						velX = 0;
						spareB = 6;
						BaseScreen.pressKey(-1, 10);
						break;
					}
					if (spareC == 2 && (defeatMask & 0x20) == 0)
						ManagedSprite.spawnSprite(9, 134, CodeTables.curveTables[pathIndex][0],
								CodeTables.curveTables[pathIndex][1], 8, 0, 0x200000);
				}
				// Reaching a point partway along stops the head until state 4 aims at the next
				// one.
				velY = 0;
				velX = 0;
				spareB = 4;
			}
			break;
		case 6:
			if ((defeatMask & 0x20) != 0 && (stateFlags & 2) == 0) {
				stateFlags |= 0x0002;
				applyChainFlags(1, 1, 2);
			}
			if (GameCanvas.tickReady) {
				pushHistory(x, y, rotation);
				followHistory(2);
			}
			// Once every segment sits on the head, the history is dropped and a new delay begins.
			if (isChainClear()) {
				spareB = 0;
				history = null;
			}
			break;
		}
	}

	public final void updateHeading() {
		int[] iArray = new int[]{0, 254, 4, 4, 8, 8, 12, 0};
		// angle toward the current velocity, split into eight sectors
		int j = (Actor.angleBetween(x + velX * 5, y + velY * 5, x, y) + 15 & 0xFF) >> 5;
		rotation = iArray[j];
		animator.setSequence((j & 1) == 0 ? 2 : 1);
	}

	public final boolean isChainClear() {
		// Clears bit 0x10 on each segment that has reached the head, and its next one too unless
		// it is last; the walk stops at the first segment still holding the bit.
		for (Actor actor = this; actor != null; actor = actor.linkedTo) {
			if (actor.linkedTo == null) {
				if (actor.x == x && actor.y == y)
					actor.flags &= 0xFFFFFFEF;
			} else if (actor.x == x && actor.y == y && actor.linkedTo.x == x && actor.linkedTo.y == y)
				actor.flags &= 0xFFFFFFEF;
			if ((actor.flags & 0x0010) != 0)
				return false;
		}
		return true;
	}

	public final void initDiveAttack() {
		flags &= 0xFFFFFFEF;
		stateFlags |= 0x0002;
		spareB = 0;
	}

	public final boolean runDiveAttack() {
		if ((Player2.mainPlayer.stateFlags & 0x0200) == 0 || BaseScreen.cutsceneActive)
			return true;
		// A kill jumps to state 7, which runs in this same call unless all hover parts are down.
		if ((stateFlags & 0x0001) != 0 && hp <= 0) {
			spareB = 7;
			stateFlags |= 0x0002;
			SaveData.addScaledScore(100);
		}
		// After the fifth hover part falls, divers end without spawning a new one.
		if ((defeatMask & 0x0020) != 0)
			return false;
		switch (spareB) {
		case 0:
			flags &= 0xFFFFFFEF;
			flags &= 0xFFFFFFFD;
			// A random spot is chosen, with a start delay of 10..15 ticks on loop 0 and 5..10
			// after.
			x = Actor.toFixed(2680) + Actor.toFixed(BaseScreen.nextRandom(1) % 220);
			y = Actor.toFixed(1455) + Actor.toFixed(BaseScreen.nextRandom(1) % 15);
			spareC = SaveData.loop == 0 ? 10 + BaseScreen.nextRandom(1) % 6 : 5 + BaseScreen.nextRandom(1) % 6;
			animator.setSequence(0);
			spareB = 1;
		case 1:
			if (spareC < 0) {
				flags |= 0x0010;
				spareB = 2;
			} else if (GameCanvas.tickReady)
				spareC--;
			break;
		case 2:
			// When sequence 0 ends the diver rises for about four ticks and drops an item carrier
			// 16 px below.
			if (animator.isLastFrame()) {
				stateFlags &= 0xFFFFFFFD;
				animator.setSequence(1);
				velY = -Actor.toFixed(1);
				spareC = 3;
				spareB = 3;
				spawnItemCarrier(x, y + Actor.toFixed(16), 1);
			}
			break;
		case 3:
			if (spareC < 0) {
				animator.setSequence(2);
				spareB = 4;
				break;
			}
			move();
			if (GameCanvas.tickReady)
				spareC--;
			break;
		case 4:
			layer = 2;
			// On hitting a hazard 40 px below, it faces the player and launches its linked actor
			// upward.
			if (touchesHazard(Actor.toPixels(x), Actor.toPixels(y) + 40)) {
				flags |= 0x0002;
				animator.setSequence(3);
				rotation = Player2.mainPlayer.x < x ? 8 : 0;
				spareB = 5;
				if (linkedTo != null)
					linkedTo.velY = -Actor.toFixed(8);
				break;
			}
			move();
			break;
		case 5:
			if (animator.isLastFrame()) {
				animator.setSequence(4);
				spareB = 6;
				break;
			}
			slideOnWall();
			applyGravity(8);
			applyGravity(8);
			break;
		case 6:
			// Rotation 8 walks left at 3 px, otherwise right, until y passes 1510 px.
			velX = rotation == 8 ? -Actor.toFixed(3) : Actor.toFixed(3);
			move();
			slideOnWall();
			applyGravity(8);
			applyGravity(8);
			if (y > Actor.toFixed(1510)) {
				spareB = 7;
				stateFlags |= 0x0002;
			}
			break;
		case 7:
			// The diver spawns a new id 52 at its spot, so the three divers keep replacing
			// themselves.
			releaseLink();
			enemies[spawnActor(2, 52, Actor.toPixels(x), Actor.toPixels(y), 8, 0)].depth = 0x500000;
			return false;
		}
		return true;
	}

	public final void initSlide() {
		// Stores the player's x at spawn time for runSlide.
		segments = new int[]{Player2.mainPlayer.x};
		flags &= 0xFFFFFFFD;
		velX = -Actor.toFixed(20);
		velY = 0;
		spareB = 0;
	}

	public final boolean runSlide() {
		switch (spareB) {
		case 0:
			// Stops once within 100 px right of the stored x; state 1 then holds it still, and
			// runSlide never returns false.
			if (x - Actor.toFixed(100) <= segments[0]) {
				spareB++;
				break;
			}
			move();
			break;
		case 1:
			velX = 0;
			velY = 0;
			segments = null;
			break;
		}
		return true;
	}

	public void paint(Graphics g) {
		// The defeated controller blinks by drawing only on even frames.
		if (id == 49 && (defeatMask & 0x0020) != 0) {
			if ((BaseScreen.frameCounter & 1) == 0)
				drawAt(g, x, y, rotation);
		} else if (id == 53) {
			// Nine copies 72 px apart, four on each side of x.
			drawAt(g, x, y, rotation);
			for (int i = 1; i < 5; i++)
				drawAt(g, x + Actor.toFixed(72) * i, y, rotation);
			for (int i = 1; i < 5; i++)
				drawAt(g, x - Actor.toFixed(72) * i, y, rotation);
		} else
			drawAt(g, x, y, rotation);
	}

}
