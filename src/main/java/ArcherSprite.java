/*
 * Drives two actor kinds chosen by id. Id 15 is a flying enemy that waits on a shared timer,
 * enters from the right of the view and flies a decaying path; with unusedU 2 it instead drops or
 * flies an aimed shot at the player. Id 26 is a multi-piece actor: each piece is spawned with its
 * kind in the low four bits of unusedU and its slot in the next four. Pieces of one slot
 * coordinate through the static slot arrays, so a kind 0 starter resets those arrays before any
 * other piece of the slot exists. initState sets the first state in spareB, update advances it
 * each frame, and paint draws repeated copies for kind 4.
 */
import javax.microedition.lcdui.Graphics;

public class ArcherSprite extends Actor2 {
	/**
	 * Candidate x positions for a state 9 actor; only those the camera has already reached can be
	 * picked.
	 */
	public static final int[] levelXs = new int[] { 4052, 4172, 4312 };
	/**
	 * Rows indexed by segments[2]: column 0 is the vertical offset from cameraY at entry, column 1
	 * is the tick period between decrements of segments[1].
	 */
	public static final int[][] speedTable = new int[][] { { 30, 6 }, { 90, 4 }, { 130, 2 } };
	private int aimAngle;
	/**
	 * Countdown per timed id 15 enemy, indexed by unusedU 0 or 1; each reschedule sets one
	 * relative to the other so the two stay apart.
	 */
	public static int[] slotTimers = new int[2];
	private int shotCounter = 0;
	private int activeSlot = 0;
	private int facingDir = 0;
	/**
	 * Slot the next kind 0 starter claims; it toggles between 0 and 1.
	 */
	public static int nextSlot = 0;
	/**
	 * Per-slot length goal, 4 plus a random remainder mod 7; pieces stop when slotProgress or
	 * shotCounter reaches it.
	 */
	public static int[] slotTargets = new int[2];
	public static int[] slotProgress = new int[2];
	public static int[] slotCounts = new int[] { 1, 1 };
	/**
	 * Set when any piece of the slot is killed, which ends that slot's moving pieces early.
	 */
	public static boolean[] slotDone = new boolean[2];

	public ArcherSprite(int x, int y, SpriteFrame[] frames) {
		super(x, y, frames);
		flags &= -3;
	}

	public final void initState() {
		switch (id) {
		case 15:
			// For id 15, segments[0] and [1] are horizontal and vertical speeds, [2] is a
			// speedTable row or tick period, and [3] is the x where the path changes.
			segments = new int[4];
			switch (unusedU) {
			case 2:
				spawnItemCarrier(x, y + toFixed(10), 1);
				if (Player2.mainPlayer.x < x) {
					segments[0] = -8;
					rotation = 8;
					segments[3] = toFixed(BaseScreen.viewState.cameraX + 130);
				} else {
					segments[0] = 8;
					rotation = 0;
					segments[3] = toFixed(BaseScreen.viewState.cameraX + 110);
				}

				// A player within 20 units either side and below gets a straight drop (state 5);
				// otherwise the current player position is aimed at for state 2.
				if (Player2.mainPlayer.x > x - toFixed(20) && Player2.mainPlayer.x < x + toFixed(20)
						&& Player2.mainPlayer.y > y) {
					spareB = 5;
				} else {
					aimAngle = angleBetween(x, y, Player2.mainPlayer.x, Player2.mainPlayer.y);
					segments[1] = 0;
					segments[2] = 10;
					spareB = 2;
				}
				break;
			default:
				flags &= -17;
				// If slot 1 already has a timer, slot 0 is placed before it and slot 1 after: with
				// slotTimers[1] at 40 and loop 0, slot 0 gets 15 and slot 1 gets 45. Otherwise
				// unusedU 0 waits 5 ticks and unusedU 1 waits 30, or 15 after loop 0.
				if (slotTimers[1] != 0) {
					slotTimers[0] = SaveData.loop == 0 ? slotTimers[1] - 25 : slotTimers[1] - 10;
					slotTimers[1] = SaveData.loop == 0 ? slotTimers[0] + 25 + 5 : slotTimers[0] + 10;
				} else {
					slotTimers[unusedU] = SaveData.loop == 0 ? unusedU * 25 + 5 : unusedU * 10 + 5;
				}

				spareB = 3;
			}
			break;
		case 26:
			flags |= 16;
			spareB = unusedU & 15;
			// facingDir is +1 for rotation 8 and -1 otherwise; it signs every vertical step and
			// indexes facings.
			facingDir = rotation == 8 ? 1 : -1;
			switch (spareB) {
			case 0:
				// Kind 0 resets the slot's shared state before claiming it, then waits hidden in
				// state 9.
				slotTargets[nextSlot] = 4 + BaseScreen.nextRandom(1) % 7;
				slotProgress[nextSlot] = 0;
				slotDone[nextSlot] = false;
				slotCounts[nextSlot] = 1;
				activeSlot = nextSlot++;
				nextSlot %= 2;
				animator.setSequence(0);
				flags &= -17;
				flags |= 32;
				spareB = 9;
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				shotCounter = 0;
				// Other kinds read their slot from unusedU, because nextSlot has already moved on.
				activeSlot = (unusedU & 240) >> 4;
				animator.setSequence(spareB);
				break;
			case 6:
				animator.setSequence(6);
				break;
			default:
				break;
			}
		}

	}

	public final boolean update() {
		switch (id) {
		case 15:
			return updateEnemy();
		case 26:
			// facings[facingDir + 1] keeps the current facing (255 for -1, 8 for +1);
			// facings[facingDir + 2] gives the opposite one.
			int[] facings = new int[] { 255, 8, 8, 255 };
			if ((stateFlags & 1) != 0 && hp == 0) {
				BaseScreen.pressKey(-1, 5);
				SaveData.addScaledScore(100);
				slotDone[activeSlot] = true;
				animator.setSequence(7);
				stateFlags |= 2;
				spareB = 7;
			}

			int slotBits;
			switch (spareB) {
			case 0:
				if (animator.isLastFrame()) {
					animator.setSequence(1);
					spareB = 1;
				}
				break;
			case 1:
				if (GameCanvas.tickReady) {
					++spareC;
				}

				// The extra increment moves spareC past 1, so the kind 4 and kind 3 pieces spawn
				// only once.
				if (spareC == 1) {
					Actor2.spawnActor(2, 26, toPixels(x), toPixels(y) + 14 * facingDir, facings[facingDir + 1],
							4 | activeSlot << 4);
					Actor2.spawnActor(2, 26, toPixels(x), toPixels(y) + 16 * facingDir, facings[facingDir + 1],
							3 | activeSlot << 4);
					++spareC;
				}

				// When the animation ends, a kind 2 piece takes over and this starter removes
				// itself.
				if (animator.isLastFrame()) {
					slotBits = activeSlot << 4;
					Actor2.spawnActor(2, 26, toPixels(x), toPixels(y) + 6 * facingDir, facings[facingDir + 1],
							2 | activeSlot << 4);
					return false;
				}
				break;
			case 2:
				// Kind 2 moves and adds one to slotProgress per tick until it meets the target or
				// the slot is done.
				stateFlags |= 2;
				if (slotProgress[activeSlot] != slotTargets[activeSlot] && !slotDone[activeSlot]) {
					if (GameCanvas.tickReady) {
						++slotProgress[activeSlot];
					}

					velY = toFixed(10) * facingDir;
					break;
				}

				slotProgress[activeSlot] = slotTargets[activeSlot];
				velY = 0;
				return false;
			case 3:
				// Kind 3 moves for as many ticks as the target, then clears slotCounts and spawns
				// kind 5 facing the other way.
				if (shotCounter == slotTargets[activeSlot]) {
					velY = 0;
					slotCounts[activeSlot] = 0;
					Actor2.spawnActor(2, 26, toPixels(x), toPixels(y), facings[facingDir + 2],
							5 | activeSlot << 4);
					return false;
				}

				velY = toFixed(10) * facingDir;
				if (GameCanvas.tickReady) {
					++shotCounter;
				}
				break;
			case 4:
				// Kind 4 grows its hit box once per tick up to the target and shrinks while
				// slotProgress is above 0; it lives until the slot finishes.
				if (shotCounter == slotTargets[activeSlot]) {
					shotCounter = slotTargets[activeSlot];
				} else if (GameCanvas.tickReady) {
					hitHeight += 10;
					offsetY += 4 * facingDir;
					++shotCounter;
				}

				if (slotProgress[activeSlot] > 0 && GameCanvas.tickReady) {
					hitHeight -= 10;
					offsetY += 4 * facingDir;
				}

				if (slotProgress[activeSlot] != slotTargets[activeSlot] && !slotDone[activeSlot]) {
					break;
				}

				return false;
			case 5:
				hp = 1;
				hitWidth = 20;
				hitHeight = 20;
				// Once the slot is within one step of its target, kind 5 plays sequence 6.
				if (slotTargets[activeSlot] - slotProgress[activeSlot] <= 1) {
					animator.setSequence(6);
					spareB = 6;
				}
				break;
			case 6:
				if (animator.isLastFrame()) {
					// unusedU 2 sends the new id 15 enemy into the aimed branch of initState.
					Actor2.spawnActor(2, 15, toPixels(x), toPixels(y), 8, 2);
					spareC = BaseScreen.nextRandom(1) & 15;
					stateFlags |= 2;
					flags &= -17;
					spareB = 8;
				}
				break;
			case 7:
				if (animator.isLastFrame()) {
					spareC = BaseScreen.nextRandom(1) & 15;
					stateFlags |= 2;
					flags &= -17;
					spareB = 8;
				}
				break;
			case 8:
				// Counts down a random 0 to 15 ticks only while the player is between 3692 and
				// 4450, then restarts as a kind 0 starter facing the other way.
				if ((stateFlags & 16) != 0) {
					return false;
				}

				if (Player2.mainPlayer.x <= toFixed(3692) || Player2.mainPlayer.x >= toFixed(4450)) {
					break;
				}

				if (GameCanvas.tickReady) {
					--spareC;
				}

				if (spareC <= 0) {
					rotation = facings[facingDir + 2];
					hp = -1;
					unusedU = 0;
					initState();
				}
				break;
			case 9:
				if ((stateFlags & 16) != 0) {
					return false;
				}

				// With cameraX + 250 at 4200, two levelXs are reached, so count is 2 and the pick
				// is levelXs[0] or levelXs[1].
				if (BaseScreen.viewState.cameraX + 250 > levelXs[0] && (nextSlot == 1 || nextSlot == 3)) {
					int i = 0;
					rotation = 255;
					facingDir = -1;
					flags |= 16;
					flags &= -33;
					stateFlags &= -3;

					int count;
					for (count = 0; count < 3 && BaseScreen.viewState.cameraX + 250 >= levelXs[count]; ++count) {
						;
					}

					int pick = BaseScreen.nextRandom(1) % count;
					x = toFixed(levelXs[pick]);
					y = toFixed(168);
					spareB = 0;
					break;
				}

				if (Player2.mainPlayer.x > toFixed(3692)) {
					rotation = 8;
					facingDir = 1;
					flags |= 16;
					flags &= -33;
					stateFlags &= -3;
					y = toFixed(30);
					x = toFixed(BaseScreen.viewState.cameraX - 10 + (BaseScreen.nextRandom(1) & 255));
					spareB = 0;
				}
				break;
			default:
				break;
			}

			move();
			break;
		}

		return true;
	}

	public boolean updateEnemy() {
		// A kill stops the enemy, scores, and plays the death sequence in state 1.
		if ((stateFlags & 1) != 0 && hp == 0) {
			detach();
			velX = 0;
			velY = 0;
			SaveData.addScaledScore(100);
			stateFlags |= 2;
			spareB = 1;
			BaseScreen.pressKey(-1, 5);
			animator.setSequence(1);
		}

		switch (spareB) {
		case 0:
			if (GameCanvas.tickReady) {
				++spareC;
			}

			// After crossing segments[3], horizontal speed drops by one every second tick;
			// segments[1] drops every speedTable[segments[2]][1] ticks.
			velX = toFixed(segments[0]);
			velY = toFixed(segments[1]);
			if (x < segments[3]) {
				if (spareC % 2 == 0 && GameCanvas.tickReady) {
					--segments[0];
				}
			}

			if (spareC % speedTable[segments[2]][1] == 0 && GameCanvas.tickReady) {
				--segments[1];
			}

			// Escaping left of the view reschedules this enemy 25 ticks after the other one (10
			// after loop 0) and returns to waiting.
			if (toFixed(BaseScreen.viewState.cameraX) > x) {
				releaseLink();
				if ((stateFlags & 16) != 0) {
					return false;
				}

				if (unusedU == 0) {
					slotTimers[0] = SaveData.loop == 0 ? slotTimers[1] + 25 : slotTimers[1] + 10;
				} else {
					slotTimers[1] = SaveData.loop == 0 ? slotTimers[0] + 25 : slotTimers[0] + 10;
				}

				flags &= -17;
				spareB = 3;
			}
			break;
		case 1:
			// An aimed enemy is removed after dying; a timed one is rescheduled like an escape and
			// gets hp back.
			if (animator.isLastFrame()) {
				releaseLink();
				if (unusedU == 2) {
					return false;
				}

				if (unusedU == 0) {
					slotTimers[0] = SaveData.loop == 0 ? slotTimers[1] + 25 : slotTimers[1] + 10;
				} else {
					slotTimers[1] = SaveData.loop == 0 ? slotTimers[0] + 25 : slotTimers[0] + 10;
				}

				flags &= -17;
				spareB = 3;
				hp = 1;
			}
			break;
		case 2:
			if (GameCanvas.tickReady) {
				++spareC;
			}

			// Arcs toward segments[3] from either side, then flies at speed 8 along the saved
			// aimAngle; leaving the view plus margins removes it.
			if (rotation == 8) {
				if (x < segments[3]) {
					velX = toFixed(segments[0]);
					if (spareC % 8 == 0 && GameCanvas.tickReady) {
						velY -= toFixed(1);
					}

					if (spareC % segments[2] == 0 && GameCanvas.tickReady) {
						--segments[1];
					}
				} else {
					velX = -cosFixed(aimAngle) * 8;
					velY = -sinFixed(aimAngle) * 8;
				}
			} else {
				if (x > segments[3]) {
					velX = toFixed(segments[0]);
					velY = toFixed(segments[1]);
					if (spareC % 4 == 0 && GameCanvas.tickReady) {
						++segments[0];
					}

					if (spareC % segments[2] == 0 && GameCanvas.tickReady) {
						--segments[1];
					}
				} else {
					velX = -cosFixed(aimAngle) * 8;
					velY = -sinFixed(aimAngle) * 8;
				}

			}

			if (toFixed(BaseScreen.viewState.cameraX - 10) > x || toFixed(BaseScreen.viewState.cameraX + 250) < x
					|| toFixed(BaseScreen.viewState.cameraY - 10) > y
					|| toFixed(BaseScreen.viewState.cameraY + 180) < y) {
				releaseLink();
				return false;
			}
			break;
		case 3:
			if ((stateFlags & 16) != 0) {
				return false;
			}

			// Waits until the player passes 3160 and its timer runs out, then enters 250 units
			// right of cameraX at a random height.
			if (Player2.mainPlayer.x > toFixed(3160)) {
				if (GameCanvas.tickReady) {
					--slotTimers[unusedU];
				}

				if (slotTimers[unusedU] <= 0) {
					animator.setSequence(0);
					stateFlags &= -3;
					flags |= 16;
					segments[0] = -8;
					segments[1] = 2 + BaseScreen.nextRandom(1) % 3;
					// When loop is 0 the product is 0, so speedTable row 0 is used.
					segments[2] = SaveData.loop * BaseScreen.nextRandom(1) % 3;
					segments[3] = toFixed(BaseScreen.viewState.cameraX + 115);
					x = toFixed(BaseScreen.viewState.cameraX + 250);
					y = toFixed(
							BaseScreen.viewState.cameraY + speedTable[segments[2]][0] + (BaseScreen.nextRandom(1) & 15) - 7);
					spawnItemCarrier(x, y + toFixed(10), 1);
					slotTimers[unusedU] = 0;
					spareC = 0;
					spareB = 0;
				}
			}
			break;
		case 5:
			// Drops at a constant speed, drifting left for rotation 8 and right otherwise, until
			// 200 below cameraY.
			velY = toFixed(8);
			if (rotation == 8) {
				velX = -toFixed(3);
			} else {
				velX = toFixed(3);
			}

			if (y > toFixed(BaseScreen.viewState.cameraY + 200)) {
				releaseLink();
				return false;
			}
		}

		move();
		return true;
	}

	public void paint(Graphics g) {
		if (spareB == 4) {
			// Draws one copy per 10-unit step along facingDir: slotProgress 2, shotCounter 5 and
			// slotCounts 1 give four copies at steps 2 to 5.
			for (int i = slotProgress[activeSlot]; i < shotCounter + slotCounts[activeSlot]; ++i) {
				drawAt(g, x, y + toFixed(i * 10) * facingDir, rotation);
			}
		} else {
			drawAt(g, x, y, rotation);
		}

	}
}
