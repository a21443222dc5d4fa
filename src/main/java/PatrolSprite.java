/**
 * Runs a ground enemy either as a scripted patroller or as a hopper. initState respawns it 306
 * units right of cameraX, or sometimes 102 left, and picks the mode from the low bit of unusedU.
 * Scripted mode reads packed commands from one scriptTable row; the command byte becomes spareB,
 * which update switches on, and readScriptCommand also sets vulnerability. Once the actor has been
 * on screen, leaving it, reaching the left bound or ending a knockback respawns it through
 * initState, unless stateFlags bit 16 asks for removal.
 */
public class PatrolSprite extends Actor2 {
	/**
	 * Holds hit points while hp is -1 during protected commands.
	 */
	private int savedCounter;
	private int moveSpeed;
	private int hopOffset;
	private int idleDelay;
	private int scriptRow;
	private int scriptColumn;
	// Each entry packs: command (bits 24-31), animation sequence (16-23), delay (8-15), speed (0-7)
	private int[][] scriptTable;
	/**
	 * Random 0 to 255 rolls map to rows 0, 1 or 2 through these inclusive ranges: a roll of 150
	 * selects row 1.
	 */
	private int[][] frameRanges;
	private int savedFacing;
	private boolean patrolling;
	private boolean landed;

	public PatrolSprite(int x, int y, SpriteFrame[] frames) {
		super(x, y, frames);
		scriptTable = new int[][] { { 65284, 33557247, 84019967, 33555714, 134545663, 50334463, 134545663, 33557247,
				134545663, 150994952 }, { 65284, 33557247, 84021247, 33555714, 117702658, 185076226, 100859906,
				50793215, 134545663, 33556994, 134545663, 150994952 }, { 65284, 201326847 }, { 185076226, 100860159,
				50793215, 134545663, 33556994, 134545663, 150994952 } };
		frameRanges = new int[][] { { 0, 100 }, { 101, 200 }, { 201, 255 } };
	}

	public void readScriptCommand() {
		// On loop 0, command 8 entries are skipped by advancing scriptColumn; later loops run
		// them.
		do {
			spareB = scriptTable[scriptRow][scriptColumn] >> 24 & 255;
			if (SaveData.loop != 0 || spareB != 8) {
				break;
			}
			++scriptColumn;
		} while (spareB == 8);

		// These commands park hp at -1 after saving it, and the rest restore it; update ignores
		// hits while hp is -1 in these commands.
		if (spareB == 1 || spareB == 11 || spareB == 7 || spareB == 6 || spareB == 4) {
			stat7 = 2;
			if (hp >= 0) {
				savedCounter = hp;
			}

			hp = -1;
		} else {
			stat7 = 5;
			if (hp < 0 && savedCounter > hp) {
				hp = savedCounter;
			}
		}

		animator.setSequence(scriptTable[scriptRow][scriptColumn] >> 16 & 255);
		int tmp = scriptTable[scriptRow][scriptColumn] >> 8 & 255;
		// Delay 255 means a random 0 to 31 ticks; speed 0 means 8 or 2 at even odds, and 255 keeps
		// the previous speed.
		if (tmp == 255) {
			idleDelay = BaseScreen.nextRandom(1) & 31;
		} else {
			idleDelay = tmp;
		}

		tmp = scriptTable[scriptRow][scriptColumn] & 255;
		if (tmp == 0) {
			moveSpeed = 8;
			if ((BaseScreen.nextRandom(1) & 1) == 0) {
				moveSpeed = 2;
			}
		} else if (tmp != 255) {
			moveSpeed = tmp;
		}

		savedFacing = rotation;
	}

	public void advanceIfReady() {
		// Moves on only after the delay has passed and the animation has ended, then restarts the
		// tick count.
		if (spareC > idleDelay && animator.isLastFrame()) {
			++scriptColumn;
			readScriptCommand();
			spareC = 0;
		}

	}

	public final void initState() {
		savedCounter = 2;
		hp = 2;
		standingOn = null;
		stateFlags = 0;
		flags &= -265;
		flags |= 23;
		landed = false;
		spareC = 0;
		scriptColumn = 0;
		scriptRow = 0;
		x = toFixed(BaseScreen.viewState.cameraX + 204 + 102);
		// Only unusedU 1 with cameraX over 200 and a coin flip starts on the left.
		if (unusedU == 1 && BaseScreen.viewState.cameraX > 200 && (BaseScreen.nextRandom(1) & 255) < 128) {
			x = toFixed(BaseScreen.viewState.cameraX - 102);
		}

		y = toFixed(180);
		layer = 2;
		landOnGround();
		// Odd unusedU runs a script facing the player; even unusedU starts hopping in state 1.
		if ((unusedU & 1) != 0) {
			scriptRow = BaseScreen.nextRandom(1) & 255;

			for (int idx = 0; idx < frameRanges.length; ++idx) {
				if (scriptRow >= frameRanges[idx][0] && scriptRow <= frameRanges[idx][1]) {
					scriptRow = idx;
					break;
				}
			}

			readScriptCommand();
			spawnItemCarrier(x + toFixed(4), y - toFixed(22), 1);
			if (Player2.mainPlayer.x < x) {
				rotation = 8;
			} else {
				rotation = 0;
			}

			savedFacing = rotation;
			patrolling = true;
		} else {
			animator.setSequence(1);
			spareB = 1;
			int roll = BaseScreen.nextRandom(1) % 100;
			moveSpeed = 2;
			hopOffset = -22;
			// By roll: below 40 gives -18, 42 to 79 gives -15, and 40, 41 or 80 and up keep -22.
			if (roll < 40) {
				hopOffset = -18;
			} else if (roll > 41 && roll < 80) {
				hopOffset = -15;
			}

			rotation = 8;
			savedFacing = rotation;
			patrolling = false;
			stat7 = 2;
		}

	}

	public final boolean update() {
		if (landed && GameCanvas.tickReady) {
			++spareC;
		}

		if (isOnScreen()) {
			// Until landed is set, leaving the screen does not respawn the actor.
			landed = true;
		}

		if (!isOnScreen() && landed) {
			releaseLink();
			if ((stateFlags & 16) != 0) {
				return false;
			}

			initState();
		}

		if (patrolling) {
			// While patrolling, it turns toward the player once they are more than 2560 units away
			// horizontally.
			if (Player2.mainPlayer.x < x - 2560) {
				rotation = 8;
			}

			if (Player2.mainPlayer.x > x + 2560) {
				rotation = 0;
			}
		}

		if ((stateFlags & 1) != 0) {
			if ((spareB == 1 || spareB == 11 || spareB == 7 || spareB == 6 || spareB == 4) && hp == -1) {
				stateFlags &= -2;
			} else if (((Actor) standingOn).type == 3 && hp <= 0) {
				SaveData.addScaledScore(200);
				if ((standingOn).rotation == 8) {
					rotation = 0;
				} else {
					rotation = 8;
				}

				standingOn = null;
				stateFlags &= -2;
				animator.setSequence(6);
				spareB = 10;
			}
		}

		switch (spareB) {
		case 0:
			if (spareC > idleDelay && animator.isLastFrame()) {
				++scriptColumn;
				readScriptCommand();
				spareC = 0;
			}

			if (GameCanvas.tickReady) {
				++spareC;
			}
			break;
		case 1:
			if (animator.isLastFrame()) {
				animator.setSequence(1);
				spareB = 4;
				if (hp >= 0) {
					savedCounter = hp;
				}

				hp = -1;
				spareC = 0;
			}
			break;
		case 2:
			if (savedFacing == 8) {
				velX = -toFixed(moveSpeed);
			} else {
				velX = toFixed(moveSpeed);
			}

			// Rightward movement stops beyond 1108.
			if (x > toFixed(1108) && velX > 0) {
				velX = 0;
			}

			move();
			advanceIfReady();
			break;
		case 3:
			if (savedFacing == 8) {
				velX = toFixed(moveSpeed);
			} else {
				velX = -toFixed(moveSpeed);
			}

			move();
			advanceIfReady();
			break;
		case 4:
			if (savedFacing == 8) {
				velX = -toFixed(moveSpeed);
			} else {
				velX = toFixed(moveSpeed);
			}

			// After landing, each time stateFlags bit 8 is set there is a 10% chance to switch to
			// script row 3 as a patroller; otherwise a -22 hop becomes -18.
			if (landed) {
				flags |= 2;
				if ((stateFlags & 8) != 0) {
					BaseScreen.pressKey(-1, 3);
					if (BaseScreen.nextRandom(1) % 100 < 10) {
						scriptRow = 3;
						scriptColumn = 0;
						readScriptCommand();
						patrolling = true;
						break;
					}

					if (hopOffset == -22) {
						hopOffset = -18;
					}
				}
			}

			int hopY = hopOffset - 5;
			launch(velX, toFixed(hopY));
			applyGravity(-8);
			if (x > toFixed(1108) && velX > 0) {
				velX = 0;
			}

			move();
			return checkBounds();
		case 5:
		case 6:
		case 7:
		case 11:
			advanceIfReady();
			break;
		case 8:
			if (animator.isLastFrame()) {
				if (rotation == 8) {
					// Spawns effect 103 in front of the actor, 6 left or 20 right of x by
					// rotation.
					Effects.spawnWithState(103, this, toPixels(x) - 6, toPixels(y) + 6, 8, 8 + 1, 16);
				} else {
					Effects.spawnWithState(103, this, toPixels(x) + 20, toPixels(y) + 6, 0, 8 + 1, 16);
				}
			}

			advanceIfReady();
			break;
		case 9:
			// Turns around once, on the tick where spareC is 1, and stops tracking the player.
			if (GameCanvas.tickReady && spareC == 1) {
				if (rotation == 8) {
					rotation = 0;
				} else {
					rotation = 8;
				}

				patrolling = false;
			}

			if (rotation == 8) {
				velX = -toFixed(moveSpeed);
			} else {
				velX = toFixed(moveSpeed);
			}

			move();
			return checkBounds();
		case 10:
			if (rotation == 8) {
				velX = toFixed(4);
			} else {
				velX = -toFixed(4);
			}

			move();
			if (animator.isLastFrame()) {
				releaseLink();
				if ((stateFlags & 16) != 0) {
					return false;
				}

				initState();
			}
			break;
		case 12:
			if (rotation == 8) {
				velX = -toFixed(moveSpeed);
			} else {
				velX = toFixed(moveSpeed);
			}

			patrolling = false;
			if (x > toFixed(1108) && velX > 0) {
				velX = 0;
			}

			move();
			return checkBounds();
		default:
			return true;
		}

		return true;
	}

	public final boolean checkBounds() {
		// At x of -4096 or below the actor respawns, or is removed when stateFlags bit 16 is set.
		if (x <= -4096) {
			releaseLink();
			if ((stateFlags & 16) != 0) {
				return false;
			}

			initState();
		}

		return true;
	}
}
