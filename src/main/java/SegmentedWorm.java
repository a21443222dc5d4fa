/**
 * One class serves a controller (id 42) and its body parts (id 43). The controller's initState
 * spawns six parts, passing indices 0–5, links each to the one before it, stacks their depth and
 * resets them. Its update keeps it alive until every part slot is empty. Each part orbits an
 * anchor kept in segments. Phase 0 waits for the player within 96 pixels, phase 1 plays an opening
 * animation and aims at the player, and phases 2–3 sweep around the anchor. A part with unusedU 5
 * steers toward the player, and its heading passes down the linked chain.
 */
public class SegmentedWorm extends Actor2 {
	
	public SegmentedWorm( int i, int i2, SpriteFrame[] spriteFrameArr ) {
		super( i, i2, spriteFrameArr );
	}

	public final void initState() {
		if( id == 42 ) {
			this.flags &= -17;
			this.stateFlags |= 2;
			this.segments = new int[ 6 ];
			for( int length = this.segments.length - 1; length >= 0; length-- ) {
				this.segments[ length ] = Actor2.spawnActor( 2, 43, Actor.toPixels( this.x ), Actor.toPixels( this.y ), this.rotation, length );
				// hp starts at -1, not 0, so the part is not removed by the hp == 0 check in
				// runStateMachine.
				enemies[ this.segments[ length ] ].hp = -1;
				enemies[ this.segments[ length ] ].stat7 = 2;
			}
			for( int length2 = this.segments.length - 1; length2 >= 0; length2-- ) {
				SegmentedWorm segmentedWorm = ( SegmentedWorm )enemies[ this.segments[ length2 ] ];
				if( length2 > 0 ) {
					segmentedWorm.linkTo( enemies[ this.segments[ length2 - 1 ] ] );
				}
				// Depth rises by one per index, ordering the parts' drawing relative to the
				// controller.
				segmentedWorm.depth = this.depth + length2;
				segmentedWorm.resetSegments();
			}
		}
	}

	public final boolean update() {
		if( id != 42 ) {
			return runStateMachine();
		}
		int i = 0;
		// The controller lives while any of its part slots in enemies is still non-null.
		while( i < this.segments.length ) {
			if( enemies[ this.segments[ i ] ] == null ) {
				i++;
			}
			else {
				return true;
			}
		}
		return false;
	}

	private final void resetSegments() {
		this.flags &= -3;
		this.stateFlags |= 2;
		// segments[0–1] is the anchor; [2] is an angle stepped by 32 per tick; [3] is a radius
		// reduction starting at 60; [4] is a 0–3 cycle advanced every 33 ticks by the counter in
		// [5]; [6] is an angle stepped by 1.
		this.segments = new int[ 7 ];
		this.segments[ 0 ] = this.x;
		this.segments[ 1 ] = this.y;
		this.segments[ 2 ] = 0;
		this.segments[ 3 ] = 60;
		this.segments[ 4 ] = 0;
		this.segments[ 5 ] = 0;
		this.segments[ 6 ] = 0;
		this.spareB = 0;
		this.animator.setSequence( 0 );
	}

	private final boolean runStateMachine() {
		switch( this.spareB ) {
			case 0:
				if( Math.abs( Actor.toPixels( Player2.mainPlayer.x - this.x ) ) < 96 && Math.abs( Actor.toPixels( Player2.mainPlayer.y - this.y ) ) < 96 ) {
					this.stateFlags &= -3;
					this.spareB = 1;
					this.animator.setSequence( 1 );
				}
				break;
			case 1:
				if( this.animator.isLastFrame() ) {
					if( this.unusedU == 5 ) {
						this.hp = 2;
						this.stat7 = 1;
						if( SaveData.loop == 1 ) {
							this.hp = 3;
						}
					}
					this.spareB = 3;
					this.animator.setSequence( this.unusedU + 3 );
					// state becomes the target heading and spareC the current heading, both
					// starting at the angle between the player and the part.
					this.state = Actor.angleBetween( Player2.mainPlayer.x, Player2.mainPlayer.y, this.x, this.y );
					this.spareC = this.state;
					break;
				}
				break;
			case 2:
				if( this.animator.isLastFrame() ) {
					this.spareB = 3;
					this.animator.setSequence( this.unusedU + 3 );
				}
			// Phase 2 falls through so the part keeps orbiting while the spit animation plays.
			case 3:
				if( GameCanvas.tickReady ) {
					int[] segs = this.segments;
					segs[ 5 ] = segs[ 5 ] + 1;
				}
				if( this.segments[ 5 ] > 32 ) {
					this.segments[ 5 ] = 0;
					this.segments[ 4 ] = ( this.segments[ 4 ] + 1 ) & 3;
				}
				if( this.unusedU == 5 ) {
					Actor actor = this;
					while( actor.linkedTo != null ) {
						actor = actor.linkedTo;
					}
					// every segment takes the heading of the one following it
					while( actor.linkedFrom != null ) {
						actor.state = ( ( Actor )actor.linkedFrom ).state;
						actor = ( Actor )actor.linkedFrom;
					}
					// On ready ticks, the angle from the anchor to the player becomes a turn
					// relative to state, plus a cosine term from segments[6] & 192, which changes
					// every 64 ticks. The clamp limits each turn to 4.
					int angleBetween = Actor.angleBetween( Player2.mainPlayer.x, Player2.mainPlayer.y, this.segments[ 0 ], this.segments[ 1 ] );
					if( GameCanvas.tickReady ) {
						this.segments[ 6 ] = ( this.segments[ 6 ] + 1 ) & 255;
						angleBetween += ( Actor.cosFixed( this.segments[ 6 ] & 192 ) >> 3 ) - this.state;
					}
					if( angleBetween > 4 ) {
						angleBetween = 4;
					}
					else if( angleBetween < -4 ) {
						angleBetween = -4;
					}
					if( GameCanvas.tickReady ) {
						int[] segs = this.segments;
						segs[ 2 ] = segs[ 2 ] + 32;
						this.state += angleBetween + ( Actor.cosFixed( this.segments[ 2 ] ) >> 6 );
					}
					// On loop 1, the part with unusedU 5 spits when the cycle enters an odd step.
					// It spawns effect 108 and presses key 6 when on screen.
					if( SaveData.loop == 1 && this.segments[ 5 ] == 0 && ( this.segments[ 4 ] & 1 ) == 1 ) {
						this.spareB = 2;
						this.animator.setSequence( 2 );
						Effects.spawnWithState( 108, this, Actor.toPixels( this.x ), Actor.toPixels( this.y ), this.rotation, 6, 16 );
						if( isOnScreen() ) {
							BaseScreen.pressKey( -1, 6 );
						}
					}
				}
				if( this.unusedU == 5 ) {
					this.rotation = Player2.mainPlayer.x >= this.x ? 0 : 8;
				}
				// spareC turns toward state by at most 4 × (unusedU + 1) per tick, so part 0 turns
				// by 4 and part 5 by 24.
				int i = this.state - this.spareC;
				if( i > ( this.unusedU + 1 ) * 4 ) {
					i = ( this.unusedU + 1 ) * 4;
				}
				else if( i < ( this.unusedU + 1 ) * -4 ) {
					i = ( this.unusedU + 1 ) * -4;
				}
				if( GameCanvas.tickReady ) {
					this.spareC += i;
					// In cycle steps 0–1 the reduction drops by 6 per tick to 0 (60 takes 10
					// ticks). In steps 2–3 it grows by 6 until it reaches at least 24.
					if( this.segments[ 4 ] < 2 || this.segments[ 3 ] >= 24 ) {
						if( this.segments[ 4 ] <= 1 && this.segments[ 3 ] > 0 ) {
							int[] segs = this.segments;
							segs[ 3 ] = segs[ 3 ] - 6;
						}
					}
					else {
						int[] segs = this.segments;
						segs[ 3 ] = segs[ 3 ] + 6;
					}
				}
				// The orbit radius is unusedU × 12 minus the reduction, never below 0: part 5 with
				// reduction 24 gets 60 − 24 = 36, and part 0 stays on the anchor. velX/velY are
				// chosen so that move lands exactly on the orbit point.
				int max = Math.max( ( this.unusedU * 12 ) - this.segments[ 3 ], 0 );
				this.velX = ( this.segments[ 0 ] + ( Actor.cosFixed( this.spareC ) * max ) ) - this.x;
				this.velY = ( this.segments[ 1 ] + ( Actor.sinFixed( this.spareC ) * max ) ) - this.y;
				move();
				break;
		}
		if( this.hp != 0 ) {
			return true;
		}
		// When part 5 reaches hp 0, it walks the chain setting hp to 0 and scores 200.
		if( this.unusedU == 5 ) {
			Actor actor2 = this;
			while( actor2.linkedTo != null ) {
				actor2 = actor2.linkedTo;
			}
			while( actor2.linkedFrom != null ) {
				actor2.hp = 0;
				actor2 = ( Actor )actor2.linkedFrom;
			}
			SaveData.addScaledScore( 200 );
		}
		// Odd-index parts vanish; even ones leave sprite 123 behind.
		if( ( this.unusedU & 1 ) != 0 ) {
			return false;
		}
		ManagedSprite.spawnSprite( 9, 123, Actor.toPixels( this.x ), Actor.toPixels( this.y ), this.rotation, 0, 7340032 );
		return false;
	}
}
