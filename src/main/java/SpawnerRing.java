/**
 * Creates twelve actors of kind 192 at the fixed points in ringOffsets, with even indices facing 0
 * and odd ones facing 8, and sets each one's linkedFrom to itself. Every 30 ticks update copies
 * the next row of the current loop's pattern into segments, one 0/1 flag per index 0–11, cycling
 * through eight rows. It removes itself once state flag 16 is set.
 */
public class SpawnerRing extends Actor2 {
	private int[][] ringOffsets = {
			{ 768, 642 },
			{ 888, 642 },
			{ 756, 666 },
			{ 900, 666 },
			{ 768, 690 },
			{ 888, 690 },
			{ 756, 714 },
			{ 900, 714 },
			{ 756, 738 },
			{ 900, 738 },
			{ 756, 762 },
			{ 900, 762 } };
	// eight rows of twelve flags per loop
	private int[][] patterns = {
			new int[]{
					0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0,
					0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0,
					0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0,
					0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0,
					0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0,
					0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0,
					0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0,
					0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0 },
			new int[]{
					0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 1,
					1, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0,
					0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0,
					0, 1, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0,
					1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
					0, 1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 0,
					0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0,
					0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 1 } };
	private int patternIndex;

	public SpawnerRing( int i, int i2, SpriteFrame[] spriteFrameArr ) {
		super( i, i2, spriteFrameArr );
		this.flags &= -3;
	}

	public final void initState() {
		int actor;
		this.spareB = 0;
		this.animator.setSequence( 0 );
		this.segments = new int[ 12 ];
		for( int i = 0; i < 12; i++ ) {
			if( ( i & 1 ) == 0 ) {
				actor = Actor2.spawnActor( 2, 192, this.ringOffsets[ i ][ 0 ], this.ringOffsets[ i ][ 1 ], 0, i );
			}
			else {
				actor = Actor2.spawnActor( 2, 192, this.ringOffsets[ i ][ 0 ], this.ringOffsets[ i ][ 1 ], 8, i );
			}
			enemies[ actor ].linkedFrom = this;
		}
	}

	public final boolean update() {
		if( ( this.stateFlags & 16 ) != 0 ) {
			return false;
		}
		if( this.spareC == 0 ) {
			for( int i = 0; i < 12; i++ ) {
				// SaveData.loop picks the pattern, so it must be 0 or 1.
				this.segments[ i ] = this.patterns[ SaveData.loop ][ ( this.patternIndex * 12 ) + i ];
			}
			this.spareC = 30;
			int i2 = this.patternIndex + 1;
			this.patternIndex = i2;
			// The row index wraps after row 7: 8 & 7 = 0.
			this.patternIndex = i2 & 7;
		}
		if( GameCanvas.tickReady ) {
			this.spareC--;
		}
		return true;
	}
}
