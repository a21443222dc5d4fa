/*
 * Runs a segmented serpent enemy: a head (id 0x27) and body segments (id 0x09) linked through
 * linkedFrom and linkedTo. The head keeps a state machine in spareB. It places itself near the
 * player, falls until it lands, swings its angle while the body extends, then retracts, and
 * propagateState copies each new state down the chain. Each segment reads that state in
 * updateMovement and sits at distance spread and angle from its predecessor. Hits on breakable
 * segments drain the head's hp through damageRoot.
 */
import javax.microedition.lcdui.Graphics;

public class Serpent extends Actor2 {
	
	/**
	 * The head uses facing, swingDirection and pauseTimer; segments use targetAngle, spread (0 to
	 * 6) and chained; both use angle, and segments ease it toward their predecessor's.
	 */
	public int	facing, angle, targetAngle, pauseTimer, spread, swingDirection, chained;
	
	// Number of spawns so far, shared by all instances.
	public static int spawnCount = 0;
	
	public Serpent(int constructor1, int constructor2, SpriteFrame[] anims) { super(constructor1, constructor2, anims); }

	/**
	 * Ids other than 0x09 and 0x27 get no setup here.
	 */
	public final void initState() {
		switch(id) {
			case 0x09: resetState3();		break;
			case 0x27: onSpawn();			break;
		}
	}
	
	public final boolean update() {
		switch(id) {
			case 0x09: return updateMovement();
			case 0x27: return updateBehavior();
		}
		
		return true;
	}
	
	public final void onSpawn() {
		// Thirteen entries, matching the 0x0D count passed to spawnChain and the 13 entries of
		// linkSegments' offsetAngle.
		int[] objData = { 1, 1, 6, 3, 5, 1, 1, 8, 4, 7, 2, 2, 9 };
		
		stateFlags |= 2;
		flags &= ~0x10;
		flags &= ~0x100;
		
		// spawns at most twice
		if(spawnCount >= 2) {
			// State 6 makes updateBehavior return false on its first call.
			spareB = 6;
			return;
		}
		
		resetChain();
		spawnChain(9, 0x0D, objData);
		
		spareB = 0;
		// Must follow spawnChain, since propagateState dereferences linkedTo immediately.
		propagateState(0);
		
		stateFlags |= 2;
		// facing is copied from unusedU once per spawn, so the side chosen in placeNearPlayer
		// stays fixed even though state 0 rerolls unusedU.
		facing = unusedU;
		spawnCount += 1;
	}
	
	public final boolean updateBehavior() {
		// Defeated: award score, show the effect and restart from the idle state.
		if(hp <= 0) {
			SaveData.addScaledScore(200);
			applyChainFlags(1, 1, 256);
			ManagedSprite.spawnSprite(9, 0x85, Actor.toPixels(x), Actor.toPixels(y) - 20, 8, 0, 0x700000);
			
			spareB = 7;
			stateFlags |= 2;
			flags &= ~0x10;

			// The switch below then runs state 7 in this same call, returning head and segments to
			// state 0, where hp is set again to stats[id][0] plus SaveData.loop.
			hp = ((SaveData.loop == 0) ? stats[id][0] : 3);
		}
	
		switch(spareB) {
			case 0: {
				hp = stats[id][0] + SaveData.loop;
				// unusedU 0 makes markSegments chain only 7 actors at the tail end; 1 makes it
				// chain 13.
				unusedU = ((BaseScreen.nextRandom(1) & 1) == 0) ? 0 : 1;

				markSegments();
				flags |= 2;
				flags &= ~0x10;
				
				// Delay before falling: 15 to 30 ticks on the first loop, 0 to 15 on later loops.
				spareC = ((SaveData.loop == 0) ? (15 + (BaseScreen.nextRandom(1) & 15)) : (BaseScreen.nextRandom(1) & 15));
				placeNearPlayer();
				
				// placed outside the confined area? then stay in this state
				if(x < Actor.toFixed(2750) || x > Actor.toFixed(3440) || y < Actor.toFixed(150)) break;

				// linkSegments runs only after placement succeeds, so the chain's angles are set
				// from the final x.
				spareB = 1;
				propagateState(1);
				linkSegments();
			}
			break;
					
			case 1: {
				// After the delay spareC is pinned at -1, so move runs on every ready tick until
				// landing.
				if(GameCanvas.tickReady && --spareC < 0) {
					spareC = -1;
					move();
								
					// are we hitting the ground?
					if((stateFlags & 8) != 0) {
						pauseTimer = 0;
								
						flags &= ~2;
						flags |= 0x10;

						y += Actor.toFixed(6);
						
						animator.setSequence(0);
						spareB = 2;
						propagateState(2);
					} else {
						// we've gone too far? (off screen)
						if(y < Actor.toFixed(430)) break;
							
						spareB = 0;
						propagateState(0);
					}
				}
			}
			break;
						
			case 2: {
				// Waits for landing sequence 0 to finish before the swing phase.
				if(animator.isLastFrame()) {
					animator.setSequence(1);
					spareB = 3;
					propagateState(3);
					applyChainFlags(1, 0, 2);
				}
			}
			break;
				
			case 3: {
				// True once every chained segment has reached spread 6, so the head swings while
				// the body unrolls.
				if(isChainClear(6)) {
					spareB = 4;
					propagateState(4);
					// Holds full extension for 24 ready ticks.
					spareC = 24;
				}

				updateSwing();
			}
			break;
			
			case 4: {
				if(GameCanvas.tickReady) {
					if(--spareC < 0) {
						animator.setSequence(2);
						spareB = 5;
						propagateState(5);
					}

					updateSwing();
				}
			}
			break;

			case 5: {
				// Waits until every chained segment has retracted to spread 0.
				if(isChainClear(0)) {
					applyChainFlags(1, 1, 2);
					spareB = 0;
					propagateState(0);
				}

				if(GameCanvas.tickReady) updateSwing();
			}
			break;

			case 6: {
				return false;
			}
			
			case 7: {
				spareB = 0;
				propagateState(0);
			}
			break;
		}
		
		return true;
	}
	
	public final void resetState3() {
		spareB = 0;
		// 0x112 clears bits 0x2, 0x10 and 0x100; without 0x10 drawSprite skips the segment until
		// it extends.
		flags &= ~0x112;
		stateFlags |= 2;

		angle = 0;
		spread = 0;

		// unusedU 3 to 8 gives a breakable segment with finite hp and a 20 by 20 hit box; any
		// other value gives hp -1, which the hit test in updateMovement ignores.
		switch(unusedU) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8: { stat7 = 9; hp = 0xFFFF; hitWidth = 20; hitHeight = 20; }	break;
			default: { stat7 = 10; hp = -1;	}
		}
	}
	
	public final boolean updateMovement() {
		// a hit segment with finite hp damages the chain's root and detaches
		if((stateFlags & 1) != 0 && hp != -1) {
			hp = 0xFF;
			damageRoot();
			detach();
		}
		
		// State 7 has no case below, so the segment holds still until the head propagates a new
		// state.
		if((stateFlags & 0x100) != 0) {
			if(unusedU == 3 || unusedU == 4) ManagedSprite.spawnSprite(9, 0x85, Actor.toPixels(x), Actor.toPixels(y), 8, 0, 0x700000);

			stateFlags &= ~0x100;
			stateFlags |= 2;
			flags &= ~0x10;
			spareB = 7;

			angle = 0;
			spread = 0;
		}
		
		boolean blocked = false;
		
		switch(spareB) {
			case 0: applyPosition();	break;
			case 1: applyPosition();	break;
			case 2: applyPosition();	break;
			
			case 3: {
				// The tail has no linkedTo and extends first; each earlier chained segment waits
				// until its successor is at 6, so extension ripples toward the head, spread going
				// 0, 5, 6 per call.
				if(linkedTo == null) blocked = true;
				else if(((Serpent)linkedTo).spread == 6) blocked = true;
				
				if(blocked && chained == 1) {
					spread += 5;
					if(spread >= 6) spread = 6;
				}
				if(spread != 0) flags |= 0x10;
				applyPosition();

			}
			break;
			
			case 4: {
				easeAngle();
				applyPosition();
			}
			break;
			
			case 5: {
				// Each segment waits until its predecessor is at spread 0, so retraction ripples
				// from the head end toward the tail, spread going 6, 1, 0.
				if(linkedFrom == null) blocked = true;
				else if(((Serpent)linkedFrom).spread == 0) blocked = true;
				
				if(blocked) {
					spread -= 5;
					if(spread <= 0) spread = 0;
				}
				if(spread == 0) flags &= ~0x10;
				easeAngle();
				applyPosition();
			}
			break;
		}
		
		return true;
	}

	public final void placeNearPlayer() {
		int randomSeq = BaseScreen.nextRandom(1);
		
		if((facing & 1) == 0) {
			// 32 to 63 pixels to the player's right when facing is even, left when odd, and 30
			// pixels above.
			x = Player2.mainPlayer.x + Actor.toFixed(32 + (randomSeq & 31));
		} else {
			x = Player2.mainPlayer.x - Actor.toFixed(32 + (randomSeq & 31));
		}
			
		y = Player2.mainPlayer.y - Actor.toFixed(30);
		layer = (BaseScreen.nextRandom(1) & 1);
	}

	public final void linkSegments() {
		Serpent seg = (Serpent)linkedTo;
		
		int[] offsetAngle = { 0xC00, 0xC00, 0xC00, 0xC00, 0xC00, 0xC00, 0xC00, -0xC00, -0xC00, -0xC00, 0xC00, 0xC00, -0xC00 };
		int link_id = 0;
		
		// In applyPosition's (angle >> 12) << 4, these give trig indexes 160 and 224.
		angle = (Player2.mainPlayer.x < x) ? 0xA000 : 0xE000;
		rotation = (Actor.toPixels(angle) & 255) >> 4;
		swingDirection = (Player2.mainPlayer.x < x) ? 0 : 1;
		
		while(1==1) {
			// Each segment adds or subtracts its offsetAngle entry to its predecessor's angle, so
			// offsets accumulate along the chain and the curve mirrors with the player's side.
			if(Player2.mainPlayer.x < x) seg.angle = ((Serpent)seg.linkedFrom).angle + offsetAngle[link_id];
			else seg.angle = ((Serpent)seg.linkedFrom).angle - offsetAngle[link_id];

			seg.targetAngle = seg.angle;
			seg.rotation = (Actor.toPixels(seg.angle) & 255) >> 4;
			link_id += 1;
			if(seg.linkedTo == null) break;
			seg = (Serpent)seg.linkedTo;
		}
	}
	
	public final void updateSwing() {
		if(GameCanvas.tickReady) {
			if(pauseTimer <= 0) {
				
				if(swingDirection == 0) {
					//UP
					angle += 8192;
					// Sweeps between toFixed(128) and toFixed(256) in steps of 8192, reversing at
					// each bound, then pauses 0 to 3 ticks.
					if(angle > Actor.toFixed(256)) {
						angle = Actor.toFixed(256);
						swingDirection = 1;
					}
				} else if(swingDirection == 1) {
					//DOWN
					angle -= 8192;
					if(angle < Actor.toFixed(128)) {
						angle = Actor.toFixed(128);
						swingDirection = 0;
					}
				}
				
				pauseTimer = BaseScreen.nextRandom(1) & 3;
			} else {
				pauseTimer -= 1;
			}
		}	
	}
	
	public final void easeAngle() {
		// The target refreshes only on even frames, so each segment trails its predecessor.
		if((BaseScreen.frameCounter & 1) == 0) {
			targetAngle = ((Serpent)linkedFrom).angle;
		}
			
		if(chained == 0) {
			angle = targetAngle;
		} else {
			if(angle > targetAngle) {
				angle -= Math.abs((angle - targetAngle) / 2);
				if(angle <= targetAngle) angle = targetAngle; 
			} else if(angle < targetAngle) {
				angle += Math.abs((angle - targetAngle) / 2);
				if(angle >= targetAngle) angle = targetAngle;
			}
		}
	}
	
	public final void applyPosition() {
		if(GameCanvas.tickReady) {
			rotation = (Actor.toPixels(angle) & 255) >> 4;
			
			// angle >> 12, times 16, is the trig index masked to 0..255, e.g. 0xA000 gives 160;
			// spread 0 places the segment exactly on its predecessor.
			int pixelAngle = ((angle >> 12) << 4);
			x = linkedFrom.x + (Actor.cosFixed(pixelAngle & 0xFF) * spread);
			y = linkedFrom.y + (Actor.sinFixed(pixelAngle & 0xFF) * spread);
		}
	}

	public final void propagateState(int state) {
		// Starts at linkedTo, so the caller's own spareB is untouched and linkedTo must not be
		// null.
		Actor seg = linkedTo;
		
		while(1==1) {
			seg.spareB = state;
			if(seg.linkedTo == null) break;
			seg = seg.linkedTo;
		}
	}
	
	public final void markSegments() {
		Serpent last = (Serpent)linkedTo;

		while (last.linkedTo != null) { last = (Serpent)last.linkedTo; }
		
		// Walks from the tail back to the root, marking the first 7 or 13 actors met as chained
		// and the rest unchained.
		int limit = (unusedU == 0) ? 7 : 13;
		
		while(1==1) {
			if(limit > 0) last.chained = 1;
			else last.chained = 0;
			
			limit -= 1;
			if(last.linkedFrom == null) break;
			last = (Serpent)last.linkedFrom;
		}
	}
	
	public final void damageRoot() {
		Actor seg = this;
		
		while(1==1) {
			if(seg.linkedFrom == null) break;
			seg = seg.linkedFrom;
		}
		
		seg.hp -= standingOn.damage;
		
		// Clamped at 0, which still meets updateBehavior's hp <= 0 defeat test.
		if(seg.hp < 0) seg.hp = 0;
	}

	public void paint(Graphics g) {
		if(id == 0x27) drawAt(g, x, y, rotation);
		else drawSprite(g, x, y);
	}
	
	public final void drawSprite(Graphics g, int constructor1, int constructor2) {
		// segments without flag 0x10 are not drawn
		if((flags & 0x10) == 0) return;

		int[] offsetX = {  4,3,2,1,	0,1,2,3, 4,3,2,1, 0,1,2,3 };
		
		int direction = 0;
		// Maps unusedU to a block of five frames.
		int[] type = { 0,2,1,6, 5,4,7,3, 8,0 };
				
		int actorW = stats[id][1];
		int actorH = stats[id][2];
		
		if(rotation >= 0 && rotation <= 3) {
			direction = 3;	//RIGHT
		} else if(rotation >= 4 && rotation <= 7) {
			direction = 1;	//DOWN
		} else if(rotation >= 8 && rotation <= 11) {
			direction = 2;	//LEFT
		} else {
			direction = 0;	//UP
		}
		
		int x = Actor.toPixels(constructor1) - (actorW >> 1) - BaseScreen.viewState.cameraX;
		int y = Actor.toPixels(constructor2) - (actorH >> 1) - BaseScreen.viewState.cameraY;
		
		// Frame is 8 + offsetX[rotation] + 5 * type[unusedU]; rotation 5 with unusedU 3 gives 8 +
		// 1 + 30 = 39.
		drawFrame(g, 8 + offsetX[rotation] + (type[unusedU] * 5), x + 0, y + 40, direction);
	}
	
	public final boolean isChainClear(int stage) {
		Serpent seg = (Serpent)linkedTo;
		
		// Skips unchained segments and those already at the stage spread; returns false at the
		// first chained one that differs, true on reaching the tail.
		while(seg.chained != 1 || seg.spread == stage) {
			if(seg.linkedTo == null) return true;
			seg = (Serpent)seg.linkedTo;
		}
		
		return false;
	}
}
