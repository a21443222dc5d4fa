/**
 * Drives a flying enemy that waits out of view, then launches from one screen edge and crosses the
 * view with a bobbing flight. spareB is 0 while waiting, 1 while flying and 2 after being shot.
 * When it leaves the view or is shot, it reverses direction, releases its link and runs initState
 * to wait again. update returns false once the camera passes a stage-specific limit. In stages 2
 * and 4 each launch also spawns an item carrier beside it.
 */
public class EnemyBehavior extends Actor2 {

    private int speedRoll;
    private int flySpeed;
    /**
     * Counts down from 10 over the bob cycle. The flight rises while this is 6 or more and sinks
     * below that.
     */
    private int flapCount;
    /**
     * Ticks between bob steps; each step happens when this reaches zero, and it then resets to 2.
     */
    private int flapPhase;
    private int altitude;
    /**
     * Ticks left before launch while in state 0.
     */
    private int waitTimer;

    public EnemyBehavior(int x, int y, SpriteFrame[] frames) {
	super(x, y, frames);
	flapCount = 10;
	flapPhase = 2;
	waitTimer = 60;
	flags &= ~0x100;
    }

    public final void initState() {
	spareB = 0;
	flags &= ~2;
	stateFlags &= ~1;
	flags &= ~0x10;
	if (SaveData.stage == 1) {
	    // Stage 1 waits only 20 ticks, or 1 on later loops.
	    waitTimer = SaveData.loop == 0 ? 20 : 1;
	}
    }

    public final boolean update() {
	// In stage 2 the enemy is frozen until the camera reaches x 1536.
	if (SaveData.stage == 2) {
	    if (BaseScreen.viewState.cameraX < 1536) {
		return true;
	    }
	} else if (SaveData.stage == 4 && BaseScreen.viewState.cameraY > 900) {
	    y = Actor.toFixed(960);
	}
	// When shot, it awards score, detaches from the shooter, swaps stateFlags bit 0 for bit 1, and
	// enters state 2.
	if ((stateFlags & 1) != 0 && hp <= 0 && ((Actor) standingOn).type == 3) {
	    SaveData.addScaledScore(100);
	    standingOn = null;
	    stateFlags &= 0xfffffffe;
	    stateFlags |= 2;
	    velX = 0;
	    velY = 0;
	    spareB = 2;
	}
	switch (spareB) {
	case 0: // '\0'
	    if (GameCanvas.tickReady) {
		waitTimer--;
	    }
	    if (waitTimer != 0) {
		x = Actor.toFixed(BaseScreen.viewState.cameraY + 204 + 300);
		y = Actor.toFixed(BaseScreen.viewState.cameraY + 200);
		return true;
	    }
	    flags |= 0x10;
	    stateFlags &= ~2;
	    // Facing 8 flies left, so it starts past the right edge. Facing 0 starts 30 pixels left of
	    // the view.
	    if (rotation == 8) {
		x = Actor.toFixed(BaseScreen.viewState.cameraX + 168 + 100);
	    } else if (rotation == 0) {
		x = Actor.toFixed(BaseScreen.viewState.cameraX - 30);
	    }
	    speedRoll = BaseScreen.nextRandom(1) % 3;
	    // The roll gives 8 on 0 and 5 otherwise, so the slower speed is more common.
	    if (speedRoll != 0) {
		flySpeed = 5;
	    } else {
		flySpeed = 8;
	    }
	    if (SaveData.stage == 1) {
		if (altitude == 0) {
		    y = Actor.toFixed(170);
		} else if (altitude == 1) {
		    y = Actor.toFixed(140);
		} else {
		    y = Actor.toFixed(115);
		}
	    }
	    if (SaveData.stage == 2) {
		y = Player2.mainPlayer.y - Actor.toFixed(15);
		flySpeed = 7;
		if (rotation == 0) {
		    spawnItemCarrier(x + Actor.toFixed(5), y + Actor.toFixed(10), 0);
		} else {
		    spawnItemCarrier(x - Actor.toFixed(5), y + Actor.toFixed(10), 0);
		}
	    }
	    if (SaveData.stage == 4) {
		y = Player2.mainPlayer.y;
		if (rotation == 0) {
		    spawnItemCarrier(x + Actor.toFixed(5), y + Actor.toFixed(10), 0);
		} else {
		    spawnItemCarrier(x - Actor.toFixed(5), y + Actor.toFixed(10), 0);
		}
	    }
	    // Sets the wait for the next pass once this one has launched.
	    spareB = 1;
	    if (SaveData.stage == 1) {
		waitTimer = SaveData.loop == 0 ? 20 : 1;
	    } else if (SaveData.stage == 4) {
		waitTimer = SaveData.loop == 0 ? 60 : 50;
	    } else {
		waitTimer = SaveData.loop == 0 ? 60 : 30;
	    }
	    break;

	case 1: // '\001'
	    if (GameCanvas.tickReady) {
		flapPhase--;
	    }
	    if (flapPhase == 0) {
		// The second decrement makes the countdown fall by one while rising and by two while
		// sinking. From 10 it runs 9, 8, 7, 6 (up), then 4, 2, 0 (down), and then resets to 10.
		if (--flapCount >= 6) {
		    velY = -Actor.toFixed(2);
		} else if (--flapCount <= 5) {
		    velY = Actor.toFixed(2);
		}
		if (flapCount == 0) {
		    flapCount = 10;
		}
		if (flapPhase == 0) {
		    flapPhase = 2;
		}
	    }
	    if (rotation == 8) {
		velX = -Actor.toFixed(flySpeed);
		// Leaving the view either removes the enemy past the stage limit or re-arms it from the
		// opposite edge.
		if (Actor.toPixels(x) < BaseScreen.viewState.cameraX) {
		    if (SaveData.stage == 1) {
			if (BaseScreen.viewState.cameraX + 204 > 1945) {
			    return false;
			}
		    } else if (SaveData.stage == 4) {
			if (BaseScreen.viewState.cameraY < 900 && BaseScreen.viewState.cameraX > 600) {
			    return false;
			}
		    } else if (BaseScreen.viewState.cameraX + 204 > 2736) {
			return false;
		    }
		    spareB = 0;
		    rotation = 0;
		    releaseLink();
		    initState();
		}
	    } else if (rotation == 0) {
		velX = Actor.toFixed(flySpeed);
		if (Actor.toPixels(x) > BaseScreen.viewState.cameraX + 204) {
		    if (SaveData.stage == 1) {
			if (BaseScreen.viewState.cameraX + 204 > 1945) {
			    return false;
			}
		    } else if (SaveData.stage == 4) {
			if (BaseScreen.viewState.cameraY < 900 && BaseScreen.viewState.cameraX > 600) {
			    return false;
			}
		    } else if (BaseScreen.viewState.cameraX + 204 > 2736) {
			return false;
		    }
		    spareB = 0;
		    rotation = 8;
		    releaseLink();
		    initState();
		}
	    }
	    move();
	    break;

	case 2: // '\002'
	    if (SaveData.stage == 1) {
		if (BaseScreen.viewState.cameraX + 204 > 1945) {
		    return false;
		}
	    } else if (SaveData.stage == 4) {
		if (BaseScreen.viewState.cameraY < 900 && BaseScreen.viewState.cameraX > 600) {
		    return false;
		}
	    } else if (BaseScreen.viewState.cameraX + 204 > 2736) {
		return false;
	    }
	    move();
	    velX = 0;
	    velY = 0;
	    if (rotation == 0) {
		rotation = 8;
	    } else {
		rotation = 0;
	    }
	    releaseLink();
	    initState();
	    break;
	}
	return true;
    }
}
