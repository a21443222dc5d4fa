/**
 * Spawns an actor of kind 174 four pixels above itself whenever spareC reaches 0, passing its
 * rotation and unusedU, then reloads spareC from delays, alternating between both entries. It
 * idles when unusedU is -1, or while the player has flags2 bit 8 set and mode is 0.
 */
public class PeriodicSpitter extends Actor2 {
	private int[] delays = { 28, 28 };
	private int delayIndex;

	public PeriodicSpitter( int i, int i2, SpriteFrame[] spriteFrameArr ) {
		super( i, i2, spriteFrameArr );
	}

	public final void initState() {
		this.spareB = 0;
		this.flags &= -3;
		this.stateFlags |= 2;
		this.animator.setSequence( 0 );
	}

	public final boolean update() {
		this.stateFlags &= -2;
		if( this.unusedU == -1 ) {
			return true;
		}
		if( ( Player2.mainPlayer.flags2 & 8 ) != 0 && Player2.mode == 0 ) {
			return true;
		}
		if( this.spareC == 0 ) {
			Actor2.spawnActor( 5, 174, Actor.toPixels( this.x ), Actor.toPixels( this.y ) - 4, this.rotation, this.unusedU );
			this.spareC = this.delays[ this.delayIndex ];
			this.delayIndex ^= 1;
		}
		if( GameCanvas.tickReady ) {
			this.spareC--;
		}
		return true;
	}
}
