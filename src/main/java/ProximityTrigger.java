/**
 * Kills the main player when its distance from this actor, in pixels, is under half the box width
 * and height chosen by unusedU, unless the player's stateFlags 0x02 is set. On stages below 3,
 * update returns false once its own stateFlags 0x10 is set.
 */
public class ProximityTrigger extends Actor2 {

	/**
	 * Width and height pairs indexed by unusedU, so 12 pairs allow unusedU 0 to 11; row 1 applies
	 * above stage 2.
	 */
	private int[][] hitBoxes = {{24, 52, 60, 62, 60, 62, 60, 62, 42, 36, 96, 60, 96, 48, 48, 48, 48, 48, 48, 12, 48, 24, 72, 48},
								{36, 52, 60, 62, 60, 62, 60, 62, 96, 60, 96, 48, 72, 48, 48, 48, 96, 24, 96, 24, 72, 48, 120, 48}};

	public ProximityTrigger(int id, int unusedU, SpriteFrame[] unusedSprites)
	{
		super(id, unusedU, unusedSprites);
		stateFlags &= ~0x20;
		flags &= ~0x112;
	}

	public final void initState()
	{
		spareB = 0;
	}

	public final boolean update()
	{
		stateFlags &= ~1;

		if((stateFlags & 0x10) != 0 && SaveData.stage < 3)
			return false;

		int dx = Math.abs(Player2.mainPlayer.x - x);
		int dy = Math.abs(Player2.mainPlayer.y - y);

		dx = Actor.toPixels(dx);
		dy = Actor.toPixels(dy);

		int set = 0;
		if(SaveData.stage > 2) {
			set = 1;
		}
		int w = hitBoxes[set][(this.unusedU << 1) + 0] / 2;
		int h = hitBoxes[set][(this.unusedU << 1) + 1] / 2;
		// e.g. unusedU 0 below stage 3 gives a 24 by 52 box, so a hit needs dx < 12 and dy < 26.
		if(dx < w && dy < h) {
			if ((Player2.mainPlayer.stateFlags & 0x02) != 0)
				return true;
			Player2.mainPlayer.kill();
		}

		return true;
	}
}
