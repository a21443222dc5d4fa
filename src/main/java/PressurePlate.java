/**
 * A plate that triggers when the main player is within half of stats columns 5 and 6 of its id
 * (with the player's y shifted 4 pixels down) and lacks state flag 4. The trigger puts the player
 * in phase 5, clears its flag 16, sets its age to 80, and marks segments[0]. Phase 3 restarts
 * sequence 0 with frame delay 1. Phase 1 waits for the last frame, freezes the animation and
 * either returns to waiting or, if marked, kills the player and stops in phase 4. Phase 2 does the
 * same as 3 with sequence 1.
 */
public class PressurePlate extends Actor2 {
	
	public PressurePlate( int i, int i2, SpriteFrame[] spriteFrameArr ) {
		super( i, i2, spriteFrameArr );
	}

	public final void initState() {
		this.spareB = 0;
		this.stateFlags &= -33;
		this.stateFlags |= 2;
		this.flags &= -3;
		this.animator.setSequence( 0 );
		this.animator.setFrameDelay( 0 );
		this.depth = 3145728;
		this.segments = new int[ 1 ];
	}

	public final boolean update() {
		this.stateFlags &= -2;
		switch( this.spareB ) {
			case 0:
				int abs = Actor.toPixels( Math.abs( Player2.mainPlayer.x - this.x ) );
				int abs2 = Actor.toPixels( Math.abs( ( Player2.mainPlayer.y + Actor.toFixed( 4 ) ) - this.y ) );
				int i = stats[ this.id ][ 5 ] / 2;
				int i2 = stats[ this.id ][ 6 ] / 2;
				if( abs <= i && abs2 <= i2 && ( Player2.mainPlayer.stateFlags & 4 ) == 0 ) {
					Player2.mainPlayer.spareB = 5;
					Player2.mainPlayer.flags &= -17;
					Player2.mainPlayer.age = 80;
					this.segments[ 0 ] = 1;
					this.spareB = 3;
					break;
				}
				break;
			case 1:
				if( !this.animator.isLastFrame() ) {
					break;
				}
				this.animator.setFrameDelay( 0 );
				this.spareB = 0;
				if( this.segments[ 0 ] != 0 ) {
					Player2.mainPlayer.kill();
					Player2.mainPlayer.spareB = 5;
					this.spareB = 4;
					break;
				}
				break;
			case 2:
				this.animator.setSequence( 1 );
				this.animator.setFrameDelay( 1 );
				this.spareB = 1;
				break;
			case 3:
				this.animator.setSequence( 0 );
				this.animator.setFrameDelay( 1 );
				this.spareB = 1;
				break;
		}
		return true;
	}
}
