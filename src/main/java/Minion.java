/**
 * Handles two kinds of actor: id 46 spawns an id 73 partner 20 px away on a side set by rotation,
 * links to it and sets its spareB to 1, then idles or, on loop 1, plays an attack that emits
 * effect 111 while at most two exist. When id 46 leaves the screen above the player or dies on a
 * type-3 surface, it resets the partner's spareB to 0 and ends, adding 500 score on death. Any
 * other id spawns sprite 123 and ends once its spareB is 0.
 */
public class Minion extends Actor2 {
	public Minion(int X, int Y, SpriteFrame[] frames) {
		super(X, Y, frames);
	}

	private int linkedIndex;

	public final void initState() {
		if (id == 46) {
			hp = 2;
			flags |= 0x0010;
			flags &= 0xFFFFFFFD;
			spareB = 0;
			animator.setSequence(0);
			linkedIndex = Actor2.spawnActor(11, 73, rotation == 8 ? Actor.toPixels(x) + 20 : Actor.toPixels(x) - 20,
					Actor.toPixels(y), rotation, 0);
			Actor2.enemies[linkedIndex].flags |= 0x0010;
			Actor2.enemies[linkedIndex].flags &= 0xFFFFFFFD;
			Actor2.enemies[linkedIndex].stateFlags |= 2;
			Actor2.enemies[linkedIndex].spareB = 1;
			linkTo(Actor2.enemies[linkedIndex]);
			spareC = BaseScreen.nextRandom(1) & 0x3F;
		}
		flags &= 0xFFFFFEFF;
	}

	public final boolean update() {
		if (id == 46) {
			if (!isOnScreen() && y < Player2.mainPlayer.y) {
				linkedTo.spareB = 0;
				return false;
			}
			if ((stateFlags & 0x0001) != 0 && hp <= 0 && ((Actor) standingOn).type == 3)
				spareB = 2;
			switch (spareB) {
			case 0:
				if (SaveData.loop == 1)
					if (BaseScreen.nextRandom(1) % 3 == 0 && Effects.countFor(this, 111) <= 2) {
						if (GameCanvas.tickReady)
							spareC--;
						if (spareC <= 0) {
							spareB = 1;
							animator.setSequence(1);
						}
					}
				break;
			case 1:
				if (animator.isLastFrame()) {
					Effects.spawnWithState(111, this, Actor.toPixels(x), Actor.toPixels(y), rotation, 8, 16);
					BaseScreen.pressKey(-1, 6);
					spareB = 0;
					animator.setSequence(0);
					spareC = (BaseScreen.nextRandom(1) & 0x1F) + 16;
				}
				break;
			case 2:
				SaveData.addScaledScore(500);
				linkedTo.spareB = 0;
				return false;
			}
		} else if (spareB == 0) {
			ManagedSprite.spawnSprite(9, 123, Actor.toPixels(x), Actor.toPixels(y), rotation, 0, 0x900000);
			return false;
		}
		return true;
	}

}
