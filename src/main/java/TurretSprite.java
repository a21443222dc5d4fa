/**
 * A turret that turns to face the player and, only when SaveData.loop is 1 and nextRandom(1) % 8
 * is zero, plays a firing sequence that spawns effect 104 on frame 1. shotsReady caps how many of
 * its shots may exist at once, and a type 3 contact at zero hp adds 500 score and removes it.
 */
public class TurretSprite extends Actor2 {

	public TurretSprite(int type, int id, SpriteFrame[] frames) {
		super(type, id, frames);
	}
	private boolean fired = false;
	private int shotsReady = 1;
	
	@Override
	public final void initState() {
		hp = 2;
		flags |= 0x12;
		spareB = 0;
		animator.setSequence(0);
	}
	@Override
	public final boolean update() {
		if((stateFlags & 1) != 0) {
			if(hp <= 0) {
				if(((Actor)standingOn).type == 3) {
					SaveData.addScaledScore(500);
					return false;
				}
			}
		}
		switch(spareB) {
		case 0:
			if(Player2.mainPlayer.x < x)
				rotation = 8;
			else
				rotation = 0;
			
			if(SaveData.loop == 1) {
			if(BaseScreen.nextRandom(1) % 8 == 0) {
				// Refills to 1, or to 2 on a further one-in-eight roll, only once the previous
				// allowance is spent.
				if(shotsReady <= 0) {
					shotsReady = 1;
					if((BaseScreen.nextRandom(1) & 7) == 0)
						shotsReady = 2;
				}
				if(Effects.countFor(this, 104) < shotsReady) {
				spareB = 1;
				animator.setSequence(1);
				}
			}
			}
			break;
		case 1:
			if(!fired && animator.getFrame() == 1) {
				Effects.spawnWithState(104, this, toPixels(x), toPixels(y) - 4, rotation, 8, 16);
				fired = true;
				shotsReady--;
			}
			if(animator.isLastFrame()) {
				spareB = 0;
				animator.setSequence(0);
				fired = false;
			}
			break;
		}
		return true;
	}
}
