/**
 * An enemy cycling through phases in spareB. Phase 1 plays an appear animation. Phase 2 waits and,
 * when unusedU is nonzero, paces between minX and maxX, unusedU pixels either side of its landing
 * point. Phase 3 plays an attack animation, emits three effects of kind 98 in directions 12, 8 and
 * 0, and returns to phase 1. A defeat by a type-3 actor scores 100. It then removes the enemy when
 * unusedU is 0; otherwise it enters phase 0, a dormant countdown that revives it at home once the
 * player is within 80 by 40 pixels.
 */
public class PatrollingEnemy extends Actor2 {
	private int homeX;
	private int homeY;
	private int minX;
	private int maxX;

	public PatrollingEnemy( int i, int i2, SpriteFrame[] spriteFrameArr ) {
		super( i, i2, spriteFrameArr );
	}

	public final void initState() {
		this.spareC = 0;
		this.hp = 2;
		this.flags |= 16;
		this.stateFlags &= -3;
		this.spareB = 1;
		this.animator.setSequence( 0 );
		// Landing first makes home and the patrol bounds come from the ground position.
		landOnGround();
		this.homeX = this.x;
		this.homeY = this.y;
		this.minX = this.x - Actor.toFixed( this.unusedU );
		this.maxX = this.x + Actor.toFixed( this.unusedU );
		// A pacing variant starts dormant in phase 0 with spareC 0, so it appears as soon as the
		// player is near.
		if( this.unusedU != 0 ) {
			this.spareB = 0;
			this.flags &= -17;
			this.stateFlags |= 2;
		}
		this.rotation = ( BaseScreen.nextRandom( 1 ) & 1 ) == 0 ? 8 : 0;
	}

	public final boolean update() {
		if( ( this.stateFlags & 1 ) != 0 && this.hp <= 0 && ( ( Actor ) this.standingOn ).type == 3 ) {
			SaveData.addScaledScore( 100 );
			if( this.unusedU == 0 ) {
				return false;
			}
			this.spareB = 0;
			// Dormant time is 200 ticks on loop 0 and 150 on later loops.
			this.spareC = SaveData.loop == 0 ? 200 : 150;
			this.flags &= -17;
			this.stateFlags |= 2;
		}
		switch( this.spareB ) {
			case 0:
				if( GameCanvas.tickReady ) {
					this.spareC--;
				}
				if( this.spareC <= 0 && Math.abs( Actor.toPixels( Player2.mainPlayer.x - this.x ) ) < 80 && Math.abs( Actor.toPixels( Player2.mainPlayer.y - this.y ) ) < 40 ) {
					this.x = this.homeX;
					this.y = this.homeY;
					// initState resets hp and bounds but puts pacing variants back in phase 0, so
					// phase 1 and flag 16 are set again after it.
					initState();
					this.flags |= 16;
					this.spareB = 1;
					this.animator.setSequence( 0 );
					break;
				}
				break;
			case 1:
				if( GameCanvas.tickReady ) {
					this.spareC++;
				}
				if( this.spareC < 5 ) {
					this.stateFlags |= 2;
				}
				else {
					this.stateFlags &= -3;
				}
				if( this.animator.isLastFrame() ) {
					if( this.unusedU == 0 ) {
						this.animator.setSequence( 1 );
					}
					else {
						this.animator.setSequence( 2 );
					}
					this.spareB = 2;
					// Waits 100 ticks on loop 0 and 60 afterwards before attacking.
					this.spareC = SaveData.loop == 0 ? 100 : 60;
					break;
				}
				break;
			case 2:
				if( GameCanvas.tickReady ) {
					this.spareC--;
				}
				if( this.spareC <= 0 ) {
					this.spareC = 140;
					// After loop 0 it always attacks. On loop 0 it attacks only when the player's
					// y is at least this y minus 32 pixels; otherwise it waits another 140 ticks.
					if( SaveData.loop != 0 ) {
						this.animator.setSequence( 3 );
						this.spareB = 3;
						break;
					}
					else if( ( this.y - Actor.toFixed( 32 ) ) <= Player2.mainPlayer.y ) {
						this.animator.setSequence( 3 );
						this.spareB = 3;
						break;
					}
				}
				else {
					if( this.unusedU != 0 ) {
						// Outside the bounds the facing flips. Movement is 2 pixels per update
						// toward the facing.
						if( this.x < this.minX || this.x > this.maxX ) {
							this.rotation ^= 8;
						}
						if( this.rotation == 8 ) {
							this.velX = -Actor.toFixed( 2 );
						}
						else {
							this.velX = Actor.toFixed( 2 );
						}
					}
					move();
					break;
				}
				break;
			case 3:
				if( this.animator.isLastFrame() ) {
					Effects.spawn( 98, this, Actor.toPixels( this.x ), Actor.toPixels( this.y ), 12, 0 );
					Effects.spawn( 98, this, Actor.toPixels( this.x ), Actor.toPixels( this.y ), 8, 0 );
					Effects.spawn( 98, this, Actor.toPixels( this.x ), Actor.toPixels( this.y ), 0, 0 );
					this.animator.setSequence( 1 );
					this.spareB = 1;
					break;
				}
				break;
		}
		return true;
	}
}
