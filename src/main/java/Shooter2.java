/**
 * Flies a pair of shooters, told apart by unusedU 0 or 1, in from 250 pixels right of the camera
 * along one of eight lanes. Some lanes stop to drop an item carrier; all then leave to the left
 * and come back. The static respawnTimers stagger the two shooters, and the static nextSlot cycles
 * the lane from 0 to 7, which selects spawnYs and shotTypes. spareB is the state; state 7 re-runs
 * initState, so a shooter that is shot down or has left waits for its timer again.
 */
public class Shooter2 extends Actor2 {

	private static final int[] shotTypes = new int[]{
		0, 0, 0, 1, 0, 0, 1, 1
	};
	
	private static final int[] spawnYs = new int[]{
		350, 390, 360, 330, 350, 355, 320, 340
	};
	
	public static int nextSlot = 0;
	public static int[] respawnTimers = new int[]{
		0, 20
	};
	
	private int turnX;
	private int variant;
	private int slot;
	private int direction;

	public Shooter2(int id, int frameFlags, SpriteFrame[] sprite) {
		super(id, frameFlags, sprite);
	}
	
	public final void initState() {
		offsetY = 5;
		stateFlags &= -3;
		flags &= -3;
		flags &= -17;
		hp = -1;
		direction = 1;
		spareB = 0;
		variant = BaseScreen.nextRandom(1) & 1;
		animator.setSequence(variant);
		offsetY = variant == 1? 0 : 10;
		state = 3;
		spareC = 0;

		if(unusedU == 0) {			
			// With respawnTimers[1] at its initial 20, shooter 0 waits 0 ticks plus a loop-0
			// random extra; shooter 1 waits 20 ticks more than shooter 0.
			respawnTimers[0] = 
					SaveData.loop == 0?
					Math.abs(-respawnTimers[1] + 20) + BaseScreen.nextRandom(1) % 10 : 
					Math.abs(-respawnTimers[1] + 20);
		} else {
			respawnTimers[1] = 
					SaveData.loop == 0?
					respawnTimers[0] + 20 + BaseScreen.nextRandom(1) % 10 : 
					respawnTimers[0] + 20;
		}
	}

	public final boolean update() {
		if((stateFlags & 1) != 0) {
			if(((Actor) standingOn).type == 3) {
				if(hp == 0) {
					detach();
					releaseLink();
					SaveData.addScaledScore(200);
					flags &= -17;
					stateFlags |= 2;
					y = toFixed(20);
					spareB = 7;
				}
			}
		}
		
		switch(spareB) {			
			case 0:
				if((stateFlags & 16) != 0) {
					return false;
				}

				if(respawnTimers[unusedU] <= 0) {
					respawnTimers[unusedU] = 0;
					slot = nextSlot;
					nextSlot ++;
					nextSlot %= 8;
					x = toFixed(BaseScreen.viewState.cameraX + 250);
					y = toFixed(spawnYs[slot]);
					if(SaveData.loop == 0) {						
						if(slot == 1) {
							y -= toFixed(30);
						}
					}
					// The turn point lies 120 to 151 pixels right of the camera.
					turnX = toFixed(BaseScreen.viewState.cameraX + 120 + (BaseScreen.nextRandom(1) & 31));
					flags |= 16;
					spareB = 1;
				}

				if(GameCanvas.tickReady) {
					respawnTimers[unusedU] --;
				}
				
				break;
			case 1:
				velX = -toFixed(state);
				velY = shotTypes[slot] == 0? 0 : sinFixed(32) * state;
				if(x - turnX < toFixed(30)) {
					// On loop 0 the odd lanes drop a carrier; on loop 1 only lanes 2 and 5 do.
					if(slot % (2 + SaveData.loop) == 1 + SaveData.loop) {
						if(variant == 0) {
							animator.setSequence(2);
						} else {
							animator.setSequence(3);
						}
						spareB = 2;
					} else {
						spareB = 5;
					}
				}
				break;
			case 2:
				velY = 0;
				if(animator.isLastFrame()) {
					spawnItemCarrier(x + toFixed(7), y, 0);
					animator.setSequence(4);
					spareB = 3;
				}
				break;
			case 3:
				hp = 1;
				velX = -toFixed(1);
				velY = 0;
				if(GameCanvas.tickReady) {
					spareC ++;
				}
				// Hovers for 25 ticks on loop 0 and 15 on loop 1; hp is 1 only in this state.
				if(spareC >= 25 - (SaveData.loop * 10)) {
					if(variant == 0) {
						animator.setSequence(5);
					} else {
						animator.setSequence(6);
					}
					spareC = 0;
					spareB = 4;					
				}
				break;
			case 4:
				velY = 0;
				if(animator.isLastFrame()) {
					releaseLink();
					hp = -1;
					animator.setSequence(variant);
					// The idle sequence uses the old variant; the new roll is used when state 5
					// restores the sequence after 20 ticks.
					variant = BaseScreen.nextRandom(1) & 1;
					spareB = 5;
				}
				break;
			case 5:
				velX = -toFixed(state);
				// Weaving lanes use direction: even ones flip it to -1 once the player is above,
				// odd ones set it to 0.
				if(shotTypes[slot] == 1 && slot % 3 != 2) {
					velY = sinFixed(16) * state * direction;
					if(slot % 2 == 0) {
						if(Player2.mainPlayer.y < y) {
							direction = -1;
						}
					} else {
						direction = 0;
					}
				} else {
					velY = 0;
				}

				if(GameCanvas.tickReady) {
					spareC ++;
				}
				if(spareC == 20) {
					animator.setSequence(variant);
					offsetY = variant == 1? 0 : 10;
				}

				// Once the player is more than 130 pixels to its right, the shooter ends if
				// stateFlags bit 16 is set, or otherwise restarts.
				if(Player2.mainPlayer.x - x > toFixed(130)) {				
					if((stateFlags & 16) != 0) {
						return false;
					}
					spareB = 7;
				}
				
				break;
			case 7:
				initState();
				break;
		}

    		move();
		return true;
	}
}
