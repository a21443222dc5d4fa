/**
 * A trap that grabs the main player when the player is within half of stats column 5 horizontally
 * and half the sum of both actors' column 6 vertically. On the grab it sets the player's phase to
 * 5, stops it, locks camera y, and starts spareC at 12. Afterwards it holds the player, sinking it
 * one pixel per tick down to 16 pixels above the trap. It issues command 36869 when spareC is 10,
 * and at 0 sets the player's hp to 0 and phase 1.
 */
public class PlayerCapture extends Actor2 {
	public PlayerCapture( int i, int i2, SpriteFrame[] spriteFrameArr ) {
		super( i, i2, spriteFrameArr );
		this.stateFlags &= -33;
		this.flags &= -259;
	}

	public final void initState() {
		this.spareB = 0;
	}

	public final boolean update() {
		this.stateFlags &= -2;
		if( this.spareB == 0 ) {
			int pixels = Actor.toPixels( Math.abs( Player2.mainPlayer.x - this.x ) );
			int pixels2 = Actor.toPixels( Math.abs( Player2.mainPlayer.y - this.y ) );
			int i = stats[ this.id ][ 5 ] / 2;
			int i2 = ( stats[ this.id ][ 6 ] + stats[ Player2.mainPlayer.id ][ 6 ] ) / 2;
			if( pixels > i || pixels2 > i2 ) {
				return true;
			}
			Player2.mainPlayer.spareB = 5;
			Player2.mainPlayer.velX = 0;
			Player2.mainPlayer.velY = 0;
			BaseScreen.viewState.cameraYLocked = 1;
			this.spareC = 12;
			this.spareB++;
		}
		else {
			// Restoring prevY every update cancels the player's own vertical motion, so only the
			// sink below applies.
			Player2.mainPlayer.y = ( ( Actor ) Player2.mainPlayer ).prevY;
			if( GameCanvas.tickReady ) {
				Player2.mainPlayer.y += Actor.toFixed( 1 );
			}
			if( Player2.mainPlayer.y > this.y - Actor.toFixed( 16 ) ) {
				Player2.mainPlayer.y = this.y - Actor.toFixed( 16 );
			}
			if( this.spareC == 10 ) {
				BaseScreen.clearCommand();
				BaseScreen.clearNothing();
				BaseScreen.pressKey( 36869, 10 );
			}
			if( GameCanvas.tickReady ) {
				this.spareC--;
			}
			if( this.spareC == 0 ) {
				Player2.mainPlayer.animator.looping = false;
				Player2.mainPlayer.stateFlags |= 2;
				Player2.mainPlayer.hp = 0;
				Player2.mainPlayer.velX = 0;
				Player2.mainPlayer.velY = 0;
				Player2.mainPlayer.spareB = 1;
				Player2.mainPlayer.idleWait = 0;
			}
		}
		return true;
	}
}
