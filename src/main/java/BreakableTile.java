/**
 * An actor that breaks open the four map tiles around its cell once the main player has stayed
 * within 12 pixels of it, on both axes, for one ready tick while the player has state flag 8 set,
 * unless bit 128 of unusedU is set. spareB is the phase: 0 waiting, 1 broken. spareC is the
 * one-tick delay. segments keeps the original tile bytes from initState until resetState writes
 * them back, so initState must run before update.
 */
public class BreakableTile extends Actor2 {
	public BreakableTile( int i, int i2, SpriteFrame[] spriteFrameArr ) {
		super( i, i2, spriteFrameArr );
		this.flags &= -3;
	}

	public final void initState() {
		this.spareB = 0;
		// The low four bits of unusedU pick the animation sequence.
		this.animator.setSequence( this.unusedU & 15 );
		this.spareC = 1;
		this.segments = new int[ 4 ];
	}

	public final boolean update() {
		this.stateFlags &= -2;
		switch( this.spareB ) {
			case 0:
				int pixels = Actor.toPixels( Player2.mainPlayer.x - this.x );
				// The player's y is shifted by half of its stats column 6 before the distance
				// test.
				int pixels2 = Actor.toPixels( Player2.mainPlayer.y + Actor.toFixed( stats[ Player2.mainPlayer.id ][ 6 ] / 2 ) - this.y );
				if( Math.abs( pixels ) <= 12 && Math.abs( pixels2 ) <= 12 ) {
					if( this.spareC > 0 && GameCanvas.tickReady ) {
						this.spareC--;
					}
					if( this.spareC == 0 && ( Player2.mainPlayer.stateFlags & 8 ) != 0 && ( this.unusedU & 128 ) == 0 ) {
						this.animator.setFrame( 1 );
						// Cell column and row come from dividing pixel position by 12. tileMap is
						// column-major with mapRows entries per column, so index = col * mapRows +
						// row. Example: pixel 60,36 gives col 5, row 3, and the cleared tiles are
						// cols 4–5 by rows 2–3.
						int pixels3 = Actor.toPixels( this.x ) / 12;
						int pixels4 = Actor.toPixels( this.y ) / 12;
						// keep the four covered tiles so resetState can restore them
						this.segments[ 0 ] = BaseScreen.tileMap[ ( ( pixels3 - 1 ) * BaseScreen.mapRows ) + pixels4 - 1 ];
						this.segments[ 1 ] = BaseScreen.tileMap[ ( pixels3 * BaseScreen.mapRows ) + pixels4 - 1 ];
						this.segments[ 2 ] = BaseScreen.tileMap[ ( ( pixels3 - 1 ) * BaseScreen.mapRows ) + pixels4 ];
						this.segments[ 3 ] = BaseScreen.tileMap[ ( pixels3 * BaseScreen.mapRows ) + pixels4 ];
						BaseScreen.tileMap[ ( ( pixels3 - 1 ) * BaseScreen.mapRows ) + pixels4 - 1 ] = 0;
						BaseScreen.tileMap[ ( pixels3 * BaseScreen.mapRows ) + pixels4 - 1 ] = 0;
						BaseScreen.tileMap[ ( ( pixels3 - 1 ) * BaseScreen.mapRows ) + pixels4 ] = 0;
						BaseScreen.tileMap[ ( pixels3 * BaseScreen.mapRows ) + pixels4 ] = 0;
						this.spareB++;
						break;
					}
				}
				break;
		}
		return true;
	}

	public final void resetState() {
		int pixels = Actor.toPixels( this.x ) / 12;
		int pixels2 = Actor.toPixels( this.y ) / 12;
		// Tiles are restored only after a break. Before one, segments still holds the zeros from
		// initState, and writing them would clear the tiles.
		if( this.spareB > 0 ) {
			BaseScreen.tileMap[ ( ( pixels - 1 ) * BaseScreen.mapRows ) + pixels2 - 1 ] = ( byte ) this.segments[ 0 ];
			BaseScreen.tileMap[ ( pixels * BaseScreen.mapRows ) + pixels2 - 1 ] = ( byte ) this.segments[ 1 ];
			BaseScreen.tileMap[ ( ( pixels - 1 ) * BaseScreen.mapRows ) + pixels2 ] = ( byte ) this.segments[ 2 ];
			BaseScreen.tileMap[ ( pixels * BaseScreen.mapRows ) + pixels2 ] = ( byte ) this.segments[ 3 ];
		}
		// segments is dropped, so initState must run again before the next update.
		this.segments = null;
	}
}
