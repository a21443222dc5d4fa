/**
 * Kills the player when the player is inside a box centered on the tracker, sized by half of stats
 * columns 5 and 6, less one pixel.
 */
public class TargetTracker extends Actor2 {

	public TargetTracker(int id, int frameFlags, SpriteFrame[] sprite) {
		super(id, frameFlags, sprite);
		flags &= -3;
		stateFlags &= -33;
	}
	public final void initState() {
		spareB = 0;
		animator.setSequence(unusedU);
	}
	public final boolean update() {
		stateFlags &= -2;
		int x = Actor.toPixels(Math.abs(Player2.mainPlayer.x - this.x));
		int y = Actor.toPixels(Math.abs(Player2.mainPlayer.y - this.y));
		int w = Actor.stats[id][5] / 2;
		int h = Actor.stats[id][6] / 2;
		// Outside that horizontal band or above the tracker, both collision routines run and the
		// distances are recomputed.
		if (x > w - 1|| Player2.mainPlayer.y < this.y) {
			collideAbove();
			collideAboveSecond();
			x = Actor.toPixels(Math.abs(Player2.mainPlayer.x - this.x));
			y = Actor.toPixels(Math.abs(Player2.mainPlayer.y - this.y));
		}
		if (x <= w - 1 && y < h - 1) {
			Player2.mainPlayer.kill();
			return true;
		}
		return true;
	}
}
